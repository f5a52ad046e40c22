/*
 * Wraps a user-entered UserEvent as an upload record with Gson JSON names and Parcelable support.
 * The constructor formats the recorded and event times in Zulu and local ISO 8601 form through
 * formatAsIS08601Time. It copies the id, type name, subtype and value, derives a units label from
 * the type name and sets the record status from the deleted flag. writeToParcel and the private
 * Parcel constructor move ten fields in one shared order and leave the fixed record version out.
 * getCreateTime parses the recorded Zulu time.
 */
package com.fendaria.cgm.share.webservice.jsonobjects.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.UserEventType;
import com.fendaria.cgm.time.SystemTime;
import com.google.gson.annotations.SerializedName;

/**
 * Object for user-entered data - treatments, meals, etc.
 */
@SuppressWarnings("DefaultFileTemplate")
public class UserEventRecord extends BaseEventRecord {
    @SerializedName("EventDisplayTime")
    private String m_eventDisplayTime;

    @SerializedName("EventId")
    private String m_eventId;

    @SerializedName("EventSystemTime")
    private String m_eventSystemTime;

    @SerializedName("Name")
    private String m_name;

    @SerializedName("RecordedDisplayTime")
    private String m_recordedDisplayTime;

    /**
     * Despite the JSON name Timestamp, this field holds the recorded time in Zulu form, which
     * getCreateTime parses.
     */
    @SerializedName("Timestamp")
    private String m_recordedSystemTime;

    @SerializedName("RecordStatus")
    private String m_recordStatus;

    /**
     * Final with an initializer, so an instance rebuilt from a parcel still reports 1.0.
     */
    @SerializedName("RecordVersion")
    private final String m_recordVersion = "1.0";

    @SerializedName("SubType")
    private String m_subType;

    @SerializedName("Units")
    private String m_units;

    @SerializedName("Value")
    private Integer m_value;

    private static final String UNITS = "units";
    private static final String MINUTES = "minutes";
    private static final String GRAMS = "grams";

    // @format:off
    public static final Parcelable.Creator<UserEventRecord> CREATOR = new Parcelable.Creator<UserEventRecord>() {
        public UserEventRecord createFromParcel(Parcel parcel) {
            return new UserEventRecord(parcel);
        }

        public UserEventRecord[] newArray(int size) {
            return new UserEventRecord[size];
        }
    };

    /**
     * Must mirror writeToParcel field for field, ten values in total.
     */
    private UserEventRecord(Parcel parcel) {
        m_recordedSystemTime = parcel.readString();
        m_recordedDisplayTime = parcel.readString();
        m_eventSystemTime = parcel.readString();
        m_eventDisplayTime = parcel.readString();
        m_eventId = parcel.readString();
        m_name = parcel.readString();
        m_subType = parcel.readString();
        m_value = parcel.readInt();
        m_units = parcel.readString();
        m_recordStatus = parcel.readString();
    }

    public UserEventRecord(UserEvent userEvent) {
        // Each timestamp is formatted twice, as Zulu time for the system fields and as local time
        // for the display fields.
        m_recordedSystemTime = formatAsIS08601Time(userEvent.getRecordedTimeStamp(), false);
        m_recordedDisplayTime = formatAsIS08601Time(userEvent.getRecordedTimeStamp(), true);
        m_eventSystemTime = formatAsIS08601Time(userEvent.getEventTime(), false);
        m_eventDisplayTime = formatAsIS08601Time(userEvent.getEventTime(), true);
        m_eventId = userEvent.getEventID().toString();
        m_name = userEvent.getEventType().getUserEventType();
        m_subType = userEvent.getEventSubType().getEventSubType();
        m_value = userEvent.getEventValue();
        // Must run after m_name is assigned, because getUnits reads it.
        m_units = getUnits();
        // Deleted events are uploaded with status Deleted rather than dropped; all other events
        // get New.
        if (userEvent.isDeleted()) {
            m_recordStatus = "Deleted";
        } else {
            m_recordStatus = "New";
        }
    }

    /**
     * Maps carbs to grams, exercise to minutes and insulin to units by comparing the stored name
     * with each type's string; a name that matches none of the three gets null units.
     */
    private String getUnits(){
        if (m_name.equals(UserEventType.Carbs.getUserEventType())){
            return GRAMS;
        }else if (m_name.equals(UserEventType.Exercise.getUserEventType())){
            return MINUTES;
        }else if (m_name.equals(UserEventType.Insulin.getUserEventType())){
            return UNITS;
        }

        return null;
    }

    @Override
    public SystemTime getCreateTime() {
        return new SystemTime(ISO8601DateConverter.getUnixTimeFromISO8601Date(m_recordedSystemTime));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(m_recordedSystemTime);
        parcel.writeString(m_recordedDisplayTime);
        parcel.writeString(m_eventSystemTime);
        parcel.writeString(m_eventDisplayTime);
        parcel.writeString(m_eventId);
        parcel.writeString(m_name);
        parcel.writeString(m_subType);
        parcel.writeInt(m_value);
        parcel.writeString(m_units);
        parcel.writeString(m_recordStatus);
    }

    /**
     * The boolean picks the zone: true gives local time for display fields, and false gives Zulu
     * time for system fields.
     */
    private String formatAsIS08601Time(SystemTime systemTime, boolean printLocalTime) {
        if (printLocalTime) {
            return ISO8601DateConverter.getLocalISO8601DateFromUnixTime(systemTime.getTimeInSeconds());
        } else {
            return ISO8601DateConverter.getZuluISO8601DateFromUnixTime(systemTime.getTimeInSeconds());
        }
    }
}
