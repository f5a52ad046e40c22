/*
 * Keeps a history of alert state records: add records, read those between two raw long system
 * times, and purge those older than a cutoff.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.AlertStateHistoryRecord;

import java.util.List;

public interface AlertStateHistoryStore {

  List<AlertStateHistoryRecord> readAlertStateHistoryRecords(long minSystemTime, long maxSystemTime);

  void createAlertStateHistoryRecord(AlertStateHistoryRecord record);

  void deleteAlertStateHistoryRecordsBeforeTime(long systemTime);

}
