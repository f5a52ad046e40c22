/*
 * Wizard step that chooses the low glucose threshold for alert settings 1; it is opened by the
 * days step and opens the high glucose step. Thresholds are listed as mg/dL integers, and the
 * picker may display them as mmol, yet its value is treated as an index into the mg/dL array. Each
 * resume selects the stored threshold. Confirming or going back writes the choice into settings
 * 1's user low entry, taking repeat time and sound from settings 0. Confirming opens the high
 * glucose step for a result and adopts the schedule it returns; back hands the schedule to the
 * days step as JSON.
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

public class AlertScheduleSetLowGlucoseActivity extends AlertScheduleSetupBaseActivity {
    /**
     * Request code for the high glucose step, checked in onActivityResult.
     */
    private static final int REQUEST_HIGH = 1;
    private DexAlertSchedule m_alertSchedule;

    private NumberPicker m_picker;
    /**
     * The mg/dL threshold list; its positions are the picker's values.
     */
    private int[] m_thresholdValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_low_glucose_settings);
        m_alertSchedule = getPreviousAlertSchedule();
        m_thresholdValues = getResources().getIntArray(R.array.low_alert_mgdl_egvs);
        m_picker = findViewById(R.id.number_picker);

        AlertsNumberPickerUtil util = new AlertsNumberPickerUtil();
        if (MmolUtil.usesMmol()) {
            TextView units = findViewById(R.id.units);
            units.setText(MmolUtil.getLocalizedEgvUnits());
            // The mmol array is derived from m_thresholdValues, so each picker position still maps
            // back to the same mg/dL entry.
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

    private void setThresholdValue(){
        AlertSettings defaultAlertSettings = ActivitiesConnections.instance().getCGMProvider().getAlertSettings(0);
        AlertSettings scheduleAlertSettings = ActivitiesConnections.instance().getCGMProvider().getAlertSettings(1);

        // Settings 0 is used only when settings 1 is null; either way the threshold of the low
        // glucose alert kind is read.
        int threshold = scheduleAlertSettings != null ? scheduleAlertSettings.getAlertProperties(AlertKind.UserSelectLowGlucose).getThreshold() : defaultAlertSettings.getAlertProperties(AlertKind.UserSelectLowGlucose).getThreshold();
        // The first exact match wins: choices {55, 60, 65} with a stored 65 give picker value 2.
        // With no match the picker keeps its current value.
        for(int i = 0; i < m_thresholdValues.length; i++){
            if(m_thresholdValues[i] == threshold){
                m_picker.setValue(i);
                break;
            }
        }
    }

    public void onClickPositive(View view) {
        // The picker position is converted back to its mg/dL value before saving.
        int threshold = m_thresholdValues[m_picker.getValue()];

        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();

        UserAlertProperties editLowAlertProps = cgmService.getAlertSettings(1).getUserLow();
        UserAlertProperties defaultLowAlertProps = cgmService.getAlertSettings(0).getUserLow();

        // A copy of the settings 1 low entry is saved with the chosen threshold, the settings 0
        // repeat time and sound, and schedule index 1.
        cgmService.updateAlertSettings(new UserAlertProperties.Builder(editLowAlertProps)
                .setThreshold(threshold)
                .setRepeatTime(defaultLowAlertProps.getRepeatTime())
                .setAlertSound(defaultLowAlertProps.getAlertSound())
                .setAlertScheduleIndex(1)
                .build());

        startActivityForResult(getActivityIntent(AlertScheduleSetHighGlucoseActivity.class, m_alertSchedule), REQUEST_HIGH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode)
        {
            case REQUEST_HIGH:
                // The high step returns the schedule under "alertSchedule"; if the extra is
                // missing, m_alertSchedule stays as it is.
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
        setThresholdValue();
    }

    @Override
    public void onBackPressed() {
        // The same save as in onClickPositive runs here, so going back keeps the selected
        // threshold.
        int threshold = m_thresholdValues[m_picker.getValue()];

        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();
        UserAlertProperties editLowAlertProps = cgmService.getAlertSettings(1).getUserLow();
        UserAlertProperties defaultLowAlertProps = cgmService.getAlertSettings(0).getUserLow();

        cgmService.updateAlertSettings(new UserAlertProperties.Builder(editLowAlertProps)
                .setThreshold(threshold)
                .setRepeatTime(defaultLowAlertProps.getRepeatTime())
                .setAlertSound(defaultLowAlertProps.getAlertSound())
                .setAlertScheduleIndex(1)
                .build());

        Intent resultIntent = new Intent();
        resultIntent.putExtra("alertSchedule", GsonFactory.get().toJson(m_alertSchedule));
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }
}
