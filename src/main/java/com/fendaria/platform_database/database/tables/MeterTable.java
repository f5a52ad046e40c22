/*
 * Stores meter readings. It reads them back either as the top record by system time or as a range
 * over a column chosen from the time basis.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.storage.MeterStore;
import com.fendaria.cgm.storage.MeterTimeBasis;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public class MeterTable extends BaseTable implements MeterStore {

	public MeterTable() {
		super(Meter.class, true);
	}

	@Override
	public void createMeterRecord(Meter meter) {
		// The id returned by createOrUpdateRecord is narrowed to int and set on the caller's
		// Meter, so the caller holds its record ID after the call.
		meter.setRecordID((int) createOrUpdateRecord(meter));
	}

	@Override
	public Meter readLatestMeterRecord() {
		return (Meter) readTopRecord("system_time_stamp");
	}

	@Override
	public List<Meter> readMeterRecords(SystemTime startTime, SystemTime endTime, MeterTimeBasis timeBasis) {

		// No sort column is passed here, so rows come in whatever order readRecordsBasedOnTime
		// gives without one.
		return readRecordsBasedOnTime(getTimeColumn(timeBasis), startTime.getTimeInSeconds(), endTime.getTimeInSeconds());
	}

	private String getTimeColumn(MeterTimeBasis timeBasis) {
		switch (timeBasis) {
		case RecordedSystemTime:
			return "recorded_time_stamp";
		case MeterSystemTime:
			return "system_time_stamp";
		default:
			throw new IllegalArgumentException("Unknown time type: " + timeBasis);
		}
	}

}
