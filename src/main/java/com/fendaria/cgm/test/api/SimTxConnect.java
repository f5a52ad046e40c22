/*
 * Mutable bag of connection results that one party fills through setters and another reads back
 * through getters, with no logic or validation in between. It carries two times, a session
 * signature, a low-battery flag and several byte arrays. It also holds per-command responses,
 * backfilled glucose records, diagnostic and motion-data time windows with their payloads and
 * messages, and a sensor calibration state. No setter order is required: an unset long reads 0, an
 * unset boolean false, and every unset reference null except m_commandResponses.
 */
package com.fendaria.cgm.test.api;

import com.fendaria.cgm.test.api.model.database_records.GlucoseRecord;
import com.fendaria.cgm.test.api.model.database_records.MotionDataTestRecord;
import com.fendaria.cgm.test.api.model.enums.TestSensorCalibrationState;

import java.util.List;

public class SimTxConnect {
    private long m_systemTime;
    private long m_transmitterTime;
    private long m_sessionSignature;
    private boolean m_isTransmitterLowBattery;
    /**
     * Byte arrays are stored and returned by reference, so later writes into an array show through
     * here.
     */
    private byte[] m_egv;
    private byte[] m_pegv;
    private byte[] m_calBounds;
    private byte[] m_transmitterVersion;
    private byte[] m_firmwareVersion;
    private byte[] m_transmitterVersionExtended;
    /**
     * Starts as an empty outer array rather than null, so a reader can loop over it before any
     * responses are set. setCommandResponses can still replace it with null.
     */
    private byte[][] m_commandResponses = new byte[0][];
    /**
     * The wildcard lets a list of any GlucoseRecord subtype be stored. Readers get elements as
     * GlucoseRecord but cannot add to the list through this type.
     */
    private List<? extends GlucoseRecord> m_backfilledRecords;
    /**
     * These hold the diagnostic-data window. Their accessors are named setDiagnosticDataStartTime
     * and getDiagnosticDataStartTime (and the EndTime pair), not after these fields.
     */
    private long m_startTime;
    private long m_endTime;
    /**
     * A separate window for motion data, set and read independently of the diagnostic window.
     */
    private long m_motionDataStartTime;
    private long m_motionDataEndTime;
    private String m_diagnosticData;
    private List<MotionDataTestRecord> m_motionDataRecords;
    /**
     * These two messages are kept alongside the diagnostic data string. All three strings are
     * independent and may be set in any combination.
     */
    private String m_diagnosticDataEncryptionMessage;
    private String m_diagnosticDataManifestMessage;
    private TestSensorCalibrationState m_sensorCalibrationState;

    public void setSystemTime(long systemTime) {
        m_systemTime = systemTime;
    }

    public void setTransmitterTime(long transmitterTime) {
        m_transmitterTime = transmitterTime;
    }

    public void setSessionSignature(long sessionSignature) {
        m_sessionSignature = sessionSignature;
    }

    public void setIsTransmitterLowBattery(boolean isTransmitterLowBattery) {
        m_isTransmitterLowBattery = isTransmitterLowBattery;
    }

    public void setEgv(byte[] egv) {
        m_egv = egv;
    }
    
    public void setPEgv(byte[] pegv) {
        m_pegv = pegv;
    }

    public void setCalBounds(byte[] calBounds) {
        m_calBounds = calBounds;
    }

    public void setTransmitterVersion(byte[] transmitterVersion) {
        m_transmitterVersion = transmitterVersion;
    }

    public void setFirmwareVersion(byte[] firmwareVersion) {
        m_firmwareVersion = firmwareVersion;
    }

    public void setTransmitterVersionExtended(byte[] transmitterVersionExtended) {
        m_transmitterVersionExtended = transmitterVersionExtended;
    }

    public void setCommandResponses(byte[][] commandResponses) {
        m_commandResponses = commandResponses;
    }

    public void setBackfilledRecords(List<? extends GlucoseRecord> backfilledRecords) {
        m_backfilledRecords = backfilledRecords;
    }

    public long getSystemTime() {
        return m_systemTime;
    }

    public long getTransmitterTime() {
        return m_transmitterTime;
    }

    public long getSessionSignature() {
        return m_sessionSignature;
    }

    public boolean isTransmitterLowBattery() {
        return m_isTransmitterLowBattery;
    }
    
    public void setDiagnosticDataStartTime(long startTime) { m_startTime = startTime; }
    public void setDiagnosticDataEndTime(long endTime) { m_endTime = endTime; }
    public void setMotionDataStartTime(long startTime) { m_motionDataStartTime = startTime; }
    public void setMotionDataEndTime(long endTime) { m_motionDataEndTime = endTime; }
    public void setDiagnosticData(String diagnosticData) { m_diagnosticData = diagnosticData; }
    public void setMotionDataRecords(List<MotionDataTestRecord> motionDataRecords) { m_motionDataRecords = motionDataRecords; }
    public void setDiagnosticDataEncryptionMessage(String message) {m_diagnosticDataEncryptionMessage = message;}
    public void setDiagnosticDataManifestMessage(String message) {m_diagnosticDataManifestMessage = message;}
    public long getDiagnosticDataStartTime() { return m_startTime; }
    public long getDiagnosticDataEndTime() { return m_endTime; }
    public long getMotionDataStartTime() { return m_motionDataStartTime; }
    public long getMotionDataEndTime() { return m_motionDataEndTime; }
    public String getDiagnosticData() { return m_diagnosticData; }
    public String getDiagnosticDataEncryptionMessage() {return m_diagnosticDataEncryptionMessage;}
    public String getDiagnosticDataManifestMessage() {return m_diagnosticDataManifestMessage;}
    public byte[] getEgv() {
        return m_egv;
    }

    public byte[] getPEgv() {
        return m_pegv;
    }

    public byte[] getCalBounds() {
        return m_calBounds;
    }

    public byte[] getTransmitterVersion() {
        return m_transmitterVersion;
    }

    public byte[] getFirmwareVersion() {
        return m_firmwareVersion;
    }

    public byte[] getTransmitterVersionExtended() {
        return m_transmitterVersionExtended;
    }

    public byte[][] getCommandResponses() {
        return m_commandResponses;
    }

    public List<? extends GlucoseRecord> getBackfilledRecords() {
        return m_backfilledRecords;
    }

    public List<MotionDataTestRecord> getMotionDataRecords() { return m_motionDataRecords; }

    public void setSensorCalibrationState(TestSensorCalibrationState sensorCalibrationState) {
        m_sensorCalibrationState = sensorCalibrationState;
    }

    public TestSensorCalibrationState getSensorCalibrationState() {
        return m_sensorCalibrationState;
    }
}
