/*
 * Stores sensor session records and returns those whose chosen time column falls between the start
 * and end times, given in seconds.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.storage.SensorSessionStore;
import com.fendaria.cgm.storage.SensorSessionTimeBasis;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public class SensorSessionTable extends BaseTable implements SensorSessionStore {

	public SensorSessionTable() {
		super(SensorSession.class, true);
	}

	@Override
	public void createSensorSessionRecord(SensorSession sensorSession) {
		createOrUpdateRecord(sensorSession);
	}

	@Override
	public List<SensorSession> readSensorSessionRecords(SystemTime startTime, SystemTime endTime, SensorSessionTimeBasis timeBasis) {
        // No transmitter filter and no sort column are passed, so sessions from every transmitter
        // within the range are returned.
        return readRecordsBasedOnTime(getTimeColumn(timeBasis), startTime.getTimeInSeconds(), endTime.getTimeInSeconds());
	}

    private String getTimeColumn(SensorSessionTimeBasis timeBasis) {
        // SessionSystemTime selects system_time_stamp and RecordedSystemTime selects
        // recorded_time_stamp. Any other enum value throws IllegalArgumentException, including
        // constants added to the enum later.
        switch (timeBasis) {
            case RecordedSystemTime:
                return "recorded_time_stamp";
            case SessionSystemTime:
                return "system_time_stamp";
            default:
                throw new IllegalArgumentException("Unknown time type: " + timeBasis);
        }
    }

}
