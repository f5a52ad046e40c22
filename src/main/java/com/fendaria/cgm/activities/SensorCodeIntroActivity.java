package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.model.SensorCode;
import com.fendaria.cgm.provider.CgmService;

/**
 * Explains the sensor code before the user scans or types it, outside the setup wizard: for a new
 * sensor from the trend screen ("OnTrendScreen"), when pairing a new transmitter
 * ("FromPairNewTransmitter"), and as the back step of the scan-or-enter screen. It shows the setup
 * wizard's sensor_code_intro layout, whose buttons call onClickPositive and
 * onClickDontHaveSensorCode.
 */
public class SensorCodeIntroActivity extends Activity
{
    private boolean m_onTrendScreen;
    private boolean m_fromPairNewTransmitter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_code_intro);

        m_onTrendScreen = getIntent().getBooleanExtra("OnTrendScreen", false);
        m_fromPairNewTransmitter = getIntent().getBooleanExtra("FromPairNewTransmitter", false);
    }

    /**
     * Goes on to the choice between scanning and typing the code. That screen treats a start
     * that is not from the trend screen, after setup, as pairing a new transmitter.
     */
    public void onClickPositive(View view)
    {
        Intent intent = new Intent(this, EnterSensorCodeActivity.class);
        intent.putExtra("OnTrendScreen", m_onTrendScreen);
        startActivity(intent);
    }

    /**
     * Goes on without a code, as the scan screen's "no code" button does: the placeholder code is
     * stored and the skip recorded, then pairing continues with the transmitter, or the no-code
     * screen explains calibrating without one. Before setup is complete it goes on to the
     * insertion video.
     */
    public void onClickDontHaveSensorCode(View view)
    {
        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();
        cgmService.setSensorCode(new SensorCode(SensorCode.NO_CODE_ENTERED));
        cgmService.getKeyValues().setUserSkippedSensorCodeEntry(true);
        cgmService.getKeyValues().setCompletedSensorCodeEntry(true);

        Intent intent;
        if (!cgmService.getKeyValues().hasCompletedInitialSetupWizard())
        {
            intent = new Intent(this, SensorInsertionVideoActivity.class);
        }
        else if (m_fromPairNewTransmitter)
        {
            intent = new Intent(this, TransmitterSnScanActivity.class);
            intent.putExtra("FromPairNewTransmitter", true);
        }
        else
        {
            intent = new Intent(this, NoSensorCodeActivity.class);
            intent.putExtra("OnTrendScreen", m_onTrendScreen);
        }
        startActivity(intent);
        finish();
    }
}
