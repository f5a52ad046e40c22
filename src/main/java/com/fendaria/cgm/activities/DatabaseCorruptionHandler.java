/*
 * Reacts once to a reported database corruption by posting work to the main thread. If no activity
 * is in front, that work sends a notification. Otherwise it vibrates, plays a beep, shows an error
 * dialog and reports a fatal exception to the bulk data service. A static flag records the
 * corruption, so later reports do nothing and activities can show the dialog again on request.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fendaria.cgm.activities.alertdialogs.DialogCreator;
import com.fendaria.cgm.activities.notifications.NotificationManager;
import com.fendaria.cgm.activities.notifications.VolumeManipulator;
import com.fendaria.cgm.model.AudioStreamFocusException;
import com.fendaria.cgm.model.enums.AlertSound;

public final class DatabaseCorruptionHandler 
{
    private static final AlertSound FIXED_ALERT_SOUND = AlertSound.Beep;
    private static final int MAX_ESCALATION_COUNT = 2;

    private static boolean s_isDatabaseCorrupted;

    private DatabaseCorruptionHandler() 
    { 
    }

    public static void onDataCorruption()
    {
        if (s_isDatabaseCorrupted)
        {
            return;
        }

        new Handler(Looper.getMainLooper()).post(
            () -> 
            { 
                if (ActivitiesConnections.instance().getCurrentActivity() == null) 
                {
                    NotificationManager.sendDataCorruptionNotification();
                }
                else
                {
                    final Uri alertSoundURI = SoundHelper.getAlertSoundURI(FIXED_ALERT_SOUND);
                    VibrationHandler.vibrate();
                    VolumeManipulator.unmutePhone(SoundHelper.getDurationOfSoundInSeconds(FIXED_ALERT_SOUND), MAX_ESCALATION_COUNT);
                    DialogCreator.createSQLErrorDialog(ActivitiesConnections.instance().getCurrentActivity());
                    // If audio focus cannot be obtained, only the sound is skipped, and the
                    // fatal-exception call below still runs.
                    try 
                    {
                        VolumeManipulator.playSound(alertSoundURI);
                    } 
                    catch (AudioStreamFocusException e) 
                    {
                        /* the sound is skipped if the audio stream could not be acquired */
                    }

                    ActivitiesConnections.instance().getBulkDataService().onFatalException();
                }
            }
        );

        // The flag is set on the calling thread right after posting, so a second report that
        // arrives before the posted work runs still returns early.
        s_isDatabaseCorrupted = true;
        
    }

    public static boolean isDatabaseCorrupted()
    {
        return s_isDatabaseCorrupted;
    }

    public static void showDatabaseCorruptionDialogIfNeeded(Activity activity)
    {
        if (!s_isDatabaseCorrupted)
        {
            return;
        }
        DialogCreator.createSQLErrorDialog(activity);
    }
}
