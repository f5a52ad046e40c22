/*
 * Builds a sensor session record for bulk posting from a SensorSession and a session length in
 * days supplied by the caller. The constructor formats the recorded time in local and Zulu ISO
 * 8601 and stores the session state string and calibration state. It converts both lengths to
 * seconds and composes a session id from the transmitter id and the session signature.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.public_data;

import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostTransmittedRecord;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.enums.SensorCalibrationState;
import com.fendaria.cgm.time.TransmitterTime;

import java.util.concurrent.TimeUnit;

public class DataPostSensorSessionRecord extends DataPostTransmittedRecord
{
    private String RecordVersion = "1.1";

    private String SessionId;
    private SensorCalibrationState SessionCalibrationType;
    private String RecordedDisplayTime;
    private String RecordedSystemTime;
    private String SessionState;
    private long SensorSessionLength;
    private long SensorWarmupLength;

    public DataPostSensorSessionRecord(SensorSession sensorSession, long sessionLengthInDays) {
        RecordedDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(sensorSession.getRecordedSystemTime().getTimeInSeconds());
        RecordedSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(sensorSession.getRecordedSystemTime().getTimeInSeconds());
        TransmitterId = sensorSession.getTransmitterID().toString();
        setTransmitterTime(sensorSession.getTransmitterTimeStamp().getTimeInSeconds());
        SessionState = sensorSession.getLogType().getSessionLogType();
        // Days become seconds, so 10 days gives 864000. The warmup length is fixed at 2 hours, or
        // 7200 seconds.
        SensorSessionLength = TimeUnit.DAYS.toSeconds(sessionLengthInDays);
        SensorWarmupLength = TimeUnit.HOURS.toSeconds(2);
        SessionCalibrationType = sensorSession.getSensorCalibrationState();
        // Must follow the TransmitterId assignment, because the id is built as the transmitter id,
        // a pipe and then the signature.
        SessionId = TransmitterId + "|" + getSessionSignature(sensorSession);
    }

    @Override
    public String getRecordedDisplayTime() {
        return RecordedDisplayTime;
    }

    // An unknown session signature is sent as "-1"
    private String getSessionSignature(SensorSession sensorSession) {
        if (new TransmitterTime(sensorSession.getSessionSignature()).equals(TransmitterTime.Unknown)) {
            return "-1";
        }

        // Otherwise the signature is rendered through TransmitterTime's toString.
        return new TransmitterTime(sensorSession.getSessionSignature()).toString();
    }
}
