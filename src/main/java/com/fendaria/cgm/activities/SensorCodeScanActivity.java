/*
 * Scans a sensor code barcode with the camera, checks it, stores it and sends the user to the next
 * screen based on how the activity was launched. onCreate reads the OnTrendScreen and
 * FromPairNewTransmitter extras and the setup-wizard state, then registers a continuous decode
 * callback. onResume either starts scanning or hands permission handling to the camera-permissions
 * presenter. While scanning, a 20-second timeout offers retry or manual entry. A decoded result
 * stops the scanner and then either saves the code and navigates away or shows an error dialog
 * whose second choice changes after repeated failures.
 */
package com.fendaria.cgm.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.activities.barcodeScanning.cameraPermissions.CameraPermissionsPresenter;
import com.fendaria.cgm.activities.barcodeScanning.cameraPermissions.CameraPermissionsPresenterIMPL;
import com.fendaria.cgm.activities.barcodeScanning.cameraPermissions.CameraPermissionsView;
import com.fendaria.cgm.activities.controls.CustomViewUtil;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.model.SensorCode;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SensorCodeScanActivity extends Activity implements CameraPermissionsView
{
    /**
     * Number of failures allowed before the error dialog's neutral button switches from manual
     * entry to the no-code path. The check is count > 2, so the third failure is the first one
     * that switches.
     */
    private static final int MAX_SCAN_ATTMEPTS = 2;
    /**
     * Static, so the count is shared by every instance of this activity and survives a recreated
     * instance until onDestroy sets it back to zero.
     */
    private static int s_numberOfScanAttempts;

    /**
     * The last error dialog shown. onResume checks it so it does not restart scanning underneath
     * it, and showErrorDialog checks it so it does not stack a second one.
     */
    private Dialog m_errorDialog;
    private boolean m_onTrendScreen;
    private boolean m_fromPairNewTransmitter;
    /**
     * The pending timeout task, kept so each reschedule and each stop can cancel the exact
     * Runnable that was posted.
     */
    private Runnable m_twentySecondTimeOut;
    private Handler m_timeOutHandler;
    private CameraPermissionsPresenter m_cameraPermissionsPresenter;
    private Snackbar m_snackbar;
    private DecoratedBarcodeView m_decoratedBarcodeView;
    private BarcodeCallback m_barcodeCallback;
    private View m_parentLayout;
    /**
     * True once the initial setup wizard is finished. It chooses between the no-code screen and
     * the sensor insertion video screen.
     */
    private boolean m_postSetupWizard;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_sensor_code);
        m_onTrendScreen = getIntent().getBooleanExtra("OnTrendScreen", false);
        m_fromPairNewTransmitter = getIntent().getBooleanExtra("FromPairNewTransmitter", false);
        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();
        m_postSetupWizard = cgmService.getKeyValues().hasCompletedInitialSetupWizard();
        m_parentLayout = findViewById(R.id.setupScanParentLayout);
        m_cameraPermissionsPresenter = new CameraPermissionsPresenterIMPL(this);
        m_decoratedBarcodeView = findViewById(R.id.zxing_barcode_scanner);
        // The callback is built first because decodeContinuous registers it here. The camera only
        // runs once startBarcodeScanning calls resume().
        setUpBarcodeCallBack();
        m_decoratedBarcodeView.decodeContinuous(m_barcodeCallback);
        // Created in onCreate so it exists before onResume calls startBarcodeScanning, which posts
        // to it.
        m_timeOutHandler = new Handler();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Everything is skipped while an error dialog is still up, so returning to the activity
        // does not start the camera and the timeout behind the dialog.
        if(m_errorDialog == null || !m_errorDialog.isShowing())
        {
            if (m_cameraPermissionsPresenter.hasCameraPermissions())
            {
                if(m_snackbar != null)
                {
                    m_snackbar.dismiss();
                }
                // Permission is already granted, so any leftover rationale snackbar is dropped and
                // scanning starts with a fresh timeout.
                startBarcodeScanning();
            }
            else
            {
                //Don't scan while showing the permissions snackbar
                m_decoratedBarcodeView.pause();
                // Permission handling goes to the presenter, which was constructed with this
                // activity as its CameraPermissionsView.
                m_cameraPermissionsPresenter.requestPermissions();
            }

            TextView noSensorCodeButton = findViewById(R.id.id_no_code_button);
            // The listener is set on each resume and replaces the previous one. Choosing no code
            // stores a SensorCode built from the fixed string shown, then routes by setup-wizard
            // state.
            noSensorCodeButton.setOnClickListener(view ->
            {
                CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();
                cgmService.setSensorCode(new SensorCode("0000"));

                if (m_postSetupWizard)
                    proceedToNoSensorCodeScreen();
                else
                    proceedToSensorInsertionVideoIntentScreen();
            });
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        m_decoratedBarcodeView.pause();
        // Cancelling here keeps the timeout dialog from appearing while the activity is in the
        // background.
        m_timeOutHandler.removeCallbacks(m_twentySecondTimeOut);
        if(m_snackbar != null && m_snackbar.isShown())
        {
            m_snackbar.dismiss();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Resets the shared attempt counter so the next scan session starts with zero failures.
        resetNumberOfScanAttempts();
    }

    @Override
    public void startBarcodeScanning()
    {
        // Resumes decoding, then removes any pending timeout before posting a new one. Only one
        // timeout is pending, and it counts 20 seconds from the latest start.
        m_decoratedBarcodeView.resume();
        m_timeOutHandler.removeCallbacks(m_twentySecondTimeOut);
        m_twentySecondTimeOut = () -> showTimeOutDialog();
        m_timeOutHandler.postDelayed(m_twentySecondTimeOut, TimeUnit.SECONDS.toMillis(20));
    }

    private void resetNumberOfScanAttempts()
    {
        s_numberOfScanAttempts = 0;
    }

    private void incrementNumberOfScanAttempts()
    {
        s_numberOfScanAttempts++;
    }

    private int getNumberOfScanAttempts()
    {
        return s_numberOfScanAttempts;
    }

    /**
     * The same flag is written to both the skipped and the completed settings, so passing true
     * marks entry as both skipped and completed.
     */
    private void setUserSkippedSensorCodeEntry(boolean didUserSkip)
    {
        AppSettings appSettings = ActivitiesConnections.instance().getCGMProvider().getKeyValues();
        appSettings.setUserSkippedSensorCodeEntry(didUserSkip);
        appSettings.setCompletedSensorCodeEntry(didUserSkip);
    }

    /**
     * Records the skip first. It then goes to transmitter serial entry when pairing a new
     * transmitter, and to the no-code screen otherwise.
     */
    private void proceedToNoSensorCodeScreen()
    {
        setUserSkippedSensorCodeEntry(true);

        if (m_fromPairNewTransmitter)
        {
            proceedToTransmitterSNEntry();
        }
        else
        {
            proceedToNoSensorCodeEntry();
        }
    }

    private void proceedToTransmitterSNEntry()
    {
        // Forwards the pairing flag and finishes this activity, so pressing back on the next
        // screen does not return to the scanner.
        Intent launchTransmitterSNQRScan = new Intent(this, TransmitterSnScanActivity.class);
        launchTransmitterSNQRScan.putExtra("FromPairNewTransmitter", m_fromPairNewTransmitter);
        startActivity(launchTransmitterSNQRScan);
        finish();
    }

    private void proceedToNoSensorCodeEntry()
    {
        Intent launchNoSensorCodeScreen = new Intent(this, NoSensorCodeActivity.class);
        // This route does not call finish(), so this activity stays beneath NoSensorCodeActivity.
        startActivity(launchNoSensorCodeScreen);
    }

    /**
     * Pauses decoding and cancels the timeout together. It runs after each decoded result and
     * before the timeout and error dialogs, so no second result or timeout fires while they are
     * shown.
     */
    final void stopBarcodeScanning()
    {
        m_decoratedBarcodeView.pause();
        m_timeOutHandler.removeCallbacks(m_twentySecondTimeOut);
    }

    private void setUpBarcodeCallBack()
    {
        m_barcodeCallback = new BarcodeCallback()
        {
            @Override
            public void barcodeResult(BarcodeResult result)
            {
                String resultData = result.getText();
                // decodeContinuous keeps delivering results, so scanning stops at once. Otherwise
                // another decode could arrive while the dialog or navigation is under way.
                stopBarcodeScanning();
                if (resultData == null || resultData.isEmpty())
                {
                    showErrorDialog();
                }
                else
                {
                    int resultDataLength = resultData.length();

                    // Validation is left to SensorCode using the length computed above. Any
                    // rejected text counts as a failed attempt through showErrorDialog.
                    if(!SensorCode.isValidBarCode(resultData, resultDataLength))
                    {
                        showErrorDialog();
                    }
                    else
                    {
                        // The sensor code, lot number and ID are each extracted from the same
                        // barcode text for the support log. The sensor code extraction is repeated
                        // on the next call for saving.
                        TechSupportLogger.logSensorCodeScanned(SensorCode.extractSensorCodeFromBarCode(resultData),SensorCode.extractLotNumberFromBarCode(resultData, resultDataLength),
                                SensorCode.extractIDNumberFromBarCode(resultData, resultDataLength));

                        prepBarcodeExit(SensorCode.extractSensorCodeFromBarCode(resultData));
                    }
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints)
            {
                //Not used.
            }
        };
    }

    /**
     * The work goes through runOnUiThread, so callers on any thread end up running it on the UI
     * thread. It cancels the timeout, saves the code, then picks the next screen, with the trend
     * flag taking precedence over the pairing flag.
     */
    final void prepBarcodeExit(String sensorCode)
    {
        runOnUiThread(() -> {
            m_timeOutHandler.removeCallbacks(m_twentySecondTimeOut);
            saveSensorCode(sensorCode);
            if (m_onTrendScreen)
            {
                // This branch wins when both extras are set, and it is the only route here that
                // does not finish this activity.
                proceedToTrendScreen();
            }
            else if (m_fromPairNewTransmitter)
            {
                proceedToTransmitterSNEntry();
            }
            else
            {
                proceedToSensorInsertionVideoIntentScreen();
            }
        });
    }

    private void saveSensorCode(String sensorCode)
    {
        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();
        cgmService.setSensorCode(new SensorCode(sensorCode));
        // Clears the skipped flag and marks entry completed, which undoes an earlier no-code
        // choice.
        cgmService.getKeyValues().setUserSkippedSensorCodeEntry(false);
        cgmService.getKeyValues().setCompletedSensorCodeEntry(true);

        ToastHelper toastHelper = new ToastHelper(this);
        toastHelper.showGreenCheckToast(R.string.setup_wizard_barcode_scan_success);
    }


    private void proceedToTrendScreen()
    {
        Intent launchTrendScreen = new Intent(this, TrendActivity.class);

        startActivity(launchTrendScreen);
    }

    private void proceedToSensorInsertionVideoIntentScreen()
    {
        Intent launchInsertSensorVideoScreen = new Intent(this, SensorInsertionVideoActivity.class);
        startActivity(launchInsertSensorVideoScreen);
        finish();
    }

    private void showTimeOutDialog()
    {
        // Scanning stops first so no result arrives while the dialog is up. Retry restarts both
        // scanning and the timeout, while manual entry leaves this screen.
        stopBarcodeScanning();

        new DexDialogBuilder(this)
                .setTitle(R.string.scan_code_timeout_error_title)
                .setContentLayout(R.layout.dialog_sensor_code_error)
                .setNegativeButton(R.string.setup_wizard_take_photo_repeat_gemini, (view) -> {
                    startBarcodeScanning();
                })
                .setNeutralButton(R.string.sensor_code_take_photo_enter_manually, (view) -> {
                    manuallyEnterSensorCode();
                })
                .show();
    }

    private void manuallyEnterSensorCode()
    {
        Intent launchManualSensorCodeEntry = new Intent(this, SensorCodeEntry.class);
        // Both launch flags are forwarded, and this activity finishes so pressing back does not
        // return to the scanner.
        launchManualSensorCodeEntry.putExtra("OnTrendScreen", m_onTrendScreen);
        launchManualSensorCodeEntry.putExtra("FromPairNewTransmitter", m_fromPairNewTransmitter);
        startActivity(launchManualSensorCodeEntry);
        finish();
    }

    final void showErrorDialog()
    {
        stopBarcodeScanning();
        // The failure is counted before the UI work is posted, so the count rises even when a
        // dialog is already showing.
        incrementNumberOfScanAttempts();

        runOnUiThread(() -> {
            // Prevents a second dialog when another failure arrives before the first dialog is
            // dismissed.
            if(m_errorDialog == null || !m_errorDialog.isShowing())
            {
                final int neutralTextRes;
                // Example: the first and second failures give counts 1 and 2 and offer manual
                // entry. The third gives 3, which exceeds 2, so the no-code choice is offered
                // instead.
                final boolean isMaxRetriesExceeded = getNumberOfScanAttempts() > MAX_SCAN_ATTMEPTS;

                if (isMaxRetriesExceeded)
                {
                    neutralTextRes = R.string.sensor_code_no_code;
                }
                else
                {
                    neutralTextRes = R.string.sensor_code_take_photo_enter_manually;
                }

                DexDialogBuilder exitDialog = new DexDialogBuilder(this);

                exitDialog.setTitle(R.string.enter_sensor_code_invalid_entry_title)
                        .setContentLayout(R.layout.dialog_sensor_code_error, (view) ->
                        {
                            TextView dialogMessagePartOne = view.findViewById(R.id.id_sensor_code_error_text_1);
                            dialogMessagePartOne.setText(R.string.sensor_code_scan_error_text_1);
                        })
                        .setPositiveButton(R.string.setup_wizard_take_photo_repeat_gemini, (view) ->
                        {
                            // Retry leaves the counter unchanged, so failures keep adding up until
                            // onDestroy resets it.
                            startBarcodeScanning();
                        })
                        .setNeutralButton(neutralTextRes, (view) ->
                        {
                            dismissErrorDialog();

                            // The chosen label also selects the branch, so the button's action
                            // matches its text.
                            if(neutralTextRes == R.string.sensor_code_take_photo_enter_manually)
                            {
                                manuallyEnterSensorCode();
                            }
                            else if (m_postSetupWizard)
                            {
                                // After the wizard, pairing goes straight to transmitter serial
                                // entry without recording a skip. Otherwise
                                // proceedToNoSensorCodeScreen records the skip and, because the
                                // pairing flag is false here, opens the no-code screen.
                                if (m_fromPairNewTransmitter)
                                    proceedToTransmitterSNEntry();
                                else
                                    proceedToNoSensorCodeScreen();
                            }
                            else
                            {
                                // During the wizard, the no-code choice continues to the insertion
                                // video without writing the skip flags.
                                proceedToSensorInsertionVideoIntentScreen();
                            }
                        });

                // Kept so onResume and later failures can see whether the dialog is still showing.
                m_errorDialog = exitDialog.show();
            }
        });
    }

    private void dismissErrorDialog()
    {
        if(m_errorDialog != null)
        {
            m_errorDialog.dismiss();
        }
    }

    @Override
    @Nullable
    public Activity getViewActivity()
    {
        return null;
    }

    public void onClickCancel(View view)
    {
        // Treats cancel the same as back navigation.
        onBackPressed();
    }

    @Override
    public void showRequestCameraPermissionsSnackBar()
    {
        // Indefinite, so it stays until OK opens the system permission request or onPause or
        // onResume dismisses it.
        m_snackbar = Snackbar.make(m_parentLayout, R.string.permission_camera_scan_rationale, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.button_text_ok, view -> showRequestPermissionDialog());
        CustomViewUtil.styleSnackBarView(m_snackbar, this);
        m_snackbar.show();
    }

    @Override
    public void showRequestPermissionDialog()
    {
        // Request code 1 comes back through onRequestPermissionsResult, which passes it to the
        // presenter.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void showCameraPermissionsGrantedSnackBar()
    {
        if(m_parentLayout != null)
        {
            m_snackbar = Snackbar.make(m_parentLayout, R.string.permission_available_camera_scan, Snackbar.LENGTH_LONG);
            CustomViewUtil.styleSnackBarView(m_snackbar, this);
            m_snackbar.show();
        }
    }

    @Override
    public void openPermissionsDisabledDialog()
    {
        DexDialogBuilder permissionsDisabledDialog = new DexDialogBuilder(this);
        permissionsDisabledDialog.setContentText(R.string.camera_permission_do_not_show_again);
        permissionsDisabledDialog.setPositiveButton(getResources().getString(R.string.go_to_settings), (button) ->
        {
            // Opens this app's details page in system settings, where a denied permission can be
            // granted. The package name builds the package URI.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", TheApplicationContext.getApplicationContext().getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        permissionsDisabledDialog.setNegativeButton(getResources().getString(R.string.button_text_cancel), (button) -> returnToPreviousView())
                .show();
    }

    @Override
    public void returnToPreviousView()
    {
        // finish is posted rather than called directly, so it runs after the current callback,
        // such as the dialog button click, has returned.
        new Handler().post(() -> finish());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the presenter can react to a grant or a denial.
        m_cameraPermissionsPresenter.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
