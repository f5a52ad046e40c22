/*
 * Receives continuous decode results from the scanner view and passes each decoded text to the
 * owning setup fragment for validation.
 */
package com.fendaria.cgm.activities.setupwizard;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;

class BarcodeScanCallback implements BarcodeCallback
{

    final BarcodeSetupWizardFragment fragment;

    BarcodeScanCallback(BarcodeSetupWizardFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void barcodeResult(BarcodeResult result)
    {
        String transmitterSerialNumber = result.getText();

        // Pausing first stops further decodes while validation and any dialog are in progress;
        // startBarcodeScanning resumes the scanner.
        fragment.m_decoratedBarcodeView.pause();
        fragment.validateGeminiTransmitter(transmitterSerialNumber);
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints)
    {
        //Do nothing
    }
}
