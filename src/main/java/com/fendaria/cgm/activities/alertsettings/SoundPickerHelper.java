/*
 * Shows a dialog listing alert sounds, previews the tapped sound by playing it or vibrating, and
 * on save writes the chosen sound into the properties of one alert kind in one schedule. show()
 * builds parallel lists of file names and id names, finds the row of the current sound and gives
 * the adapter this helper, whose selection index, id list and activity it reads. Both buttons stop
 * the preview and call the dismiss listener, so setOnDismissListener must come before show. The
 * lists are only appended to, so each instance serves one show.
 */
package com.fendaria.cgm.activities.alertsettings;

import android.app.Activity;
import android.widget.ListView;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.VibrationHandler;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.media.MediaHandler;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.provider.CgmService;

import java.util.ArrayList;
import java.util.List;

public class SoundPickerHelper
{
    private static final String TAG = SoundPickerHelper.class.getCanonicalName();

    private AlertKind m_alertKind;
    private int m_alertScheduleIndex;
    private String m_currentSoundSelection = "";
    /**
     * Stays null until a tap resolves a sound; saving with null writes nothing.
     */
    private AlertSound m_alertSound = null;
    private MediaHandler m_mediaHandler = new MediaHandler(TAG);
    /**
     * File names and id names share indexes; row n uses entry n of both.
     */
    private List<String> m_alertSoundsFileNames = new ArrayList<>();
    List<String> m_alertAppiumIDs = new ArrayList<>();
    /**
     * -1 when the current sound is not in the list, so no row is checked.
     */
    int m_currentSelectionIndex;
    Activity m_activity;
    private SoundPickerHelper$OnDismissListener m_onDismissListener;

    /**
     * Constructs SoundPickerHelper
     *
     * @param activity activity for UI display
     */
    public SoundPickerHelper(Activity activity)
    {
        m_activity = activity;
    }

    public void setOnDismissListener(SoundPickerHelper$OnDismissListener onDismissListener)
    {
        this.m_onDismissListener = onDismissListener;
    }

    public void show(AlertKind kind, int scheduleIndex, AlertSound currentAlertSound)
    {
        m_alertKind = kind;
        m_alertScheduleIndex = scheduleIndex;

        AlertSound[] sounds = AlertSound.values();
        for(AlertSound sound : sounds)
        {
            // VibrateOnly is listed only for user alerts other than UrgentLowGlucose, and None is
            // never listed.
            if(sound != AlertSound.VibrateOnly ||
                    (m_alertKind != AlertKind.UrgentLowGlucose && m_alertKind.isUserAlert()))
            {
                if(sound != AlertSound.None)
                {
                    m_alertSoundsFileNames.add(sound.getAlertSoundFileName());
                    // Any listed sound without a case in getAppiumID throws here.
                    m_alertAppiumIDs.add(getAppiumID(sound));
                }
            }
        }

        // Determine item index for currently selected sound type
        m_currentSelectionIndex = m_alertSoundsFileNames.indexOf(currentAlertSound.getAlertSoundFileName());

        // Create and show the sound picker dialog
        DexDialogBuilder builder = new DexDialogBuilder(m_activity);
        builder.setContentLayout(R.layout.dialog_sound_picker, view ->
        {
            ListView soundsList = view.findViewById(R.id.soundsList);

            final SoundPickerHelper$SoundsArrayAdapter adapter = new SoundPickerHelper$SoundsArrayAdapter(this, m_activity,
                    m_alertSoundsFileNames.toArray(new String[m_alertSoundsFileNames.size()]));
            soundsList.setAdapter(adapter);
            soundsList.setOnItemClickListener((parent, listItemView, position, id) ->
            {
                if(m_mediaHandler == null)
                {
                    return;
                }

                // The index is updated before notifyDataSetChanged so the radio icons move to the
                // tapped row.
                m_currentSelectionIndex = position;
                m_currentSoundSelection = adapter.getItem(position);
                adapter.notifyDataSetChanged(); // Update UI to show new selection
                AlertSound sound = AlertSound.fromFileName(m_currentSoundSelection);

                // With no matching sound the row is still marked, but m_alertSound keeps its
                // earlier value.
                if(sound == null)
                {
                    return;
                }

                if(sound == AlertSound.VibrateOnly)
                {
                    // Stops any playing preview before vibrating.
                    m_mediaHandler.stop();
                    m_alertSound = AlertSound.VibrateOnly;
                    VibrationHandler.vibrate();
                }
                else
                {
                    m_alertSound = sound;
                    m_mediaHandler.play(sound);
                }
            });
        });
        builder.setCancelable();
        builder.setPositiveButton(m_activity.getString(R.string.button_text_save), view ->
        {
            // Stop the preview before saving so it does not keep playing after the dialog.
            m_mediaHandler.stop();
            saveSelectedSound();
            m_onDismissListener.onDismiss();
        });
        builder.setNegativeButton(m_activity.getString(R.string.button_text_cancel), view ->
        {
            m_mediaHandler.stop();
            m_onDismissListener.onDismiss();
        });
        builder.setLoggingText(m_activity.getString(R.string.sound_alert_text));
        builder.setTitle(m_activity.getString(R.string.sound_alert_text));
        builder.show();
    }

    private void saveSelectedSound()
    {
        if(m_alertSound != null)
            updateAlertWithSound(m_alertKind, m_alertSound);
    }

    private void updateAlertWithSound(AlertKind kind, AlertSound sound)
    {
        CgmService cgm = ActivitiesConnections.instance().getCGMProvider();
        AlertSettings alertSettings = cgm.getAlertSettings(m_alertScheduleIndex);
        // Only the sound is replaced; every other property of this kind is copied unchanged.
        UserAlertProperties alertProperties = alertSettings.getAlertProperties(kind);

        //update alert record with updated sound
        UserAlertProperties.Builder alertBuilder = new UserAlertProperties.Builder(alertProperties);
        alertBuilder.setAlertSound(sound);
        UserAlertProperties props =  alertBuilder.build();
        ActivitiesConnections.instance().getCGMProvider().updateAlertSettings(props);
    }

    /**
     * Gives the id resource name the adapter assigns to each row; unmapped sounds throw.
     */
    private String getAppiumID(AlertSound sound)
    {
        switch(sound)
        {
            case LowAlert:
                return "id_sound_low_alert";
            case HighAlert:
                return "id_sound_high_alert";
            case NerdAlert:
                return "id_sound_nerd_alert";
            case FallRate:
                return "id_sound_fall_rate";
            case RiseRate:
                return "id_sound_rise_rate";
            case ShortBeeps:
                return "id_sound_short_beeps";
            case BabyCry:
                return "id_sound_baby_cry";
            case Beep:
                return "id_sound_beep";
            case BlamoDings:
                return "id_sound_blamo_dings";
            case BuzzerAlarmClock:
                return "id_sound_buzzer_alarm_clock";
            case Dinging:
                return "id_sound_dingings";
            case Doorbell:
                return "id_sound_door_bell";
            case FiveOhSiren:
                return "id_sound_5_o_siren";
            case Low:
                return "id_sound_low";
            case High:
                return "id_sound_high";
            case TruckSiren:
                return "id_sound_truck_siren";
            case UhOh:
                return "id_sound_uh_oh";
            case UrgentLowAlarm:
                return "id_sound_urgent_low_alarm";
            case UrgentLow:
                return "id_sound_urgent_low";
            case UrgentLowSoon:
                return "id_sound_urgent_low_soon";
            case SignalLossAlert:
                return "id_sound_signal_loss_alert";
            case SonarHorn:
                return "id_sound_sonar_horn";
            case Tacataca:
                return "id_sound_tacataca";
            case VibrateOnly:
                return "id_sound_vibrate_only";
            default:
                throw new IllegalArgumentException("Unrecognized alert sound type: " + sound.name());
        }
    }
}
