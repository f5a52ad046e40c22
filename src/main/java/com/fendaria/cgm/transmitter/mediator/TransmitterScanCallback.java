/*
 * Runs a Bluetooth LE scan filtered on the advertised service UUID and on a device name built from
 * the last two characters of the transmitter id, and hands the first matching device to a
 * TransmitterScanListener. The searching flag changes to false on that first match, and from then
 * on results and scan failures are both ignored. Three kinds of scan failure are reported to the
 * listener, followed by a stop and a fresh startScan.
 */
package com.fendaria.cgm.transmitter.mediator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.TransmitterId;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of ScanCallback that scans for a specific transmitter based on its advertised
 * name. Only while still searching will it notify the listener.
 */

final class TransmitterScanCallback extends ScanCallback {

    private final BluetoothAdapter bluetoothAdapter;
    private final TransmitterScanListener listener;
    private TransmitterId transmitterId;
    /**
     * Starts true and is only ever set to false, on the first matching result; nothing here sets
     * it back, so one instance calls scanResult at most once.
     */
    private boolean searching = true;

    public TransmitterScanCallback(BluetoothAdapter adapter, TransmitterScanListener scanListener,
            TransmitterId txId) {
        bluetoothAdapter = adapter;
        listener = scanListener;
        transmitterId = txId;
    }

    public final void startScan() {
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // If the scanner is unavailable or the adapter is not fully on, the method returns without
        // scanning and without telling the listener.
        if (bluetoothLeScanner != null && isBluetoothReady()) {
            ScanFilter scanFilter = new ScanFilter.Builder()
                    .setServiceUuid(new ParcelUuid(BleConstants.FendariaAdvertisedUuid))
                    .setDeviceName(advertisedNameFor(transmitterId)).build();
            List<ScanFilter> scanFilters = new ArrayList<>();
            scanFilters.add(scanFilter);

            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
            // A report delay of zero delivers each result through onScanResult as it arrives,
            // instead of batching results.
            ScanSettings settings = scanSettingsBuilder
                    .setReportDelay(0)
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                    .build();

            bluetoothLeScanner.startScan(scanFilters, settings, this);
        }
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        if (!searching) {
            return;
        }
        // Ignore all results until we have the target Transmitter.
        BluetoothDevice device = result.getDevice();
        // The name is checked again even though the filter already requires it; a device reporting
        // a null name fails equals and is skipped.
        if (!advertisedNameFor(transmitterId).equals(result.getDevice().getName())) {
            return;
        }

        Log2.i("TransmitterBLE", "Found matching Transmitter: " + result);
        // Cleared before the listener is called, so results arriving afterwards return early.
        searching = false;
        listener.scanResult(transmitterId, device);
    }

    @Override
    public final void onScanFailed(int errorCode) {
        if (!searching) {
            return;
        }
        switch (errorCode) {
            // An already-running scan is only logged: the listener is not told and no restart
            // happens.
            case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                Log2.w("TransmitterBLE", "Scan already started.");
                return;

            case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                // fall through
            case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                // fall through
            case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                // For these three codes the listener is told, then any running scan is stopped and
                // startScan is called again, which does nothing if its preconditions fail.
                listener.scanFailed("{ ScanErrorCode: " + errorCode + " }");
                // retry scanning.
                BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                if (bluetoothLeScanner != null && isBluetoothReady()) {
                    bluetoothLeScanner.stopScan(this);
                }
                startScan();
                break;

            // Any other error code is dropped silently.
            default:
                break;
        }
    }

    /**
     * The id text must have at least two characters or substring throws. For example, an id of
     * "ABCDEF" gives "FendariaEF".
     */
    private static String advertisedNameFor(TransmitterId transmitterId) {
        String id = transmitterId.toString();
        return "Fendaria" + id.substring(id.length() - 2);
    }

    /**
     * Requires both isEnabled and the adapter state STATE_ON; a null adapter gives false.
     */
    public final boolean isBluetoothReady() {
        return bluetoothAdapter != null &&
                bluetoothAdapter.isEnabled() &&
                bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
    }
}
