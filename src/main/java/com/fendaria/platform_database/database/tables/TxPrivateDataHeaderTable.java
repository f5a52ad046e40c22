/*
 * Stores transmitter data header records and returns the top one by recorded time.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TxDataHeaderRecord;
import com.fendaria.cgm.storage.TxHeaderStore;

public class TxPrivateDataHeaderTable extends BaseTable implements TxHeaderStore {

	public TxPrivateDataHeaderTable() {
		super(TxDataHeaderRecord.class, true);
	}

	@Override
	public void createTxPrivateDataHeaderRecord(TxDataHeaderRecord txHeaderRecord) {
		createOrUpdateRecord(txHeaderRecord);
	}

	@Override
	public TxDataHeaderRecord readTxHeaderRecordData(TransmitterId transmitterId) {
		// The top record is chosen by recorded_time_stamp over all stored header rows.
		return (TxDataHeaderRecord) readTopRecord("recorded_time_stamp");
	}

}
