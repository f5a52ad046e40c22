/*
 * Drives the camera-permission flow for a CameraPermissionsView. It checks the grant, then shows
 * either a rationale snackbar or the system prompt. It turns the system's answer into starting
 * scanning, leaving the screen, or offering the settings page. Its Activity comes from
 * getViewActivity, or from the view itself when that returns null.
 */
package com.fendaria.cgm.activities.barcodeScanning.cameraPermissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class CameraPermissionsPresenterIMPL implements CameraPermissionsPresenter {

    /**
     * The request code passed to ActivityCompat.requestPermissions. onRequestPermissionResult
     * matches on it and ignores all other codes.
     */
    public static final int REQUEST_CAMERA_PERMISSIONS = 1;
    private CameraPermissionsView m_view;
    private Activity m_activity;
    /**
     * Reset to false whenever the permission is not held, and set to true when a snackbar or
     * prompt is shown.
     */
    private boolean m_permissionsRequested;

    public CameraPermissionsPresenterIMPL(CameraPermissionsView view) {
        m_view = view;
        m_activity = m_view.getViewActivity();
        if (null == m_activity) {
            // The fallback cast requires the view to be an Activity.
            m_activity = (Activity) m_view;
        }
    }

    @Override
    public boolean hasCameraPermissions() {
        return ActivityCompat.checkSelfPermission(m_activity.getApplicationContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    // Shows the rationale snackbar when the system asks for it, otherwise requests the
    // permission directly; only one request is made until permissions are granted.
    @Override
    public void requestPermissions() {
        // True after a plain earlier denial, which calls for showing the rationale snackbar first.
        boolean doNotShowCameraPermissionsAgain = m_activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);

        if (!hasCameraPermissions()) {
            m_permissionsRequested = false;
        }

        if (doNotShowCameraPermissionsAgain && !m_permissionsRequested) {
            m_permissionsRequested = true;
            m_view.showRequestCameraPermissionsSnackBar();
        }
        else if (!m_permissionsRequested) {
            m_permissionsRequested = true;
            m_view.showRequestPermissionDialog();
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != CameraPermissionsPresenterIMPL.REQUEST_CAMERA_PERMISSIONS) {
            return;
        }

        // Only a single result equal to PERMISSION_GRANTED counts as granted; an empty array, from
        // a cancelled request, falls through to the denial branches.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            m_view.showCameraPermissionsGrantedSnackBar();
            m_view.startBarcodeScanning();
            return;
        }

        // A rationale still being offered means a plain denial, so the screen is left after the
        // view's delay.
        if (m_activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            m_view.returnToPreviousView();
        } else {
            // User's choice is Deny && Don't Ask Again.
            // The Camera permission then has to be enabled from the app settings.
            m_view.openPermissionsDisabledDialog();
        }
    }
}
