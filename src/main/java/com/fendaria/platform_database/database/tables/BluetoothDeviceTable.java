/*
 * Stores Bluetooth device records and returns the most recent one, taken as the row with the
 * highest record ID.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.storage.BluetoothDeviceStore;

public class BluetoothDeviceTable extends BaseTable implements BluetoothDeviceStore
{
  public BluetoothDeviceTable()
  {
    super(BluetoothDeviceRecord.class, false);
  }

  @Override
  public void createBluetoothDeviceRecord(BluetoothDeviceRecord bluetoothDeviceRecord)
  {
    createOrUpdateRecord(bluetoothDeviceRecord);
  }

  @Override
  public BluetoothDeviceRecord readLatestBluetoothDeviceRecord()
  {
    // Null when the table is empty.
    return (BluetoothDeviceRecord)readTopRecord(COLUMN_RECORD_ID);
  }
}
