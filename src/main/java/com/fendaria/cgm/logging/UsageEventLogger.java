/*
 * Declares the usage events the app reports: install, sensor session start, added and carbs
 * events, calibrations, support contacts, notifications, alert schedule and settings changes,
 * follower counts, FAQ views, backfills and glucose values after alerts. Implementations choose
 * how each record is stored or sent; the interface fixes only the arguments each call carries.
 */
package com.fendaria.cgm.logging;

import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.SensorCalibrationState;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.model.enums.TrendArrow;

import java.util.List;

public interface UsageEventLogger {

    public abstract void logApplicationInstalled();
    
    public abstract void logSensorSessionStarted(SessionLogType type, SensorCalibrationState state);
    public abstract void logEventAdded();
    /**
     * Carbs and insulin are passed as plain ints together with the trend arrow at the time of
     * entry.
     */
    public abstract void logCarbsEvent(final int carbs, final int insulin, final TrendArrow trendArrow);
    public abstract void logCalibration(final int meterValue, final int previousGlucose);
    /**
     * This and the next three duration calls each take the elapsed time in milliseconds as a long.
     */
    public abstract void logManualTransmitterEntryDuration(long milliseconds);
    public abstract void logSetupWizardDuration(long milliseconds);
    public abstract void logSignalLossDuration(long milliseconds);
    public abstract void logBarcodeScanningDuration(long milliseconds);
    public abstract void logEmailedTechSupport();
    public abstract void logCalledTechSupport();
    public abstract void logNotificationSent(AlertKind alertKind);
    public abstract void logAlertScheduleStatusChanged(boolean enabled);
    public abstract void logNumberOfFollowersChanged(int followers);
    public abstract void logAlertSettingsChanged(UserAlertProperties settings);
    
    //Support Info content
    public abstract void logFAQViewed(String FAQID);
    
    public abstract void logShareBackfill(int numReadings);
    
    /**
     * Takes the alert as a string, a count of alerts, and a list of glucose values that may hold
     * any number of readings.
     */
    public abstract void logGlucoseLevelChangesAfterAnAlert(String alert, int numberOfAlerts, List<Integer> glucoseValues);
    public abstract void logFixedAlertPost(AlertKind kind);
    
}
