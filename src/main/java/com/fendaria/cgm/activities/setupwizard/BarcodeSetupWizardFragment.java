/*
 * Runs the setup-wizard step that reads a transmitter code by scanning a barcode with the camera.
 * onCreateView registers the fragment with the host activity and arms continuous decoding through
 * BarcodeScanCallback; onResume then either resumes the camera with a 20-second timeout or hands
 * off to the camera-permissions presenter, which calls back into the view methods here. The last
 * six characters of each decoded text are checked as a transmitter ID: a valid code is stored on
 * SetupWizardActivity and the wizard advances, and otherwise an error dialog offers a rescan or
 * manual entry. The timeout and error dialogs set m_alertDialogShowing so that onResume leaves the
 * camera paused until a dialog button restarts scanning.
 */
package com.fendaria.cgm.activities.setupwizard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.BaseFragment;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.barcodeScanning.cameraPermissions.CameraPermissionsPresenter;
import com.fendaria.cgm.activities.barcodeScanning.cameraPermissions.CameraPermissionsPresenterIMPL;
import com.fendaria.cgm.activities.barcodeScanning.cameraPermissions.CameraPermissionsView;
import com.fendaria.cgm.activities.controls.CustomViewUtil;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.model.TransmitterId;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.concurrent.TimeUnit;

public class BarcodeSetupWizardFragment extends BaseFragment implements CameraPermissionsView
{
    private View m_view;
    private View m_parentLayout;
    private BarcodeCallback m_barcodeCallback;
    /**
     * True while a timeout or error dialog is up; onResume returns early on it, and
     * startBarcodeScanning clears it.
     */
    private boolean m_alertDialogShowing = false;

    private CameraPermissionsPresenter m_cameraPermissionsPresenter;
    public Snackbar m_snackbar;
    /**
     * Package-private so BarcodeScanCallback can pause it on each result.
     */
    DecoratedBarcodeView m_decoratedBarcodeView;

    private Handler m_timeOutHandler;
    /**
     * The currently posted timeout task, kept so it can be removed when scanning restarts,
     * succeeds or fails, or when the fragment pauses.
     */
    private Runnable m_twentySecondTimeOut;

    public BarcodeSetupWizardFragment()
    {
        //Empty constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
    {
        super.onCreateView(inflater, container, savedInstance);

        // The cast requires the host activity to implement SetupWizardFragmentHolder; any other
        // host throws ClassCastException here.
        SetupWizardFragment.SetupWizardFragmentHolder fragmentHolder = (SetupWizardFragment.SetupWizardFragmentHolder) getActivity();
        fragmentHolder.setCurrentFragment(this);

        m_view = inflater.inflate(R.layout.scan_2d_transmitter_code, container, false);
        m_parentLayout = m_view.findViewById(R.id.setupScanParentLayout);

        m_cameraPermissionsPresenter = new CameraPermissionsPresenterIMPL(this);

        m_decoratedBarcodeView = m_view.findViewById(R.id.zxing_barcode_scanner);
        setUpBarcodeCallBack();
        // Decoding is armed here, but frames only arrive once startBarcodeScanning resumes the
        // view.
        m_decoratedBarcodeView.decodeContinuous(m_barcodeCallback);

        // The no-argument Handler binds to the creating thread's looper, the UI thread for
        // onCreateView, so the timeout task runs there.
        m_timeOutHandler = new Handler();

        return m_view;
    }

    private void setUpBarcodeCallBack()
    {
        m_barcodeCallback = new BarcodeScanCallback(this);
    }

    /**
     * Called from BarcodeScanCallback with the scanner already paused; null or empty text takes
     * the failure path, an ID rejected by TransmitterId.isTransmitterIdValid shows the error
     * dialog directly, and both paths end in the same dialog.
     */
    final void validateGeminiTransmitter(String transmitterSerialNumber)
    {
        String txCode;

        if (transmitterSerialNumber != null && !transmitterSerialNumber.isEmpty())
        {
            txCode = extractTxCodeFromBarCode(transmitterSerialNumber);

            if(!TransmitterId.isTransmitterIdValid(txCode, ActivitiesConfig.getValidFirstTxIdChar()))
            {
                showErrorDialog();
            }
            else
            {
                prepBarcodeSuccessfulExit(txCode);
            }
        }
        else
        {
            prepBarcodeFailure();
        }
    }

    /**
     * Takes the last six characters: the 10-character text "XY12AB34CD" gives substring(4, 10) =
     * "AB34CD"; text shorter than six characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private String extractTxCodeFromBarCode(String transmitterSerialNumber)
    {
        //Get the last 6 characters
        return transmitterSerialNumber.substring(transmitterSerialNumber.length() - 6, transmitterSerialNumber.length());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // While a dialog is shown, the scanner stays paused and no timeout starts; the dialog's
        // buttons restart scanning.
        if(m_alertDialogShowing)
        {
            return;
        }

        if (m_cameraPermissionsPresenter.hasCameraPermissions())
        {
            if(m_snackbar != null)
            {
                m_snackbar.dismiss();
            }

            startBarcodeScanning();
        }
        else
        {
            // The camera stays paused until permission is granted; the presenter decides what to
            // show through this fragment's view callbacks.
            m_decoratedBarcodeView.pause();
            m_cameraPermissionsPresenter.requestPermissions();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        m_decoratedBarcodeView.pause();
        // Cancelling the timeout here keeps it from pausing the scanner and opening a dialog while
        // the fragment is in the background.
        m_timeOutHandler.removeCallbacks(m_twentySecondTimeOut);

        if (m_snackbar != null && m_snackbar.isShown())
        {
            m_snackbar.dismiss();
        }
    }

    private void startTimeOutHandler()
    {
        // The previous task must be removed before the field is replaced; otherwise it would stay
        // posted with no reference left to cancel it.
        m_timeOutHandler.removeCallbacks(m_twentySecondTimeOut);

        m_twentySecondTimeOut = () ->
        {
            m_decoratedBarcodeView.pause();
            prepTimeOutDialog();
        };

        final long twentySeconds = TimeUnit.SECONDS.toMillis(20);
        m_timeOutHandler.postDelayed(m_twentySecondTimeOut, twentySeconds);
    }

    private void prepTimeOutDialog()
    {
        // Shows the dialog on the UI thread.
        getActivity().runOnUiThread(() -> showTimeOutDialog());
    }

    private void showTimeOutDialog()
    {
        m_alertDialogShowing = true;
        DexDialogBuilder dexAlertDialogBuilder = new DexDialogBuilder(getActivity());

        // With the config flag enabled, a single OK button rescans; otherwise the dialog offers a
        // rescan or manual code entry.
        if (ActivitiesConfig.IS_FENDARIA_PRO_ENABLED)
        {
            dexAlertDialogBuilder
                .setTitle(R.string.scan_code_timeout_error_title)
                .setContentText(R.string.transmitter_code_scan_timeout_error_text_g6pro)
                .setPositiveButton(R.string.button_text_ok, view -> startBarcodeScanning())
                .show();
        }
        else
        {
            dexAlertDialogBuilder
                .setTitle(R.string.scan_code_timeout_error_title)
                .setContentLayout(R.layout.dialog_transmitter_sn_error, (view) -> ((TextView) view.findViewById(R.id.id_transmitter_error_text_1)).setText(R.string.transmitter_scan_timeout_error_text_1))
                .setNegativeButton(R.string.setup_wizard_take_photo_repeat_gemini, view -> startBarcodeScanning())
                .setNeutralButton(R.string.sensor_code_take_photo_enter_manually, view -> manualEntry())
                .show();
        }
    }

    private void manualEntry()
    {
        Handler handler = new Handler();

        // After 250 ms, steps the wizard back and then opens manual entry on SetupWizardActivity,
        // in that order.
        handler.postDelayed(() ->
        {
            ((SetupWizardActivity) getActivity()).onClickGoBack(null);
            ((SetupWizardActivity) getActivity()).onClickEnterManually(null);
        }, 250);
    }

    @Override
    public void startBarcodeScanning()
    {
        m_alertDialogShowing = false;
        m_decoratedBarcodeView.resume();
        startTimeOutHandler();
    }

    private void prepBarcodeFailure()
    {
        // Cancels the timeout so it cannot open a second dialog over the error dialog.
        m_timeOutHandler.removeCallbacks(m_twentySecondTimeOut);
        getActivity().runOnUiThread(() -> showErrorDialog());
    }

    private void showErrorDialog()
    {
        // Cancels the timeout here as well because the invalid-ID path reaches this method
        // directly, not through prepBarcodeFailure.
        m_timeOutHandler.removeCallbacks(m_twentySecondTimeOut);

        getActivity().runOnUiThread(() ->
        {
            m_alertDialogShowing = true;

            new DexDialogBuilder(getActivity())
                .setTitle(R.string.enter_transmitter_code_invalid_entry_title)
                .setContentLayout(R.layout.dialog_transmitter_sn_error)
                .setPositiveButton(R.string.setup_wizard_take_photo_repeat_gemini, view -> startBarcodeScanning())
                .setNeutralButton(R.string.sensor_code_take_photo_enter_manually, view ->
                {
                    // Leaves this step before opening manual entry, the same order as manualEntry
                    // but without its delay.
                    getActivity().onBackPressed();
                    ((SetupWizardActivity) getActivity()).onClickEnterManually(view);
                }).show();
        });
    }

    private void prepBarcodeSuccessfulExit(String txCode)
    {
        // On the UI thread it shows a confirmation toast, stores the code on the activity before
        // onClickPositive advances the wizard, and cancels the timeout so it cannot fire after the
        // step is left.
        getActivity().runOnUiThread(() ->
        {
            m_view.invalidate();

            ToastHelper helper = new ToastHelper(getActivity());
            helper.showGreenCheckToast(R.string.setup_wizard_barcode_scan_success);

            ((SetupWizardActivity) getActivity()).setTransmitterId(txCode);
            m_timeOutHandler.removeCallbacks(m_twentySecondTimeOut);
            ((SetupWizardActivity) getActivity()).onClickPositive(m_view);
        });
    }

    @Override
    public void showRequestCameraPermissionsSnackBar()
    {
        // The indefinite snackbar stays until onResume or onPause dismisses it, or until a tap on
        // OK starts the system permission request.
        m_snackbar = Snackbar.make(
            m_parentLayout,
            R.string.permission_camera_scan_rationale,
            Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.button_text_ok, view -> showRequestPermissionDialog());

        CustomViewUtil.styleSnackBarView(m_snackbar, getActivity());
        m_snackbar.show();
    }

    @Override
    public void showRequestPermissionDialog()
    {
        // Requested through the activity with code 1; onRequestPermissionsResult below passes any
        // result it receives to the presenter.
        final int CAMERA_REQUEST_CODE = 1;

        ActivityCompat.requestPermissions(
            getActivity(),
            new String[]{Manifest.permission.CAMERA},
            CAMERA_REQUEST_CODE);
    }

    @Override
    public void showCameraPermissionsGrantedSnackBar()
    {
        Snackbar snackbar = Snackbar.make(
            m_parentLayout,
            R.string.permission_available_camera_scan,
            Snackbar.LENGTH_SHORT);

        CustomViewUtil.styleSnackBarView(snackbar, getActivity());
        snackbar.show();
    }

    @Override
    public void openPermissionsDisabledDialog()
    {
        DexDialogBuilder dexDialogBuilder = new DexDialogBuilder(getActivity());

        dexDialogBuilder.setContentText(R.string.camera_permission_do_not_show_again);
        dexDialogBuilder.setPositiveButton(
            getResources().getString(R.string.go_to_settings),
            view ->
            {
                // Opens this app's details page in system settings, identified by a package URI;
                // NEW_TASK lets it start from the application context's package lookup outside
                // this task.
                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", TheApplicationContext.getApplicationContext().getPackageName(), null));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        );

        dexDialogBuilder.setNegativeButton(
            getResources().getString(R.string.button_text_cancel),
            view ->
            {
                returnToPreviousView();
            }
        ).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        m_cameraPermissionsPresenter.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public Activity getViewActivity()
    {
        return getActivity();
    }

    @Override
    public void returnToPreviousView()
    {
        // Backs out of this step after 500 ms; it is used by the cancel button of the permissions
        // dialog and, through CameraPermissionsView, by the presenter.
        Handler handler = new Handler();

        handler.postDelayed(() ->
        {
            getActivity().onBackPressed();
        }, 500);
    }
}
