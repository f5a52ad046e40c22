/*
 * Represents one logged user event (insulin, carbs, exercise or health) as a database row.
 * Instances come from the static factories, which check the subtype or convert the value before
 * the private constructor stamps the creation time, a random event ID and a not-deleted flag.
 * markDeleted returns a new instance that shares the record and event IDs instead of changing this
 * one.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.enums.UserEventSubType;
import com.fendaria.cgm.model.enums.UserEventType;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.util.UUID;

public class UserEvent
{
    private UserEvent()
    {
    }

    /**
     * Each construction draws a new random UUID and reads the clock; the record ID is left at
     * null.
     */
    private UserEvent(UserEventType p_eventType, UserEventSubType p_eventSubType, SystemTime p_eventTime, int p_eventValue)
    {
        this.m_eventType = p_eventType;
        this.m_eventSubType = p_eventSubType;
        this.m_eventTime = p_eventTime;
        this.m_eventValue = p_eventValue;
        this.m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
        this.m_eventID = UUID.randomUUID();
        this.m_isDeleted = false;
    }

    /**
     * The units are converted to integer centiunits, truncating past the second decimal: 1.234
     * units is stored as 123.
     */
    public static UserEvent createFastActingInsulinEvent(final SystemTime p_eventTime, final double p_insulinUnitsUntruncated)
    {
        return new UserEvent(UserEventType.Insulin,
                             UserEventSubType.InsulinSubTypeFast,
                             p_eventTime,
                             toCentiunits(p_insulinUnitsUntruncated));
    }

    public static UserEvent createLongActingInsulinEvent(final SystemTime p_eventTime, final double p_basalInsulinUnitsUntruncated)
    {
        return new UserEvent(UserEventType.Insulin,
                             UserEventSubType.InsulinSubTypeLong,
                             p_eventTime,
                             toCentiunits(p_basalInsulinUnitsUntruncated));
    }

    /**
     * Shifts the decimal point through BigDecimal, which starts from the double's shortest decimal
     * string. So 0.29 becomes exactly 29, whereas 0.29 * 100.0 in double is 28.999999999999996 and
     * would truncate to 28. The int cast then drops any remaining fraction toward zero, so -1.239
     * gives -123.
     */
    private static int toCentiunits(final double p_units)
    {
        // BigDecimal.valueOf rejects NaN and infinities with NumberFormatException, so those
        // values bypass it. The int cast then turns NaN into 0, and positive or negative infinity
        // into Integer.MAX_VALUE or Integer.MIN_VALUE.
        if (Double.isNaN(p_units) || Double.isInfinite(p_units))
        {
            return (int)(p_units * 100.0);
        }
        return (int)BigDecimal.valueOf(p_units).movePointRight(2).doubleValue();
    }

    /**
     * The caller's integer is stored unchanged with subtype EventSubTypeNone; no range is checked.
     */
    public static UserEvent createCarbsEvent(final SystemTime p_eventTime, final int p_carbs)
    {
        return new UserEvent(UserEventType.Carbs,
                             UserEventSubType.EventSubTypeNone,
                             p_eventTime,
                             p_carbs);
    }

    public static UserEvent createExerciseEvent(final SystemTime p_eventTime, final UserEventSubType p_eventSubType, final int p_eventValue)
    {
        // Only the three exercise subtypes pass; a null subtype also fails this test and throws
        // IllegalArgumentException.
        if (p_eventSubType != UserEventSubType.ExerciseSubTypeLight && p_eventSubType != UserEventSubType.ExerciseSubTypeMedium && p_eventSubType != UserEventSubType.ExerciseSubTypeHeavy)
        {
            throw new IllegalArgumentException("An Exercise event's subtype must be one of {" + UserEventSubType.ExerciseSubTypeLight.name() + ", " + UserEventSubType.ExerciseSubTypeMedium.name() + ", " + UserEventSubType.ExerciseSubTypeHeavy.name() + "}.");
        }

        return new UserEvent(UserEventType.Exercise,
                             p_eventSubType,
                             p_eventTime,
                             p_eventValue);
    }

    public static UserEvent createHealthEvent(final SystemTime p_eventTime, final UserEventSubType p_eventSubType)
    {
        // Only the six health subtypes pass, and null throws as well; the stored value is always
        // 0.
        if (p_eventSubType != UserEventSubType.HealthSubTypeIllness  &&
            p_eventSubType != UserEventSubType.HealthSubTypeStress   &&
            p_eventSubType != UserEventSubType.HealthSubTypeHighSymptoms  &&
            p_eventSubType != UserEventSubType.HealthSubTypeLowSymptoms &&
            p_eventSubType != UserEventSubType.HealthSubTypeCycle &&
            p_eventSubType != UserEventSubType.HealthSubTypeAlcohol)
        {
            throw new IllegalArgumentException("A Health event's subtype must be one of {" + UserEventSubType.HealthSubTypeIllness.name() + ", " + UserEventSubType.HealthSubTypeStress.name() + ", " + UserEventSubType.HealthSubTypeHighSymptoms.name() + ", "
                                               + UserEventSubType.HealthSubTypeLowSymptoms.name() + ", " + UserEventSubType.HealthSubTypeCycle.name() + ", " + UserEventSubType.HealthSubTypeAlcohol.name() + "}.");
        }

        return new UserEvent(UserEventType.Health,
                             p_eventSubType,
                             p_eventTime,
                             0);
    }

    public int getRecordID()
    {
        // Unboxes m_recordID, so it throws NullPointerException while the field is null, as it is
        // for events made by the factories here and for their markDeleted copies.
        return this.m_recordID;
    }

    public UserEventType getEventType()
    {
        return this.m_eventType;
    }

    public UserEventSubType getEventSubType()
    {
        return this.m_eventSubType;
    }

    public SystemTime getEventTime()
    {
        return this.m_eventTime;
    }

    // Insulin values are in centiunits; health events have 0
    public int getEventValue()
    {
        return this.m_eventValue;
    }

    public SystemTime getRecordedTimeStamp()
    {
        return this.m_recordedTimeStamp;
    }

    // Get the unique UUID for this event
    public UUID getEventID()
    {
        return this.m_eventID;
    }

    /**
     * Return a copy of this instance with isDeleted set to true
     */
    public UserEvent markDeleted()
    {
        // copy the type, subtype, time, value, record id and event id, then mark the copy deleted
        UserEvent taggedEvent = new UserEvent(this.getEventType(), this.getEventSubType(), this.getEventTime(), this.getEventValue());
        // The copy is built through the constructor, so its recorded timestamp is the time of
        // marking, and its fresh UUID is replaced by the original event ID below; this instance is
        // left unchanged.
        taggedEvent.m_isDeleted = true;
        taggedEvent.m_recordID = this.m_recordID;
        taggedEvent.m_eventID = this.m_eventID;
        return taggedEvent;
    }

    public boolean isDeleted()
    {
        return this.m_isDeleted;
    }

    @Override
    public String toString()
    {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    @DatabaseColumn(value = "record_id")
    @DatabasePrimaryKey
    private Integer m_recordID;

    @DatabaseColumn(value = "event_type")
    private UserEventType m_eventType; // See UserEventType for definitions

    @DatabaseColumn(value = "event_sub_type")
    private UserEventSubType m_eventSubType; // See UserEventSubType for definitions

    @DatabaseColumn(value = "event_time")
    private SystemTime m_eventTime; // The time for the event to occur

    @DatabaseColumn(value = "event_value")
    private int m_eventValue; // The event's value in certain unit based on subtype of the event

    @DatabaseColumn(value = "recorded_time_stamp")
    private SystemTime m_recordedTimeStamp; // The system time when the event was created

    @DatabaseColumn(value = "event_id")
    private UUID m_eventID; // Unique ID for each event (independent of m_recordId)

    @DatabaseColumn(value = "event_is_deleted", version = 5)
    private boolean m_isDeleted; // True if this user event has been deleted
}
