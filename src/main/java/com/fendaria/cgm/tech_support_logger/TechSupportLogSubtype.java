/*
 * Lists the subtypes a tech support log entry can carry, each paired with the display string that
 * is stored with the record in place of the constant name. Constants are grouped by the activity
 * or status they describe, and toString returns the display string, so that string is what ends up
 * in the log and in any message that concatenates a subtype.
 */
package com.fendaria.cgm.tech_support_logger;

/**
 * This is every sub type that can be logged to the tech support logs. If there are no sub types then use EmptySubtype
 */
public enum TechSupportLogSubtype
{
    EmptySubtype(""),
    Battery("Battery"),
    Device_Info("Device Info"),
    WatchRuntimeInfo("Watch RuntimeInfo"),

    DisplayingAlert_PopUpShowing("PopUpAppearing"),
    DisplayingAlert_AlertShowing("AlertDialogAppearing"),
    DisplayingAlert_PopUpDisappearing("PopupDisappearing"),
    DisplayingAlert_AlertDisappearing("AlertDisappearing"),

    UpdatingScreen_TrendView("UpdatingTrendView"),

    Extension_QuickGlanceNotification("QuickGlanceNotification"),

    DeviceBattery("Device Battery"),

    AlertReceived_ForegroundAlert("ForegroundAlert"),
    AlertReceived_BackgroundAlert("BackgroundAlert"),

    BluetoothEvent_On("BluetoothOn"),
    BluetoothEvent_Off("BluetoothOff"),

    Eula_AgreedToEula("AgreedToEula"),

    TransmitterEvent_TransmitterRuntimeInfo("TxRuntimeInfo"),
    TransmitterEvent_TransmitterStaticInfo("TxStaticInfo"),

    SQLiteError_Fatal("Fatal"),
    SQLiteError_NonFatal("NonFatal"),

    DiskSpaceLow_Critical("Critical"),
    DiskSpaceLow_VeryLow("VeryLow"),
    DiskSpaceLow_Low("Low"),

    DisplayingScreen_Appearing("Appearing"),
    DisplayingScreen_Disappearing("Disappearing"),

    InteractionType_ScreenOn("ScreenOn"),
    InteractionType_ScreenOff("ScreenOff"),
    InteractionType_UserPresent("UserPresent"),

    AppLifeCycle_AppLaunched("AppLaunched"),
    AppLifeCycle_AppMinimized("App Entered Background"),
    AppLifeCycle_AppOpened("App Entered Foreground"),
    // Video Player
    ButtonTapped_Video("Video"),

    // Battery status
    Unknown("Battery status is unknown."),
    Discharging("Battery is in use (discharging)."),
    Charging("Battery is charging."),
    FullyCharged("Battery is fully charged."),

    //Sensor Code Entry
    Entry("Entry"),

    //Data Consent
    Opted_In("Agreed To Share Data"),
    Opted_Out("Declined To Share Data"),

    //Video Played
    Success("Success"),
    Failure("Failure");

    /**
     * Several display strings are generic, such as "Entry", "Success" or "Low", so a stored
     * subtype only makes sense together with the record's activity type.
     */
    private final String m_displayString;
    TechSupportLogSubtype(String displayString)
    {
        m_displayString = displayString;
    }
    /**
     * Declared final so no constant can give itself a different body; string concatenation calls
     * this too, so error messages also show the display string.
     */
    @Override
    public final String toString()
    {
        return m_displayString;
    }
}
