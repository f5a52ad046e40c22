package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.activities.notifications.NotificationCallbackReceiver;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.enums.EGVDisplayState;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.SystemTime;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Calibration: the user types the blood glucose value from their meter, confirms it, and it is
 * handed to the CGM provider, which sends it to the transmitter on the next connection. Values are
 * typed in the units the app shows and must lie between 40 and 400 mg/dL. Opened from the trend
 * screen's calibrate icon, the menu and the calibration notification; from the notification it
 * returns to the trend screen when it finishes.
 */
public class MeterEntryActivity extends Activity
{
    private static final String TAG = MeterEntryActivity.class.getSimpleName();
    private static final int MIN_METER_VALUE_MGDL = 40;
    private static final int MAX_METER_VALUE_MGDL = 400;
    private static final String LAUNCHED_FROM_NOTIFICATION = "LAUNCHED_FROM_NOTIFICATION";

    private EditText m_meterValue;
    private ProgressBar m_progressBar;
    private Disposable m_calibrationDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_entry);

        m_meterValue = findViewById(R.id.id_calibrate_number);
        m_progressBar = findViewById(R.id.id_calibration_progressbar);
        m_progressBar.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.id_calibrate_glucose_units)).setText(MmolUtil.getLocalizedEgvUnits());

        // mmol/L takes one decimal, as in 5.5; mg/dL takes up to three digits.
        if (MmolUtil.usesMmol())
        {
            m_meterValue.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, 1) });
        }
        else
        {
            m_meterValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
        }

        showCalibrationStep();
    }

    @Override
    protected void onDestroy()
    {
        if (m_calibrationDisposable != null)
        {
            m_calibrationDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * During a two-drop calibration the steps text says which of the two values is asked for;
     * otherwise it is hidden.
     */
    private void showCalibrationStep()
    {
        TextView stepsText = findViewById(R.id.id_calibrate_steps_text);
        EGVDisplayState state = ActivitiesConnections.instance().getCGMProvider().getCurrentDisplayGlucoseRecord().getDisplayState();
        if (state == EGVDisplayState.DualBloodDrop)
        {
            stepsText.setText(R.string.notification_message_first_of_two_cals);
            stepsText.setVisibility(View.VISIBLE);
        }
        else if (state == EGVDisplayState.OneOfTwoDrops)
        {
            stepsText.setText(R.string.notification_message_second_of_two_cals);
            stepsText.setVisibility(View.VISIBLE);
        }
        else
        {
            stepsText.setVisibility(View.GONE);
        }
    }

    /**
     * XML onClick target of the save button.
     */
    public void onClickSave(View view)
    {
        final String enteredText = m_meterValue.getText().toString().trim();
        final int meterValueMgdl = toMgdl(enteredText);
        if (meterValueMgdl < MIN_METER_VALUE_MGDL || meterValueMgdl > MAX_METER_VALUE_MGDL)
        {
            new DexDialogBuilder(this)
                    .setTitle(R.string.dex_meter_entry_invalid_entry)
                    .setContentText(getString(R.string.main_screen_error_enter_bg_meter_values,
                            MmolUtil.getLocalizedEgv(MIN_METER_VALUE_MGDL), MmolUtil.getLocalizedEgv(MAX_METER_VALUE_MGDL),
                            MmolUtil.getLocalizedEgvUnits()))
                    .setPositiveButton(R.string.button_text_ok, null)
                    .show();
            return;
        }

        hideKeyboard();
        new DexDialogBuilder(this)
                .setTitle(R.string.dex_meter_entry_is_this_correct)
                .setContentText(enteredText + " " + MmolUtil.getLocalizedEgvUnits())
                .setPositiveButton(R.string.button_text_confirm, confirmView -> calibrate(meterValueMgdl))
                .setNegativeButton(R.string.button_text_cancel, null)
                .show();
    }

    /**
     * XML onClick target of the cancel button.
     */
    public void onClickCancel(View view)
    {
        hideKeyboard();
        finish();
    }

    /**
     * The provider call runs off the main thread with the progress bar showing; the screen closes
     * once it has returned, and stays open if it threw.
     */
    private void calibrate(final int meterValueMgdl)
    {
        final CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        final int previousGlucose = cgmProvider.getCurrentDisplayGlucoseRecord().getEgv();
        m_progressBar.setVisibility(View.VISIBLE);
        m_calibrationDisposable = Completable.fromAction(() -> cgmProvider.calibrate(meterValueMgdl, SystemTime.getCurrentSystemTime()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    m_progressBar.setVisibility(View.GONE);
                    ActivitiesConnections.instance().getBusinessAnalytics().logCalibration(meterValueMgdl, previousGlucose);
                    new ToastHelper(this).showGreenCheckToast();
                    finish();
                }, throwable -> {
                    // The screen stays open so the value can be entered again.
                    m_progressBar.setVisibility(View.GONE);
                    Log2.e(TAG, "Calibration was not accepted", throwable);
                    new ToastHelper(this).showRedXToast(R.string.main_screen_error_calibration_not_accepted);
                });
    }

    /**
     * The entered value in mg/dL, or -1 when the text is not a number. A comma is read as the
     * decimal separator too.
     */
    private static int toMgdl(String enteredText)
    {
        try
        {
            if (MmolUtil.usesMmol())
            {
                return MmolUtil.convertMmolToMgdl(Double.parseDouble(enteredText.replace(',', '.')));
            }
            return Integer.parseInt(enteredText);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_meterValue.getWindowToken(), 0);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Reached from the notification, there is no trend screen below this one to return to.
        boolean launchedFromNotification = getIntent().getBooleanExtra(LAUNCHED_FROM_NOTIFICATION, false);
        if (launchedFromNotification || NotificationCallbackReceiver.s_meterEntryCalled)
        {
            NotificationCallbackReceiver.s_meterEntryCalled = false;
            Intent intent = new Intent(this, TrendActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
