/*
 * Callback run when either button of the sound picker dialog is pressed.
 */
package com.fendaria.cgm.activities.alertsettings;

public interface SoundPickerHelper$OnDismissListener
{
    void onDismiss();
}
