package com.fendaria.cgm.activities.notifications;

import com.fendaria.cgm.activities.notifications.NotificationResources.NotificationType;
import com.fendaria.cgm.alert.AlertEvent;
import com.fendaria.cgm.alert.AlertService;
import com.fendaria.cgm.model.enums.AlertKind;

/**
 * Primary interaction point with the notification system.
 * This is an android specific implementation.
 */

public final class NotificationSystem {

    private NotificationSystem() {
    }

    /**
     * Start the NotificationSystem.
     */
    public static void initialize(AlertService alertService) {
        // The callback receiver is set up before the clear and any resend below.
        NotificationCallbackReceiver.setup(alertService);

        // clear any notifications already shown
        clearAllNotifications();

        // resend the active alerts on display in a thread of their own
        new Thread( () -> {

                // Runs off the calling thread. Only active events are resent, each with its stored
                // displayed count as the recurrence number.
                for (AlertEvent alertEvent : alertService.getAlertsCurrentlyOnDisplay()) {
                    if (alertEvent.isActive()) {
                        sendNotification(alertEvent);
                    }
                }

                }
        ).start();
    }

    /**
     * Attempts to send the requested notification to the message bar
     */
    public static void sendNotification(AlertEvent event) {
        NotificationType notification = NotificationType.fromAlertKind(event.getAlertKind());
        // The count is read before the null check, so even unmapped alert kinds need an alert
        // state record.
        int displayedCount = event.getAlertStateRecord().getDisplayedCount();
        // Alert kinds with no NotificationType are ignored.
        if (notification == null) {
            return;
        }

        NotificationManager.sendNotification(notification, displayedCount);
    }

    /**
     * Clears any currently active system notification.
     */
    public static void clearNotification(AlertKind alertKind) {
        NotificationType notification = NotificationType.fromAlertKind(alertKind);
        if (notification == null) {
            return;
        }

        NotificationManager.clearNotification(notification);
    }

    public static void clearAllNotifications() {
        // Clearing every type also stops sound for every type except TransmitterPaired.
        for (NotificationType notificationType : NotificationType.values()) {
            NotificationManager.clearNotification(notificationType);
        }
    }
}
