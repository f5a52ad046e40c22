/*
 * Turns a model Glucose reading into an upload record that Gson serializes under the annotated
 * JSON names, and makes it Parcelable so it can be passed between Android components. The public
 * constructor copies and normalizes the reading. Times become Unix seconds or a local ISO 8601
 * string, a value outside 39 to 401 that is not a special code is replaced by zero, and a
 * predicted value is kept only at or below the default urgent low threshold. writeToParcel and the
 * private Parcel constructor share one field order, with a flag int marking whether a predicted
 * value follows. getCreateTime parses the stored Timestamp string back into a SystemTime.
 */
package com.fendaria.cgm.share.webservice.jsonobjects.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.time.SystemTime;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class GlucoseEventRecord extends BaseEventRecord {
    @SerializedName("AlgState")
    private AlgorithmState m_algorithmState;
    @SerializedName("IsBackfilled")
    private Boolean m_isBackfilled;
    @SerializedName("PredictedValue")
    private Integer m_predictedValue;
    @SerializedName("Timestamp")
    private String m_glucoseSystemTime;
    @SerializedName("TrendArrow")
    private TrendArrow m_trendArrow;
    @SerializedName("TrendRate")
    private Double m_trendRate;
    @SerializedName("TXId")
    private String m_transmitterId;
    @SerializedName("TXTime")
    private Long m_transmitterTime;
    /**
     * Primitive, unlike the boxed fields, so it has no null state; the constructor fills it with
     * the session start time in seconds.
     */
    @SerializedName("TXSessionStartTime")
    private long m_sessionStartTime;
    @SerializedName("Value")
    private Integer m_value;

    public GlucoseEventRecord(Glucose glucose) {
        m_transmitterId = glucose.getTransmitterID().toString();
        m_transmitterTime = glucose.getTransmitterTimeStamp().getTimeInSeconds();
        m_glucoseSystemTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(glucose.getSystemTimeStamp()
                .getTimeInSeconds());
        m_value = glucose.getGlucoseValue();
        // The bounds are inclusive, so 39 and 401 are kept, while 38 or 402 drop to zero unless
        // isSpecialGlucoseValue recognises them.
        if ((m_value < 39 || m_value > 401)
                && !isSpecialGlucoseValue(m_value)) {
            m_value = 0; // never produce a glucose that is out-of-bounds, go to zero
        }
        m_trendArrow = glucose.getTrendArrow();
        m_trendRate = glucose.getTrendRate();
        m_isBackfilled = glucose.wasBackfilled();
        m_algorithmState = glucose.getAlgorithmState();
        m_sessionStartTime = glucose.getSessionStartTime().getTimeInSeconds();

        // Only upload a predicted value at or below the default urgent low threshold
        if (glucose.getPredictedGlucoseValue() <= UserAlertProperties.getDefaultUserAlert(AlertKind.UrgentLowGlucose)
                .getThreshold()) {
            // Otherwise m_predictedValue stays null, which writeToParcel encodes as a zero flag
            // with no value after it.
            m_predictedValue = glucose.getPredictedGlucoseValue();
        }
    }

    public static final Parcelable.Creator<GlucoseEventRecord> CREATOR = new Parcelable.Creator<GlucoseEventRecord>() {
        public GlucoseEventRecord createFromParcel(Parcel parcel) {
            return new GlucoseEventRecord(parcel);
        }

        public GlucoseEventRecord[] newArray(int size) {
            return new GlucoseEventRecord[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; enums travel as names, so
     * valueOf throws IllegalArgumentException if a name has no matching constant.
     */
    private GlucoseEventRecord(Parcel parcel) {
        m_transmitterId = parcel.readString();
        m_transmitterTime = parcel.readLong();
        m_glucoseSystemTime = parcel.readString();
        m_value = parcel.readInt();
        m_trendArrow = TrendArrow.valueOf(parcel.readString());
        m_trendRate = parcel.readDouble();
        // Booleans travel as 1 or 0, and any nonzero int reads back as true.
        m_isBackfilled = parcel.readInt() != 0;
        m_algorithmState = AlgorithmState.valueOf(parcel.readString());
        m_sessionStartTime = parcel.readLong();
        // A flag tells whether a predicted value follows
        if (parcel.readInt() != 0) {
            m_predictedValue = parcel.readInt();
        }
    }

    /**
     * Returns true only for the six SpecialGlucoseValues constants compared here, which lets those
     * codes pass the range check in the constructor.
     */
    private boolean isSpecialGlucoseValue(int glucoseValue) {
        return glucoseValue == SpecialGlucoseValues.SensorNotActive.getValue() || glucoseValue == SpecialGlucoseValues
                .SensorOutOfCal.getValue() || glucoseValue == SpecialGlucoseValues.CountsAberration.getValue() ||
                glucoseValue == SpecialGlucoseValues.AbsoluteAberration.getValue() || glucoseValue ==
                SpecialGlucoseValues
                .PowerAberration.getValue() || glucoseValue == SpecialGlucoseValues.RFBadStatus.getValue();
    }

    @Override
    public SystemTime getCreateTime() {
        // Converts the local ISO 8601 string built in the constructor back to Unix seconds.
        return new SystemTime(ISO8601DateConverter.getUnixTimeFromISO8601Date(m_glucoseSystemTime));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(m_transmitterId);
        parcel.writeLong(m_transmitterTime);
        parcel.writeString(m_glucoseSystemTime);
        parcel.writeInt(m_value);
        parcel.writeString(m_trendArrow.name());
        parcel.writeDouble(m_trendRate);
        parcel.writeInt(m_isBackfilled ? 1 : 0);
        parcel.writeString(m_algorithmState.name());
        parcel.writeLong(m_sessionStartTime);
        // Writes 1 and then the value when a prediction exists, or a lone 0 otherwise, matching
        // the flag check in the Parcel constructor.
        parcel.writeInt(m_predictedValue != null ? 1 : 0);
        if (m_predictedValue != null) {
            parcel.writeInt(m_predictedValue);
        }
    }
}
