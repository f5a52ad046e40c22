/*
 * Temporarily raises and later restores the device volume for alert sounds, and plays those sounds
 * through a shared MediaHandler. Every path uses the voice-call stream while the phone is in a
 * call or communication mode and the music stream otherwise. unmutePhone saves both stream
 * volumes, raises the active one if it is below the override target, and schedules a main-thread
 * runnable that restores them and abandons the audio focus that playSound requested. The restore
 * runnable and stopSound share the static changed-flags and saved volumes, so whichever runs first
 * restores the volumes and the other finds nothing left to undo.
 */
package com.fendaria.cgm.activities.notifications;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.media.MediaHandler;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.AudioStreamFocusException;
import com.fendaria.cgm.model.enums.SpeakerType;

import java.util.concurrent.TimeUnit;

public final class VolumeManipulator
{
    private static final String TAG = VolumeManipulator.class.getName();

    /**
     * Raw values of AudioManager's voice-call and music stream constants; every volume read, write
     * and playback call in this class uses one of these two.
     */
    private static final int STREAM_VOICE_CALL = 0;
    private static final int STREAM_MUSIC = 3;

    /**
     * Fractions of a stream's maximum volume used as override targets, chosen by level and by
     * whether headphones are connected; headphones get the lower fraction at each nonzero level,
     * and level 0 always returns the headphones constant, which equals the speaker one.
     */
    private static final double MUTE_OVERRIDE_HEADPHONES_0 = 0.0;            // Off
    private static final double MUTE_OVERRIDE_HEADPHONES_1 = 0.25;
    private static final double MUTE_OVERRIDE_HEADPHONES_2 = 0.50;

    private static final double MUTE_OVERRIDE_PHONE_SPEAKER_0 = 0.0;         // Off
    private static final double MUTE_OVERRIDE_PHONE_SPEAKER_1 = 0.50;
    private static final double MUTE_OVERRIDE_PHONE_SPEAKER_2 = 1.0;         // Max

    private static MediaHandler s_mediaHandler = new MediaHandler(TAG);
    /**
     * Serializes playSound and stopSound so a stop cannot interleave with a start on the shared
     * MediaHandler.
     */
    private static final Object MEDIA_PLAYER_LOCK = new Object();

    /**
     * Set only when actuallyUnmutePhone really raised that stream; the restore runnable and
     * stopSound write the saved volume back only when the flag is set and then clear it, so a
     * stream that was not raised is never restored.
     */
    private static boolean s_musicVolumeChanged = false;
    private static boolean s_callVolumeChanged = false;
    /**
     * Captured at the start of each unmute and written back on restore.
     */
    private static int s_oldMusicVolume = 0;
    private static int s_oldCallVolume = 0;

    /**
     * No-op focus listener that serves as the key tying requestAudioFocus in playSound to
     * abandonAudioFocus in the restore runnable, so the same instance must be passed to both.
     */
    private static AudioManager.OnAudioFocusChangeListener s_afChangeListener = (focusChange) -> {
    };

    /**
     * Pending restore task, or null when none is scheduled; while it is non-null, unmutePhone
     * postpones instead of raising again, and the runnable sets it back to null when it finishes.
     */
    private static Runnable s_unmuteRunnable = null;
    /**
     * Bound to the main looper, so the restore runs on the main thread whichever thread called
     * unmutePhone.
     */
    private static Handler s_unmuteHandler = new Handler(Looper.getMainLooper());

    private VolumeManipulator() { }

    /*
    Temporarily raises the active stream volume for the given number of seconds.
    If an unmute is already pending, only its restore is postponed.
    */
    public static void unmutePhone(int durationSeconds, int overrideLevel)
    {
        // On a fixed-volume device no override is possible, so nothing is raised or scheduled.
        if (getAudioManager().isVolumeFixed())
        {
            Log2.warn(VolumeManipulator.class.getSimpleName(), "Could not override mute, as the phone didn't allow it!");
            return;
        }

        // A restore is already pending: it is rescheduled to fire durationSeconds from now and
        // overrideLevel is not applied, so the volumes saved by the first call remain the ones
        // restored.
        if (s_unmuteRunnable != null)
        {
            s_unmuteHandler.removeCallbacks(s_unmuteRunnable);
            s_unmuteHandler.postDelayed(s_unmuteRunnable, TimeUnit.SECONDS.toMillis(durationSeconds));
        }
        else
        {
            actuallyUnmutePhone(durationSeconds, overrideLevel);
        }
    }

    private static void actuallyUnmutePhone(int durationSeconds, int overrideLevel)
    {
        // Both volumes are saved even though at most one stream is raised, because the restore
        // runnable uses the flags to decide which to write back.
        s_oldMusicVolume = getAudioManager().getStreamVolume(STREAM_MUSIC);
        s_oldCallVolume = getAudioManager().getStreamVolume(STREAM_VOICE_CALL);

        // Level 0 means the override is off
        if (overrideLevel != 0)
        {
            int mode = getAudioManager().getMode();

            // During a call or VoIP communication the voice-call stream is the one heard, so it is
            // raised instead of music.
            if (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION)
            {
                int newMuteVolume;

                // Target is the maximum times the override fraction, truncated: with a maximum of
                // 7 on the speaker at level 1, 7 * 0.5 = 3.5 becomes 3.
                int newVolumePercentage = (int) (getMaxVolumeLevelForNotifications(STREAM_VOICE_CALL) * getOverrideVolumePercentage(overrideLevel));
                newMuteVolume = newVolumePercentage;

                // Only raises, never lowers: if the current volume is already at or above the
                // target it is left alone and the flag stays false.
                if (s_oldCallVolume < newMuteVolume)
                {
                    getAudioManager().setStreamVolume(STREAM_VOICE_CALL, newMuteVolume, 0);
                    s_callVolumeChanged = true;
                }

            }
            else
            {
                int newMuteVolume;

                // Example: a music maximum of 15 at level 2 with headphones gives 15 * 0.5 = 7.5,
                // stored as 7; on the speaker, level 2 gives the full 15.
                int newVolumePercentage = (int) (getMaxVolumeLevelForNotifications(STREAM_MUSIC) * getOverrideVolumePercentage(overrideLevel));
                newMuteVolume = newVolumePercentage;

                if (s_oldMusicVolume < newMuteVolume)
                {
                    getAudioManager().setStreamVolume(STREAM_MUSIC, newMuteVolume, 0);
                    s_musicVolumeChanged = true;
                }

            }
        }

        // Restores only the streams flagged as raised, releases the focus taken in playSound, then
        // clears itself so the next unmutePhone starts a fresh raise.
        s_unmuteRunnable = () -> {
            if (s_musicVolumeChanged)
            {
                getAudioManager().setStreamVolume(STREAM_MUSIC, s_oldMusicVolume, 0);
                s_musicVolumeChanged = false;
            }

            if (s_callVolumeChanged)
            {
                getAudioManager().setStreamVolume(STREAM_VOICE_CALL, s_oldCallVolume, 0);
                s_callVolumeChanged = false;
            }

            AudioManager audioManager =  (AudioManager) TheApplicationContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(s_afChangeListener);

            s_unmuteRunnable = null;
        };

        // Fires one second after the requested duration; 5 seconds posts a 6000 ms delay.
        s_unmuteHandler.postDelayed(s_unmuteRunnable, TimeUnit.SECONDS.toMillis(durationSeconds + 1));
    }

    /**
     * Sets the active stream to volumeLevel times its maximum, truncated (0.5 of 15 gives 7); it
     * neither saves the old volume nor sets the changed flags, so nothing restores it later.
     */
    public static void setMediaVolume(double volumeLevel)
    {
        int mode = getAudioManager().getMode();

        if (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION)
        {
            int newVolumePercentage = (int) (getMaxVolumeLevelForNotifications(STREAM_VOICE_CALL) * volumeLevel);
            getAudioManager().setStreamVolume(STREAM_VOICE_CALL, newVolumePercentage, 0);
        }
        else
        {
            int newVolumePercentage = (int) (getMaxVolumeLevelForNotifications(STREAM_MUSIC) * volumeLevel);
            getAudioManager().setStreamVolume(STREAM_MUSIC, newVolumePercentage, 0);
        }
    }

    /**
     * While in a call it plays on the voice-call stream without asking for focus; otherwise it
     * requests focus on the music stream, plays only if the request is granted, and throws
     * AudioStreamFocusException if it is refused.
     */
    public static void playSound(Uri soundURI) throws AudioStreamFocusException
    {
        synchronized (MEDIA_PLAYER_LOCK)
        {
            int requestAudioFocusResult;
            AudioManager audioManager = (AudioManager) TheApplicationContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            int mode = getAudioManager().getMode();

            if (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION)
            {
                setStreamAndPlay(soundURI, STREAM_VOICE_CALL);
            }
            else
            {
                // Transient may-duck focus lets other audio keep playing at a lowered volume; the
                // unmute restore runnable releases this focus.
                requestAudioFocusResult = audioManager.requestAudioFocus(
                    s_afChangeListener, STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

                if (requestAudioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                {
                    setStreamAndPlay(soundURI, STREAM_MUSIC);
                }
                else
                {
                    throw new AudioStreamFocusException("Audio focus not granted");
                }
            }
        }
    }

    /**
     * Stops playback and at once writes back any raised volume, clearing the flags; a restore
     * runnable that is still pending later finds them clear and only abandons focus and resets
     * itself.
     */
    public static void stopSound()
    {
        synchronized (MEDIA_PLAYER_LOCK)
        {
            s_mediaHandler.stop();

            if (s_musicVolumeChanged)
            {
                getAudioManager().setStreamVolume(STREAM_MUSIC, s_oldMusicVolume, 0);
                s_musicVolumeChanged = false;
            }

            if (s_callVolumeChanged)
            {
                getAudioManager().setStreamVolume(STREAM_VOICE_CALL, s_oldCallVolume, 0);
                s_callVolumeChanged = false;
            }
        }
    }

    /**
     * Maps a level to a fraction of maximum volume: 0 gives 0.0, 1 gives 0.25 with headphones or
     * 0.5 on the speaker, and any other value, including negatives, gives 0.5 or 1.0.
     */
    private static double getOverrideVolumePercentage(int overrideLevel)
    {
        boolean areHeadphonesPluggedIn = areHeadphonesPluggedIn();

        switch (overrideLevel)
        {
            case 0:
                return MUTE_OVERRIDE_HEADPHONES_0;

            case 1:
                return areHeadphonesPluggedIn ? MUTE_OVERRIDE_HEADPHONES_1 : MUTE_OVERRIDE_PHONE_SPEAKER_1;

            default:
                return areHeadphonesPluggedIn ? MUTE_OVERRIDE_HEADPHONES_2 : MUTE_OVERRIDE_PHONE_SPEAKER_2;
        }
    }

    /**
     * Treats Bluetooth A2DP output or a wired headset as headphones.
     */
    private static boolean areHeadphonesPluggedIn()
    {
        AudioManager audioManager = (AudioManager) TheApplicationContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        boolean bluetoothConnected = audioManager.isBluetoothA2dpOn();
        boolean wiredHeadsetConnected = audioManager.isWiredHeadsetOn();

        return bluetoothConnected || wiredHeadsetConnected;
    }

    public static SpeakerType getSpeakerType()
    {
        SpeakerType speakerType;

        if (areHeadphonesPluggedIn())
        {
            speakerType = SpeakerType.Headphones;
        }
        else
        {
            speakerType = SpeakerType.BuiltIn;
        }

        return speakerType;
    }

    /**
     * Cancels the scheduled restore and runs it at once on the calling thread, which restores the
     * volumes, abandons focus and clears s_unmuteRunnable; with nothing pending, no restore runs.
     */
    public static void remutePhoneImmediately()
    {
        s_unmuteHandler.removeCallbacks(s_unmuteRunnable);

        if(s_unmuteRunnable != null)
        {
            s_unmuteRunnable.run();
        }
    }

    private static int getMaxVolumeLevelForNotifications(int streamType)
    {
        return getAudioManager().getStreamMaxVolume(streamType);
    }

    /**
     * Looks up the audio service from the application context on every call instead of caching it.
     */
    private static AudioManager getAudioManager()
    {
        return (AudioManager) TheApplicationContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private static void setStreamAndPlay(Uri uri, int stream)
    {
        s_mediaHandler.play(uri, stream);
    }
}
