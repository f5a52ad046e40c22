package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fendaria.cgm.activities.controls.AutoFitTextView;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.model.SensorCode;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

/**
 * Manual entry of the four-digit sensor code outside the setup wizard, with the wizard's
 * sensor_code_entry layout (XML onClick targets onClickSaveSensorCode and onClickCancel). Like
 * SensorCodeScanActivity it picks the next screen from the "OnTrendScreen" and
 * "FromPairNewTransmitter" extras and from whether the initial setup wizard is done.
 */
public class SensorCodeEntry extends Activity
{
    private static final int SENSOR_CODE_LENGTH = 4;
    /**
     * Invalid codes allowed before the error dialog offers "no code" instead of scanning again.
     * The check is count > 2, so the switch happens on the third invalid code.
     */
    private static final int MAX_ENTRY_ATTEMPTS = 2;
    /**
     * Static, like the scan screen's count, so it survives recreation. onDestroy clears it.
     */
    private static int s_numberOfEntryAttempts;

    private EditText m_sensorCode;
    private TextView m_saveButton;
    private boolean m_onTrendScreen;
    private boolean m_fromPairNewTransmitter;
    private boolean m_postSetupWizard;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_code_entry);

        m_onTrendScreen = getIntent().getBooleanExtra("OnTrendScreen", false);
        m_fromPairNewTransmitter = getIntent().getBooleanExtra("FromPairNewTransmitter", false);
        m_postSetupWizard = ActivitiesConnections.instance().getCGMProvider().getKeyValues().hasCompletedInitialSetupWizard();

        m_sensorCode = findViewById(R.id.id_enter_sensor_code);
        m_saveButton = findViewById(R.id.id_save);
        final AutoFitTextView hint = findViewById(R.id.sensor_code_edit_text_hint);
        m_sensorCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(SENSOR_CODE_LENGTH) });
        setSaveEnabled(false);

        m_sensorCode.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // A space cuts the text back to what came before the edit, as on the wizard screen.
                String text = s.toString();
                if (!text.isEmpty() && text.contains(" "))
                {
                    m_sensorCode.setText(s.subSequence(0, start));
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                hint.setVisibility(m_sensorCode.length() == 0 ? View.VISIBLE : View.GONE);
                setSaveEnabled(m_sensorCode.length() == SENSOR_CODE_LENGTH);
            }
        });

        // Done saves a complete code; with an incomplete one it is consumed and does nothing.
        m_sensorCode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && m_sensorCode.length() == SENSOR_CODE_LENGTH)
            {
                m_saveButton.callOnClick();
                return false;
            }
            return true;
        });

        findViewById(R.id.id_no_code_button).setOnClickListener(view -> {
            hideKeyboard();
            continueWithoutSensorCode();
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        s_numberOfEntryAttempts = 0;
    }

    private void setSaveEnabled(boolean enabled)
    {
        m_saveButton.setEnabled(enabled);
        m_saveButton.setTextColor(ContextCompat.getColor(this, enabled ? R.color.dex_dark_blue : R.color.dex_light_gray));
    }

    public void onClickSaveSensorCode(View view)
    {
        final String enteredCode = m_sensorCode.getText().toString();
        hideKeyboard();
        new DexDialogBuilder(this)
                .setTitle(getString(R.string.sensor_code_entry_confirm_title))
                .setContentText(enteredCode)
                .setPositiveButton(R.string.button_text_confirm, confirmView -> {
                    if (SensorCode.isValidSensorCode(enteredCode))
                    {
                        saveSensorCode(enteredCode);
                        proceedAfterSensorCode();
                    }
                    else
                    {
                        showInvalidCodeDialog();
                    }
                })
                .setNegativeButton(R.string.button_text_cancel, null)
                .show();
    }

    public void onClickCancel(View view)
    {
        hideKeyboard();
        finish();
    }

    private void saveSensorCode(String sensorCode)
    {
        TechSupportLogger.logSensorCodeManualEntry(sensorCode);
        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();
        cgmService.setSensorCode(new SensorCode(sensorCode));
        // A typed code clears any earlier skip and marks entry as complete.
        cgmService.getKeyValues().setUserSkippedSensorCodeEntry(false);
        cgmService.getKeyValues().setCompletedSensorCodeEntry(true);
        new ToastHelper(this).showGreenCheckToast(R.string.setup_wizard_barcode_scan_success);
    }

    /**
     * The trend screen takes precedence over the pair-transmitter flow when both extras are set.
     */
    private void proceedAfterSensorCode()
    {
        Intent intent;
        if (m_onTrendScreen)
        {
            intent = new Intent(this, TrendActivity.class);
        }
        else if (m_fromPairNewTransmitter)
        {
            intent = new Intent(this, TransmitterSnScanActivity.class);
            intent.putExtra("FromPairNewTransmitter", true);
        }
        else
        {
            intent = new Intent(this, SensorInsertionVideoActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * The first two invalid codes offer scanning again; from the third the neutral button goes on
     * without a code. "Enter manually" closes the dialog so the code can be corrected.
     */
    private void showInvalidCodeDialog()
    {
        s_numberOfEntryAttempts++;
        final boolean offerNoCode = s_numberOfEntryAttempts > MAX_ENTRY_ATTEMPTS;
        new DexDialogBuilder(this)
                .setTitle(R.string.enter_sensor_code_invalid_entry_title)
                .setContentText(offerNoCode ? R.string.enter_sensor_code_invalid_entry_body_2
                        : R.string.enter_sensor_code_invalid_entry_body_1)
                .setPositiveButton(R.string.sensor_code_take_photo_enter_manually, null)
                .setNeutralButton(offerNoCode ? R.string.sensor_code_no_code : R.string.setup_wizard_take_photo_repeat_gemini,
                        view -> {
                            if (offerNoCode)
                            {
                                continueWithoutSensorCode();
                            }
                            else
                            {
                                Intent intent = new Intent(this, SensorCodeScanActivity.class);
                                intent.putExtra("OnTrendScreen", m_onTrendScreen);
                                intent.putExtra("FromPairNewTransmitter", m_fromPairNewTransmitter);
                                startActivity(intent);
                                finish();
                            }
                        })
                .show();
    }

    /**
     * As on the scan screen: the placeholder code is stored; after setup the skip is recorded and
     * pairing goes on with the transmitter or the no-code screen explains calibrating without one;
     * before setup it goes on to the insertion video.
     */
    private void continueWithoutSensorCode()
    {
        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();
        cgmService.setSensorCode(new SensorCode(SensorCode.NO_CODE_ENTERED));

        Intent intent;
        if (!m_postSetupWizard)
        {
            intent = new Intent(this, SensorInsertionVideoActivity.class);
        }
        else
        {
            cgmService.getKeyValues().setUserSkippedSensorCodeEntry(true);
            cgmService.getKeyValues().setCompletedSensorCodeEntry(true);
            if (m_fromPairNewTransmitter)
            {
                intent = new Intent(this, TransmitterSnScanActivity.class);
                intent.putExtra("FromPairNewTransmitter", true);
            }
            else
            {
                intent = new Intent(this, NoSensorCodeActivity.class);
            }
        }
        startActivity(intent);
        finish();
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_sensorCode.getWindowToken(), 0);
    }
}
