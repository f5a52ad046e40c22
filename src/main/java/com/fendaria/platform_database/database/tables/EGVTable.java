/*
 * Stores and reads glucose readings through the BaseTable helpers. Batch inserts skip readings
 * already stored for the same transmitter and transmitter timestamp, while a single insert goes
 * straight to createOrUpdateRecord. Range reads compare seconds against a column picked from the
 * time basis. The sequence-number read orders rows by sequence number in a direction set by
 * whether the start time is before the end time.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.storage.EgvStore;
import com.fendaria.cgm.storage.EgvTimeBasis;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public class EGVTable extends BaseTable implements EgvStore {

	public EGVTable() {
		super(Glucose.class, true);
	}

	@Override
	public void createEGVRecord(Glucose glucose) {
		createOrUpdateRecord(glucose);
	}

	@Override
	public void createEGVRecords(List<Glucose> glucoseRecords) {
		// Each reading is checked against stored rows before it is written, so a batch that
		// overlaps earlier data adds only its new readings.
		for (Glucose record : glucoseRecords) {
			if (!isDuplicateRecord(record)) {
				createOrUpdateRecord(record);
			}
		}
	}

	private boolean isDuplicateRecord(Glucose glucose) {
		// Display-only readings never count as duplicates, so they are always written.
		if (glucose.isDisplayOnly()) {
			return false;
		}

		// A limit of 1 is enough, since only whether any row matches matters.
		List matchingRecords = readRecords("transmitter_time_stamp = ? AND transmitter_id = ?", new String[] {
						Long.toString(glucose.getTransmitterTimeStamp().getTimeInSeconds()),
						glucose.getTransmitterID().toString() },
				null, 1);
		return !matchingRecords.isEmpty();
	}

	@Override
	public Glucose readLatestEGVRecord() {
		return (Glucose) readTopRecord("system_time_stamp");
	}

	@Override
	public List<Glucose> readEGVRecords(SystemTime startTime, SystemTime endTime, EgvTimeBasis timeBasis) {
		return readRecordsBasedOnTime(getTimeColumn(timeBasis), startTime.getTimeInSeconds(), endTime.getTimeInSeconds(),
				"system_time_stamp ASC");
	}

	private String getTimeColumn(EgvTimeBasis timeBasis) {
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
	public List<Glucose> readEGVRecordsWithSequenceNumber(SystemTime startTime, SystemTime endTime, TransmitterId transmitterId, int numberOfRecords) {
		// With start 100 and end 50, ascending is false, so the query spans 50 to 100 in
		// descending sequence order. Equal times also choose descending order. Rows with sequence
		// number 0 are excluded.
		boolean ascending = startTime.getTimeInSeconds() < endTime.getTimeInSeconds();

		return readRecords("system_time_stamp >= ? AND system_time_stamp <= ? AND transmitter_id = ? AND sequence_number != 0",
				new String[] {
						Long.toString(ascending ? startTime.getTimeInSeconds() : endTime.getTimeInSeconds()),
						Long.toString(ascending ? endTime.getTimeInSeconds() : startTime.getTimeInSeconds()),
						transmitterId.toString() },
				"sequence_number" + (ascending ? " ASC" : " DESC"),
				numberOfRecords);
	}
}
