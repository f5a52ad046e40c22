/*
 * Saves TxDataHeaderRecord entries and reads back the one for a given TransmitterId.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TxDataHeaderRecord;

public interface TxHeaderStore {
  TxDataHeaderRecord readTxHeaderRecordData(TransmitterId mTransmitterId);

  void createTxPrivateDataHeaderRecord(TxDataHeaderRecord mTxHeaderRecord);
}
