/*
 * Android service that pushes glucose data to a connected watch and posts a transmitter-paired
 * notification. onStartCommand registers for app initialization, and onAppInit then hooks a CGM
 * data callback that, on a fresh thread per update, sends watch data and re-checks the pairing
 * state, plus one initial send. Each payload holds four hours of smoothed readings, the current
 * display reading, thresholds and flags, and is handed to WearableUtilities for JSON serialization
 * and delivery. Sends are also triggered by settings changes and by watch refresh requests, and
 * each send is dropped when the last node check found no watch.
 */
package com.fendaria.cgm.activities.wear;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.AppInitializationMonitor;
import com.fendaria.cgm.activities.AppInitializationMonitor.OnAppInitListener;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.activities.notifications.NotificationManager;
import com.fendaria.cgm.activities.notifications.NotificationResources.NotificationType;
import com.fendaria.cgm.provider.CgmDataListener;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.DisplayGlucose;
import com.fendaria.cgm.model.SmoothGlucose;
import com.fendaria.cgm.model.WatchData;
import com.fendaria.cgm.model.WatchEGV;
import com.fendaria.cgm.model.enums.EGVDisplayState;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TrendArrow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataService extends Service implements OnAppInitListener, WearableDataUpdateListener
{
    /**
     * Display state recorded at the end of the previous pairing check; it stays null until the
     * first check, and the sensor-removed test treats null like TransmitterPairing.
     */
    private EGVDisplayState m_previousDisplayState;
    /**
     * Built in onCreate with this service as listener, so watch refresh requests come back through
     * onWearableDataUpdates; construction also starts an asynchronous node check, so
     * isWatchConnected reads false until that finishes.
     */
    private WearableUtilities m_wearable;

    @Override
    public void onCreate()
    {
        super.onCreate();
        m_wearable = new WearableUtilities(this, this);
        // Resending on settings changes keeps the thresholds shown on the watch in step with the
        // active alert settings.
        SettingsUpdatedEventHandler.addReceiver(new SettingsUpdatedEventHandler.SettingsUpdatedEventReceiver()
        {
            @Override
            public void update()
            {
                sendDataToWearable();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log2.debug(this.getClass().getSimpleName(), "OnStartCommand");
        // The CGM data callbacks are wired in onAppInit, after initialization completes, because
        // they need the CGM provider.
        AppInitializationMonitor.instance().register(this);
        return START_STICKY;
    }

    @Override
    public void onWearableDataUpdates()
    {
        sendDataToWearable();
    }

    final void sendDataToWearable()
    {
        // m_connected is set by background node checks, so a send made while it is false is
        // dropped rather than queued.
        if (!m_wearable.isWatchConnected())
        {
            return;
        }
        Log2.info("Wear", "Sending Data to Wearable");
        AlertSettings alertSettings = ActivitiesConnections.instance().getCGMProvider().getActiveAlertSettings();

        // Starts at 55 and is replaced by the user low threshold only when that alert is enabled,
        // e.g. an enabled threshold of 70 sends 70, a disabled one sends 55.
        int urgentLowAlertThreshold = 55;
        if (alertSettings.getUserLow().isEnabled()) {
            urgentLowAlertThreshold = alertSettings.getUserLow().getThreshold();
        }

        // The graph height from the provider's key values fills the high-threshold slot, while the
        // user high threshold and its enabled flag are sent as separate fields.
        int highGlucoseAlertThreshold = ActivitiesConnections.instance().getCGMProvider().getKeyValues().getGraphHeight();
        int userHighThreshold = alertSettings.getUserHigh().getThreshold();
        boolean userHighAlertEnabled = alertSettings.getUserHigh().isEnabled();
        boolean urgentLowSoonAlertEnabled = alertSettings.getUrgentLowSoon().isEnabled();
        long timeOffset = TimeBase.getTimeOffsetSeconds();
        // True when the app compatibility check reports the app invalid or the current display
        // record is in the TimeLoss state.
        boolean isTimeLossEvent = ActivitiesConnections.instance().getAppCompatibilityService().isAppInvalid() ||
                ActivitiesConnections.instance().getCGMProvider().getCurrentDisplayGlucoseRecord().getDisplayState() == EGVDisplayState.TimeLoss;

        WatchData watchData = new WatchData(getWatchEGVs(), getDisplayEGV(), highGlucoseAlertThreshold, urgentLowAlertThreshold,
                userHighThreshold, userHighAlertEnabled, urgentLowSoonAlertEnabled, timeOffset, isTimeLossEvent);
        m_wearable.sendDataToWearable(watchData);
    }

    /**
     * Synchronized because each CGM update starts its own thread, so two checks could otherwise
     * interleave their reads and writes of m_previousDisplayState.
     */
    private synchronized void checkTransmitterPairingStatus()
    {
        DisplayGlucose displayGlucoseRecord = ActivitiesConnections.instance().getCGMProvider().getCurrentDisplayGlucoseRecord();
        // Notifications are only handled while no activity is in the foreground
        if (ActivitiesConnections.instance().getCurrentActivity() == null)
        {
            NotificationType type = NotificationType.TransmitterPaired;
            // SENSOR REMOVED
            if (    (m_previousDisplayState == null || m_previousDisplayState == EGVDisplayState.TransmitterPairing) &&
                    displayGlucoseRecord.getDisplayState() == EGVDisplayState.SensorRemoved)
            {
                Log2.info(this.getClass().getSimpleName(), getString(R.string.dex_pairing_tx_successful));
                NotificationManager.sendNotification(type, 1);
            }
            else if(m_previousDisplayState != EGVDisplayState.SensorRemoved && displayGlucoseRecord.getDisplayState() != EGVDisplayState.SensorRemoved)
            {
                NotificationManager.clearNotification(type);
            }
        }
        // Recorded even while an activity is in the foreground, so a transition seen then is not
        // replayed as a notification later.
        m_previousDisplayState = displayGlucoseRecord.getDisplayState();
    }

    private List<SmoothGlucose> readEGVs(final long startTime, final long endTime) {

        // startTime and endTime are in seconds:
        final SystemTime systemTimeStart = new SystemTime(startTime);
        final SystemTime systemTimeEnd = new SystemTime(endTime);

        return ActivitiesConnections.instance().getCGMProvider().getSmoothedCgmDataInInterval(
                systemTimeStart, systemTimeEnd, false);
    }

    private List<WatchEGV> getWatchEGVs()
    {
        final long endTimeInSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds();
        // Window of 4 hours is 14400 seconds, e.g. a current time of 100000 s gives a start of
        // 85600 s.
        final long fourHoursInSeconds = TimeUnit.HOURS.toSeconds(4);
        final long startTimeInSeconds = endTimeInSeconds - fourHoursInSeconds;

        final List<SmoothGlucose> egvs = readEGVs(startTimeInSeconds, endTimeInSeconds);

        final ArrayList<WatchEGV> watchEGVs = new ArrayList<>();

        // One WatchEGV per smoothed reading, kept in the order the provider returns them.
        for (SmoothGlucose egv : egvs)
        {
            watchEGVs.add(getWatchEGV(egv));
        }
        return watchEGVs;
    }

    private WatchEGV getDisplayEGV()
    {
        DisplayGlucose currentDisplayGlucoseRecord = ActivitiesConnections.instance().getCGMProvider().getCurrentDisplayGlucoseRecord();
        AlertSettings alertSettings = ActivitiesConnections.instance().getCGMProvider().getActiveAlertSettings();
        // The current reading is stamped with the current system time, not the time stored in the
        // display record.
        long systemTimeSec = SystemTime.getCurrentSystemTime().getTimeInSeconds();

        int predEgv;
        // A predicted value is sent only while the urgent-low-soon alert is enabled; otherwise the
        // PredictedEgvUnavailable value goes in its place, the same rule getWatchEGV applies to
        // history.
        if (alertSettings.getUrgentLowSoon().isEnabled())
        {
            predEgv = currentDisplayGlucoseRecord.getPredictiveEgv();
            return new WatchEGV(systemTimeSec, currentDisplayGlucoseRecord.getTrendArrow(), currentDisplayGlucoseRecord.getEgv(), predEgv);
        }

        predEgv = SpecialGlucoseValues.PredictedEgvUnavailable.getValue();
        return new WatchEGV(systemTimeSec, currentDisplayGlucoseRecord.getTrendArrow(), currentDisplayGlucoseRecord.getEgv(), predEgv);
    }

    private static WatchEGV getWatchEGV(SmoothGlucose egv)
    {
        // Alert settings are fetched per reading, so a four-hour list queries the provider once
        // for each reading.
        AlertSettings alertSettings = ActivitiesConnections.instance().getCGMProvider().getActiveAlertSettings();

        int egvValue = egv.getEgvValue();
        int predEgv;
        TrendArrow trend = egv.getTrendArrow();
        // History points keep their own reading time, unlike the current reading from
        // getDisplayEGV.
        long systemTimeSec = egv.getSystemTime().getTimeInSeconds();

        if (alertSettings.getUrgentLowSoon().isEnabled())
        {
            predEgv = egv.getPredictiveEgv();
            return new WatchEGV(systemTimeSec, trend, egvValue, predEgv);
        }

        predEgv = SpecialGlucoseValues.PredictedEgvUnavailable.getValue();
        return new WatchEGV(systemTimeSec, trend, egvValue, predEgv);
    }

    @Override
    public void onAppInit() {
        // wire up updates:
        final CgmDataListener updateListener = () -> {
            new Thread(() -> {
                sendDataToWearable();
                checkTransmitterPairingStatus();
            }).start();
        };

        ActivitiesConnections.instance().getCGMProvider().registerCgmDataUpdateCallback(updateListener);

        //trigger initial update to watch
        new Thread(this::sendDataToWearable).start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is only started.
        return null;
    }
}
