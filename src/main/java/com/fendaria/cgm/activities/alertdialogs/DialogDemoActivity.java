/*
 * Drives a demo screen that lists alert dialog types and builds fake alert records for them.
 * onCreate shows the list through NotificationListAdapter, whose row clicks call
 * getAlertInfoForType. That method maps the type to an AlertKind and, for glucose alerts, adds a
 * random reading from a per-type band chosen by getDemoEGVForType; other types get a general
 * record. Each record is marked actively alarming at the current system time.
 */
package com.fendaria.cgm.activities.alertdialogs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;

import java.util.UUID;

public class DialogDemoActivity extends Activity {

    /**
     * Called by NotificationListAdapter on each row click; every call builds a new record with a
     * new random UUID string, so nothing carries over between taps.
     */
    final AlertStateRecord getAlertInfoForType(AlertDialogType alertDialogType) {
        final AlertKind alertKind = AlertDialogType.toAlertKind(alertDialogType);
        final SystemTime systemTime = SystemTime.getCurrentSystemTime();

        if (alertDialogType.isGlucoseAlert()) {
            Glucose g = getDemoEGVForType(alertDialogType);
            return AlertStateRecord.createGlucoseAlertStateRecord(alertKind, AlertState.AlertStateActiveAlarming, systemTime, SystemTime.Unknown, SystemTime.Min, 0, g.getGlucoseValue(), g.getTrendArrow(), 0, UUID.randomUUID().toString());
        }
        else {
            return AlertStateRecord.createGeneralAlertStateRecord(alertKind, AlertState.AlertStateActiveAlarming, systemTime, SystemTime.Unknown, SystemTime.Min, 0, 0, UUID.randomUUID().toString());
        }
    }

    private Glucose getDemoEGVForType(AlertDialogType alertDialogType) {
        switch (alertDialogType) {
            case UrgentLow:
                // Each case pairs a value range with a trend range: UrgentLow picks 39 to 55 with
                // a rate between -4 and -2.01, while FallRate reuses that rate band with values up
                // to 80.
                return getDemoEGV(randomInt(39, 55), randomFloat(-2.01f, -4f));
            case Low:
                return getDemoEGV(randomInt(56, 80), randomFloat(-1.01f, -2.99f));
            case High:
                return getDemoEGV(randomInt(200, 401), randomFloat(1.01f, 2.99f));
            case RiseRate:
                return getDemoEGV(randomInt(200, 401), randomFloat(2.01f, 4.0f));
            case FallRate:
                return getDemoEGV(randomInt(39, 80), randomFloat(-2.01f, -4f));
            // Any other type gets Glucose.getDefault().
            default:
                return Glucose.getDefault();
        }
    }

    private Glucose getDemoEGV(int glucoseValue, float trendRate) {
        // The reading is fixed as in calibration with no predicted value, and transmitter time 0
        // is mapped to the current system time.
        return new Glucose(AlgorithmState.InCalibration, glucoseValue, SpecialGlucoseValues.PredictedEgvUnavailable.getValue(), trendRate, new TransmitterTimeMapping(SystemTime.getCurrentSystemTime(), new TransmitterTime(0L)), TransmitterId.getDefaultId(), new TransmitterTime(0L), false);
    }

    /**
     * Returns min through max inclusive: (39, 55) gives 39 to 55, and (200, 401) gives 200 to
     * 401.
     */
    private int randomInt(int min, int max) {
        return (int) (Math.random() * (max + 1 - min) + min);
    }

    /**
     * Also works with min above max, as the callers pass it: (-2.01, -4) gives -2.01 + r * -1.99
     * for r in [0, 1), so results run from -2.01 down to just above -4.
     */
    private float randomFloat(float min, float max) {
        return (float) (Math.random() * (max - min) + min);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_demo_dialog_list);
        createListAdapters();
    }

    private void createListAdapters() {
        ListView dialogList = findViewById(R.id.dialog_list);
        dialogList.setAdapter(new NotificationListAdapter(this));
    }
}
