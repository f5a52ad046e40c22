/*
 * Saves debug log records, reads those between two SystemTime bounds, and deletes those before a
 * given time.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface DebugLogStore {

  List<DebugLogRecord> readDebugLogRecords(SystemTime minSystemTime, SystemTime maxSystemTime);

  void createDebugLogRecord(DebugLogRecord debugLogRecord);

  void deleteDebugLogsBeforeTime(SystemTime systemTime);
}
