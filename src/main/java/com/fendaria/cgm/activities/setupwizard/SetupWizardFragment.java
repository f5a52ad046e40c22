/*
 * Drives one screen of a multi-step setup wizard: the layout resource id passed in the "LAYOUT"
 * argument is inflated and then selects which per-screen setup runs in onCreateView and onResume.
 * User actions are passed to the hosting activity through the SetupWizardFragmentHolder interface,
 * which the activity must implement and which is told at creation that this fragment is current.
 * The CgmService taken from ActivitiesConnections supplies alert thresholds and stored flags for
 * watched videos and for location-permission refusals. The code-entry screens bind their EditText
 * in onResume, so getEnteredText, showKeyboard and the keyboard hiding in onPause depend on that
 * call having run. The rationale snackbar and the permission-result handling need a parent view
 * that only the Bluetooth-on screen sets.
 */
package com.fendaria.cgm.activities.setupwizard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.BaseFragment;
import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.alertsettings.AlertsNumberPickerUtil;
import com.fendaria.cgm.activities.controls.AutoFitTextView;
import com.fendaria.cgm.activities.controls.CustomViewUtil;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.DualButton;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.model.SensorCode;

public class SetupWizardFragment extends BaseFragment {

    /**
     * Service handle fetched in onCreateView; it backs alert thresholds, the sensor code and the
     * persisted KeyValues flags.
     */
    private CgmService m_cgmP;
    /**
     * Host activity cast to the holder interface; every navigation click is routed through it.
     */
    private SetupWizardFragmentHolder m_setupWizardActivity;
    private View m_view;
    /**
     * Layout resource id from the arguments; every per-screen branch in this class compares
     * against it, so it acts as the screen selector.
     */
    private int m_layout;
    /**
     * Picker values loaded for the low or high alert screen; stays null on every other layout.
     */
    private int[] m_thresholdValues;
    /**
     * Returned by getEnteredText on layouts that are not code-entry screens, so callers get an
     * empty string rather than null.
     */
    private String m_txSn = "";
    /**
     * Bound only in onResume for the two code-entry layouts; a non-null value is also what makes
     * onPause hide the keyboard.
     */
    EditText m_sn;
    /**
     * Request code sent with the location permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 99;

    /**
     * Indefinite rationale snackbar; onResume dismisses it once the location permission has been
     * granted, for example after returning from settings.
     */
    public Snackbar m_snackbar;
    /**
     * Anchor for permission snackbars; set only for the Bluetooth-on layout, and
     * onRequestPermissionsResult does nothing while it is null.
     */
    private View m_parentLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        super.onCreateView(inflater, container, icicle);

        m_cgmP = ActivitiesConnections.instance().getCGMProvider();
        // The host activity must implement SetupWizardFragmentHolder, or this cast throws
        // ClassCastException.
        m_setupWizardActivity = (SetupWizardFragmentHolder) getActivity();
        m_setupWizardActivity.setCurrentFragment(this);

        Bundle args = getArguments();
        // The arguments must be present and carry "LAYOUT"; the fallback of 0 is not a resource id
        // that inflate can use.
        m_layout = args.getInt("LAYOUT", 0);
        m_view = inflater.inflate(m_layout, container, false);

        if (m_layout == R.layout.setup_wizard_overview_video ||
                m_layout == R.layout.setup_wizard_treatment_decision_video ||
                m_layout == R.layout.sensor_insertion_video) {
            // Video screens start with the grey button bar's positive button greyed and
            // unclickable; onResume swaps in the blue bar once the video may be skipped.
            DualButton videoNavButtons = m_view.findViewById(R.id.nextButtonLayoutGray);
            videoNavButtons.setPositiveButtonColor(R.drawable.button_hollow_grey);
            videoNavButtons.setPositiveButtonTextColor(R.color.cgm_light_gray_ios);
            videoNavButtons.setPositiveClickState(false);
        }

        if ((m_layout == R.layout.setup_wizard_safety_trust_body) && (ActivitiesConfig.IS_FENDARIA_PRO_ENABLED == true)) {
            TextView when_text = m_view.findViewById(R.id.id_safety_when_text);
            when_text.setVisibility(View.GONE);
        }


        if ((m_layout == R.layout.activity_transmitter_sn_entry) && (ActivitiesConfig.IS_FENDARIA_PRO_ENABLED == true)) {
            ImageView barCode = m_view.findViewById(R.id.id_bar_code);
            barCode.setVisibility(View.VISIBLE);
        }

        if (m_layout == R.layout.tx_pair_succcesful) {
            DualButton videoNavButtons = m_view.findViewById(R.id.dualButtonLayout);
            // Positive starts the video; negative records that the user confirmed first sensor
            // entry before skipping, so the flag is saved before navigation.
            videoNavButtons.setOnPositiveClick(v -> m_setupWizardActivity.onClickStartVideo(v));
            videoNavButtons.setOnNegativeClick(v -> {
                m_cgmP.getKeyValues().setUserConfirmedFirstSensorEntry(true);
                m_setupWizardActivity.onClickSkipVideo(v);
            });
        }

        if (m_layout == R.layout.setup_wizard_urgent_low) {
            TextView urgentLowTxt = m_view.findViewById(R.id.urgent_low_text1);
            // The fixed value 55 is formatted through MmolUtil so that the text shows it in the
            // user's unit, followed by the unit label.
            String goodString = String.format(getString(R.string.setup_wizard_urgent_low_text1), MmolUtil.getLocalizedEgv(55), MmolUtil.getLocalizedEgvUnits());
            urgentLowTxt.setText(goodString);
        }

        if (m_layout == R.layout.setup_wizard_18_urgent_low_soon) {
            TextView txt = m_view.findViewById(R.id.id_urgent_low_soon_you_text);
            String goodString = String.format(getString(R.string.setup_wizard_urgent_low_soon_text1), MmolUtil.getLocalizedEgv(55), MmolUtil.getLocalizedEgvUnits());
            txt.setText(goodString);
        }

        if (m_layout == R.layout.setup_wizard_import_settings2) {
            DualButton greyNavButton = m_view.findViewById(R.id.import_dualButtonGrey);
            DualButton blueNavButton = m_view.findViewById(R.id.import_dualButtonBlue);
            View spinner = m_view.findViewById(R.id.import_settings_progressBar);
            // Progress spinner shows and the grey bar's positive button is disabled until the
            // delayed task below finishes.
            spinner.setVisibility(View.VISIBLE);
            greyNavButton.setPositiveButtonColor(R.drawable.button_hollow_grey);
            greyNavButton.setPositiveClickState(false);
            greyNavButton.setPositiveButtonTextColor(R.color.cgm_light_gray_ios);

            /* Simulate retrieving settings from transmitter for 2 seconds. */
            Handler handler = new Handler();

            // After 2000 ms the spinner and progress text are hidden, the check mark shown, and
            // the grey bar replaced by the blue one so the user can continue.
            handler.postDelayed(() -> {
                View spinner1 = m_view.findViewById(R.id.import_settings_progressBar);
                spinner1.setVisibility(View.INVISIBLE);
                View importText1 = m_view.findViewById(R.id.import_settings_progress_textview);
                importText1.setVisibility(View.GONE);
                View importCheckMark = m_view.findViewById(R.id.import_settings_imageView1);
                importCheckMark.setVisibility(View.VISIBLE);
                greyNavButton.setVisibility(View.GONE);
                blueNavButton.setVisibility(View.VISIBLE);
            }, 2000);
        }

        if (m_layout == R.layout.setup_wizard_7_low_alert) {
            TextView units = m_view.findViewById(R.id.id_low_alert_mgdl);

            units.setText(MmolUtil.getLocalizedEgvUnits());

            Resources res = this.getResources();
            // Picks the source array by unit; in the mmol branch the array and the stored
            // threshold are still passed through the mg/dL-to-mmol converters before reaching the
            // picker.
            if (MmolUtil.usesMmol()) {
                m_thresholdValues = res.getIntArray(R.array.low_alert_mmol_egvs);
            } else {
                m_thresholdValues = res.getIntArray(R.array.low_alert_mgdl_egvs);
            }

            // Current low threshold from alert settings index 0 becomes the picker's initial
            // selection.
            int thresholdValue = m_cgmP.getAlertSettings(0).getUserLow().getThreshold();
            AlertsNumberPickerUtil alertsNumberPickerUtil = new AlertsNumberPickerUtil();
            if (MmolUtil.usesMmol()) {
                // The mmol branch calls configureMasterMmol with converted values, while
                // m_thresholdValues keeps the array exactly as loaded.
                alertsNumberPickerUtil.configureMasterMmol(m_view, R.id.number_picker,
                        MmolUtil.convertMgdlArrayToMmolArray(m_thresholdValues), MmolUtil.convertMgdlToMmol(thresholdValue));
            } else {
                alertsNumberPickerUtil.configureMaster(m_view, R.id.number_picker, m_thresholdValues, thresholdValue);
            }
        }

        if (m_layout == R.layout.setup_wizard_8_high_alert) {
            TextView units = m_view.findViewById(R.id.units);
            units.setText(MmolUtil.getLocalizedEgvUnits());

            Resources res = this.getResources();
            if (MmolUtil.usesMmol()) {
                m_thresholdValues = res.getIntArray(R.array.high_alert_mmol_egvs);
            } else {
                m_thresholdValues = res.getIntArray(R.array.high_alert_mgdl_egvs);
            }

            // Same flow as the low alert screen, but seeded from the user high threshold and the
            // high alert arrays.
            int thresholdValue = m_cgmP.getAlertSettings(0).getUserHigh().getThreshold();
            AlertsNumberPickerUtil alertsNumberPickerUtil = new AlertsNumberPickerUtil();
            if (MmolUtil.usesMmol()) {
                alertsNumberPickerUtil.configureMasterMmol(m_view, R.id.number_picker,
                        MmolUtil.convertMgdlArrayToMmolArray(m_thresholdValues), MmolUtil.convertMgdlToMmol(thresholdValue));
            } else {
                alertsNumberPickerUtil.configureMaster(m_view, R.id.number_picker, m_thresholdValues, thresholdValue);
            }
        }

        if (m_layout == R.layout.setup_wizard_14_transmitter_bluetooth) {
            TextView location_on = m_view.findViewById(R.id.location_on);
            location_on.setVisibility(View.VISIBLE);
        }

        if (m_layout == R.layout.setup_wizard_15_bluetooth_on) {
            TextView bluetooth_text = m_view.findViewById(R.id.id_bluetooth_the_fendaria_text);
            bluetooth_text.setText(R.string.setup_wizard_app_check_bluetooth_on_M);
            // Only here is the snackbar parent set, which enables the rationale snackbar and
            // result handling for location permission.
            m_parentLayout = m_view.findViewById(R.id.setupParentLayout);
        }

        // Sensor code entry screen
        if (m_layout == R.layout.sensor_code_entry) {
            final Context myContext = getContext();
            final TextView saveButton = m_view.findViewById(R.id.id_save);

            TextView dontHaveSensor = m_view.findViewById(R.id.id_no_code_button);
            dontHaveSensor.setOnClickListener(v -> {
                // A SensorCode built from "0000" is stored before the activity is told to go on,
                // and then the soft keyboard is hidden from this field's window.
                m_cgmP.setSensorCode(new SensorCode("0000"));
                ((SetupWizardActivity) getActivity()).onClickDontHaveSensorCodeScanningScreen();
                EditText sensorCode1 = m_view.findViewById(R.id.id_enter_sensor_code);
                InputMethodManager imm = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sensorCode1.getWindowToken(), 0);
            });
            final AutoFitTextView sensorCodeHint = m_view.findViewById(R.id.sensor_code_edit_text_hint);
            final EditText sensorCode = m_view.findViewById(R.id.id_enter_sensor_code);
            sensorCode.addTextChangedListener(new TextWatcher() {
                // The hint is visible only while the field is empty; Save turns on and dark blue
                // at exactly 4 characters, and the 4-character length filter added in onResume
                // keeps that the maximum.
                public void afterTextChanged(Editable s) {
                    if (sensorCode.getText().toString().isEmpty()) {
                        sensorCodeHint.setVisibility(View.VISIBLE);
                    } else {
                        sensorCodeHint.setVisibility(View.GONE);
                    }

                    if (sensorCode.length() == 4) {
                        saveButton.setEnabled(true);
                        saveButton.setTextColor(ContextCompat.getColor(myContext, R.color.dex_dark_blue));
                    } else {
                        saveButton.setEnabled(false);
                        saveButton.setTextColor(ContextCompat.getColor(myContext, R.color.dex_light_gray));
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            // Done with a full 4-character code presses Save and returns false so the default Done
            // handling still runs; any other case returns true and consumes the action.
            sensorCode.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (sensorCode.length() == 4) {
                        saveButton.callOnClick();
                        return false;
                    }
                }
                return true;
            });
        }

        // Transmitter sn entry screen
        if (m_layout == R.layout.activity_transmitter_sn_entry) {
            final Context snContext = getContext();
            final TextView saveTransmitterSnBtn = m_view.findViewById(R.id.id_save);
            final EditText sn = m_view.findViewById(R.id.id_enter_transmitter_sn_enter);
            final AutoFitTextView hint = m_view.findViewById(R.id.transmitter_sn_entry_text);
            // The hint color is set in code from dex_gloomy_gray rather than left to the layout.
            int snHintColor = ActivityCompat.getColor(getActivity(), R.color.dex_gloomy_gray);
            hint.setTextColor(snHintColor);

            sn.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Save is enabled only at exactly 6 characters, matching the 6-character
                    // length filter applied in onResume.
                    if (sn.length() == 6) {
                        saveTransmitterSnBtn.setEnabled(true);
                        saveTransmitterSnBtn.setTextColor(ContextCompat.getColor(snContext, R.color.dex_dark_blue));
                    } else {
                        saveTransmitterSnBtn.setEnabled(false);
                        saveTransmitterSnBtn.setTextColor(ContextCompat.getColor(snContext, R.color.dex_light_gray));
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Runs on every edit: the hint is shown with start-aligned text when the field is
                // empty, and hidden with centered text otherwise.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String testString = sn.getText().toString();
                    if (testString.matches("")) {
                        hint.setVisibility(View.VISIBLE);
                        // Put text back at the left side of the editText
                        sn.setGravity(Gravity.START);
                    } else {
                        hint.setVisibility(View.INVISIBLE);
                        // Center text when hint is hidden
                        sn.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                }
            });

            // Same Done handling as the sensor code screen, but requiring 6 characters before
            // pressing Save.
            sn.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (sn.length() == 6) {
                        saveTransmitterSnBtn.callOnClick();
                        return false;
                    }
                }
                return true;
            });
            sn.setShowSoftInputOnFocus(true);
        }

        return m_view;
    }

    /**
     * Callbacks the host activity provides; this fragment decides on its own when each one fires,
     * such as onClickCompleteSetup only from the sensor insertion video.
     */
    public interface SetupWizardFragmentHolder {
        void onClickPositive(@Nullable View view);
        void onClickNegative(@Nullable View view);
        void onClickCompleteSetup(@Nullable View view);
        void onClickStartVideo(@Nullable View view);
        void onClickSkipVideo(@Nullable View view);
        void setCurrentFragment(Fragment currentFragment);
        void onClickStartOverviewVideo(@Nullable View view);
        void onClickStartTreatmentDecisionsVideo(@Nullable View view);
        boolean isNewUser();
    }

    /**
     * Gives the array as loaded from resources, not the mmol-converted copy the picker received;
     * null outside the alert screens.
     */
    public int[] getThresholdValues() {
        return (m_thresholdValues);
    }

    /**
     * On the two code-entry layouts this reads the live EditText bound in onResume and caches it
     * in m_txSn; on others it returns the cached value.
     */
    public String getEnteredText() {
        if ((m_layout == R.layout.activity_transmitter_sn_entry) || (m_layout == R.layout.sensor_code_entry))
            m_txSn = m_sn.getText().toString();
        return m_txSn;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dismisses the rationale snackbar once coarse location has been granted, which covers
        // returning from the system settings screen.
        if ((m_snackbar != null) && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            m_snackbar.dismiss();
        }

        if ((m_layout == R.layout.activity_transmitter_sn_entry) || (m_layout == R.layout.sensor_code_entry)) {
            if (m_layout == R.layout.activity_transmitter_sn_entry) {
                m_sn = m_view.findViewById(R.id.id_enter_transmitter_sn_enter);
                // Transmitter serials are limited to 6 characters and forced to upper case; sensor
                // codes below get only a 4-character limit.
                m_sn.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), new InputFilter.AllCaps()});
                showKeyboard();
            } else {
                m_sn = m_view.findViewById(R.id.id_enter_sensor_code);
                m_sn.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                showKeyboard();
            }

            m_sn.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // If the text now contains a space, it is cut back to what came before the
                    // edit point. For example, typing a space after "AB1" gives start 3, so the
                    // field is reset to "AB1". That reset fires this watcher again, but the new
                    // text has no space, so it stops.
                    String testString = s.toString();
                    if (!testString.isEmpty() && testString.contains(" "))
                        m_sn.setText(s.subSequence(0, start));
                }
            });
        }

        if (m_layout == R.layout.setup_wizard_overview_video ||
                m_layout == R.layout.setup_wizard_treatment_decision_video ||
                m_layout == R.layout.sensor_insertion_video) {
            DualButton videoNavButtonsGray = m_view.findViewById(R.id.nextButtonLayoutGray);
            final DualButton videoNavButtonsBlue = m_view.findViewById(R.id.nextButtonLayoutBlue);
            TextView watchOverview = m_view.findViewById(R.id.id_watch_overview_video_first_text);

            // New users can skip a video only after the matching seen flag is set; existing users
            // always get the blue, skippable buttons.
            if (m_setupWizardActivity.isNewUser()) {
                boolean hasNewUserVideoBeenSeen = false;

                if (m_layout == R.layout.setup_wizard_overview_video) {
                    hasNewUserVideoBeenSeen = m_cgmP.getKeyValues().hasOverviewVideoBeenSeen();
                } else if (m_layout == R.layout.setup_wizard_treatment_decision_video) {
                    hasNewUserVideoBeenSeen = m_cgmP.getKeyValues().hasTreatmentDecisionVideoBeenSeen();
                } else if (m_layout == R.layout.sensor_insertion_video) {
                    hasNewUserVideoBeenSeen = m_cgmP.getKeyValues().hasSensorInsertionVideoBeenSeen();
                }

                if (hasNewUserVideoBeenSeen == true) {
                    setVideoToSkippable(videoNavButtonsGray, videoNavButtonsBlue, watchOverview);
                }

            } else {  // Existing users can skip video
                setVideoToSkippable(videoNavButtonsGray, videoNavButtonsBlue, watchOverview);
            }
        }
    }

    @Override
    public void onPause() {
        // Only code-entry screens bind m_sn, so only they hide the keyboard before the fragment
        // pauses.
        if (m_sn != null)    //Remove the keyboard
        {
            ((SetupWizardActivity) getActivity()).hideKeyboard(m_view);
        }

        super.onPause();
    }

    /**
     * Requires m_sn to be bound, which onResume does for the code-entry layouts before calling
     * this.
     */
    public void showKeyboard()  // Show the keyboard for the main EditText control on the current fragment.
    {
        m_sn.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(m_sn, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the "watch first" text and the grey bar and shows the blue bar. Its positive button
     * finishes setup on the sensor insertion video and calls onClickNegative on the other videos.
     */
    private void setVideoToSkippable(DualButton videoNavButtonsGray, DualButton videoNavButtonsBlue, TextView watchOverview) {
        watchOverview.setVisibility(View.GONE);
        videoNavButtonsGray.setVisibility(View.GONE);
        videoNavButtonsBlue.setVisibility(View.VISIBLE);
        videoNavButtonsBlue.setOnPositiveClick(v -> {
            if (m_layout == R.layout.sensor_insertion_video) {
                m_setupWizardActivity.onClickCompleteSetup(v);
            } else {
                m_setupWizardActivity.onClickNegative(v);
            }
        });
    }

    /**
     * Entry point for the location step: with permission already granted it moves straight on
     * through onClickPositive(null); otherwise it starts the request flow.
     */
    public void handleAccessCoarseLocation() {
        int has_location_permission = ActivityCompat.checkSelfPermission(
                getActivity().getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);

        if (has_location_permission != PackageManager.PERMISSION_GRANTED) {
            // Request for Access Coarse Location permission
            requestLocationPermission();
        } else {
            m_setupWizardActivity.onClickPositive(null);
        }
    }

    private void requestLocationPermission() {

        // A rationale answer of true means the user denied before without choosing never ask
        // again, so the stored flag is cleared and an indefinite snackbar offers to ask again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {

            m_cgmP.getKeyValues().setHasSelectedNeverAskAgainLocation(false);

            if (m_parentLayout != null) {

                m_snackbar = Snackbar.make(m_parentLayout, R.string.permission_access_location_rationale, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.button_text_ok, v -> ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                REQUEST_LOCATION));
                CustomViewUtil.styleSnackBarView(m_snackbar, getActivity());
                m_snackbar.show();
            }

        } else {
            // A rationale answer of false occurs both before the first request and after never ask
            // again; the stored flag set in onRequestPermissionsResult tells the two apart.
            if (m_cgmP.getKeyValues().hasSelectedNeverAskAgainLocation() == true) {

                DexDialogBuilder dexPermissionDialogBuilder = new DexDialogBuilder(getActivity());
                dexPermissionDialogBuilder.setContentText(R.string.permission_do_not_show_again);
                dexPermissionDialogBuilder.setPositiveButton(getResources().getString(R.string.go_to_settings), v -> {

                    // The dialog opens this app's system details page, since the system will no
                    // longer show the permission prompt.
                    Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getContext().getPackageName(), null));

                    myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myAppSettings);
                }).show();
            } else {
                m_cgmP.getKeyValues().setHasSelectedNeverAskAgainLocation(false);
                // First-time path: the flag is cleared and the system dialog is requested with
                // REQUEST_LOCATION.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Without the Bluetooth screen's parent view there is nowhere to anchor a snackbar, so
        // results are ignored on other layouts.
        if (m_parentLayout == null) {
            return;
        }

        if (requestCode == REQUEST_LOCATION) {
            // Only a single granted result counts as success; an empty result array, as from a
            // cancelled request, falls to the denial branch.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Snackbar successPermissionSnackbar = Snackbar.make(m_parentLayout, R.string.permission_available_location, Snackbar.LENGTH_SHORT);
                CustomViewUtil.styleSnackBarView(successPermissionSnackbar, getActivity());
                successPermissionSnackbar.show();

                Handler handler = new Handler();
                // Add a 600 ms delay to the call to allow the permission access granted snackbar
                // to be visible
                handler.postDelayed(() -> m_setupWizardActivity.onClickPositive(null), 600);

            } else {
                // After a denial, a rationale of false means never ask again was chosen, so the
                // flag is stored and the next attempt shows the settings dialog instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    m_cgmP.getKeyValues().setHasSelectedNeverAskAgainLocation(true);
                }
                Snackbar successPermissionSnackbar = Snackbar.make(m_parentLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT);
                CustomViewUtil.styleSnackBarView(successPermissionSnackbar, getActivity());
                successPermissionSnackbar.show();
            }
        }
    }
}
