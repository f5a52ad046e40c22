package com.fendaria.cgm.activities.notifications;

import android.app.Notification;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.SoundHelper;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.notifications.NotificationResources.NotificationType;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;

/**
 * Centralized class for sending notifications. It provides controlled, unique
 * access to the device notification manager and to the device audio management.
 */
public final class NotificationManager {

    private NotificationManager() {
    }

    public static void clearNotification(@NonNull NotificationType notificationType) {
        // TransmitterPaired is cleared without stopping sound; every other type stops any playing
        // sound before its notification is cancelled.
        if (notificationType != NotificationType.TransmitterPaired) {
            VolumeManipulator.stopSound();
        }
        // The cancel only matches a notification posted under the same ordinal-based ID in
        // sendNotification.
        getNotificationManager().cancel(ext(notificationType));
    }

    /**
     * Sends a special notification, for data corruption.
     */
    public static void sendDataCorruptionNotification() {
        // Without an application context, NotificationManagerCompat.from in sendNotification has
        // no context to work with, so the send is skipped.
        if (TheApplicationContext.getApplicationContext() == null) {
           return;
        }

        // Data corruption is always sent with recurrence number 2.
        NotificationManager.sendNotification(NotificationType.SQLError, 2);
    }

    /**
     * Sends the notification. If necessary, un-mute the phone BEFORE sending.
     */
    public static void sendNotification(NotificationType notificationType, int recurranceNumber) {
        // first, attempt to send notification through system (by getting notification manager object)
        NotificationManagerCompat systemManager = NotificationManagerCompat.from(TheApplicationContext.getApplicationContext());
        // A disabled app or alerts channel quits before any unmute, logging or posting happens.
        if (!systemManager.areNotificationsEnabled()) {
            return; // if cant send through system, quit
        }

        if (!NotificationChannelManager.isAlertsChannelEnabled()) {
            return; // if cant send through alerts channel, quit
        }

        // first build the sound, routing, etc, into the notification
        AlertSound alertSound = getNotificationSound(notificationType);

        // Unmuting needs a mute override, an audible sound (not null or VibrateOnly), and either a
        // critical alert or always-sound on the active schedule. It runs before posting so the
        // sound plays at the restored volume.
        if (notificationType.isMuteOverrideEnabled() &&
                alertSound != null &&
                alertSound != AlertSound.VibrateOnly &&
                ((notificationType.isCriticalAlert()) ||
                 ActivitiesConnections.instance().getCGMProvider().getActiveAlertSchedule().isAlwaysSoundEnabled())) {
            // if the phone is muted or vibrating, unmute it before notification
            VolumeManipulator.unmutePhone(SoundHelper.getDurationOfSoundInSeconds(alertSound), recurranceNumber);
        }

        // create android Notification object
        Notification notification = NotificationCreator.createNotification(notificationType, alertSound, recurranceNumber);

        // log the notification send
        logNotificationToFlurry(notificationType);

        // Logging above has already run, so a BluetoothRadioOff alert suppressed during shutdown
        // is still recorded in analytics.
        boolean shuttingDown = ActivitiesConnections.instance().getCGMProvider().getKeyValues().getShuttingDownBoolean();
        if (notificationType.toAlertKind() != AlertKind.BluetoothRadioOff || !shuttingDown) {
            getNotificationManager().notify(ext(notificationType), notification);
        }
   }

    /**
     * Returns the system notification manager.
     */
    private static NotificationManagerCompat getNotificationManager() {
        return NotificationManagerCompat.from(TheApplicationContext.getApplicationContext());
    }

    /**
     * Returns the AlertSound that should be assigned, as a function of: alert kind and alert settings.
     */
    @Nullable
    private static AlertSound getNotificationSound(NotificationType notificationtype) {

        // A silent alert returns null, which skips the unmute and gives NotificationCreator no
        // sound.
        if (getAlertSettings().isAlertSilent(notificationtype.toAlertKind())) {
            return null;
        }

        switch (notificationtype) {

            case UrgentLowGlucose:
                return getAlertSettings().getUrgentLow().getAlertSound();
            case UrgentLowSoonGlucose:
                return getAlertSettings().getUrgentLowSoon().getAlertSound();
            case LowGlucose:
                return getAlertSettings().getUserLow().getAlertSound();
            case HighGlucose:
                return getAlertSettings().getUserHigh().getAlertSound();
            case RiseRate:
                return getAlertSettings().getRiseRate().getAlertSound();
            case FallRate:
                return getAlertSettings().getFallRate().getAlertSound();
            case NoData:
                return getAlertSettings().getNoData().getAlertSound();
            case NoReading:
                return getAlertSettings().getNoReading().getAlertSound();
            // Types without their own alert settings always get Beep.
            default:
                return AlertSound.Beep;
        }
    }

    /**
     * Returns the active alert settings.
     */
    private static AlertSettings getAlertSettings() {
        return ActivitiesConnections.instance().getCGMProvider().getActiveAlertSettings();
    }

    /**
     * Logs this notification to flurry.
     */
    private static void logNotificationToFlurry(NotificationType notificationType) {
        ActivitiesConnections.instance().getCGMProvider().getKeyValues().setFlurryAlertType(notificationType.name());
        ActivitiesConnections.instance().getCGMProvider().getKeyValues().setFlurryAlertStartTime(System.currentTimeMillis());
        ActivitiesConnections.instance().getBusinessAnalytics().logNotificationSent(notificationType.toAlertKind());
   }

    /**
     * Convenience method for getting the system notification ID of a notification type.
     */
    private static int ext(NotificationType type) {
        // Each type has one fixed ID, so a repeat send replaces the earlier notification.
        // Reordering NotificationType changes every ID.
        return type.ordinal();
    }
}
