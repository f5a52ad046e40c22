/*
 * Stores alert state history records, reads them back by an inclusive time range, and deletes them
 * up to a cutoff. Every create also prunes rows that are 30 or more days old.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.AlertStateHistoryRecord;
import com.fendaria.cgm.storage.AlertStateHistoryStore;

import java.util.List;

public class AlertHistoryTable extends BaseTable implements AlertStateHistoryStore
{
  public AlertHistoryTable()
  {
    super(AlertStateHistoryRecord.class, true);
  }

  @Override
  public List<AlertStateHistoryRecord> readAlertStateHistoryRecords(long startTimeInSec, long endTimeInSec)
  {
    return readRecordsBasedOnTime(COLUMN_RECORDED_TIME_STAMP, startTimeInSec, endTimeInSec);
  }

  @Override
  public void deleteAlertStateHistoryRecordsBeforeTime(long systemTimeInSeconds)
  {
    // The cutoff is inclusive, so a row stamped exactly at systemTimeInSeconds is deleted too.
    String whereClause = COLUMN_RECORDED_TIME_STAMP + " <= ?";
    deleteRecords(whereClause, new String[]{Long.toString(systemTimeInSeconds)});
  }

  @Override
  public void createAlertStateHistoryRecord(AlertStateHistoryRecord alertStateHistoryRecord)
  {
    createOrUpdateRecord(alertStateHistoryRecord);
  }
}
