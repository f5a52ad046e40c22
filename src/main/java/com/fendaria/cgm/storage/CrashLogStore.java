/*
 * Saves crash logs, reads those within a SystemTime range, and deletes those before a given time.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface CrashLogStore {
  List<CrashLog> readCrashLogRecords(SystemTime minSystemTime, SystemTime maxSystemTime);
  void createCrashLog(CrashLog crashLog);
  void deleteCrashLogsBeforeTime(SystemTime systemTime);
}
