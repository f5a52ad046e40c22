/*
 * Stores debug log records in a table that drops 30-day-old rows on every insert. It reads records
 * by an inclusive recorded-time range in ascending order and deletes those at or before an expiry
 * time.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.storage.DebugLogStore;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public class DebugLogTable extends BaseTable implements DebugLogStore
{
  public DebugLogTable()
  {
    super(DebugLogRecord.class, true);
  }

  @Override
  public void createDebugLogRecord(DebugLogRecord debugLogRecord)
  {
    createOrUpdateRecord(debugLogRecord);
  }

  @Override
  public List<DebugLogRecord> readDebugLogRecords(SystemTime startTime, SystemTime endTime)
  {
    return readRecordsBasedOnTime(COLUMN_RECORDED_TIME_STAMP, startTime.getTimeInSeconds(), endTime.getTimeInSeconds());
  }

  @Override
  public void deleteDebugLogsBeforeTime(SystemTime expirationTime)
  {
    // Inclusive: a record stamped exactly at the expiry time is removed.
    String whereClause = COLUMN_RECORDED_TIME_STAMP + " <= ?";

    deleteRecords(whereClause, new String[]{Long.toString(expirationTime.getTimeInSeconds())});
  }
}
