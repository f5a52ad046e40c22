/*
 * Offers two ways to supply a sensor code, scanning it or typing it, and each opens its own
 * screen. Whether the initial setup wizard is done is read once in onCreate. That value decides
 * both the back behaviour and which extras go to the next screen.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class EnterSensorCodeActivity extends Activity {

    private boolean m_onTrendScreen;
    private boolean m_postSetupWizard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_or_enter_sensor_code);

        // Callers set this when opening the screen from the trend view; it is false when the extra
        // is absent.
        m_onTrendScreen = this.getIntent().getBooleanExtra("OnTrendScreen", false);
        m_postSetupWizard = ActivitiesConnections.instance().getCGMProvider().getKeyValues().hasCompletedInitialSetupWizard();
    }

    @Override
    public void onBackPressed() {
        // During setup, back opens the sensor code intro screen instead of finishing this one.
        if(!m_postSetupWizard) {
            proceedToSensorCodeIntroScreen();
        } else {
            super.onBackPressed();
        }
    }

    private void proceedToSensorCodeIntroScreen() {
        Intent intent = new Intent(this, SensorCodeIntroActivity.class);
        this.startActivity(intent);
    }

    public void onClickScanCode(View view) {
        Intent intent = new Intent(this, SensorCodeScanActivity.class);

        // Flags are passed only after setup: OnTrendScreen when this screen was opened with that
        // extra, FromPairNewTransmitter otherwise. During setup neither is set.
        if (m_postSetupWizard) {
            if (m_onTrendScreen) {
                intent.putExtra("OnTrendScreen", true);
            } else {
                intent.putExtra("FromPairNewTransmitter", true);
            }
        }
        this.startActivity(intent);
    }

    /**
     * Follows the same extras rule as onClickScanCode, for the manual entry screen.
     */
    public void onClickEnterManually(View view) {
        Intent intent = new Intent(this, SensorCodeEntry.class);

        if (m_postSetupWizard) {
            if (m_onTrendScreen) {
                intent.putExtra("OnTrendScreen", true);
            } else {
                intent.putExtra("FromPairNewTransmitter", true);
            }
        }
        this.startActivity(intent);
    }
}
