/*
 * Appends Bluetooth device records and reads back only the latest one.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.BluetoothDeviceRecord;

public interface BluetoothDeviceStore {

  BluetoothDeviceRecord readLatestBluetoothDeviceRecord();

  void createBluetoothDeviceRecord(BluetoothDeviceRecord bluetoothDeviceRecord);
}
