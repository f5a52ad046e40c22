/*
 * Keeps tech support log records, which are queried and pruned by their recorded time in seconds.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.storage.TechSupportLogStore;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public class TechSupportLogTable extends BaseTable implements TechSupportLogStore {

	public TechSupportLogTable() {
		super(TechSupportLogRecord.class, true);
	}

	@Override
	public void createTechSupportLogRecord(TechSupportLogRecord record) {

		try {
			createOrUpdateRecord(record);
		}
		catch (RuntimeException e) {
			// A log record that cannot be written is dropped.
		}
	}

	@Override
	public List<TechSupportLogRecord> readTechSupportLogRecords(SystemTime startTime, SystemTime endTime) {
		// Range reads always use recorded_time_stamp; logs have no time basis choice.
		return readRecordsBasedOnTime("recorded_time_stamp", startTime.getTimeInSeconds(), endTime.getTimeInSeconds());
	}

	@Override
	public void deleteTechSupportLogsBeforeTime(SystemTime systemTime) {
		// The comparison is inclusive, so a cutoff of 1000 also deletes a log stamped exactly
		// 1000.
		deleteRecords("recorded_time_stamp <= ?", new String[] { Long.toString(systemTime.getTimeInSeconds()) });
	}
}
