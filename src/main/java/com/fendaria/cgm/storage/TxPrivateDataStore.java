/*
 * Saves TxDownloadRecord entries and reads them per TransmitterId, either the latest or those in a
 * time range.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TxDownloadRecord;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public interface TxPrivateDataStore {

  /**
   * TxDataTimeBasis chooses whether recorded time or EGV time is matched against the range.
   */
  List<TxDownloadRecord> readTxPrivateDataRecords(SystemTime minSystemTime, SystemTime maxSystemTime, TransmitterId transmitterId, TxDataTimeBasis timeBasis);

  TxDownloadRecord readLatestTxRecordData(TransmitterId transmitterId);

  void createTxPrivateDataRecord(TxDownloadRecord txPrivateDataRecord);
}
