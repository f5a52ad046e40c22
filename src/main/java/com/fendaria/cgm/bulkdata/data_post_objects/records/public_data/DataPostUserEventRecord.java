/*
 * Converts one UserEvent into a record for bulk posting. It formats the recorded and event times
 * as local and Zulu ISO 8601 text and takes the event name, id and value. It maps the event type
 * to a units label and marks the record Deleted or New. It extends DataPostRecord, so no
 * transmitter fields are set.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.public_data;

import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecord;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.UserEventSubType;
import com.fendaria.cgm.model.enums.UserEventType;

import java.util.UUID;

public class DataPostUserEventRecord extends DataPostRecord
{
    private String RecordVersion = "1.0";

    private UUID EventId;
    private String Name;
    private String SubType;
    private String RecordedDisplayTime;
    private Integer Value;
    private String RecordedSystemTime;
    private String EventDisplayTime;
    private String EventSystemTime;
    private String Units;
    private String RecordStatus;

    public DataPostUserEventRecord(UserEvent userEvent) {
        RecordedDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(userEvent.getRecordedTimeStamp().getTimeInSeconds());
        RecordedSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(userEvent.getRecordedTimeStamp().getTimeInSeconds());
        setEventTime(userEvent.getEventTime().getTimeInSeconds());
        Name = userEvent.getEventType().getUserEventType();

        // Sub types are compared by their string form, and one matching EventSubTypeNone leaves
        // SubType null.
        if (!userEvent.getEventSubType().getEventSubType().equals(UserEventSubType.EventSubTypeNone.getEventSubType())) {
            SubType = userEvent.getEventSubType().getEventSubType();
        }

        EventId = userEvent.getEventID();
        // Value is boxed and carries whatever Integer the event returns.
        Value = userEvent.getEventValue();
        Units = getUnitsForEventType(userEvent.getEventType());
        // A deleted event is still posted, flagged Deleted rather than dropped.
        RecordStatus = userEvent.isDeleted() ? "Deleted" : "New";
    }

    private void setEventTime(long eventTime) {
        EventSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(eventTime);
        EventDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(eventTime);
    }

    /**
     * Only Carbs, Exercise and Insulin have units; every other event type leaves Units null.
     */
    private String getUnitsForEventType(UserEventType eventType) {
        switch (eventType) {
            case Carbs:
                return "grams";
            case Exercise:
                return "minutes";
            case Insulin:
                return "units";
            default:
                return null;
        }
    }

    @Override
    public String getRecordedDisplayTime() {
        return RecordedDisplayTime;
    }
}
