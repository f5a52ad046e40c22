/*
 * Lets the user type a six-character transmitter serial number, confirm and validate it, and store
 * it in the CGM provider before going to the next setup screen. A TextWatcher keeps the hint, the
 * text alignment and the save button in step with the field. Time on screen is counted in whole
 * seconds across pauses: onResume loads the persisted total, onPause adds the elapsed time and
 * writes it back, and onClickSaveSN logs the total to business analytics.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendaria.cgm.activities.barcodeScanning.ScanBarcodeActivity;
import com.fendaria.cgm.activities.controls.AutoFitTextView;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.model.TransmitterId;

public class TransmitterSnEntryActivity extends Activity {

    EditText m_editText;
    TextView m_saveButton;
    /**
     * Start of the current timing interval, in whole seconds since the epoch; it is reset on
     * resume and after each save click.
     */
    private long m_timerStart;
    private ImageView m_fendariaProImage;
    private int m_secondsSpent;
    /**
     * Set from the FromTransmitterNotFound extra; it hides the intro text, picks TrendActivity
     * over SensorInsertionVideoActivity after saving, and is passed on to the barcode scanner.
     */
    boolean m_fromTransmitterNotFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transmitter_sn_entry);

        m_editText = findViewById(R.id.id_enter_transmitter_sn_enter);
        m_saveButton = findViewById(R.id.id_save);
        m_timerStart = System.currentTimeMillis() / 1000;
        m_fendariaProImage = findViewById(R.id.id_bar_code);
        m_secondsSpent = 0;
        final AutoFitTextView view = findViewById(R.id.transmitter_sn_entry_text);
        view.setTextColor(ContextCompat.getColor(this, R.color.dex_gloomy_gray));
        m_fromTransmitterNotFound = getIntent().getBooleanExtra("FromTransmitterNotFound",false);
        if (m_fromTransmitterNotFound) {
            TextView textView = findViewById(R.id.id_enter_transmitter_sn_the_text);
            textView.setVisibility(View.GONE);
        }

        if(ActivitiesConfig.IS_FENDARIA_PRO_ENABLED){
            m_fendariaProImage.setVisibility(View.VISIBLE);
        }
        // Input is capped at six characters and upper-cased as it is typed, so the save button's
        // length check is the only completeness test before validation.
        m_editText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(6),
                new InputFilter.AllCaps()
        });

        m_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();
                // A space anywhere resets the text to what came before the change point, dropping
                // the inserted characters and everything after; typing a space after AB (start 2)
                // leaves AB. The setText call re-enters this watcher with the shortened text.
                if(!string.isEmpty() && string.contains(" ")){
                    m_editText.setText(s.subSequence(0, start));
                }

                // matches("") is true only for empty text: the hint label shows and the text
                // aligns to the start; otherwise the hint hides and the text is centred.
                if (m_editText.getText().toString().matches("")) {
                    view.setVisibility(View.VISIBLE);
                    m_editText.setGravity(Gravity.START);
                } else {
                    view.setVisibility(View.INVISIBLE);
                    m_editText.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the save button and switches its colour only at exactly six characters.
                if (m_editText.length() == 6) {
                    m_saveButton.setEnabled(true);
                    m_saveButton.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.dex_dark_blue));
                } else {
                    m_saveButton.setEnabled(false);
                    m_saveButton.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.dex_light_gray));
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adds the interval since the last start to the total and persists it. With 20 stored, a
        // resume at 100 and a pause at 130 persist 50.
        long end = System.currentTimeMillis() / 1000;
        long timerSpent = end - m_timerStart;
        m_secondsSpent += timerSpent;
        ActivitiesConnections.instance().getCGMProvider().getKeyValues().setSetupManualSNTimeSpent(m_secondsSpent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer restarts and the total is reloaded, so time spent paused is not counted.
        m_timerStart = System.currentTimeMillis() / 1000;
        m_secondsSpent = ActivitiesConnections.instance().getCGMProvider().getKeyValues().manualSNTimeSpent();
    }

    public void onClickSaveSN(View view){
        // The dialog is shown without waiting for an answer, so the duration is logged at the save
        // click whether or not the user later confirms.
        confirmUserEnteredValidTransmitterId(m_editText.getText().toString());

        long end = System.currentTimeMillis() / 1000;
        long timerSpent = end - m_timerStart;
        m_secondsSpent += timerSpent;
        // Moving the start to now keeps a later onPause from counting this interval twice: resumed
        // at 100 with 20 stored, a save at 130 logs 50, and a pause at 140 persists 60.
        m_timerStart = end;
        ActivitiesConnections.instance().getBusinessAnalytics().logManualTransmitterEntryDuration(m_secondsSpent);
    }

    private void confirmUserEnteredValidTransmitterId(final String userEnteredTransmitterId) {
        new DexDialogBuilder(this)
                .setTitle(getString(R.string.sensor_code_entry_confirm_title))
                .setContentText(userEnteredTransmitterId)
                .setPositiveButton(R.string.button_text_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Try Validation
                        if (validateUserEnteredTransmitterId(userEnteredTransmitterId)) {
                            saveTransmitterId(userEnteredTransmitterId);
                            Class launchActivity = m_fromTransmitterNotFound ? TrendActivity.class : SensorInsertionVideoActivity.class;
                            Intent intent = new Intent(TransmitterSnEntryActivity.this, launchActivity);
                            startActivity(intent);
                            hideKeyboard(getCurrentFocus());
                        }
                    }
                })
                .setNegativeButton(R.string.button_text_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Do nothing.
                    }
                })
                .show();
    }

    private void saveTransmitterId(String transmitterId){
        TransmitterId transmitterIdObj = new TransmitterId(transmitterId);
        ActivitiesConnections.instance().getCGMProvider().setTransmitterId(transmitterIdObj);
        new ToastHelper(this).showGreenCheckToast(R.string.setup_wizard_barcode_scan_success);
    }

    private boolean validateUserEnteredTransmitterId(String userEnteredTransmitterId) {
        // The allowed first character comes from ActivitiesConfig, so the check depends on build
        // configuration.
        boolean isValid = TransmitterId.isTransmitterIdValid(userEnteredTransmitterId, ActivitiesConfig.getValidFirstTxIdChar());
        if (!isValid) {
            showErrorDialog();
            return false;
        }
        return true;
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showErrorDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DexDialogBuilder(TransmitterSnEntryActivity.this)
                        .setTitle(R.string.enter_transmitter_code_invalid_entry_title)
                        .setContentText(R.string.enter_transmitter_code_invalid_entry_body)
                        .setPositiveButton(R.string.sensor_code_take_photo_enter_manually, new View.OnClickListener() {
                            // This listener does nothing further, so the entered text stays as it
                            // is.
                            @Override
                            public void onClick(View view) {}
                        })
                        .setNeutralButton(R.string.setup_wizard_take_photo_repeat_gemini, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Hides the keyboard before opening barcode scanning and forwards
                                // m_fromTransmitterNotFound under the same extra name.
                                hideKeyboard();
                                Intent intent = new Intent(TransmitterSnEntryActivity.this, ScanBarcodeActivity.class);
                                intent.putExtra("FromTransmitterNotFound", m_fromTransmitterNotFound);
                                startActivity(intent);
                            }
                        })
                        .show();
            }

            // Unlike the outer hideKeyboard, this uses the entry field's window token rather than
            // the focused view, and it calls both hide methods on the input method manager.
            private void hideKeyboard() {
                Context context = getApplicationContext();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                EditText editText = findViewById(R.id.id_enter_transmitter_sn_enter);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                imm.hideSoftInputFromInputMethod(editText.getWindowToken(),0);
            }
        });
    }

    /**
     * Closes this screen without saving; onPause still runs, so the time spent is still persisted.
     */
    public void onClickCancel(View view){
        finish();
    }
}
