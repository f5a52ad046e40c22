/*
 * Scans a 2D barcode with the camera and returns a transmitter code to the caller. Decoding runs
 * continuously. The first result pauses the camera, and its last six characters are checked as a
 * transmitter id. A valid code is returned in a RESULT_OK intent; an invalid one brings up a
 * retry-or-manual-entry dialog. A 20-second timer, restarted with every scan attempt, pauses the
 * camera and shows a timeout dialog. Camera permission is handled by a presenter that calls back
 * into this activity, and a shared dialog flag stops onResume from restarting scanning while a
 * dialog is up.
 */
package com.fendaria.cgm.activities.barcodeScanning;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.TransmitterSnEntryActivity;
import com.fendaria.cgm.activities.barcodeScanning.cameraPermissions.CameraPermissionsPresenter;
import com.fendaria.cgm.activities.barcodeScanning.cameraPermissions.CameraPermissionsPresenterIMPL;
import com.fendaria.cgm.activities.barcodeScanning.cameraPermissions.CameraPermissionsView;
import com.fendaria.cgm.activities.controls.CustomViewUtil;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.model.TransmitterId;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ScanBarcodeActivity extends Activity implements CameraPermissionsView {
    /**
     * The camera preview and decoder. It is paused on a result, a timeout, onPause or missing
     * permission, and only startBarcodeScanning resumes it.
     */
    DecoratedBarcodeView m_decoratedBarcodeView;
    /**
     * A new Runnable is built on each startTimeOutHandler call; removing it from m_timeOutHandler
     * cancels the pending timeout.
     */
    Runnable m_twentySecondTimeOut;
    Handler m_timeOutHandler;

    private BarcodeCallback m_barcodeCallback;

    public Snackbar m_snackbar;
    private View m_parentLayout;

    private CameraPermissionsPresenter m_cameraPermissionsPresenter;
    /**
     * Set while the error, timeout or wrong-barcode dialog is shown. It is cleared by
     * startBarcodeScanning or by the manual-entry buttons.
     */
    private boolean m_alertDialogShowing;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_2d_transmitter_code);

        m_parentLayout = findViewById(R.id.setupScanParentLayout);

        m_cameraPermissionsPresenter = new CameraPermissionsPresenterIMPL(this);

        m_decoratedBarcodeView = findViewById(R.id.zxing_barcode_scanner);
        setUpBarcodeCallBack();
        // decodeContinuous keeps delivering results until the view is paused, which is why the
        // callback pauses the view itself.
        m_decoratedBarcodeView.decodeContinuous(m_barcodeCallback);

        m_timeOutHandler = new Handler();
    }

    private void setUpBarcodeCallBack() {
        m_barcodeCallback = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String txCode = result.getText();
                // Pausing and cancelling the timer first keeps further results and a timeout
                // dialog from arriving while this code is being validated.
                m_decoratedBarcodeView.pause();
                m_timeOutHandler.removeCallbacks(m_twentySecondTimeOut);
                validateGeminiTransmitter(txCode);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // While a dialog is up, its buttons decide when scanning restarts, so resuming here would
        // start the camera and timer behind the dialog.
        if (m_alertDialogShowing)
        {
            return;
        }

        // With permission, any rationale snackbar still showing is dismissed and scanning and the
        // timer start. Without it, the camera stays paused while the presenter prompts.
        if (m_cameraPermissionsPresenter.hasCameraPermissions()) {
            if(null != m_snackbar) {
                m_snackbar.dismiss();
            }

            startBarcodeScanning();
        } else {
            m_decoratedBarcodeView.pause();
            m_cameraPermissionsPresenter.requestPermissions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        m_decoratedBarcodeView.pause();
        // Cancelling the pending timeout keeps its dialog from appearing while the activity is not
        // in the foreground.
        m_timeOutHandler.removeCallbacks(m_twentySecondTimeOut);

        if (m_snackbar != null && m_snackbar.isShown()) {
            m_snackbar.dismiss();
        }
    }

    /**
     * Routes a decoded string. Null or fewer than six characters shows the wrong-barcode dialog.
     * Six trailing characters that fail TransmitterId validation, with the configured first
     * character, show the error dialog. Otherwise the code is returned.
     */
    final void validateGeminiTransmitter(String barcodeData) {
        // The transmitter code is the last 6 characters of the barcode
        if (barcodeData == null || barcodeData.length() < 6) {
            prepBarcodeFailure();
            return;
        }

        // Example: for "ABCDEFGH12" (length 10), the extracted code is substring(4, 10) =
        // "EFGH12". A six-character input is checked whole.
        if (!TransmitterId.isTransmitterIdValid(extractTxCodeFromBarCode(barcodeData), ActivitiesConfig.getValidFirstTxIdChar())) {
            showGeminiErrorDialog();
            return;
        }

        prepBarcodeSuccessfulExit(extractTxCodeFromBarCode(barcodeData));
    }

    private String extractTxCodeFromBarCode(String txCode) {
        // The caller guarantees a length of at least 6, so the start index is never negative.
        return txCode.substring(txCode.length() - 6, txCode.length());
    }

    private void showGeminiErrorDialog() {
        // Cancelling the timer first keeps a timeout dialog from stacking on this one.
        m_timeOutHandler.removeCallbacks(m_twentySecondTimeOut);
        this.runOnUiThread(() -> {
            m_alertDialogShowing = true;
            new DexDialogBuilder(this)
                    .setTitle(R.string.enter_transmitter_code_invalid_entry_title)
                    .setContentLayout(R.layout.dialog_transmitter_sn_error)
                    .setPositiveButton(R.string.setup_wizard_take_photo_repeat_gemini, view -> startBarcodeScanning()
                    ).setNeutralButton(R.string.sensor_code_take_photo_enter_manually, view -> {
                m_alertDialogShowing = false;
                Intent i = new Intent(this, TransmitterSnEntryActivity.class);
                i.putExtra("FromTransmitterNotFound", getIntent().getBooleanExtra("FromTransmitterNotFound", false));
                startActivity(i);
            }).show();
        });
    }

    private void startTimeOutHandler() {
        // The old Runnable is removed before the field is replaced, because after the reassignment
        // it could no longer be cancelled.
        m_timeOutHandler.removeCallbacks(m_twentySecondTimeOut);
        m_twentySecondTimeOut = () -> {
            m_decoratedBarcodeView.pause();
            prepTimeOutDialog();
        };
        // TimeUnit converts 20 seconds to 20000 ms for postDelayed.
        m_timeOutHandler.postDelayed(m_twentySecondTimeOut, TimeUnit.SECONDS.toMillis(20));
    }

    private void prepTimeOutDialog() {
        // The dialog is built on the UI thread through runOnUiThread.
        this.runOnUiThread(this::showGeminiTimeOutDialog);
    }

    private void showGeminiTimeOutDialog() {
        m_alertDialogShowing = true;
        DexDialogBuilder builder = new DexDialogBuilder(this);
        // The pro variant offers only OK, which restarts scanning. The other variant offers repeat
        // or manual entry, the same as the invalid-code dialog.
        if(ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
            builder.setTitle(R.string.scan_code_timeout_error_title)
                    .setContentText(R.string.transmitter_code_scan_timeout_error_text_g6pro)
                    .setPositiveButton(R.string.button_text_ok, view -> startBarcodeScanning())
                    .show();
        } else {
            // This reuses the invalid-entry layout, but replaces its first text line with the
            // timeout message.
            builder.setTitle(R.string.scan_code_timeout_error_title).setContentLayout(R.layout.dialog_transmitter_sn_error,
                  contentView -> ((TextView) contentView.findViewById(R.id.id_transmitter_error_text_1)).setText(R.string.transmitter_scan_timeout_error_text_1))
                    .setPositiveButton(R.string.setup_wizard_take_photo_repeat_gemini, view -> startBarcodeScanning())
                    .setNeutralButton(R.string.sensor_code_take_photo_enter_manually, view -> {
                        m_alertDialogShowing = false;
                        Intent i = new Intent(this, TransmitterSnEntryActivity.class);
                        i.putExtra("FromTransmitterNotFound", getIntent().getBooleanExtra("FromTransmitterNotFound", false));
                        startActivity(i);
                    })
                    .show();
        }
    }

    @Override
    public void startBarcodeScanning() {
        // The order is: clear the dialog flag, resume the camera, then restart the 20-second
        // timer. It is called from onResume, the dialog buttons, and the presenter once permission
        // is granted.
        m_alertDialogShowing = false;
        m_decoratedBarcodeView.resume();
        startTimeOutHandler();
    }

    private void prepBarcodeFailure() {
        // Stops the timeout so it cannot replace the wrong-barcode dialog.
        m_timeOutHandler.removeCallbacks(m_twentySecondTimeOut);
        this.runOnUiThread(this::showWrongBarcodeDialog);
    }

    private void showWrongBarcodeDialog() {
        m_alertDialogShowing = true;
        DexDialogBuilder builder = new DexDialogBuilder(this);
        builder.setContentLayout(R.layout.dialog_bad_2d_barcode)
                .setNegativeButton(R.string.button_text_ok, view -> startBarcodeScanning())
                .show();
    }

    private void prepBarcodeSuccessfulExit(String barcode) {
        // The result is set right away, but finish waits until the success toast disappears, so
        // the screen stays visible until then.
        this.runOnUiThread(() -> {
            Intent intent = new Intent();
            intent.putExtra("BARCODE", barcode);
            intent.putExtra("RESULT", true);
            setResult(RESULT_OK, intent);
            ToastHelper toastHelper = new ToastHelper(this);
            toastHelper.showGreenCheckToast(R.string.setup_wizard_barcode_scan_success);
            toastHelper.setOnToastDisappeared(this::finish);
        });
    }

    public void onClickCancel(View view) {
        // Cancel behaves exactly like the back button and leaves the result unset.
        onBackPressed();
    }

    @Override
    public void showRequestCameraPermissionsSnackBar() {
        m_snackbar = Snackbar.make(m_parentLayout, R.string.permission_camera_scan_rationale,
                Snackbar.LENGTH_INDEFINITE).setAction(R.string.button_text_ok, view -> showRequestPermissionDialog());
        CustomViewUtil.styleSnackBarView(m_snackbar, this);
        m_snackbar.show();
    }

    @Override
    public void showRequestPermissionDialog() {
        ActivityCompat.requestPermissions(ScanBarcodeActivity.this, new String[]{Manifest.permission.CAMERA},
                CameraPermissionsPresenterIMPL.REQUEST_CAMERA_PERMISSIONS);
    }

    @Override
    public void showCameraPermissionsGrantedSnackBar() {
        m_snackbar = Snackbar.make(m_parentLayout, R.string.permission_available_camera_scan, Snackbar.LENGTH_SHORT);
        CustomViewUtil.styleSnackBarView(m_snackbar, this);
        m_snackbar.show();
    }

    @Override
    public void openPermissionsDisabledDialog() {
        DexDialogBuilder builder = new DexDialogBuilder(ScanBarcodeActivity.this);
        builder.setContentText(R.string.camera_permission_do_not_show_again);
        builder.setPositiveButton(getResources().getString(R.string.go_to_settings),
                view -> {
                    // Opens this app's details page in system settings, built from the package
                    // name, where the camera permission can be switched on.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
                            TheApplicationContext.getApplicationContext().getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                });
        builder.setNegativeButton(getResources().getString(R.string.button_text_cancel),
                view -> returnToPreviousView()).show();
    }

    @Override
    public void returnToPreviousView() {
        // Waits 600 ms before finishing, giving the dialog time to dismiss.
        final int DIALOG_DISMISS_DELAY = 600;
        new Handler().postDelayed(this::finish, DIALOG_DISMISS_DELAY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwarded unchanged; the presenter ignores request codes other than its own.
        m_cameraPermissionsPresenter.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public Activity getViewActivity() {
        // Returning this means the presenter never needs its cast fallback.
        return this;
    }

}
