/*
 * Converts one Glucose reading into a flat record of strings and numbers for bulk posting. The
 * constructor formats each timestamp twice, as local and as Zulu ISO 8601 text, and puts the
 * transmitter id and time into inherited state. It screens the trend rate and the current and
 * predicted glucose values before storing them. It derives a status label through calculateStatus,
 * which tests the raw value and then consults wasEgvOutOfCal and wasEgvInSensorNoise in a fixed
 * order.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.public_data;

import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostTransmittedRecord;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.SpecialTrendRateValues;

public class DataPostGlucoseRecord extends DataPostTransmittedRecord
{
    private String RecordVersion = "1.0";

    private String RecordedDisplayTime;
    private String RecordedSystemTime;
    private String GlucoseSystemTime;
    private String GlucoseDisplayTime;
    private boolean IsBackfilled;

    private int Value;
    private double TrendRate;
    private String TrendArrow;
    private String Status;
    /**
     * Boxed so that a predicted value outside 39 to 401 can be left null instead of zeroed.
     */
    private Integer PredictedValue;
    private String InternalStatus;
    /**
     * Kept as raw seconds, unlike the other times, which are stored as ISO 8601 strings.
     */
    private long SessionStartTime;

    public DataPostGlucoseRecord(Glucose glucose) {
        RecordedDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(glucose.getRecordedTimeStamp().getTimeInSeconds());
        RecordedSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(glucose.getRecordedTimeStamp().getTimeInSeconds());
        setGlucoseTime(glucose.getSystemTimeStamp().getTimeInSeconds());
        TransmitterId = glucose.getTransmitterID().toString();

        // If the trend rate lies within 0.001 of the NotComputable marker, TrendRate is never
        // assigned and keeps its default of 0.0.
        double trendRateTolerance = 0.001f;
        if (Math.abs(glucose.getTrendRate() - SpecialTrendRateValues.NotComputable.getValue()) >= trendRateTolerance) {
            TrendRate = glucose.getTrendRate();
        }

        setTransmitterTime(glucose.getTransmitterTimeStamp().getTimeInSeconds());
        IsBackfilled = glucose.wasBackfilled();

        Status = calculateStatus(glucose);
        InternalStatus = Integer.toString(glucose.getAlgorithmState().getValue());
        TrendArrow = glucose.getTrendArrow().name();
        SessionStartTime = glucose.getSessionStartTime().getTimeInSeconds();

        Value = glucose.getGlucoseValue();
        // The bounds are inclusive: 39 and 401 pass through unchanged, while 38 or 402 become 0.
        if (Value < 39 || Value > 401) {
            Value = 0;
        }

        PredictedValue = glucose.getPredictedGlucoseValue();
        if (PredictedValue < 39 || PredictedValue > 401) {
            PredictedValue = null;
        }
    }

    private void setGlucoseTime(long glucoseTime) {
        GlucoseSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(glucoseTime);
        GlucoseDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(glucoseTime);
    }

    /**
     * Checks run in order and the first match wins, so a raw value of 401 reports High even during
     * warmup. The raw glucose value is tested, not the zeroed Value field, so a reading of 20
     * outside warmup and the calibration states reports SensorNoise. With no match the status is
     * null.
     */
    private String calculateStatus(Glucose currentGlucose) {
        String status = null;

        if (currentGlucose.getGlucoseValue() == 39)
            status = "Low";
        else if (currentGlucose.getGlucoseValue() == 401)
            status = "High";
        else if (currentGlucose.getAlgorithmState() == AlgorithmState.SensorWarmup)
            status = "SensorWarmUp";
        else if (wasEgvOutOfCal(currentGlucose))
            status = "OutOfCalibration";
        else if (wasEgvInSensorNoise(currentGlucose))
            status = "SensorNoise";

        return status;
    }

    private boolean wasEgvOutOfCal(Glucose glucose) {
        switch (glucose.getAlgorithmState()) {
            case FirstOfTwoBGsNeeded:
            case SecondOfTwoBGsNeeded:
            case CalibrationError0:
            case CalibrationError1:
            case OutOfCalDueToOutlier:
            case CalibrationLinearityFitFailure:
                return true;
            default:
                return false;
        }
    }

    private boolean wasEgvInSensorNoise(Glucose glucose) {
        if (glucose.getAlgorithmState() == AlgorithmState.TemporarySensorFailure)
            return true;

        // True for any raw value below 39, whatever the algorithm state.
        return !(glucose.getGlucoseValue() >= 39);
    }

    @Override
    public String getRecordedDisplayTime() {
        return RecordedDisplayTime;
    }
}
