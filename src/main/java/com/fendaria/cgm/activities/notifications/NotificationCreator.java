/*
 * Builds the alert Notification for a NotificationType and, along the way, starts the alert's
 * sound or vibration. It starts from a shared base on the alerts channel and attaches swipe, tap
 * and optional acknowledge PendingIntents from NotificationCallbackReceiver. It then fills in the
 * text from the type and chooses between silence, vibration only, or sound through
 * VolumeManipulator, with vibration added when mute override is on. The acknowledge action is also
 * added to a wearable extension with a solid background colour. When audio focus is refused, the
 * failure is logged with stream volumes rather than thrown.
 */
package com.fendaria.cgm.activities.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SoundHelper;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.VibrationHandler;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.model.AudioStreamFocusException;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.model.enums.AlertSoundFailureType;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

import java.util.concurrent.TimeUnit;

// fills in notification object with intent, title, etc.
public final class NotificationCreator
{
    private static final int WEARABLE_NOTIFICATION_BACKGROUND_COLOR = R.color.dex_light_gray;

    private NotificationCreator()
    {
    }

    // handles OS display of dex notification
    public static Notification createNotification(NotificationResources.NotificationType notificationType,
            @Nullable AlertSound alertSound, int volume)
    {
        // volume does not change playback here; it is only recorded in the failure log when audio
        // focus is refused.
        NotificationCompat.Builder builder = getNotificationBase();

        AlertKind alertKind = notificationType.toAlertKind();

        builder.setDeleteIntent(NotificationCallbackReceiver.getSwipeIntent(alertKind));
        builder.setContentIntent(NotificationCallbackReceiver.getTapIntent(alertKind));

        boolean isActionableNotificationsEnabled = ActivitiesConfig.ACTIONABLE_NOTIFICATIONS_ENABLED;

        // The phone action needs both the type and the feature flag, whereas extendWearable adds
        // the watch action from the type alone.
        if (notificationType.hasAcknowledgeButton() && isActionableNotificationsEnabled)
        {
            builder.addAction(getAcknowledgeAction(notificationType));
        }

        builder.setContentTitle(notificationType.getNotificationTitle());
        String message = notificationType.getNotificationMessage();
        // BigTextStyle lets the full message expand, while setContentText supplies the collapsed
        // form.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setContentText(message);
        builder.setSubText(notificationType.getNotificationSubtext());

        // A null sound means a silent alert, so the pattern {0, 0} replaces the base pattern.
        // VibrateOnly vibrates directly and keeps the base pattern on the notification.
        if (alertSound == null)
        {
            builder.setVibrate(new long[]{0, 0});
        }
        else if (alertSound == AlertSound.VibrateOnly)
        {
            VibrationHandler.vibrate();
        }
        else
        {
            Uri soundUri = SoundHelper.getAlertSoundURI(alertSound);

            if (notificationType.isMuteOverrideEnabled())
            {
                VibrationHandler.vibrate();
            }

            try // Try Playing the sound the CGM alert.
            {
                // Only AudioStreamFocusException is caught, so the notification is still built and
                // returned when focus is refused.
                VolumeManipulator.playSound(soundUri); // will throw AudioStreamFocusException
            }
            catch (AudioStreamFocusException e) // Audio Focus was not granted.
            {
                // The notification which failed is alert sound. Captures what users would have heard.
                AlertSound failedSound = AlertSound.fromString(alertSound.getAlertSoundString());

                // Get the meta data which should be logged in the Alert Failed tech support event.
                AudioManager audioManager = (AudioManager) TheApplicationContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                AlertSoundFailureType lostAudioStreamFocus = AlertSoundFailureType.AudioFocusNotGranted;

                // Log the alert had issues playing.
                TechSupportLogger.logAlertFailed(alertKind,
                        failedSound,
                        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                        volume,
                        VolumeManipulator.getSpeakerType(),
                        false,
                        lostAudioStreamFocus);
            }
        }

        extendWearable(builder, notificationType);

        return builder.build();
    }

    /**
     * Holds the settings shared by every alert: the alerts channel, one group, auto-cancel on tap,
     * and high priority, which pre-8.0 devices use in place of channel importance. TimeBase's
     * display time is converted from seconds to milliseconds, so 1000 s becomes 1,000,000 ms.
     */
    private static NotificationCompat.Builder getNotificationBase()
    {
        Context context = TheApplicationContext.getApplicationContext();

        NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(context, NotificationChannelManager.ALERTS_NOTIFICATION_CHANNEL);

        builder.setWhen(TimeUnit.SECONDS.toMillis(TimeBase.getUserDisplayTimeSeconds()));

        builder.setGroup("Alerts");
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);

        builder.setSmallIcon(R.drawable.ic_g6_appicon);
        builder.setColor(ContextCompat.getColor(context, R.color.dex_green));

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // No vibration in test mode
        if (!isRunningTest())
        {
            // The pattern means wait 0 ms, then vibrate for 1500 ms.
            builder.setVibrate(new long[]{0, 1500});
        }
        else
        {
            builder.setVibrate(new long[]{0, 0});
        }

        return builder;
    }

    private synchronized static boolean isRunningTest()
    {
        return false;
    }
    private static void extendWearable(NotificationCompat.Builder builder,
            NotificationResources.NotificationType notificationType)
    {
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();

        Context context = TheApplicationContext.getApplicationContext();
        // A 400×400 bitmap filled with one colour serves as the watch card background. At 2 bytes
        // per pixel in ARGB_4444, it takes 320,000 bytes.
        Bitmap background = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_4444);
        background.eraseColor(ContextCompat.getColor(context, WEARABLE_NOTIFICATION_BACKGROUND_COLOR));
        wearableExtender.setBackground(background);

        if (notificationType.hasAcknowledgeButton())
        {
            wearableExtender.addAction(getAcknowledgeAction(notificationType));
        }

        wearableExtender.extend(builder);
    }

    /**
     * Used for both the phone action and the wearable action, so both resolve to the same
     * broadcast PendingIntent for the alert kind, which NotificationCallbackReceiver turns into an
     * acknowledgement.
     */
    private static NotificationCompat.Action getAcknowledgeAction(
            NotificationResources.NotificationType notificationType)
    {
        AlertKind alertKind = notificationType.toAlertKind();
        int drawableIcon = R.drawable.ic_done_white_24dp;
        Context context = TheApplicationContext.getApplicationContext();
        String text = context.getString(R.string.button_text_ok);
        PendingIntent pendingIntentAcknowledge = NotificationCallbackReceiver.getAcknowledgeIntent(alertKind);
        return new NotificationCompat.Action(drawableIcon, text, pendingIntentAcknowledge);
    }
}
