/*
 * Creates the app's two notification channels on Android 8.0 and later, and checks whether the
 * user has blocked the alerts channel. The alerts channel id is the one NotificationCreator builds
 * its notifications on. Below 8.0 the create methods do nothing and the alerts channel is reported
 * as enabled.
 */
package com.fendaria.cgm.activities.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;

// put channel on system
public final class NotificationChannelManager
{
    private NotificationChannelManager()
    {
    }

    /**
     * These strings are the channel ids the system stores. Changing one creates a separate new
     * channel rather than renaming the existing one.
     */
    public final static String ALERTS_NOTIFICATION_CHANNEL = "Alerts Notification Channel";
    public final static String PERSISTENT_NOTIFICATION_CHANNEL = "Fendaria Persistent Notifications";

    // Creates the low-importance channel for persistent notifications
    public static void createQuickGlanceChannel(Context context)
    {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists only updates its name and description and
        // keeps the user's settings, so repeated calls are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Low importance shows the notification without sound or heads-up display, and no app
            // icon badge is shown for it.
            NotificationChannel notificationChannel = new NotificationChannel(PERSISTENT_NOTIFICATION_CHANNEL, context.getString(R.string.dex_settings_persistent_notifications_title), android.app.NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static void createAlertsChannel(Context context)
    {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // High importance lets alerts appear as heads-up. The Do Not Disturb bypass, like the
            // null sound below, only takes effect when the channel is first created.
            NotificationChannel notificationChannel = new NotificationChannel(ALERTS_NOTIFICATION_CHANNEL, "Alerts & Alarms", android.app.NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setBypassDnd(true);
            notificationChannel.setLightColor(context.getColor(R.color.dex_green));

            // The app plays alert sounds itself, so the channel has none
            notificationChannel.setSound(null, null);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * IMPORTANCE_NONE means the user has blocked the channel. createAlertsChannel must have run
     * first, since getNotificationChannel returns null for an id that was never created.
     */
    public static boolean isAlertsChannelEnabled()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        else
        {
            NotificationChannel notificationChannel = getAlertsChannel();

            return (notificationChannel.getImportance() != android.app.NotificationManager.IMPORTANCE_NONE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel getAlertsChannel()
    {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) TheApplicationContext.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        return notificationManager.getNotificationChannel(ALERTS_NOTIFICATION_CHANNEL);
    }
}
