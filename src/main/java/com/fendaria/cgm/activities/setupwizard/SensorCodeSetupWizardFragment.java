/*
 * Setup wizard step that reads the sensor code from a barcode with the camera. onCreateView
 * registers a continuous decode callback but leaves the scanner paused; onResume starts it only
 * when camera permission is held, and otherwise the permissions presenter drives the snackbar and
 * dialog methods of CameraPermissionsView. Each scan session is bounded by a 20-second timeout on
 * m_timeoutHandler, and start and stop pair the scanner's resume and pause with resetting that
 * timeout. A valid barcode is logged, passed to SetupWizardActivity and advances the wizard.
 * Invalid reads raise a shared attempt counter on SetupWizardActivity, which switches the error
 * dialog's second choice from manual entry to skipping.
 */
package com.fendaria.cgm.activities.setupwizard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.BaseFragment;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.barcodeScanning.cameraPermissions.CameraPermissionsPresenter;
import com.fendaria.cgm.activities.barcodeScanning.cameraPermissions.CameraPermissionsPresenterIMPL;
import com.fendaria.cgm.activities.barcodeScanning.cameraPermissions.CameraPermissionsView;
import com.fendaria.cgm.activities.controls.CustomViewUtil;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.model.SensorCode;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SensorCodeSetupWizardFragment extends BaseFragment implements CameraPermissionsView {

    /**
     * Compared with strict greater-than, so the error dialog offers skipping once the shared count
     * reaches 3.
     */
    private static final int MAX_SCAN_ATTMEPTS = 2;
    private View m_parentLayout, m_view;
    private BarcodeCallback m_barcodeCallback;
    private DecoratedBarcodeView m_decoratedBarcodeView;
    private Handler m_timeoutHandler;
    /**
     * Holds the currently posted timeout so removeCallbacks can cancel exactly that runnable;
     * startBarcodeScanning replaces it each time.
     */
    private Runnable m_twentySecondTimeOut;
    private CameraPermissionsPresenter m_cameraPermissionsPresenter;
    private Snackbar m_snackbar;
    /**
     * Kept so a repeated failure does not stack a second dialog and so the neutral button can
     * dismiss it.
     */
    private Dialog m_errorDialog = null;

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        m_timeoutHandler = new Handler();
        ((SetupWizardFragment.SetupWizardFragmentHolder) getActivity()).setCurrentFragment(this);
        m_view = inflater.inflate(R.layout.scan_sensor_code, container, false);
        m_parentLayout = m_view.findViewById(R.id.setupScanParentLayout);

        m_cameraPermissionsPresenter = new CameraPermissionsPresenterIMPL(this);

        m_decoratedBarcodeView = m_view.findViewById(R.id.zxing_barcode_scanner);
        setUpBarcodeCallBack();
        m_decoratedBarcodeView.decodeContinuous(m_barcodeCallback);
        // The decode callback stays registered while the camera is paused, so scanning begins only
        // after onResume confirms permission.
        stopBarcodeScanning();

        TextView noCodeButton = m_view.findViewById(R.id.id_no_code_button);
        noCodeButton.setOnClickListener((View v) -> {
            ((SetupWizardActivity) getActivity()).setSensorCode("0000");
            skipSensorCodeEntry();
        });

        return m_view;
    }

    private void skipSensorCodeEntry() {
        stopBarcodeScanning();
        ((SetupWizardActivity) getActivity()).onClickDontHaveSensorCodeScanningScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, which also covers returning from the system settings screen.
        // The permission snackbar is dismissed once permission exists.
        if (m_cameraPermissionsPresenter.hasCameraPermissions()) {
            if (m_snackbar != null) {
                m_snackbar.dismiss();
            }
            startBarcodeScanning();
        } else {
            m_cameraPermissionsPresenter.requestPermissions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopBarcodeScanning();
        // Dismissed here because the permission rationale snackbar is indefinite and would
        // otherwise stay on screen.
        if (m_snackbar != null && m_snackbar.isShown()) m_snackbar.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        m_cameraPermissionsPresenter = null;
        // Resetting the shared counter means a later visit to this screen starts again from zero
        // attempts.
        SetupWizardActivity.resetNumberOfScanAttempts();
    }

    private void setUpBarcodeCallBack() {
        m_barcodeCallback = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Scanning pauses at once, which also cancels the timeout, so each decoded barcode
                // produces exactly one success or error. Empty or null text goes straight to the
                // error dialog. The full length is passed so that SensorCode's validation and
                // extraction work on the whole barcode.
                String fullBarCode = result.getText();
                stopBarcodeScanning();
                if (fullBarCode == null || fullBarCode.isEmpty()) {
                    showErrorDialog();
                    return;
                }
                final int BAR_CODE_LENGTH = fullBarCode.length();
                if (!SensorCode.isValidBarCode(fullBarCode, BAR_CODE_LENGTH)) {
                    showErrorDialog();
                } else {
                    TechSupportLogger.logSensorCodeScanned(SensorCode.extractSensorCodeFromBarCode(fullBarCode)
                            , SensorCode.extractLotNumberFromBarCode(fullBarCode, BAR_CODE_LENGTH)
                            , SensorCode.extractIDNumberFromBarCode(fullBarCode, BAR_CODE_LENGTH));
                    prepBarcodeExit(SensorCode.extractSensorCodeFromBarCode(fullBarCode));
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        };
    }

    /**
     * Runs on the UI thread. Disabling m_view makes any later showErrorDialog call return before
     * showing a dialog. The completed flag is saved and the code is set on the activity before
     * onClickPositive advances the wizard.
     */
    final void prepBarcodeExit(String sensorCode) {
        getActivity().runOnUiThread(() -> {
            m_timeoutHandler.removeCallbacks(m_twentySecondTimeOut);
            m_view.invalidate();
            m_view.setEnabled(false);
            new ToastHelper(getActivity()).showGreenCheckToast(R.string.setup_wizard_barcode_scan_success);

            ActivitiesConnections.instance().getCGMProvider().getKeyValues().setCompletedSensorCodeEntry(true);
            ((SetupWizardActivity) getActivity()).setSensorCode(sensorCode);
            ((SetupWizardActivity) getActivity()).onClickPositive(null);
        });
    }

    /**
     * Timeout path: Retry restarts scanning with a fresh 20-second timer, and the neutral button
     * goes to manual entry. Timeouts do not change the attempt counter.
     */
    private void showTimeOutDialog() {
        stopBarcodeScanning();

        new DexDialogBuilder(getActivity())
                .setTitle(R.string.scan_code_timeout_error_title)
                .setContentLayout(R.layout.dialog_sensor_code_error)
                .setNegativeButton(R.string.setup_wizard_take_photo_repeat_gemini, (View v) -> {
                    startBarcodeScanning();
                })
                .setNeutralButton(R.string.sensor_code_take_photo_enter_manually, (View v) -> {
                    manualEntry();
                })
                .show();
    }

    final void showErrorDialog() {
        stopBarcodeScanning();
        // The counter is raised before the enabled and null checks, so it counts even when no
        // dialog appears. For example, counts 1 and 2 offer manual entry; count 3 shows the third
        // error text and offers skipping.
        SetupWizardActivity.incrementNumberOfScanAttempts();
        Activity activity = getActivity();

        if (!m_view.isEnabled()) {
            return;
        }
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            // Prevents a second dialog while one is already visible.
            if (m_errorDialog != null && m_errorDialog.isShowing()) {
                return;
            }
            boolean tooManyAttempts = SetupWizardActivity.getNumberOfScanAttempts() > MAX_SCAN_ATTMEPTS;
            int neutralButtonText = tooManyAttempts ? R.string.sensor_code_no_code : R.string.sensor_code_take_photo_enter_manually;

            DexDialogBuilder builder = new DexDialogBuilder(getActivity());
            builder.setTitle(R.string.enter_sensor_code_invalid_entry_title)
                    .setContentLayout(R.layout.dialog_sensor_code_error, (View view) -> {
                        TextView errorMessageText1 = view.findViewById(R.id.id_sensor_code_error_text_1);
                        errorMessageText1.setText(R.string.sensor_code_scan_error_text_1);
                        TextView errorMessageText2 = view.findViewById(R.id.id_sensor_code_error_text_2);
                        if (tooManyAttempts) {
                            errorMessageText2.setText(R.string.sensor_code_scan_timeout_error_text_3);
                        } else {
                            errorMessageText2.setText(R.string.sensor_code_scan_timeout_error_text_2);
                        }
                    })
                    .setPositiveButton(R.string.setup_wizard_take_photo_repeat_gemini, (View v) -> {
                        startBarcodeScanning();
                    })
                    .setNeutralButton(neutralButtonText, (View v) -> {
                        dismissErrorDialog();
                        // The action is chosen by comparing the resource id picked above, so these
                        // branches match the button label.
                        if (neutralButtonText == R.string.sensor_code_take_photo_enter_manually) {
                            manualEntry();
                        } else {
                            skipSensorCodeEntry();
                        }
                    });
            m_errorDialog = builder.show();
        });
    }

    private void manualEntry() {
        // Posted to run after the current click handling finishes. It goes back one step, and a
        // second step when the activity reports the retry-screen path, then opens manual entry;
        // this depends on the order of steps in SetupWizardActivity.
        new Handler().post(() -> {
            SetupWizardActivity activity = (SetupWizardActivity) getActivity();
            activity.onClickGoBack(null);
            if (activity.isChosenToReachSensorCodeEntryForRetryScreen()) {
                activity.onClickGoBack(null);
            }
            activity.onClickEnterManually(null);
        });
    }

    private void dismissErrorDialog() {
        if (m_errorDialog != null) m_errorDialog.dismiss();
    }


    public void startBarcodeScanning() {
        m_decoratedBarcodeView.resume();
        // Removing the old timeout first leaves only one pending timeout. The assignment inside
        // the call stores the new runnable for later cancellation.
        m_timeoutHandler.removeCallbacks(m_twentySecondTimeOut);
        m_timeoutHandler.postDelayed(m_twentySecondTimeOut = () -> showTimeOutDialog(), TimeUnit.SECONDS.toMillis(20));
    }

    final void stopBarcodeScanning() {
        m_decoratedBarcodeView.pause();
        m_timeoutHandler.removeCallbacks(m_twentySecondTimeOut);
    }

    @Override
    public void returnToPreviousView() {
        // Waits 500 ms before going back.
        new Handler().postDelayed(() -> getActivity().onBackPressed(), 500);
    }

    @Override
    public void showRequestCameraPermissionsSnackBar() {
        m_snackbar = Snackbar.make(m_parentLayout, R.string.permission_camera_scan_sensor_code_rationale, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.button_text_ok, (View view) -> showRequestPermissionDialog());
        CustomViewUtil.styleSnackBarView(m_snackbar, getActivity());
        m_snackbar.show();
    }

    @Override
    public void showRequestPermissionDialog() {
        String[] permissions = {Manifest.permission.CAMERA};
        // Uses request code 1; results reaching onRequestPermissionsResult below are forwarded to
        // the presenter.
        ActivityCompat.requestPermissions(getActivity(), permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        m_cameraPermissionsPresenter.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showCameraPermissionsGrantedSnackBar() {
        m_snackbar = Snackbar.make(m_parentLayout, R.string.permission_available_camera_scan, Snackbar.LENGTH_SHORT);
        CustomViewUtil.styleSnackBarView(m_snackbar, getActivity());
        m_snackbar.show();
    }

    @Override
    public void openPermissionsDisabledDialog() {
        DexDialogBuilder dialogBuilder = new DexDialogBuilder(getActivity());
        dialogBuilder.setContentText(R.string.camera_permission_do_not_show_again);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.go_to_settings), (View view) -> {
            // Opens this app's page in the system settings, where camera permission can be turned
            // on by hand; onResume re-checks the permission on return.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", TheApplicationContext.getApplicationContext().getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }).setNegativeButton(getResources().getString(R.string.button_text_cancel), (View view) -> {
            returnToPreviousView();
        }).show();
    }

    @Override
    public Activity getViewActivity() {
        return getActivity();
    }
}
