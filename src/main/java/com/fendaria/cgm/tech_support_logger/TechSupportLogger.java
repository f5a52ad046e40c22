/*
 * Records tech support events as JSON rows in the database on a background thread. Each public
 * method picks an activity type and a subtype, builds a JSON body (a JSONHelperBase subclass, Gson
 * output of a model, a caller-supplied string, or an empty body) and hands them to the private log
 * method. log checks on the caller's thread that the body parses as JSON, then queues the database
 * write on a single worker thread, so writes run in the order they were submitted. initialize must
 * run first; until it has, events that reach log are silently dropped.
 */
package com.fendaria.cgm.tech_support_logger;

import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.DisplayGlucose;
import com.fendaria.cgm.model.PhoneInformation;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.TransmitterBattery;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.model.enums.AlertSoundFailureType;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.model.enums.InteractionType;
import com.fendaria.cgm.model.enums.SpeakerType;
import com.fendaria.cgm.model.enums.TechSupportActivityType;
import com.fendaria.cgm.tech_support_logger.JSONObjects.AlertAcknowledgedJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.AlertClearedJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.AlertFailedJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.AlertReceivedJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.BluetoothDeviceJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.ButtonTextJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.DeviceBatteryStatusJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.DialogAppearingJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.DialogDisappearingJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.EGVCircleUpdateJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.JSONHelperBase;
import com.fendaria.cgm.tech_support_logger.JSONObjects.LowMemoryJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.QuickGlanceUpdateJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.ScreenAppearingJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.ScreenDisappearingJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.SensorCodeEntryJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.StateCheckJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.TextualCircleUpdateJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.TransmitterBatteryStatusJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.TransmitterInfoJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.UserDataEntryJSON;
import com.fendaria.cgm.tech_support_logger.JSONObjects.VideoPlayerJson;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class TechSupportLogger
{
    /**
     * The non-glucose states of the trend circle, logged by logTextualCircleUpdate under their
     * name().
     */
    public enum CircleStateLogType
    {
        WarmUpCircle,
        PairingCircle,
        ErrorCircle
    }

    /**
     * Prefixes are added before trimming, so they count toward the 30-character limit.
     */
    private static final String POPUP_PREFIX = "Popup: ";
    private static final String ALERT_PREFIX = "Alert: ";
    /**
     * The only indicator name getListOfIndicatorsForCircleUpdate can add.
     */
    private static final String CALIBRATION_BADGE = "CalibrationBadge";

    /**
     * Set only by initialize and read without locking; visibility to other threads relies on the
     * volatile write of s_dal that follows it.
     */
    private static ExecutorService s_executorService;
    /**
     * Volatile so that a logging thread that sees a non-null database also sees the executor
     * assigned just before it.
     */
    private static volatile CgmDatabase s_dal;
    private TechSupportLogger() { /*Prevent people from instantiating this type*/ }
    /**
     * Each call creates a new executor and replaces the database; queued tasks read s_dal when
     * they run, not when they were queued.
     */
    public static void initialize(CgmDatabase dataAccessLayer)
    {
        /*
         * A single thread processes the logs.
         * It is a daemon thread, such that it will not keep the process alive should all other threads be finished.
         */
        ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("TechSupportLoggerThread")
                                                                .setDaemon(true)
                                                                .build();
        // The executor must be assigned before s_dal: log tests s_dal first, so the reverse order
        // could let a caller see a database while the executor is still null.
        s_executorService = Executors.newSingleThreadExecutor(threadFactory);
        s_dal = dataAccessLayer;
    }
    /**
     * Converts the helper with toJSON, then follows the same validation and queuing as a string
     * body.
     */
    private static void log(TechSupportActivityType activityType, TechSupportLogSubtype subType, JSONHelperBase jsonHelperBase)
    {
        log(activityType, subType, jsonHelperBase.toJSON());
    }
    private static void log(final TechSupportActivityType activityType, final TechSupportLogSubtype subType, final String json)
    {
        // Before initialize, events are discarded rather than queued or thrown.
        if (s_dal == null){
            return;
        }
        // Parsing into Object.class only checks syntax and the result is thrown away; a bad body
        // throws here on the caller's thread, so nothing malformed is queued.
        try {
            new Gson().fromJson(json, Object.class);
        } catch (JsonSyntaxException e) {
            throw new RuntimeException("Developer Error: " + TechSupportLogger.class.getSimpleName() +
                       " received an invalid JSON string. The type is: " + activityType.getActivityType() + ", and the" +
                       " subtype is: " + subType + ". The invalid JSON is: " + json);
        }
        // The record is built and written on the worker thread, storing the subtype's display
        // string, e.g. AppLifeCycle_AppMinimized is stored as "App Entered Background"; a failing
        // write happens on the worker and does not reach the caller.
        s_executorService.execute(() -> {
            TechSupportLogRecord logRecord = new TechSupportLogRecord(activityType, subType.toString(), json);
            s_dal.writeTechSupportLog(logRecord);
        });
    }

    //ACTIVITY: DisplayingScreen
    public static void logScreenAppearing(String screenName, String controllerName)
    {
        log(TechSupportActivityType.DisplayingScreen, TechSupportLogSubtype.DisplayingScreen_Appearing, new ScreenAppearingJSON(screenName, controllerName));
    }

    public static void logScreenDisappearing(String screenName, String controllerName, TimeSpan span)
    {
        // Only span.getSeconds() is logged, so span must not be null.
        log(TechSupportActivityType.DisplayingScreen, TechSupportLogSubtype.DisplayingScreen_Disappearing, new ScreenDisappearingJSON(screenName, controllerName, span.getSeconds()));
    }

    //ACTIVITY: DisplayingAlert
    public static void logDialogAppearing(String text)
    {
        // Popup and alert dialogs share DialogAppearingJSON and differ only in subtype and prefix;
        // "Popup: " takes 7 of the 30 characters, leaving 23 for the caller's text.
        log(TechSupportActivityType.DisplayingAlert,
            TechSupportLogSubtype.DisplayingAlert_PopUpShowing,
            new DialogAppearingJSON(trimDialogsTextIfNeeded(POPUP_PREFIX + text)));
    }

    public static void logAlertDialogAppearing(String text)
    {
        log(TechSupportActivityType.DisplayingAlert,
            TechSupportLogSubtype.DisplayingAlert_AlertShowing,
            new DialogAppearingJSON(trimDialogsTextIfNeeded(ALERT_PREFIX + text)));
    }

    /**
     * Uses the same prefix and trimming as the appearing call, so both entries for a dialog carry
     * identical text; timeAppearedMS is passed through unchanged.
     */
    public static void logDialogDisappearing(String text, long timeAppearedMS)
    {
        log(TechSupportActivityType.DisplayingAlert,
            TechSupportLogSubtype.DisplayingAlert_PopUpDisappearing,
            new DialogDisappearingJSON(trimDialogsTextIfNeeded(POPUP_PREFIX + text), timeAppearedMS));
    }

    public static void logAlertDialogDisappearing(String text, long timeAppearedMS)
    {
        log(TechSupportActivityType.DisplayingAlert,
            TechSupportLogSubtype.DisplayingAlert_AlertDisappearing,
            new DialogDisappearingJSON(trimDialogsTextIfNeeded(ALERT_PREFIX + text), timeAppearedMS));
    }

    /**
     * Trims the dialog text to at most 30 characters.
     * If the text is null, an exception is thrown.
     */
    private static String trimDialogsTextIfNeeded(String text)
    {
        if (text == null) {
            throw new IllegalArgumentException(TechSupportLogger.class.getSimpleName() + ".getViewsText() was called with a view that had no text in it!");
        }
        // Example: "Alert: Low glucose level detected" is 33 characters and becomes "Alert: Low
        // glucose level detec"; text of exactly 30 characters is kept whole.
        int maxLen = 30;
        if (text.length() > maxLen) {
            text = text.substring(0, maxLen);
        }
        return text;
    }

    //ACTIVITY: ButtonTapped
    public static void logButtonTap(String buttonText)
    {
        // Every tap is logged with the Video subtype, whatever the button.
        log(TechSupportActivityType.ButtonTapped, TechSupportLogSubtype.ButtonTapped_Video, new ButtonTextJSON(buttonText));
    }

    //ACTIVITY: LowMemory
    public static void logMemoryLevel(int freeMemoryMB)
    {
        // No subtype applies to memory level, so EmptySubtype is stored.
        log(TechSupportActivityType.LowMemory, TechSupportLogSubtype.EmptySubtype, new LowMemoryJSON(freeMemoryMB));
    }

    //ACTIVITY: StateCheck
    public static void logStateCheckInformation(String stateCheckMessage)
    {
        log(TechSupportActivityType.StateCheck, TechSupportLogSubtype.EmptySubtype, new StateCheckJSON(stateCheckMessage));
    }

    //ACTIVITY: UpdatingScreen
    public static void logEGVCircleUpdate(DisplayGlucose displayGlucose, boolean shouldShowCalibrationBadge)
    {
        // Glucose and textual circle updates share the UpdatingScreen_TrendView subtype and the
        // same indicator list; the JSON class tells them apart.
        List<String> listOfIndicators = getListOfIndicatorsForCircleUpdate(shouldShowCalibrationBadge);
        log(TechSupportActivityType.UpdatingScreen, TechSupportLogSubtype.UpdatingScreen_TrendView, new EGVCircleUpdateJSON(displayGlucose, listOfIndicators));
    }

    //ACTIVITY: Extension
    public static void logQuickGlanceNotificationUpdate(DisplayGlucose displayGlucose)
    {
        log(TechSupportActivityType.Extension, TechSupportLogSubtype.Extension_QuickGlanceNotification, new QuickGlanceUpdateJSON(displayGlucose));
    }

    //ACTIVITY: UpdatingScreen
    public static void logTextualCircleUpdate(CircleStateLogType type, String textInCircle, boolean shouldShowCalibrationBadge)
    {
        // type is one of the warm-up, pairing or error circle states.
        List<String> listOfIndicators = getListOfIndicatorsForCircleUpdate(shouldShowCalibrationBadge);
        log(TechSupportActivityType.UpdatingScreen, TechSupportLogSubtype.UpdatingScreen_TrendView, new TextualCircleUpdateJSON(type, textInCircle, listOfIndicators));
    }
    private static List<String> getListOfIndicatorsForCircleUpdate(boolean shouldShowCalibrationBadge)
    {
        // A new list on each call: empty when no badge is shown, otherwise just
        // "CalibrationBadge".
        List<String> listOfIndicators = new ArrayList<>();
        if(shouldShowCalibrationBadge)
        {
            listOfIndicators.add(CALIBRATION_BADGE);
        }
        return listOfIndicators;
    }

    //ACTIVITY: OS
    public static void logAppLaunched(PhoneInformation phoneInformation)
    {
        // Serialized straight from the model with Gson instead of a JSONHelperBase subclass, so
        // the body passes the syntax check in log; launch and device info entries carry the same
        // body and differ only in subtype.
        String json = new Gson().toJson(phoneInformation);
        log(TechSupportActivityType.OS, TechSupportLogSubtype.AppLifeCycle_AppLaunched, json);
    }

    //ACTIVITY: OS
    public static void logDeviceInfo(PhoneInformation phoneInformation)
    {
        String json = new Gson().toJson(phoneInformation);
        log(TechSupportActivityType.OS, TechSupportLogSubtype.Device_Info, json);
    }

    //ACTIVITY: Extension
    public static void logWatchRuntimeInfo(String info)
    {
        // info is stored verbatim as the body, so the caller must pass well-formed JSON or log
        // throws a RuntimeException.
        log(TechSupportActivityType.Extension, TechSupportLogSubtype.WatchRuntimeInfo, info);
    }
    //ACTIVITY: OS
    public static void logDeviceBatteryLevel(TechSupportLogSubtype batteryStatus, int batteryLevel)
    {
        // batteryStatus goes into the JSON body; the record's subtype is always DeviceBattery.
        log(TechSupportActivityType.OS, TechSupportLogSubtype.DeviceBattery, new DeviceBatteryStatusJSON(batteryStatus, batteryLevel));
    }

    //ACTIVITY: Transmitter
    public static void logTransmitterBatteryLevel(TransmitterBattery transmitterBatteryLevel)
    {
        // A null battery is skipped, which covers TransmitterBatteryMonitor logging before any
        // battery has been set.
        if (transmitterBatteryLevel == null) {
            return;
        }

        log(TechSupportActivityType.Transmitter, TechSupportLogSubtype.Battery, new TransmitterBatteryStatusJSON(transmitterBatteryLevel));
    }

    //ACTIVITY: Alerts
    public static void logAlertReceived(AlertKind alertKind, AlertSound alertSound, int highSnoozeValue,
                                        int lowSnoozeValue, int repeatValue, SpeakerType speakerType, boolean isAppInForeground)
    {
        // The foreground flag only picks the subtype; it is not part of the JSON body.
        TechSupportLogSubtype subType = isAppInForeground ? TechSupportLogSubtype.AlertReceived_ForegroundAlert : TechSupportLogSubtype.AlertReceived_BackgroundAlert;
        log(TechSupportActivityType.AlertReceived, subType, new AlertReceivedJSON(alertKind, alertSound, highSnoozeValue, lowSnoozeValue, repeatValue, speakerType));
    }

    public static void logAlertFailed(AlertKind alertKind, AlertSound alertSound, int highSnoozeValue, int lowSnoozeValue, int repeatValue, SpeakerType speakerType, boolean isAppInForeground, AlertSoundFailureType failType)
    {
        // Failures reuse the AlertReceived subtypes and are told apart from receipts by the
        // AlertFailed activity type; failType is added to the body.
        TechSupportLogSubtype subType = isAppInForeground ? TechSupportLogSubtype.AlertReceived_ForegroundAlert : TechSupportLogSubtype.AlertReceived_BackgroundAlert;
        log(TechSupportActivityType.AlertFailed, subType, new AlertFailedJSON(alertKind, alertSound, highSnoozeValue, lowSnoozeValue, repeatValue, speakerType, failType));
    }

    //ACTIVITY: AlertsAcknowledged
    public static void logAlertAcknowledged(AlertKind alertKind)
    {
        log(TechSupportActivityType.AlertAcknowledged, TechSupportLogSubtype.EmptySubtype, new AlertAcknowledgedJSON(alertKind));
    }

    //ACTIVITY: Application
    public static void logAppForegrounded(){
        // Lifecycle events carry no body; the subtype alone says whether the app moved to the
        // foreground or the background.
        log(TechSupportActivityType.Application, TechSupportLogSubtype.AppLifeCycle_AppOpened, "");
    }

    //ACTIVITY: Application
    public static void logAppBackgrounded(){
        log(TechSupportActivityType.Application, TechSupportLogSubtype.AppLifeCycle_AppMinimized, "");
    }

    //ACTIVITY: AlertsCleared
    public static void logAlertCancelled(AlertKind alertKind)
    {
        log(TechSupportActivityType.AlertCleared, TechSupportLogSubtype.EmptySubtype, new AlertClearedJSON(alertKind));
    }

    //ACTIVITY:DataEntry
    public static void logUserDataEntry(String typeOfDataEntry, String enteredOrScannedData)
    {
        // The kind of entry travels in the JSON, so the subtype stays empty.
        log(TechSupportActivityType.DataEntry, TechSupportLogSubtype.EmptySubtype, new UserDataEntryJSON(typeOfDataEntry, enteredOrScannedData));
    }

    //ACTIVITY: BluetoothEvent
    public static void logBluetoothToggle(boolean bluetoothOn)
    {
        // The toggle direction lives only in the subtype; the body is empty.
        TechSupportLogSubtype subType = bluetoothOn ? TechSupportLogSubtype.BluetoothEvent_On : TechSupportLogSubtype.BluetoothEvent_Off;
        log(TechSupportActivityType.BluetoothEvent, subType, "");
    }

    //ACTIVITY: Eula
    public static void logEULAAccepted()
    {
        log(TechSupportActivityType.Eula, TechSupportLogSubtype.Eula_AgreedToEula, "");
    }

    //ACTIVITY: DiskSpaceLow
    public static void logDiskSpaceLow(AlertKind alertKind)
    {
        TechSupportLogSubtype subType = null;
        // Maps the three limits from mildest to most severe: first limit to Low, second to
        // VeryLow, severe to Critical.
        switch(alertKind)
        {
            case DiskSpaceBelowFirstLimit:
            {
                subType = TechSupportLogSubtype.DiskSpaceLow_Low;
                break;
            }
            case DiskSpaceBelowSecondLimit:
            {
                subType = TechSupportLogSubtype.DiskSpaceLow_VeryLow;
                break;
            }
            case DiskSpaceBelowSevereLimit:
            {
                subType = TechSupportLogSubtype.DiskSpaceLow_Critical;
                break;
            }
        }
        log(TechSupportActivityType.DiskSpaceLow, subType, "");
    }

    //ACTIVITY: SQLiteError
    public static void logSQLError(boolean isFatal)
    {
        // Fatal or non-fatal is recorded only in the subtype.
        TechSupportLogSubtype subType = isFatal ? TechSupportLogSubtype.SQLiteError_Fatal : TechSupportLogSubtype.SQLiteError_NonFatal;
        log(TechSupportActivityType.SQLiteError, subType, "");
    }

    //ACIVITY: Transmitter
    public static void logTransmitterStaticInfo(TransmitterInfo info)
    {
        // Info without details is skipped; info is dereferenced here, so it must not be null.
        if (!info.isDetailsAvailable()) {
            return;
        }

        TransmitterInfoJSON txInfoJson = new TransmitterInfoJSON(info);
        log(TechSupportActivityType.Transmitter, TechSupportLogSubtype.TransmitterEvent_TransmitterStaticInfo, txInfoJson);
    }

    //ACTIVITY: Transmitter
    public static void logTransmitterRuntimeInfo(BluetoothDeviceRecord bluetoothDeviceRecord, String handshakeResponse)
    {
        // Same rule as static info; handshakeResponse is logged in the body together with the
        // device record.
        if(!bluetoothDeviceRecord.isDetailsAvailable())
        {
            return;
        }

        BluetoothDeviceJSON bluetoothDeviceJSON = new BluetoothDeviceJSON(bluetoothDeviceRecord, handshakeResponse);
        log(TechSupportActivityType.Transmitter, TechSupportLogSubtype.TransmitterEvent_TransmitterRuntimeInfo, bluetoothDeviceJSON);
    }

    //SUBTYPE: UserPresent, ScreenOn or ScreenOff
    private static TechSupportLogSubtype getTechSupportSubtypeFromInteractionType(InteractionType interactionType)
    {
        // Starts from EmptySubtype, so any interaction type not matched below is logged with no
        // subtype.
        TechSupportLogSubtype subType = TechSupportLogSubtype.EmptySubtype;
        switch (interactionType)
        {
            case UserPresent:
            {
                subType = TechSupportLogSubtype.InteractionType_UserPresent;
                break;
            }
            case ScreenOn:
            {
                subType = TechSupportLogSubtype.InteractionType_ScreenOn;
                break;
            }
            case ScreenOff:
            {
                subType = TechSupportLogSubtype.InteractionType_ScreenOff;
                break;
            }
        }
        return subType;
    }
    /**
     * Unlike the other methods, the caller chooses the activity type; only the subtype comes from
     * the interaction.
     */
    public static void logInteraction(TechSupportActivityType activityType, InteractionType interactionType)
    {
        log(activityType, getTechSupportSubtypeFromInteractionType(interactionType), "");
    }

    //ACTIVITY: Sensor
    public static void logSensorCodeManualEntry(String sensorCode)
    {
        // Manual entry has no assignment number or receiver serial, so both are null; it shares
        // the Entry subtype with scanned codes and differs only in those fields.
        log(TechSupportActivityType.Sensor,TechSupportLogSubtype.Entry, new SensorCodeEntryJSON(sensorCode,null, null));
    }

    //ACTIVITY: Sensor
    public static void logSensorCodeScanned(String sensorCode, String sensorAssignmentNumber, String receiverSerialNumber)
    {
        log(TechSupportActivityType.Sensor,TechSupportLogSubtype.Entry, new SensorCodeEntryJSON(sensorCode,sensorAssignmentNumber, receiverSerialNumber));
    }

    public static void logDataConsent(DataConsentStatus dataConsentStatus) {
        // Only OptedIn maps to Opted_In; any other status, including null, is logged as Opted_Out.
        TechSupportLogSubtype logSubtype = (dataConsentStatus == DataConsentStatus.OptedIn) ? TechSupportLogSubtype.Opted_In :
                                                                                             TechSupportLogSubtype.Opted_Out;
        log(TechSupportActivityType.DataConsent,logSubtype, "");
    }

    public static void logVideoSuccessful(String videoId, String title)
    {
        // Success and failure share VideoPlayerJson; the subtype alone records the outcome.
        log(TechSupportActivityType.DisplayedVideo, TechSupportLogSubtype.Success, new VideoPlayerJson(videoId, title));
    }

    public static void logVideoFailed(String videoId, String title)
    {
        log(TechSupportActivityType.DisplayedVideo, TechSupportLogSubtype.Failure, new VideoPlayerJson(videoId, title));
    }
}
