/*
 * Combines a glucose reading sent by the CGM transmitter with data the phone adds: its own
 * timestamps, an ID and display flags. Every creation path except getDefault runs through the
 * private full constructor. That constructor stamps the recorded time, turns a NaN trend rate into
 * the NotComputable sentinel and turns a null session start into TransmitterTime.Unknown.
 * createWithTxData is used for transmitter readings, which carry a real sequence number and
 * backfill flag. The public constructors build records without transmitter data, with sequence
 * number 0 and no backfill. Getters mask the stored glucose values, and getTrendArrow sorts the
 * trend rate into arrow buckets.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.SpecialTrendRateValues;
import com.fendaria.cgm.model.enums.TrendArrow;

/**
 * A container that holds a combination of data received from the CGM transmitter as well as phone
 * calculated and user input data.
 */
public class Glucose {
    /**
     * Null until the database assigns a key, and getRecordID unboxes it, so it must be set before
     * that getter is called.
     */
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordID;

    /**
     * Starts at -1, and only getDefault records keep that value. Every other path writes either
     * the transmitter's sequence number or UNKNOWN_SEQUENCE_NUMBER (0).
     */
    @DatabaseColumn("sequence_number")
    private /*unsigned*/ long m_sequenceNumber = -1;

    @DatabaseColumn("was_backfilled")
    private boolean m_wasBackfilled = NOT_BACKFILLED;

    /**
     * Set to the current system time when the object is built, separate from the reading's own
     * system and transmitter timestamps.
     */
    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;

    @DatabaseColumn("algorithm_state")
    private AlgorithmState m_algorithmState;

    /**
     * Stored raw with any flag bits: getGlucoseValue masks it with VALUE_MASK, isBgGeneratedOnTx
     * reads bit 0x4000, and toString prints it unmasked.
     */
    @DatabaseColumn("glucose_value")
    private int /*unsigned*/ m_glucoseValue;

    @DatabaseColumn("predicted_glucose_value")
    private int /*unsigned*/ m_predictedGlucoseValue;

    @DatabaseColumn("trend_rate")
    private double m_trendRate;

    @DatabaseColumn("system_time_stamp")
    private SystemTime m_systemTimeStamp;

    @DatabaseColumn("transmitter_time_stamp")
    private TransmitterTime m_transmitterTimeStamp;

    @DatabaseColumn("transmitter_id")
    private TransmitterId m_transmitterID;

    /**
     * Holds the session start time. The constructor and getDefault both put
     * TransmitterTime.Unknown here instead of null.
     */
    @DatabaseColumn("transmitter_session_start_time")
    private TransmitterTime m_sessionSignature;

    @DatabaseColumn("is_display_only")
    private boolean m_isDisplayOnly;

    /**
     * Keeps the low 10 bits, so a raw 0x4078 (16504) reads back as 0x78 (120).
     */
    public static final int VALUE_MASK = 0x03FF;
    /**
     * Sequence number for records built without transmitter data; it differs from the field's -1
     * initial value.
     */
    private static final long UNKNOWN_SEQUENCE_NUMBER = 0;
    private static final boolean NOT_BACKFILLED = false;

    private Glucose() { }

    private Glucose(
            /*unsigned*/
            long sequenceNumber,
            AlgorithmState algorithmState,
            /*unsigned*/
            int glucoseValue,
            /*unsigned*/
            int predictedGlucoseValue,
            double trendRate,
            SystemTime systemTimeStamp,
            TransmitterTime transmitterTimeStamp,
            TransmitterId transmitterID,
            TransmitterTime sessionStartTime,
            boolean isDisplayOnly,
            boolean wasBackfilled)
    {
        // Taken here, so every record except getDefault's gets its recorded time from this one
        // line at construction.
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
        m_sequenceNumber = sequenceNumber;
        m_algorithmState = algorithmState;
        m_glucoseValue = glucoseValue;
        m_predictedGlucoseValue = predictedGlucoseValue;
        // NaN never reaches the field. It becomes the NotComputable sentinel, which getTrendArrow
        // checks first.
        m_trendRate = Double.isNaN(trendRate) ? SpecialTrendRateValues.NotComputable.getValue() : trendRate;
        m_systemTimeStamp = systemTimeStamp;
        m_transmitterTimeStamp = transmitterTimeStamp;
        m_transmitterID = transmitterID;
        // A null session start becomes TransmitterTime.Unknown.
        m_sessionSignature = (sessionStartTime == null) ? TransmitterTime.Unknown : sessionStartTime;
        m_isDisplayOnly = isDisplayOnly;
        m_wasBackfilled = wasBackfilled;
    }

    /**
     * Builds a record for a reading the transmitter sent: the caller supplies the sequence number
     * and backfill flag, and both timestamps come from one mapping, which must be non-null. These
     * records are never display-only.
     */
    public static Glucose createWithTxData(
            /*unsigned*/
            long sequenceNumber,
            AlgorithmState algorithmState,
            /*unsigned*/
            int glucoseValue,
            /*unsigned*/
            int predictedGlucoseValue,
            double trendRate,
            TransmitterTimeMapping timeMapping,
            TransmitterId transmitterID,
            TransmitterTime sessionStartTime,
            boolean wasBackfilled)
    {
        boolean isDisplayOnly = false;
        return new Glucose(
                sequenceNumber,
                algorithmState,
                glucoseValue,
                predictedGlucoseValue,
                trendRate,
                timeMapping.getSystemTime(),
                timeMapping.getTransmitterTime(),
                transmitterID,
                sessionStartTime,
                isDisplayOnly,
                wasBackfilled);
    }

    /**
     * Creates a Glucose record for a time where no data was sent from the CGM transmitter
     */
    public Glucose(
            AlgorithmState algorithmState,
            /*unsigned*/
            int glucoseValue,
            /*unsigned*/
            int predictedGlucoseValue,
            double trendRate,
            TransmitterTimeMapping timeMapping,
            TransmitterId transmitterID,
            TransmitterTime sessionStartTime,
            boolean isDisplayOnly)
    {
        // Same as createWithTxData, but the sequence number is UNKNOWN_SEQUENCE_NUMBER and the
        // backfill flag is false; timeMapping must be non-null.
        this(
                UNKNOWN_SEQUENCE_NUMBER,
                algorithmState,
                glucoseValue,
                predictedGlucoseValue,
                trendRate,
                timeMapping.getSystemTime(),
                timeMapping.getTransmitterTime(),
                transmitterID,
                sessionStartTime,
                isDisplayOnly,
                /*wasBackfilled*/ false);
    }

    /**
     * Creates a Glucose record for a time where no data was sent from the CGM transmitter
     */
    public Glucose(
            AlgorithmState algorithmState,
            /*unsigned*/
            int glucoseValue,
            /*unsigned*/
            int predictedGlucoseValue,
            double trendRate,
            SystemTime systemTime,
            TransmitterId transmitterID,
            TransmitterTime sessionStartTime,
            boolean isDisplayOnly)
    {
        // For a reading known only by phone time, so the transmitter timestamp is set to
        // TransmitterTime.Unknown.
        this(
                UNKNOWN_SEQUENCE_NUMBER,
                algorithmState,
                glucoseValue,
                predictedGlucoseValue,
                trendRate,
                systemTime,
                TransmitterTime.Unknown,
                transmitterID,
                sessionStartTime,
                isDisplayOnly,
                /*wasBackfilled*/ false);
    }

    public TransmitterTime getTransmitterTimeStamp() {
        return m_transmitterTimeStamp;
    }

    public TransmitterId getTransmitterID() {
        return m_transmitterID;
    }

    public TransmitterTime getSessionStartTime()
    {
        return m_sessionSignature;
    }

    public SystemTime getSystemTimeStamp() {
        return m_systemTimeStamp;
    }

    public /*unsigned*/ long getSequenceNumber() {
        return m_sequenceNumber;
    }

    public /*unsigned*/ int getGlucoseValue()
    {
        // Drops every bit above the low 10, including the 0x4000 flag; for example, a raw 0x4078
        // returns 120.
        return m_glucoseValue & VALUE_MASK;
    }

    public /*unsigned*/ int getPredictedGlucoseValue() {
        // Masked the same way as the glucose value.
        return m_predictedGlucoseValue & VALUE_MASK;
    }

    /**
     * Represents the rate of change of the glucose value.
     * Positive rates indicate that the glucose value is increasing.
     * A rate that could not be computed is stored as {@link SpecialTrendRateValues#NotComputable}.
     */
    public double getTrendRate() {

        return m_trendRate;
    }

    /**
     * Sorts the trend rate into arrows across -8 to 8, and any rate outside that range gives
     * RateOutOfRange. Boundaries are inclusive away from zero: -3.0 gives DoubleDown, -2.0
     * SingleDown, -1.0 FortyFiveDown, anything from -0.99 to 0.99 Flat, 1.0 FortyFiveUp, 2.0
     * SingleUp, 3.0 DoubleUp, and 8.5 RateOutOfRange.
     */
    public TrendArrow getTrendArrow()
    {
        // The sentinel is tested first, with a 0.00001 tolerance instead of exact double equality,
        // so it wins even where its value lies inside a range.
        if (Math.abs(m_trendRate - SpecialTrendRateValues.NotComputable.getValue()) < 0.00001)
        {
            return TrendArrow.NotComputable;
        }

        if ((m_trendRate >= -8.0) &&
                (m_trendRate <= -3.0))
        {
            return TrendArrow.DoubleDown;
        }
        else if ((m_trendRate > -3.0) &&
                (m_trendRate <= -2.0))
        {
            return TrendArrow.SingleDown;
        }
        else if ((m_trendRate > -2.0) &&
                (m_trendRate <= -1.0))
        {
            return TrendArrow.FortyFiveDown;
        }
        else if ((m_trendRate > -1.0) &&
                (m_trendRate < 1.0))
        {
            return TrendArrow.Flat;
        }
        else if ((m_trendRate >= 1.0) &&
                (m_trendRate < 2.0))
        {
            return TrendArrow.FortyFiveUp;
        }
        else if ((m_trendRate >= 2.0) &&
                (m_trendRate < 3.0))
        {
            return TrendArrow.SingleUp;
        }
        else if ((m_trendRate >= 3.0) &&
                (m_trendRate <= 8.0))
        {
            return TrendArrow.DoubleUp;
        }
        else
        {
            return TrendArrow.RateOutOfRange;
        }
    }

    public AlgorithmState getAlgorithmState() {
        return m_algorithmState;
    }

    public boolean isDisplayOnly() {
        return m_isDisplayOnly;
    }

    public boolean isBgGeneratedOnTx()
    {
        // Tests bit 14 of the raw value, which the masked getters drop; a raw 0x4078 gives true.
        return 0 != (m_glucoseValue & 0x4000);
    }

    public boolean wasBackfilled()
    {
        return m_wasBackfilled;
    }

    public SystemTime getRecordedTimeStamp() {
        return m_recordedTimeStamp;
    }

    /**
     * Unboxes m_recordID, so calling this on a record with no assigned ID throws
     * NullPointerException.
     */
    public int getRecordID() {
        return m_recordID;
    }

    /**
     * Builds a placeholder through the no-argument constructor, which skips the private
     * constructor's substitutions. The transmitter time and ID are null, the sequence number stays
     * -1, wasBackfilled keeps its false initial value and the record ID is null.
     */
    public static Glucose getDefault() {
        final Glucose defaultGlucose = new Glucose();
        defaultGlucose.m_algorithmState = AlgorithmState.SessionStopped;
        defaultGlucose.m_glucoseValue = SpecialGlucoseValues.SensorNotActive.getValue();
        defaultGlucose.m_predictedGlucoseValue = SpecialGlucoseValues.PredictedEgvUnavailable.getValue();
        defaultGlucose.m_trendRate = SpecialTrendRateValues.NotComputable.getValue();
        defaultGlucose.m_transmitterTimeStamp = null;
        defaultGlucose.m_systemTimeStamp = SystemTime.Min;
        defaultGlucose.m_transmitterID = null;
        defaultGlucose.m_sessionSignature = TransmitterTime.Unknown;
        defaultGlucose.m_isDisplayOnly = false;
        defaultGlucose.m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
        return defaultGlucose;
    }

    @Override
    public String toString() {
        // Prints raw field values, so the glucose values appear with their flag bits unmasked
        // (16504 rather than 120).
        String stringified = "";
        stringified += "{";
        stringified += "recordID=" + m_recordID + ", ";
        stringified += "systemTimeStamp=" + m_systemTimeStamp + ", ";
        stringified += "transmitterTimeStamp=" + m_transmitterTimeStamp + ", ";
        stringified += "transmitterID=" + m_transmitterID + ", ";
        stringified += "sessionSignature=" + m_sessionSignature + ", ";
        stringified += "sequenceNumber=" + m_sequenceNumber + ", ";
        stringified += "glucoseValue=" + m_glucoseValue + ", ";
        stringified += "trendRate=" + m_trendRate + ", ";
        stringified += "algorithmState=" + m_algorithmState + ", ";
        stringified += "predictedGlucoseValue=" + m_predictedGlucoseValue + ", ";
        stringified += "isDisplayOnly=" + m_isDisplayOnly + ", ";
        stringified += "wasBackfilled=" + m_wasBackfilled + ", ";
        stringified += "recordedTimeStamp=" + m_recordedTimeStamp;
        stringified += "}";
        return stringified;
    }
}
