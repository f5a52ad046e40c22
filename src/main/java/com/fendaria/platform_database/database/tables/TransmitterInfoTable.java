/*
 * Stores transmitter info records and returns the top one by record_id as the latest.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.storage.TransmitterInfoStore;

public class TransmitterInfoTable extends BaseTable implements TransmitterInfoStore {

	public TransmitterInfoTable() {
		super(TransmitterInfo.class, false);
	}

	@Override
	public void createTransmitterInfoRecord(TransmitterInfo transmitterInfo) {
		createOrUpdateRecord(transmitterInfo);
	}

	@Override
	public TransmitterInfo readLatestTransmitterInfoRecord() {
		// Which record counts as latest rests on record_id, not on any timestamp.
		return (TransmitterInfo) readTopRecord("record_id");
	}
}
