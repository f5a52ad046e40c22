/*
 * Builds a read-events request that asks for each given event type since one day before the
 * current system time, as a map from each type to a local ISO 8601 timestamp.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.share.webservice.jsonobjects.events.EventType;
import com.fendaria.cgm.time.SystemTime;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ReadEventsBody
{
    private final Map<EventType, String> LastSyncTimestamps;

    public ReadEventsBody(EventType... eventTypes)
    {
        // For the last sync timestamp, use one day before the current time
        long oneDayAgoSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds() - TimeUnit.DAYS.toSeconds(1);
        String lastSyncTimestamp = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(oneDayAgoSeconds);

        LastSyncTimestamps = new HashMap<>();
        for (EventType eventType : eventTypes)
        {
            // All types share the same timestamp; a duplicate type overwrites its own entry, and
            // passing no types gives an empty map.
            LastSyncTimestamps.put(eventType, lastSyncTimestamp);
        }
    }
}
