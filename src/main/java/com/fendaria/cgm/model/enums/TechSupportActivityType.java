/*
 * Maps tech support activity kinds to readable labels and parses such a label back into its
 * constant.
 */
package com.fendaria.cgm.model.enums;

public enum TechSupportActivityType
{
    /**
     * Labels may contain spaces and differ from the constant names, as "Displaying Screen" here,
     * so valueOf cannot parse them.
     */
    DisplayingScreen("Displaying Screen"),
    DisplayingAlert("Displaying Alert View"),
    DisplayedVideo("Displayed Video"),
    UpdatingScreen("Updating Screen"),
    ButtonTapped("Button Tapped"),
    OS("OS"),
    AlertReceived("Alert Received"),
    AlertFailed("Alert Failed"),
    AlertAcknowledged("Alert Acknowledged"),
    AlertCleared("Alert Cleared"),
    DataEntry("Data Entry"),
    BluetoothEvent("Bluetooth"),
    Transmitter("Transmitter"),
    Eula("EULA"),
    DiskSpaceLow("Disk Space Low"),
    SQLiteError("SQLite Error"),
    Extension("Extension Log"),
    Battery("Battery State"),
    LowMemory("Low Memory"),
    StateCheck("State Check"),
    Interaction("Interaction"),
    Application("Application"),
    Test("Test"),
    Sensor("Sensor"),
    DataConsent("Data Consent");

    private final String m_activityType;

    private TechSupportActivityType(String value)
    {
        m_activityType = value;
    }

    public final String getActivityType()
    {
        return m_activityType;
    }

    /**
     * Compares the argument with each label in turn, exactly and case included, and returns the
     * first match. It returns null when no label matches, such as for "DisplayingScreen" written
     * without its space, or for null.
     */
    public static TechSupportActivityType fromString(String activityType)
    {
        for (TechSupportActivityType activity : TechSupportActivityType.values())
        {
            if (activity.getActivityType().equals(activityType))
            {
                return activity;
            }
        }
        return null;
    }
}
