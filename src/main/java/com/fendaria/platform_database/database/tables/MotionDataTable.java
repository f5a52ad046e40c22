/*
 * Stores motion data records for each transmitter. Writes go one record at a time through
 * createOrUpdateRecord. Reads either fetch the most recently recorded record for one transmitter,
 * or return that transmitter's records within a time range whose column is chosen from the time
 * basis.
 */
package com.fendaria.platform_database.database.tables;

import android.support.annotation.Nullable;

import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.storage.MotionDataStore;
import com.fendaria.cgm.storage.MotionTimeBasis;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public class MotionDataTable extends BaseTable implements MotionDataStore {

	public MotionDataTable() {
		super(MotionDataRecord.class, true);
	}

	private String getTimeColumn(MotionTimeBasis timeBasis) {
		// RecordedSystemTime maps to the recorded timestamp column and EgvSystemTime to the system
		// timestamp column; any other value throws IllegalArgumentException before a query runs.
		switch (timeBasis) {
		case RecordedSystemTime:
			return "recorded_time_stamp";
		case EgvSystemTime:
			return "system_time_stamp";
		default:
			throw new IllegalArgumentException("Unknown time type: " + timeBasis);
		}
	}

	@Override
	public void createMotionDataRecords(List<MotionDataRecord> motionDataRecords) {
		for (MotionDataRecord dataRecord: motionDataRecords) {
			createOrUpdateRecord(dataRecord);
		}
	}

	@Override
	@Nullable
	public MotionDataRecord readLatestMotionData(TransmitterId transmitterId) {
		// Sorting by recorded time, newest first, with a limit of 1 returns the latest row. A null
		// or empty result yields null.
		List records = readRecords("TransmitterId = ? ", new String[] { transmitterId.toString() },
				"recorded_time_stamp DESC", 1);
		if (records == null || records.isEmpty()) {
			return null;
		}

		return (MotionDataRecord) records.get(0);
	}

	@Override
	public List<MotionDataRecord> readMotionDataRecords(SystemTime startTime, SystemTime endTime, TransmitterId transmitterId,
														MotionTimeBasis timeBasis) {
		// The query filters by transmitter ID as well as the time range, so rows from other
		// transmitters are left out.
		return readRecordsBasedOnTime(MotionDataRecord.TRANSMITTER_ID_COLUMN, transmitterId.toString(), getTimeColumn(timeBasis),
				startTime.getTimeInSeconds(), endTime.getTimeInSeconds());
	}
}
