/*
 * Stores crash logs in a table that drops 30-day-old rows on every insert. It reads logs by an
 * inclusive recorded-time range in ascending order and deletes those at or before an expiry time.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.storage.CrashLogStore;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public class CrashLogTable extends BaseTable implements CrashLogStore
{
  public CrashLogTable()
  {
    super(CrashLog.class, true);
  }

  @Override
  public void createCrashLog(CrashLog crashLog)
  {
    createOrUpdateRecord(crashLog);
  }

  @Override
  public List<CrashLog> readCrashLogRecords(SystemTime startTime, SystemTime endTime)
  {
    return readRecordsBasedOnTime(COLUMN_RECORDED_TIME_STAMP, startTime.getTimeInSeconds(), endTime.getTimeInSeconds());
  }

  @Override
  public void deleteCrashLogsBeforeTime(SystemTime expirationTime)
  {
    // Inclusive: a log stamped exactly at the expiry time is removed.
    String whereClause = COLUMN_RECORDED_TIME_STAMP + " <= ?";

    deleteRecords(whereClause, new String[]{Long.toString(expirationTime.getTimeInSeconds())});
  }
}
