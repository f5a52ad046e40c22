/*
 * Saves tech support log records, reads those between two SystemTime bounds, and deletes those
 * before a given time, like the crash log store.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface TechSupportLogStore {
  List<TechSupportLogRecord> readTechSupportLogRecords(SystemTime minSystemTime, SystemTime maxSystemTime);
  void createTechSupportLogRecord(TechSupportLogRecord techSupportLog);
  void deleteTechSupportLogsBeforeTime(SystemTime systemTime);
}
