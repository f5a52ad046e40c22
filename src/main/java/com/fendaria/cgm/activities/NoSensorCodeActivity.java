/*
 * Tells the user a sensor code is missing and offers two modes, chosen by the
 * UserChoseToProceedWithNoCode extra. By default the user can go on to enter a code or skip to the
 * trend screen, and back is blocked. When the user has already chosen to go on without a code,
 * only a confirm button is left, leading to the insertion video, and back works.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.controls.DexBackButtonToolbar;
import com.fendaria.cgm.activities.controls.DualButton;

public class NoSensorCodeActivity extends Activity {
    private boolean m_onTrendScreen;
    private boolean m_userChoseNoSensorCodeOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_sensor_code);
        // OnTrendScreen is only passed on to EnterSensorCodeActivity. Both extras default to false
        // when absent.
        m_onTrendScreen = getIntent().getBooleanExtra("OnTrendScreen",false);
        m_userChoseNoSensorCodeOption = getIntent().getBooleanExtra("UserChoseToProceedWithNoCode",false);

        DexBackButtonToolbar toolbar = findViewById(R.id.id_no_sensor_code_toolbar);
        DualButton enterSensorCodeButton = findViewById(R.id.id_enter_sensor_code_button);
        DualButton noSensorCodeButton = findViewById(R.id.id_no_sensor_code_button);

        // Confirm mode reuses the enter-code button with new text and hides the skip button.
        if (m_userChoseNoSensorCodeOption) {
            toolbar.setBackButtonVisible(true);
            enterSensorCodeButton.setPositiveButtonText(R.string.setup_wizard_i_understand);
            noSensorCodeButton.setVisibility(View.GONE);
        }
        else {
            toolbar.setBackButtonVisible(false);
        }
    }

    public void onClickEnterSensorCode(View view) {

        //If they already chose to proceed with no sensor code, continue to the sensor insertion video,
        //otherwise go to the sensor code entry.
        if(m_userChoseNoSensorCodeOption)
        {
            Intent startPairingActivity = new Intent(NoSensorCodeActivity.this, SensorInsertionVideoActivity.class);
            startActivity(startPairingActivity);
        }
        else
        {
            Intent startEnterSensorCodeActivity = new Intent(NoSensorCodeActivity.this, EnterSensorCodeActivity.class);
            startEnterSensorCodeActivity.putExtra("OnTrendScreen",m_onTrendScreen);
            startActivity(startEnterSensorCodeActivity);
        }
    }

    /**
     * Opens the trend screen without finishing this one.
     */
    public void onClickNoSensorCode(View view) {
        Intent startTrendActivity = new Intent(NoSensorCodeActivity.this, TrendActivity.class);
        startActivity(startTrendActivity);

    }
    @Override
    public void onBackPressed() {
        // Back is ignored in the default mode, so the user has to choose one of the two buttons.
        if (!m_userChoseNoSensorCodeOption)
            return;

        super.onBackPressed();
    }
}
