/*
 * Stores user events and returns those in a time range, sorted by event time. Deleted events are
 * removed unless the caller asks for them.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.storage.UserEventStore;
import com.fendaria.cgm.storage.UserEventTimeBasis;
import com.fendaria.cgm.time.SystemTime;

import java.util.ArrayList;
import java.util.List;

public class UserEventTable extends BaseTable implements UserEventStore {

    private static final String COLUMN_EVENT_TIME = "event_time";

    public UserEventTable() {
        super(UserEvent.class, true);
    }

    @Override
    public void createUserEventRecord(UserEvent userEvent) {
        createOrUpdateRecord(userEvent);
    }

    @Override
    public List<UserEvent> readUserEventRecords(SystemTime startTime, SystemTime endTime, UserEventTimeBasis timeBasis,
                                                boolean includeDeleted) {
        // The last argument sorts by event_time, whichever column the range is filtered on.
        List rawMarkers = readRecordsBasedOnTime(getTimeColumn(timeBasis), startTime.getTimeInSeconds(),
                endTime.getTimeInSeconds(), COLUMN_EVENT_TIME);
        if (includeDeleted) {
            // The raw list is returned as it is, deleted events included.
            return rawMarkers;
        }

        // Deleted events are filtered here in memory rather than in the query, and the remaining
        // events keep their order.
        List<UserEvent> nonDeletedMarkers = new ArrayList<>();
        for (UserEvent record : (List<UserEvent>) rawMarkers) {
            if (!record.isDeleted()) {
                nonDeletedMarkers.add(record);
            }
        }

        return nonDeletedMarkers;
    }

    private String getTimeColumn(UserEventTimeBasis timeBasis) {
        // UserEventSystemTime filters on event_time, the same column used for sorting, while
        // RecordedSystemTime filters on recorded_time_stamp. Other values throw
        // IllegalArgumentException.
        switch (timeBasis) {
            case RecordedSystemTime:
                return "recorded_time_stamp";
            case UserEventSystemTime:
                return COLUMN_EVENT_TIME;
            default:
                throw new IllegalArgumentException("Unknown time type:" + timeBasis);
        }
    }
}
