/*
 * Contract for a camera-permission helper: checking the grant, prompting, and handling the system
 * result.
 */
package com.fendaria.cgm.activities.barcodeScanning.cameraPermissions;

public interface CameraPermissionsPresenter {

    boolean hasCameraPermissions();
    
    void requestPermissions();

    void onRequestPermissionResult(int requestCode,
                                   String[] permissions,
                                   int[] grantResults);
}
