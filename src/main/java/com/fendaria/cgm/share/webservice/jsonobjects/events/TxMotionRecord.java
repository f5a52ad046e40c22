/*
 * Packs a transmitter MotionDataRecord into an upload record with JSON field names for Gson and
 * Parcelable support. The constructor copies the activity counts, step count, error code and
 * interval length. It renders the recorded and interval end times as local ISO 8601 strings and
 * stamps a fixed event type and record version. The recorded time is stored twice, under
 * RecordedTime and under TimeStamp. writeToParcel and the private Parcel constructor share a
 * thirteen-field order, and getCreateTime parses RecordedTime back to a SystemTime or returns
 * null.
 */
package com.fendaria.cgm.share.webservice.jsonobjects.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.time.SystemTime;
import com.google.gson.annotations.SerializedName;

/**
 * Upload record object for motion data.
 */
@SuppressWarnings("DefaultFileTemplate")
public class TxMotionRecord extends BaseEventRecord {

    @SerializedName("TransmitterId")
    private String m_transmitterId;

    @SerializedName("EventType")
    private String m_eventType;

    @SerializedName("RecordedTime")
    private String m_recordedTimeStamp;

    @SerializedName("IntervalEndReferenceTime")
    private String m_intervalEndReferenceTime;

    @SerializedName("MotionTime")
    private int m_motionTime;

    @SerializedName("StepCount")
    private int m_stepCount;

    @SerializedName("ErrorCode")
    private int m_errorCode;

    @SerializedName("NoActivity")
    private int m_noActivity;

    @SerializedName("LowActivity")
    private int m_lowActivity;

    @SerializedName("HighActivity")
    private int m_highActivity;

    @SerializedName("IntervalLength")
    private int m_intervalLength;

    @SerializedName("RecordVersion")
    private String m_recordVersion;

    @SerializedName("TimeStamp")
    private String m_timeStamp;

    public TxMotionRecord(MotionDataRecord motionDataRecord) {
        // Record version and event type are fixed strings here; the Parcel constructor restores
        // them from the parcel instead.
        m_recordVersion = "1.0";
        m_eventType = "TxMotionRecord";

        m_errorCode = motionDataRecord.getErrorCode();
        m_highActivity = motionDataRecord.getHighActivity();
        m_lowActivity = motionDataRecord.getLowActivity();
        // The cast narrows the motion time to int.
        m_motionTime = (int) motionDataRecord.getMotionTime();
        m_intervalLength = motionDataRecord.getIntervalLength();
        // The end reference time goes straight to the converter as Unix seconds, while the
        // recorded time below is first read through getTimeInSeconds.
        m_intervalEndReferenceTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(motionDataRecord
                .getEndReferenceTime());
        m_noActivity = motionDataRecord.getNoActivity();
        m_stepCount = motionDataRecord.getStepCount();
        m_recordedTimeStamp = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(motionDataRecord
                .getRecordedTimeStamp().getTimeInSeconds());
        m_transmitterId = motionDataRecord.getTransmitterID().toString();

        // same value as the recorded time
        m_timeStamp = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(motionDataRecord.getRecordedTimeStamp()
                .getTimeInSeconds());
    }

    public static final Parcelable.Creator<TxMotionRecord> CREATOR = new Parcelable.Creator<TxMotionRecord>() {

        public TxMotionRecord createFromParcel(Parcel parcel) {
            return new TxMotionRecord(parcel);
        }

        public TxMotionRecord[] newArray(int size) {
            return new TxMotionRecord[size];
        }
    };

    /**
     * The field order must match writeToParcel one for one; a shift would misassign the run of
     * seven ints.
     */
    private TxMotionRecord(Parcel parcel) {
        m_transmitterId = parcel.readString();
        m_eventType = parcel.readString();
        m_recordedTimeStamp = parcel.readString();
        m_intervalEndReferenceTime = parcel.readString();
        m_motionTime = parcel.readInt();
        m_stepCount = parcel.readInt();
        m_errorCode = parcel.readInt();
        m_noActivity = parcel.readInt();
        m_lowActivity = parcel.readInt();
        m_highActivity = parcel.readInt();
        m_intervalLength = parcel.readInt();
        m_recordVersion = parcel.readString();
        m_timeStamp = parcel.readString();
    }

    @Override
    @Nullable
    public SystemTime getCreateTime() {
        // Returns null when no recorded time is set, as the Nullable annotation tells callers;
        // otherwise parses the local ISO string to Unix seconds.
        if (m_recordedTimeStamp != null) {
            return new SystemTime(ISO8601DateConverter.getUnixTimeFromISO8601Date(m_recordedTimeStamp));
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(m_transmitterId);
        parcel.writeString(m_eventType);
        // writeString accepts null, so a missing recorded time still parcels and later makes
        // getCreateTime return null.
        parcel.writeString(m_recordedTimeStamp);
        parcel.writeString(m_intervalEndReferenceTime);
        parcel.writeInt(m_motionTime);
        parcel.writeInt(m_stepCount);
        parcel.writeInt(m_errorCode);
        parcel.writeInt(m_noActivity);
        parcel.writeInt(m_lowActivity);
        parcel.writeInt(m_highActivity);
        parcel.writeInt(m_intervalLength);
        parcel.writeString(m_recordVersion);
        parcel.writeString(m_timeStamp);
    }
}
