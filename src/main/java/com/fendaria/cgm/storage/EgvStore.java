/*
 * Persists Glucose records singly or in batches and reads back either the latest one or those in a
 * time range.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface EgvStore {

  /**
   * EgvTimeBasis picks whether the range is matched against recorded time or EGV system time.
   */
  List<Glucose> readEGVRecords(SystemTime minSystemTime, SystemTime maxSystemTime, EgvTimeBasis egvTimeBasis);

  Glucose readLatestEGVRecord();

  void createEGVRecord(Glucose glucose);

  void createEGVRecords(List<Glucose> glucoses);

  /**
   * Also narrows the range by transmitter and by a current sequence number.
   */
  List<Glucose> readEGVRecordsWithSequenceNumber(SystemTime minSystemTime, SystemTime maxSystemTime, TransmitterId transmitterId,
                                                 int currentSequenceNumber);

}
