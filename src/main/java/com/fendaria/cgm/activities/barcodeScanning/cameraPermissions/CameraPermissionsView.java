/*
 * Callbacks the camera-permission presenter drives: the snackbars, the system prompt, a settings
 * dialog, leaving the screen, and starting scanning.
 */
package com.fendaria.cgm.activities.barcodeScanning.cameraPermissions;

import android.app.Activity;
import android.support.annotation.Nullable;

public interface CameraPermissionsView {
    /**
     * May be null, in which case the presenter casts the view itself to Activity.
     */
    @Nullable
    Activity getViewActivity();

    void showRequestCameraPermissionsSnackBar();

    void showRequestPermissionDialog();

    void showCameraPermissionsGrantedSnackBar();

    void openPermissionsDisabledDialog();

    void returnToPreviousView();

    void startBarcodeScanning();
}
