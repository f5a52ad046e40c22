/*
 * Stores one alert-state change as a history row: the factory copies kind, state and event id from
 * an AlertStateRecord and keeps its recorded time as whole seconds. The factory never sets the
 * record id, so it stays null in new instances.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;
import com.google.gson.GsonBuilder;

/**
 * Represents the Alert state history record database table
 *
 */
public class AlertStateHistoryRecord {

    @DatabaseColumn("record_id")
    @DatabasePrimaryKey
    private Integer m_recordID;

    @DatabaseColumn("alert_type")
    private AlertKind m_alertType;

    @DatabaseColumn("alert_state")
    private AlertState m_alertState;

    @DatabaseColumn("event_id")
    private String m_eventId;

    @DatabaseColumn("recorded_time_stamp")
    private long m_recordedTimestamp;

    private AlertStateHistoryRecord() {
    }

    public static AlertStateHistoryRecord createAlertStateHistoryRecord(final AlertStateRecord alertStateRecord) {
        AlertStateHistoryRecord rc = new AlertStateHistoryRecord();
        rc.m_alertType = alertStateRecord.getAlertType();
        rc.m_alertState = alertStateRecord.getAlertState();
        rc.m_eventId = alertStateRecord.getEventId();
        // The source record must carry a recorded timestamp; a null one throws
        // NullPointerException before anything is stored.
        long recordedTimestamp = alertStateRecord.getRecordedTimeStamp().getTimeInSeconds();
        rc.m_recordedTimestamp = recordedTimestamp;
        return rc;
    }

    public AlertKind getAlertType() {
        return m_alertType;
    }

    public AlertState getAlertState() {
        return m_alertState;
    }

    public String getEventId() {
        return m_eventId;
    }

    public long getRecordedTimestamp() {
        return m_recordedTimestamp;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and serialises the private fields by their Java names;
        // Gson's defaults leave out null fields such as the unset record id.
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}
