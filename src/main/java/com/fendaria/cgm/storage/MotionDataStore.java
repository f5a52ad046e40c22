/*
 * Saves MotionDataRecord batches and reads them per TransmitterId, either the latest record or
 * those in a time range.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface MotionDataStore {

  /**
   * The MotionTimeBasis argument, named egvTimeBasis, picks which timestamp the range is matched
   * on.
   */
  List<MotionDataRecord> readMotionDataRecords(SystemTime minSystemTime, SystemTime maxSystemTime, TransmitterId transmitterId, MotionTimeBasis egvTimeBasis);

  MotionDataRecord readLatestMotionData(TransmitterId transmitterId);

  void createMotionDataRecords(List<MotionDataRecord> motionRecords);

}
