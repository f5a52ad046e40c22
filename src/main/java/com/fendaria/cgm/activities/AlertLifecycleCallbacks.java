/*
 * Connects alert events from the AlertService to the screen by following the foreground activity
 * through Android lifecycle callbacks. The constructor registers a callback that reposts each
 * alert event to the main looper, where evAlertCallback chooses one of several outcomes:
 * cancelling the alert, updating consent, sending a system notification when no activity is
 * resumed, or playing sound and showing a dialog on the current activity. A resume that comes
 * after app initialization completes records the activity and resume time, clears notifications on
 * a background thread, shows dialogs again for alerts already on display, and shows or clears the
 * disk-space dialog. A pause logs how long the screen was visible and drops the activity
 * reference. s_alertSystem is static so the runnables built by the static onAlertAcknowledged can
 * reach it, so the constructor must run before any of those runnables does.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fendaria.cgm.alert.AlertAckState;
import com.fendaria.cgm.alert.AlertService;
import com.fendaria.cgm.alert.AlertEvent;
import com.fendaria.cgm.activities.alertdialogs.AlertDialogHelper;
import com.fendaria.cgm.activities.alertdialogs.AlertDialogType;
import com.fendaria.cgm.activities.alertdialogs.DialogCreator;
import com.fendaria.cgm.activities.alertdialogs.DialogStorage;
import com.fendaria.cgm.activities.data_consent.DataConsentHelper;
import com.fendaria.cgm.activities.data_consent.OptedInViaWebMonitor;
import com.fendaria.cgm.activities.notifications.NotificationSystem;
import com.fendaria.cgm.activities.notifications.VolumeManipulator;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.AudioStreamFocusException;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.model.enums.AlertSoundFailureType;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.model.enums.SensorCalibrationState;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

import io.reactivex.disposables.CompositeDisposable;

/**
 *  This class is used to call functions during the lifecycle of an
 * Activity.
 */
public class AlertLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Set by the constructor and read by the instance methods and by the static
     * onAlertAcknowledged runnables.
     */
    private static AlertService s_alertSystem;
    private static final String ONDUO_PACKAGE_NAME = "com.google.android.apps.diabetes.dev";

    /**
     * Passed as the current-volume value when alerts are shown again on resume, because no sound
     * is played on that path.
     */
    private static final int FIRST_ALARM = 0;
    /**
     * Set on a resume that comes after initialization completes, and set to null on pause. While
     * it is null, evAlertCallback sends alerts as system notifications instead of dialogs.
     */
    private Activity m_currentActivity = null;

    private SystemTime m_activityResumeTime;
    /**
     * Becomes true after the first resume that does work and is never reset. Pauses before that
     * resume are not logged, because m_activityResumeTime would still be unset.
     */
    private boolean m_resumeTimeSet;

    private Dialog m_blockingDialog; // Dialog shown while disk space is critically low
    /**
     * Holds the subscription for the web-consent update made in evAlertCallback, so that
     * onActivityDestroyed can dispose it.
     */
    private CompositeDisposable m_compositeDisposable = new CompositeDisposable();

    public AlertLifecycleCallbacks(AlertService alertSystem) {
        // NotificationSystem is initialized before the callback is registered, so it is ready
        // before the first alert event arrives.
        NotificationSystem.initialize(alertSystem);
        AlertLifecycleCallbacks.s_alertSystem = alertSystem;
        s_alertSystem.registerAlertCallback(x -> {
            // Events may arrive on any thread. Posting them to the main looper runs them in order
            // with the lifecycle callbacks, which keeps reads of m_currentActivity consistent.
            new Handler(Looper.getMainLooper()).post(() -> evAlertCallback(x));
        });
    }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) {

        // Resumes before initialization completes are ignored completely: no current activity, no
        // dialogs and no resume time.
        if (AppInitializationMonitor.instance().isComplete())
        {
            m_currentActivity = activity;
            // A new container is made on every completed resume, and onActivityDestroyed clears
            // it. Until the first such resume the initial container is used.
            m_compositeDisposable = new CompositeDisposable();
            doResumeWork(m_currentActivity);
            showOrClearDiskSpaceCriticalAlert();
        }
    }

    private void doResumeWork(Activity activity)
    {
        // A new thread is started on each resume. It clears notifications and acknowledges alerts
        // that have no dialog, running alongside the dialog replay below rather than before it.
        new Thread(() -> {
            NotificationSystem.clearAllNotifications();
            acknowledgeAppropriateNotificationsOnResume();
        }).start();

        TechSupportLogger.logScreenAppearing(activity.getClass().getSimpleName(), ActivityDisplayNames.getDisplayName(activity));
        // Stored before m_resumeTimeSet is set, so onActivityPaused never subtracts an unset time.
        m_activityResumeTime = SystemTime.getCurrentSystemTime();

        DatabaseCorruptionHandler.showDatabaseCorruptionDialogIfNeeded(activity);

        m_resumeTimeSet = true;

        displayAlertDialogs(activity);
    }

    /**
     * Shows a dialog again for each alert still on display after the activity resumed. Each one is
     * logged as received with AlertSound.None and volume FIRST_ALARM, because no sound is played
     * again. The existing notification and dialog are cancelled first.
     */
    private void displayAlertDialogs(Activity activity)
    {
        Iterable<AlertEvent> alertsUnderDisplay = s_alertSystem.getAlertsCurrentlyOnDisplay();
        AudioManager manager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        int maxNotVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        for (AlertEvent alert : alertsUnderDisplay) {
            // This check is inside the loop. When the trend screen is in landscape and at least
            // one alert is on display, the method asks for portrait and returns without logging or
            // showing any alert. With no alerts on display, the orientation is left unchanged.
            if (activity instanceof TrendActivity && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }

            TechSupportLogger.logAlertReceived(
                    alert.getAlertKind(),
                    AlertSound.None,
                    FIRST_ALARM,
                    maxNotVolume,
                    alert.getAlertStateRecord().getDisplayedCount(),
                    VolumeManipulator.getSpeakerType(),
                    true);

            if (alert.getAlertKind() == AlertKind.JoinedSessionOnTransmitter)
            {
                logJoinedSessionOnTransmitter();
            }

            if (!alert.getAlertKind().isGlucoseAlert())
            {
                ActivitiesConnections.instance().getBusinessAnalytics().logFixedAlertPost(alert.getAlertKind());
            }

            cancelNotificationsAndAlertDialogs(alert);

            // This acknowledgement only logs and marks the alert Acknowledged. Unlike
            // onAlertAcknowledged, it does not stop the sound or reset DialogStorage.
            DialogCreator.createDialogForAlert(
                    activity,
                    alert.getAlertKind(),
                    () -> {
                        TechSupportLogger.logAlertAcknowledged(alert.getAlertKind());
                        s_alertSystem.setUserAction(alert.getAlertKind(), AlertAckState.Acknowledged);
                    }
            );
        }
    }

    // Shows a blocking dialog when disk space is critically low,
    // otherwise clears a previously shown one.
    private void showOrClearDiskSpaceCriticalAlert()
    {
        if (ActivitiesConnections.instance().getSystemHealthChecker().isDiskSpaceCriticallyLow())
        {
            // Any earlier dialog is cancelled before a new one is created, so only the newest
            // dialog is kept in m_blockingDialog.
            if (m_blockingDialog != null)
            {
                m_blockingDialog.cancel();
            }
            // Uses m_currentActivity, which onActivityResumed set just before calling this method.
            m_blockingDialog = AlertDialogHelper.createAlertDialog(m_currentActivity, AlertDialogType.DiskSpaceCritical, null);
        }
        else
        {
            if (m_blockingDialog != null)
            {
                m_blockingDialog.cancel();
                m_blockingDialog = null;
            }
        }
    }

    /**
     * Runs on the background thread started in doResumeWork. An alert kind with no dialog type has
     * no dialog for the user to acknowledge it on, so it is acknowledged here instead.
     */
    private void acknowledgeAppropriateNotificationsOnResume()
    {
        Iterable<AlertEvent> alertsUnderDisplay = s_alertSystem.getAlertsCurrentlyOnDisplay();

        for (AlertEvent alert : alertsUnderDisplay) {
            AlertDialogType dialogType = AlertDialogType.fromAlertKind(alert.getAlertKind());
            if (dialogType == null) {
                TechSupportLogger.logAlertAcknowledged(alert.getAlertKind());
                s_alertSystem.setUserAction(alert.getAlertKind(), AlertAckState.Acknowledged);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Logs the time since the last recorded resume as the screen's visible duration.
        if (m_resumeTimeSet)
        {
            TechSupportLogger.logScreenDisappearing(activity.getClass().getSimpleName(), ActivityDisplayNames.getDisplayName(activity),
                    SystemTime.getCurrentSystemTime().subtract(m_activityResumeTime));
            // Once this is cleared, alerts are sent as notifications until the next resume.
            m_currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivityDestroyed(Activity activity) {

        // Closes dialogs that belong to this activity before it goes away.
        DialogCreator.dismissDialogForActivityOnDestroy(activity);

        if (m_compositeDisposable != null) {
            // clear() disposes the held subscriptions but leaves the container usable for new
            // ones.
            m_compositeDisposable.clear();
        }
    }

    public Activity getCurrentActivity() {
        return m_currentActivity;
    }

    /**
     * Runs on the main thread through the constructor's post. The cases are checked in this order:
     * an inactive alert is cancelled; ConsentAcceptedViaWeb updates consent; with no activity, a
     * notification is sent; a kind for which isOnDuoAlert is true and whose package is installed
     * opens a web view; a kind with no dialog type stops; an alert shown before is played again
     * with a new dialog; otherwise it is shown for the first time.
     */
    public void evAlertCallback(AlertEvent alert)
    {
        // The activity is read once, so every step below uses the same reference.
        Activity activity = m_currentActivity;

        // Get rid of Notifications and alert dialogs if alert is no longer active.
        if (!alert.isActive()) {
            TechSupportLogger.logAlertCancelled(alert.getAlertKind());
            cancelNotificationsAndAlertDialogs(alert);
            return;
        }

        // Consent accepted via web: update the consent status and notify the opt-in monitor
        if (alert.getAlertKind() == AlertKind.ConsentAcceptedViaWeb) {
            // On success, the opt-in monitor is notified. The Disposable is kept so a destroy can
            // cancel a pending update.
            m_compositeDisposable.add(
                    DataConsentHelper.updateConsentAndAccessToken(DataConsentStatus.OptedIn, ActivitiesConnections.instance().getCGMProvider().getKeyValues().getAccessToken())
                            .subscribe(() -> OptedInViaWebMonitor.instance().onOptInViaWeb()));
            return;
        }

        // No activity is in the foreground. The alert goes out as a notification, and the current
        // and maximum STREAM_MUSIC volumes are logged with the false flag.
        if (m_currentActivity == null)
        {
            // This return comes before any logging, so these kinds leave no received entry in this
            // case.
            if (alert.getAlertKind().isOnDuoAlert())
            {
                // OnDuo alerts are not sent as notifications
                return;
            }

            NotificationSystem.sendNotification(alert);
            AudioManager am = (AudioManager)TheApplicationContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            int alarm = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxNotVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            TechSupportLogger.logAlertReceived(
                    alert.getAlertKind(),
                    alert.getAlertSound(),
                    alarm,
                    maxNotVolume,
                    alert.getAlertStateRecord().getDisplayedCount(),
                    VolumeManipulator.getSpeakerType(),
                    false);

            if (alert.getAlertKind() == AlertKind.JoinedSessionOnTransmitter)
            {
                logJoinedSessionOnTransmitter();
            }

            if (!alert.getAlertKind().isGlucoseAlert())
            {
                ActivitiesConnections.instance().getBusinessAnalytics().logFixedAlertPost(alert.getAlertKind());
            }
            return;
        } else if (alert.getAlertKind().isOnDuoAlert()) {
            // The package lookup needs m_currentActivity, which is non-null in this branch.
            if (isOnDuoInstalled(ONDUO_PACKAGE_NAME))
            {
                String wvUrl = WebUrlBuilder.getOnDuoUrl();
                String current = "&Authorization=%@";
                wvUrl += current;

                Bundle bundle = new Bundle();
                bundle.putString("TITLE", "Onduo Authorization");
                bundle.putString("URL", wvUrl);
                bundle.putBoolean("OnDuo", true);

                Intent intent = new Intent(getCurrentActivity(), OnDuoWebViewActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);

                // Both flags are recorded and the method returns without creating a dialog.
                ActivitiesConnections.instance().getCGMProvider().getKeyValues().setOnDuoInstalled(true);
                ActivitiesConnections.instance().getCGMProvider().getKeyValues().setHasShownOnDuoInfo(true);
                return;
            }
            else
            {
                // When the package is absent, the flag is cleared and handling falls through to
                // the normal dialog path below.
                ActivitiesConnections.instance().getCGMProvider().getKeyValues().setHasShownOnDuoInfo(false);
            }
        }

        AlertDialogType dialogType = AlertDialogType.fromAlertKind(alert.getAlertKind());
        // Kinds with no dialog type stop here while an activity is shown.
        // acknowledgeAppropriateNotificationsOnResume acknowledges them on the next resume.
        if (dialogType == null)
        {
            return;
        }

        // The alert has been displayed before. Its old dialog is cancelled before the sound plays
        // again. Unlike first display, this path does not leave the landscape trend screen.
        if (alert.getAlertStateRecord().getDisplayedCount() > 0) {
            DialogCreator.cancelDialogForAlert(alert.getAlertKind());
            // If playing fails, alarm stays 0. The failure is logged, and the alert is still
            // logged as received with volume 0.
            int alarm = 0;
            try{
                alarm = playSoundAndVibrate(alert);
            }
            catch (Exception e){
                TechSupportLogger.logAlertFailed(
                        alert.getAlertKind(),
                        alert.getAlertSound(),
                        alarm,
                        getMaximumNotificationStreamVolume(),
                        alert.getAlertStateRecord().getDisplayedCount(),
                        VolumeManipulator.getSpeakerType(),
                        true,
                        AlertSoundFailureType.AudioFocusNotGranted);
            }

            TechSupportLogger.logAlertReceived(
                    alert.getAlertKind(),
                    alert.getAlertSound(),
                    alarm,
                    getMaximumNotificationStreamVolume(),
                    alert.getAlertStateRecord().getDisplayedCount(),
                    VolumeManipulator.getSpeakerType(),
                    true);

            if (alert.getAlertKind() == AlertKind.JoinedSessionOnTransmitter)
            {
                logJoinedSessionOnTransmitter();
            }

            if (!alert.getAlertKind().isGlucoseAlert())
            {
                ActivitiesConnections.instance().getBusinessAnalytics().logFixedAlertPost(alert.getAlertKind());
            }

            createDialogForAlert(alert.getAlertKind(), activity);
            return;
        }

        // On first display, the landscape trend screen is closed before the sound and dialog.
        if (activity instanceof LandscapeTrendActivity) {
            activity.onBackPressed();
        }

        int alarm = 0; // stays 0 if playing the sound fails
        try{
            alarm = playSoundAndVibrate(alert);
        }
        catch (Exception e){
            TechSupportLogger.logAlertFailed(
                    alert.getAlertKind(),
                    alert.getAlertSound(),
                    alarm,
                    getMaximumNotificationStreamVolume(),
                    alert.getAlertStateRecord().getDisplayedCount(),
                    VolumeManipulator.getSpeakerType(),
                    true,
                    AlertSoundFailureType.AudioFocusNotGranted);
        }

        // Logged even after a playback failure. In that case alarm is 0.
        TechSupportLogger.logAlertReceived(
                alert.getAlertKind(),
                alert.getAlertSound(),
                alarm,
                getMaximumNotificationStreamVolume(),
                alert.getAlertStateRecord().getDisplayedCount(),
                VolumeManipulator.getSpeakerType(),
                true);

        if (alert.getAlertKind() == AlertKind.JoinedSessionOnTransmitter)
        {
            logJoinedSessionOnTransmitter();
        }

        if (!alert.getAlertKind().isGlucoseAlert())
        {
            ActivitiesConnections.instance().getBusinessAnalytics().logFixedAlertPost(alert.getAlertKind());
        }

        createDialogForAlert(alert.getAlertKind(), activity);
    }

    /**
     * A NameNotFoundException from the lookup means the package is not installed. That is the only
     * case that returns false.
     */
    private boolean isOnDuoInstalled(String packageName)
    {
        PackageManager pm = getCurrentActivity().getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException ignored) {}
        return false;
    }

    /**
     * Returns the STREAM_MUSIC volume read after playback begins. AlertSound.None returns 0
     * without vibrating. VibrateOnly vibrates and returns 0. Any other sound vibrates, plays, and
     * returns the current level, for example 7.
     */
    private int playSoundAndVibrate(AlertEvent alert) throws AudioStreamFocusException
    {
        AlertSound alertSound = alert.getAlertSound();
        if (alertSound == AlertSound.None) {
            return 0;
        }

        Context applicationContext = TheApplicationContext.getApplicationContext();
        VibrationHandler.vibrate();

        if (alertSound == AlertSound.VibrateOnly) {
            return 0;
        }

        AudioManager audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
        Uri soundURI = SoundHelper.getAlertSoundURI(alertSound);

        // The phone is unmuted only when the kind allows mute override and the alert is either
        // critical or the active schedule has always-sound enabled. The sound length in seconds
        // and the displayed count are passed along.
        if (alert.getAlertKind().isMuteOverrideEnabled())
        {
            int alertSoundLength = SoundHelper.getDurationOfSoundInSeconds(alertSound);
            int alertListPosition = alert.getAlertStateRecord().getDisplayedCount();

            if (alert.getAlertKind().isCriticalAlert() || ActivitiesConnections.instance().getCGMProvider().getActiveAlertSchedule().isAlwaysSoundEnabled())
            {
                VolumeManipulator.unmutePhone(alertSoundLength, alertListPosition );
            }
        }

        // An AudioStreamFocusException from playSound is passed on to the caller.
        VolumeManipulator.playSound(soundURI);

        // Read after playSound, so the returned level reflects any unmuting done above.
        int alarm = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return alarm;
    }

    /**
     * The notification is cleared first, so it is gone even if cancelling the dialog throws. An
     * IllegalArgumentException from that cancel is swallowed.
     */
    private void cancelNotificationsAndAlertDialogs(AlertEvent alert)
    {
        NotificationSystem.clearNotification(alert.getAlertKind());

        try {
            DialogCreator.cancelDialogForAlert(alert.getAlertKind());
        } catch (IllegalArgumentException e){
            return;
        }
    }

    /**
     * Maximum level of STREAM_MUSIC, the same stream whose current level playSoundAndVibrate
     * reports. The two values are logged side by side.
     */
    private int getMaximumNotificationStreamVolume()
    {
        AudioManager audioManager = (AudioManager)TheApplicationContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void createDialogForAlert(AlertKind alertKind, Activity activity) {
        // ConsentDeclinedViaWeb updates the consent and, outside the trend screen,
        // opens TrendActivity to display the consent alert there.
        if (alertKind == AlertKind.ConsentDeclinedViaWeb) {
            // Subscribed without keeping the Disposable, so destroying the activity does not
            // cancel this update.
            DataConsentHelper.updateConsentAndAccessToken(DataConsentStatus.OptedOut, ActivitiesConnections.instance().getCGMProvider().getKeyValues().getAccessToken()).subscribe();

            if (activity != null && !(activity instanceof TrendActivity))
            {
                Intent intent = new Intent(activity, TrendActivity.class);
                intent.putExtra("ShouldDisplayConsentAlert", true);
                // NEW_TASK together with CLEAR_TASK removes the existing task, leaving
                // TrendActivity as its only activity. The extra tells it to show the consent
                // alert. The return skips dialog creation here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                return;
            }
        }

        // Also reached for ConsentDeclinedViaWeb when the activity is TrendActivity or null.
        DialogCreator.createDialogForAlert(activity, alertKind, AlertLifecycleCallbacks.onAlertAcknowledged(alertKind));
    }

    /**
     * Builds the acknowledgement action for one alert kind. It logs, marks the kind Acknowledged,
     * stops any sound, logs the dialog disappearing with -1 as its duration, and resets the
     * DialogStorage flag. The kind must have a dialog type, because a null from fromAlertKind
     * would make toString throw.
     */
    public static Runnable onAlertAcknowledged(AlertKind alertKind)
    {
        return () -> {
            TechSupportLogger.logAlertAcknowledged(alertKind);
            s_alertSystem.setUserAction(alertKind, AlertAckState.Acknowledged);
            VolumeManipulator.stopSound();
            TechSupportLogger.logAlertDialogDisappearing(AlertDialogType.fromAlertKind(alertKind).toString(), -1L);
            DialogStorage.setCurrentAlertAcknowledged(false);
        };
    }

    private void logJoinedSessionOnTransmitter()
    {
        SessionLogType sessionLogType;
        SensorCalibrationState calibrationMode;
        // The auto-cal flag alone decides which session log type and calibration state are
        // reported.
        boolean isAppInAutocal = ActivitiesConnections.instance().getCGMProvider().getKeyValues().isAppInAutoCal();

        if (isAppInAutocal) {
            sessionLogType = SessionLogType.CGMAutoCalSessionJoinedOnTx;
            calibrationMode = SensorCalibrationState.FactoryCalMode;
        }
        else {
            sessionLogType = SessionLogType.CGMSessionJoinedOnTx;
            calibrationMode = SensorCalibrationState.G6CalMode;
        }

        ActivitiesConnections.instance().getBusinessAnalytics().logSensorSessionStarted(sessionLogType, calibrationMode);
    }
}
