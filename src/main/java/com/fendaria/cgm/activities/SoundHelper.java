/*
 * Maps AlertSound values to raw audio resources and to display-name strings, and measures how long
 * a sound plays. getDurationOfSoundInSeconds gets the resource URI from getAlertSoundURI, which
 * turns the raw id from getAlertSoundFile into its entry name, and then reads the duration
 * metadata from that URI. All lookups go through the application context held by
 * TheApplicationContext.
 */
package com.fendaria.cgm.activities;

import android.content.ContentResolver;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.fendaria.cgm.model.enums.AlertSound;

public final class SoundHelper {

    private SoundHelper() {
        // Prevent instantiation
    }

    /**
     * Returns the length in whole seconds, rounded up: a 2,300 ms clip gives ceil(2.3) = 3. If the
     * duration metadata is missing, parseInt fails with a NumberFormatException; a sound with no
     * raw file makes getAlertSoundFile throw before anything is read.
     */
    public static int getDurationOfSoundInSeconds(AlertSound alertSound) {
        Uri soundLocation = getAlertSoundURI(alertSound);
        MediaMetadataRetriever metaDataSource = new MediaMetadataRetriever();
        String duration;
        try {
            // Reading through the content URI lets the retriever open the packaged raw resource
            // through the app's context.
            metaDataSource.setDataSource(TheApplicationContext.getApplicationContext(), soundLocation);
            duration = metaDataSource.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                metaDataSource.release();
            } catch (Exception ignored) {
                // Nothing more can be done if releasing fails
            }
        }

        // Round up so that any partial second counts as a full second
        return (int) Math.ceil((Integer.parseInt(duration)) / 1000.0);
    }

    public static Uri getAlertSoundURI(AlertSound alertSound) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://"
                + TheApplicationContext.getApplicationContext().getPackageName()
                + "/raw/"
                + TheApplicationContext.getApplicationContext().getResources().getResourceEntryName(getAlertSoundFile(alertSound)));
    }

    /**
     * VibrateOnly has no case here, so it reaches the default and throws IllegalArgumentException,
     * unlike in getAlertSoundId. Some resource names differ from the enum names, such as
     * BuzzerAlarmClock mapping to buzzer_alarm_clock_long.
     */
    private static int getAlertSoundFile(AlertSound alertSound) {
        switch (alertSound) {
            case High:
                return R.raw.high;
            case Low:
                return R.raw.low;
            case HighAlert:
                return R.raw.high_alert;
            case LowAlert:
                return R.raw.low_alert;
            case UrgentLow:
                return R.raw.urgent_low;
            case UrgentLowAlarm:
                return R.raw.urgent_low_alarm;
            case UrgentLowSoon:
                return R.raw.urgent_low_soon;
            case BabyCry:
                return R.raw.baby_cry;
            case Beep:
                return R.raw.beep;
            case BlamoDings:
                return R.raw.blamo_dings;
            case BuzzerAlarmClock:
                return R.raw.buzzer_alarm_clock_long;
            case Dinging:
                return R.raw.dinging;
            case Doorbell:
                return R.raw.door_bell;
            case FallRate:
                return R.raw.fall_rate;
            case FiveOhSiren:
                return R.raw.five_oh_siren;
            case NerdAlert:
                return R.raw.nerd_alert;
            case RiseRate:
                return R.raw.rise_rate;
            case ShortBeeps:
                return R.raw.short_beeps;
            case SignalLossAlert:
                return R.raw.signal_loss_alert;
            case SonarHorn:
                return R.raw.sonar_hort_horn;
            case Tacataca:
                return R.raw.tacataca;
            case TruckSiren:
                return R.raw.truck_siren;
            case UhOh:
                return R.raw.uh_oh;
            default:
                throw new IllegalArgumentException("Unrecognized alert sound: " + alertSound.name());
        }
    }

    /**
     * Returns the string resource for the sound's display name; it covers VibrateOnly, and its
     * error message uses getAlertSoundString rather than name().
     */
    public static int getAlertSoundId(AlertSound alertSound) {
        switch (alertSound) {
            case High:
                return R.string.high;
            case Low:
                return R.string.low;
            case HighAlert:
                return R.string.high_alert_sound;
            case LowAlert:
                return R.string.low_alert_sound;
            case UrgentLow:
                return R.string.urgent_low;
            case UrgentLowAlarm:
                return R.string.urgent_low_alarm;
            case UrgentLowSoon:
                return R.string.urgent_low_soon_alert;
            case BabyCry:
                return R.string.baby_cry;
            case Beep:
                return R.string.beep;
            case BlamoDings:
                return R.string.blamo_dings;
            case BuzzerAlarmClock:
                return R.string.buzzer_alarm_clock;
            case Dinging:
                return R.string.dinging;
            case Doorbell:
                return R.string.door_bell;
            case FallRate:
                return R.string.fall_rate;
            case FiveOhSiren:
                return R.string.five_o_siren;
            case NerdAlert:
                return R.string.nerd_alert;
            case RiseRate:
                return R.string.rise_rate;
            case ShortBeeps:
                return R.string.short_beeps;
            case SignalLossAlert:
                return R.string.signal_loss_alert;
            case SonarHorn:
                return R.string.sonar_horn;
            case Tacataca:
                return R.string.tacataca;
            case TruckSiren:
                return R.string.truck_siren;
            case UhOh:
                return R.string.uh_oh;
            case VibrateOnly:
                return R.string.vibrate_only;

            default:
                throw new IllegalArgumentException("Unrecognized alert sound: " + alertSound.getAlertSoundString());
        }
    }
}
