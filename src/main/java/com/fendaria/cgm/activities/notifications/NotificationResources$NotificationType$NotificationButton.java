package com.fendaria.cgm.activities.notifications;

/**
 * Buttons a notification type can carry; hasAcknowledgeButton only checks for AcknowledgeButton.
 */
public enum NotificationResources$NotificationType$NotificationButton
        {
        AcknowledgeButton
        }
