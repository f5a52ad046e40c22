/*
 * Wizard step that picks the high glucose threshold for alert settings 1. The choices come from an
 * mg/dL integer array. The picker shows them in mg/dL or converted to mmol, but its value is
 * always used as an index into that mg/dL array. onResume selects the stored threshold, and both
 * onClickPositive and onBackPressed write the chosen value into settings 1's user high entry, with
 * repeat time and sound from settings 0. Forward leads to the always-sound step for a result,
 * whose JSON replaces m_alertSchedule; back returns the schedule as JSON with RESULT_OK.
 */
package com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.alertsettings.AlertsNumberPickerUtil;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.GsonFactory;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;

public class AlertScheduleSetHighGlucoseActivity extends AlertScheduleSetupBaseActivity {
    private static final int REQUEST_SOUND = 1;

    private DexAlertSchedule m_alertSchedule;
    private NumberPicker m_picker;
    /**
     * Threshold choices in mg/dL. Picker position i stands for m_thresholdValues[i], whatever unit
     * is displayed.
     */
    private int[] m_thresholdValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_high_glucose_settings);
        m_alertSchedule = getPreviousAlertSchedule();

        m_thresholdValues = getResources().getIntArray(R.array.high_alert_mgdl_egvs);
        m_picker = findViewById(R.id.number_picker);

        AlertsNumberPickerUtil util = new AlertsNumberPickerUtil();
        // In mmol mode the picker gets the converted array. It must keep the same order and length
        // as m_thresholdValues for the index mapping to hold.
        if (MmolUtil.usesMmol()) {
            TextView units = findViewById(R.id.units);
            units.setText(MmolUtil.getLocalizedEgvUnits());
            util.configureMasterMmol(findViewById(android.R.id.content),
                    R.id.number_picker,
                    MmolUtil.convertMgdlArrayToMmolArray(m_thresholdValues),
                    0.0);
        } else {
            util.configureMaster(findViewById(android.R.id.content),
                    R.id.number_picker,
                    m_thresholdValues);
        }
    }

    private void setThresholdValue() {
        AlertSettings defaultSettings = ActivitiesConnections.instance().getCGMProvider().getAlertSettings(0);
        AlertSettings scheduleSettings = ActivitiesConnections.instance().getCGMProvider().getAlertSettings(1);
        // Settings 1 is preferred, and settings 0 is read only when settings 1 is null.
        int threshold = scheduleSettings != null ? scheduleSettings.getAlertProperties(AlertKind.UserSelectHighGlucose).getThreshold() : defaultSettings.getAlertProperties(AlertKind.UserSelectHighGlucose).getThreshold();

        // Linear search for an exact match. With choices {180, 200, 220} and a stored 200, the
        // picker is set to 1; a value not in the array leaves the picker where it was.
        for (int i = 0; i < m_thresholdValues.length; i++) {
            if (m_thresholdValues[i] == threshold) {
                m_picker.setValue(i);
                break;
            }
        }
    }

    public void onClickPositive(View view) {
        // The picker value is read as an index: a picker at 2 with choices {180, 200, 220} stores
        // 220.
        int threshold = m_thresholdValues[m_picker.getValue()];
        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();

        // Only the threshold comes from this screen. Repeat time and sound are reset to the
        // settings 0 values, and the entry is tagged with schedule index 1.
        UserAlertProperties editHighAlertProps = cgmService.getAlertSettings(1).getUserHigh();
        UserAlertProperties defaultHighAlertProps = cgmService.getAlertSettings(0).getUserHigh();

        cgmService.updateAlertSettings(new UserAlertProperties.Builder(editHighAlertProps)
                .setThreshold(threshold)
                .setRepeatTime(defaultHighAlertProps.getRepeatTime())
                .setAlertSound(defaultHighAlertProps.getAlertSound())
                .setAlertScheduleIndex(1)
                .build());

        startActivityForResult(getActivityIntent(AlertScheduleAlwaysSoundActivity.class, m_alertSchedule), REQUEST_SOUND);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode)
        {
            case REQUEST_SOUND:
                String json = data.getStringExtra("alertSchedule");
                if (json != null) {
                    m_alertSchedule = GsonFactory.get().fromJson(json, DexAlertSchedule.class);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after super on every resume, including the return from the always-sound step,
        // so the picker is re-aligned with the saved threshold.
        setThresholdValue();
    }

    @Override
    public void onBackPressed() {
        // Back also saves the current choice, so a threshold changed here is kept even without
        // pressing the positive button.
        int threshold = m_thresholdValues[m_picker.getValue()];

        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();
        UserAlertProperties editHighAlertProps = cgmService.getAlertSettings(1).getUserHigh();
        UserAlertProperties defaultHighAlertProps = cgmService.getAlertSettings(0).getUserHigh();

        cgmService.updateAlertSettings(new UserAlertProperties.Builder(editHighAlertProps)
                .setThreshold(threshold)
                .setRepeatTime(defaultHighAlertProps.getRepeatTime())
                .setAlertSound(defaultHighAlertProps.getAlertSound())
                .setAlertScheduleIndex(1)
                .build());

        Intent resultIntent = new Intent();
        // This step never edits the schedule itself. It returns the schedule so the low glucose
        // step receives whatever the always-sound step sent back.
        resultIntent.putExtra("alertSchedule", GsonFactory.get().toJson(m_alertSchedule));
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }
}
