/*
 * Builds a meter reading upload record from a model Meter, with a Gson JSON name on each field and
 * Parcelable support. The constructor renders the recorded and meter timestamps in both Zulu and
 * local ISO 8601 form, copies the transmitter id, transmitter time and meter value, and remaps one
 * entry type. writeToParcel and the private Parcel constructor must keep the same nine-field
 * order. getCreateTime derives its SystemTime from the recorded Zulu time.
 */
package com.fendaria.cgm.share.webservice.jsonobjects.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.enums.MeterEntryType;
import com.fendaria.cgm.time.SystemTime;
import com.google.gson.annotations.SerializedName;

public class MeterEventRecord extends BaseEventRecord {
    @SerializedName("RecordedSystemTime")
    private String m_recordedSystemTime;

    @SerializedName("RecordedDisplayTime")
    private String m_recordedDisplayTime;

    @SerializedName("TransmitterId")
    private String m_transmitterId;

    @SerializedName("TransmitterTime")
    private Integer m_transmitterTime;

    @SerializedName("MeterSystemTime")
    private String m_meterSystemTime;

    @SerializedName("MeterDisplayTime")
    private String m_meterDisplayTime;

    @SerializedName("Value")
    private Integer m_value;

    @SerializedName("Timestamp")
    private String m_timeStamp;

    @SerializedName("EntryType")
    private MeterEntryType m_entryType;

    public static final Parcelable.Creator<MeterEventRecord> CREATOR = new Parcelable.Creator<MeterEventRecord>() {
        public MeterEventRecord createFromParcel(Parcel parcel) {
            return new MeterEventRecord(parcel);
        }

        public MeterEventRecord[] newArray(int size) {
            return new MeterEventRecord[size];
        }
    };

    private MeterEventRecord(Parcel parcel) {
        this.m_recordedSystemTime = parcel.readString();
        this.m_recordedDisplayTime = parcel.readString();
        this.m_transmitterId = parcel.readString();
        // readValue pairs with the writeValue call in writeToParcel, so a null transmitter time
        // survives the round trip.
        this.m_transmitterTime = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.m_meterSystemTime = parcel.readString();
        this.m_meterDisplayTime = parcel.readString();
        this.m_value = parcel.readInt();
        this.m_timeStamp = parcel.readString();
        this.m_entryType = MeterEntryType.fromString(parcel.readString());
    }

    public MeterEventRecord(Meter meter) {
        long recordTimeInSeconds = meter.getRecordedTimeStamp().getTimeInSeconds();
        // The same recorded instant is stored twice, as local time for the display field and as
        // Zulu time for the system field.
        this.m_recordedDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(recordTimeInSeconds);
        this.m_recordedSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(recordTimeInSeconds);
        this.m_transmitterId = meter.getTransmitterID().toString();
        // The cast narrows the long seconds value to int.
        this.m_transmitterTime = (int) meter.getTransmitterTimeStamp().getTimeInSeconds();

        long meterEventTimeInSeconds = meter.getMeterTimeStamp().getTimeInSeconds();

        this.m_meterSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(meterEventTimeInSeconds);
        this.m_meterDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(meterEventTimeInSeconds);
        this.m_value = meter.getMeterValue();
        // Timestamp duplicates the recorded display time.
        this.m_timeStamp = this.m_recordedDisplayTime;
        // An unknown transmitter response is uploaded as None; every other entry type passes
        // through unchanged.
        if (meter.getMeterEntryType() == MeterEntryType.SentToTransmitterResponseUnknown) {
            this.m_entryType = MeterEntryType.None;
        } else {
            this.m_entryType = meter.getMeterEntryType();
        }
    }

    @Override
    public SystemTime getCreateTime() {
        // Uses the Zulu recorded time, not the local Timestamp field.
        return new SystemTime(ISO8601DateConverter.getUnixTimeFromISO8601Date(m_recordedSystemTime));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.m_recordedSystemTime);
        parcel.writeString(this.m_recordedDisplayTime);
        parcel.writeString(this.m_transmitterId);
        parcel.writeValue(this.m_transmitterTime);
        parcel.writeString(this.m_meterSystemTime);
        parcel.writeString(this.m_meterDisplayTime);
        parcel.writeInt(this.m_value);
        parcel.writeString(this.m_timeStamp);

        // The entry type travels as its string form and is rebuilt with MeterEntryType.fromString
        // in the Parcel constructor.
        parcel.writeString(this.m_entryType.getStringifiedMeterEntryType());

    }

}
