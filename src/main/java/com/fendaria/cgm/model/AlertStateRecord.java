/*
 * Holds the persisted state of one alert kind, which is the primary key, so there is one row per
 * kind. The three factories fill the fields every alert shares and stamp recordedTimeStamp with
 * the current system time; the expiration factory adds an expiration time and the glucose factory
 * adds egv and trend, while the others keep their defaults (egv 0, trend NotComputable, expiration
 * SystemTime.Unknown). Display updates go through cloneWithNewDisplayedCountAndDisplayTime, which
 * returns a new record, and setEventId is the only in-place change.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.time.SystemTime;

/**
 * Represents the table that stores alert state info
 *
 */
public class AlertStateRecord {

    /**
     * Final and initialised to 0, so every instance carries 0; equals ignores it and hashCode can
     * unbox it without a null check.
     */
    @DatabaseColumn("record_id")
    private final Integer m_recordID = 0;

    /**
     * Primary key, so two records with the same alert type address the same row.
     */
    @DatabasePrimaryKey
    @DatabaseColumn("alert_type")
    private AlertKind m_alertType;

    @DatabaseColumn("alert_state")
    private AlertState m_alertState;

    //Schema uses 'last_acknowledgement_time' as column name
    @DatabaseColumn("last_acknowledgement_time")
    private SystemTime m_acknowledgementTime;

    @DatabaseColumn("last_displayed_time")
    private SystemTime m_lastDisplayTime;

    @DatabaseColumn("trigger_time")
    private SystemTime m_triggerTime;

    /**
     * Counts displays, separate from alert_triggered_count; the clone method changes only this
     * count and the last display time.
     */
    @DatabaseColumn("alert_count")
    private int m_alertDisplayCount;

    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;

    @DatabaseColumn("egv")
    private int m_egv;

    //Not common and can be null
    @DatabaseColumn("trend_arrow")
    private TrendArrow m_trendArrow = TrendArrow.NotComputable;

    //Used for sensor expiration alerts
    @DatabaseColumn("expiration_time")
    private SystemTime m_expirationTime = SystemTime.Unknown;

    /**
     * Number of triggers, passed in by each factory and carried over unchanged by the clone.
     */
    @DatabaseColumn("alert_triggered_count")
    private int m_alertTriggeredCount;

    //Triggered event id reference
    @DatabaseColumn("event_id")
    private String m_eventId;

    private AlertStateRecord() {

    }

    /**
     * No egv, trend or expiration time is set, so those keep their defaults.
     */
    public static AlertStateRecord createGeneralAlertStateRecord(final AlertKind alertKind,
                                                                 final AlertState alertState,
                                                                 final SystemTime triggerTime,
                                                                 final SystemTime acknowledgementTime,
                                                                 final SystemTime lastDisplayTime,
                                                                 final int alertTriggeredCount, int alertDisplayCount, String eventId) {
        AlertStateRecord rc = new AlertStateRecord();
        rc.m_alertType = alertKind;
        rc.m_alertState = alertState;
        rc.m_triggerTime = triggerTime;
        rc.m_acknowledgementTime = acknowledgementTime;
        rc.m_lastDisplayTime = lastDisplayTime;
        rc.m_alertTriggeredCount = alertTriggeredCount;
        // Read from the clock at creation, so it marks when this object was built, not the trigger
        // time. Because equals compares it, two records built from identical arguments at
        // different moments are not equal.
        rc.m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
        rc.m_alertDisplayCount = alertDisplayCount;
        rc.m_eventId = eventId;

        return rc;
    }

    /**
     * Like the general factory but also stores the expiration time, replacing the
     * SystemTime.Unknown default with whatever is passed, null included.
     */
    public static AlertStateRecord createExpirationAlertStateRecord(final AlertKind alertKind,
                                                                    final AlertState alertState,
                                                                    final SystemTime triggerTime,
                                                                    final SystemTime acknowledgementTime,
                                                                    final SystemTime lastDisplayTime,
                                                                    final int alertTriggeredCount,
                                                                    final SystemTime expirationTime,
                                                                    final int alertDisplayCount, String eventId) {
        AlertStateRecord rc = new AlertStateRecord();
        rc.m_alertType = alertKind;
        rc.m_alertState = alertState;
        rc.m_triggerTime = triggerTime;
        rc.m_acknowledgementTime = acknowledgementTime;
        rc.m_lastDisplayTime = lastDisplayTime;
        rc.m_alertTriggeredCount = alertTriggeredCount;
        rc.m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
        rc.m_expirationTime = expirationTime;
        rc.m_alertDisplayCount = alertDisplayCount;
        rc.m_eventId = eventId;
        return rc;
    }

    /**
     * Also stores egv and trend; the expiration time stays SystemTime.Unknown.
     */
    public static AlertStateRecord
    createGlucoseAlertStateRecord(final AlertKind alertKind,
                                  final AlertState alertState,
                                  final SystemTime triggerTime,
                                  final SystemTime acknowledgementTime,
                                  final SystemTime lastDisplayTime,
                                  final int alertTriggeredCount, final int egv, final TrendArrow trendArrow, int alertDisplayCount, String eventId) {

        AlertStateRecord rc = new AlertStateRecord();
        rc.m_alertType = alertKind;
        rc.m_alertState = alertState;
        rc.m_triggerTime = triggerTime;
        rc.m_acknowledgementTime = acknowledgementTime;
        rc.m_lastDisplayTime = lastDisplayTime;
        rc.m_alertTriggeredCount = alertTriggeredCount;
        rc.m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
        rc.m_egv = egv;
        rc.m_trendArrow = trendArrow;
        rc.m_alertDisplayCount = alertDisplayCount;
        rc.m_eventId = eventId;
        return rc;
    }

    public int getRecordID() {
        return m_recordID;
    }

    public AlertKind getAlertType() {
        return m_alertType;
    }

    public AlertState getAlertState() {
        return m_alertState;
    }

    public SystemTime getTriggerTime() {
        return m_triggerTime;
    }

    public SystemTime getAcknowledgementTime() {
        return m_acknowledgementTime;
    }

    public SystemTime getLastDisplayTime() {
        return m_lastDisplayTime;
    }

    public int getAlertTriggeredCount() {
        return m_alertTriggeredCount;
    }

    public SystemTime getRecordedTimeStamp() {
        return m_recordedTimeStamp;
    }

    public int getDisplayedCount() {
        return m_alertDisplayCount;
    }

    public String getEventId() {
        return m_eventId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // Compares every column except the record id, int fields first; since the id is always 0
        // it could never make two records differ anyway.
        final AlertStateRecord that = (AlertStateRecord) o;
        if (m_alertDisplayCount != that.m_alertDisplayCount)
            return false;
        if (m_egv != that.m_egv)
            return false;
        if (m_alertTriggeredCount != that.m_alertTriggeredCount)
            return false;
        if (m_alertType != that.m_alertType)
            return false;
        if (m_alertState != that.m_alertState)
            return false;
        // The SystemTime fields are compared null-tolerantly because factories store whatever
        // times they are handed, including null.
        if (m_acknowledgementTime != null
                ? !m_acknowledgementTime.equals(that.m_acknowledgementTime)
                : that.m_acknowledgementTime != null)
            return false;
        if (m_lastDisplayTime != null ? !m_lastDisplayTime.equals(that.m_lastDisplayTime)
                : that.m_lastDisplayTime != null)
            return false;
        if (m_triggerTime != null ? !m_triggerTime.equals(that.m_triggerTime)
                                  : that.m_triggerTime != null)
            return false;
        if (m_recordedTimeStamp != null ? !m_recordedTimeStamp.equals(that.m_recordedTimeStamp)
                                        : that.m_recordedTimeStamp != null)
            return false;
        if (m_trendArrow != that.m_trendArrow)
            return false;
        if (m_expirationTime != null ? !m_expirationTime.equals(that.m_expirationTime)
                                     : that.m_expirationTime != null)
            return false;
        return (m_eventId != null ?m_eventId.equals(that.m_eventId)
                                 : that.m_eventId == null);
    }

    @Override
    public int hashCode() {
        // The record id is always 0, so the hash starts at 0 and depends only on the other fields,
        // all of which equals also compares, keeping the two consistent.
        int result = m_recordID.hashCode();
        result = 31 * result + (m_alertType != null ? m_alertType.hashCode() : 0);
        result = 31 * result + (m_alertState != null ? m_alertState.hashCode() : 0);
        result = 31 * result +
                (m_acknowledgementTime != null ? m_acknowledgementTime.hashCode() : 0);
        result = 31 * result + (m_lastDisplayTime != null ? m_lastDisplayTime.hashCode() : 0);
        result = 31 * result + (m_triggerTime != null ? m_triggerTime.hashCode() : 0);
        result = 31 * result + m_alertDisplayCount;
        result = 31 * result + (m_recordedTimeStamp != null ? m_recordedTimeStamp.hashCode() : 0);
        result = 31 * result + m_egv;
        result = 31 * result + (m_trendArrow != null ? m_trendArrow.hashCode() : 0);
        result = 31 * result + (m_expirationTime != null ? m_expirationTime.hashCode() : 0);
        result = 31 * result + m_alertTriggeredCount;
        result = 31 * result + (m_eventId != null ? m_eventId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AlertStateRecord{" + "m_recordID=" + m_recordID + ", m_alertType=" + m_alertType +
                ", m_alertState=" + m_alertState + ", m_acknowledgementTime=" +
                m_acknowledgementTime + ", m_lastDisplayTime=" + m_lastDisplayTime +
                ", m_triggerTime=" + m_triggerTime + ", m_alertDisplayCount=" +
                m_alertDisplayCount + ", m_recordedTimeStamp=" + m_recordedTimeStamp +
                ", m_egv=" + m_egv + ", m_trendArrow=" + m_trendArrow +
                ", m_expirationTime=" + m_expirationTime + ", m_alertTriggeredCount=" +
                m_alertTriggeredCount + ", m_eventId='" + m_eventId + '\'' + '}';
    }

    /**
     * Returns a new record with the display count and last display time replaced and every other
     * field taken from this one, including the original recorded timestamp, which is not refreshed
     * as the factories do. For example, cloning a record whose display count is 2 with 3 and a new
     * time leaves the original at 2 and yields an otherwise identical record at 3.
     */
    public AlertStateRecord cloneWithNewDisplayedCountAndDisplayTime(final int updatedDisplayedCount, final SystemTime displayTime) {
        AlertStateRecord rc = new AlertStateRecord();
        rc.m_alertType = this.m_alertType;
        rc.m_alertState = this.m_alertState;
        rc.m_alertTriggeredCount = this.m_alertTriggeredCount;
        rc.m_recordedTimeStamp = this.m_recordedTimeStamp;
        rc.m_triggerTime = this.m_triggerTime;
        rc.m_acknowledgementTime = this.m_acknowledgementTime;
        rc.m_lastDisplayTime = displayTime;
        rc.m_egv = this.m_egv;
        rc.m_trendArrow = this.m_trendArrow;
        rc.m_expirationTime = this.m_expirationTime;
        rc.m_alertDisplayCount = updatedDisplayedCount;
        rc.m_eventId = this.m_eventId;
        return rc;
    }

    /**
     * The event id takes part in equals and hashCode, so changing it on a record held in a
     * hash-based collection leaves the record filed under its old hash.
     */
    public void setEventId(String eventId) {
        m_eventId = eventId;
    }
}
