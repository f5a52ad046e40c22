/*
 * Stores Bluetooth event records, reads them within a SystemTime range, and deletes those before a
 * cutoff time.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.enums.BluetoothEventType;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

/**
 * Abstraction for retrieving/storing information relevant to the bluetooth subsystem
 */
public interface BluetoothEventStore {

  /**
   * The varargs list narrows results to the requested event types; what an empty list means is
   * left to implementations.
   */
  List<BluetoothEventRecord> readBluetoothEventRecords(SystemTime minSystemTime, SystemTime maxSystemTime,
                                                       BluetoothEventType... typesRequested);

  void createBluetoothEventRecord(BluetoothEventRecord record);

  void deleteBluetoothEventRecords(SystemTime g5TxTimeCutOff);
}
