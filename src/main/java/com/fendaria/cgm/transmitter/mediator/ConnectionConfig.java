/*
 * Carries everything one transmitter connection needs: the device address, transmitter and
 * sensor-code info, a pending command list, the backfill, diagnostic and motion criteria, the app
 * authentication keys and timestamp, and a fusion-mode flag. Every value is set once in the
 * constructor and only read afterwards. The getters return the stored objects themselves, so
 * changes made to a shared mutable object such as the command list are seen by every holder of
 * this config.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.SensorCodeInfo;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public final class ConnectionConfig  {

    private final String m_deviceAddress;
    private final TransmitterInfo m_transmitterInfo;
    private final SensorCodeInfo m_sensorCodeInfo;
    /**
     * The list passed in is stored as is. getCommandQueue returns this same list, so adding or
     * removing commands through it changes this config.
     */
    private final List<CgmCommand> m_commands;
    private final BackfillCriteria m_backfillCriteria;
    private final DiagnosticCriteria m_diagnosticDataCriteria;
    private final MotionDataStartTime m_motionDataCriteria;
    private final String m_appAuthenticationPrimaryKey;
    private final String m_appAuthenticationSecondaryKey;
    private final SystemTime m_appAuthenticationTimestamp;
    /**
     * This field is not final, yet nothing in this class assigns it after construction.
     */
    private boolean m_isFusionMode;

    /**
     * The parameter order differs from the field order; deviceAddress is the seventh argument,
     * after the three criteria objects.
     */
    public ConnectionConfig(TransmitterInfo transmitterInfo,
                            SensorCodeInfo sensorCodeInfo,
                            List<CgmCommand> commandQueue,
                            BackfillCriteria backfillCriteria,
                            DiagnosticCriteria diagnosticDataCriteria,
                            MotionDataStartTime motionDataCriteria,
                            String deviceAddress,
                            String appAuthenticationPrimaryKey,
                            String appAuthenticationSecondaryKey,
                            SystemTime appAuthenticationTimestamp,
                            boolean isFusionMode) {
        m_deviceAddress = deviceAddress;
        m_transmitterInfo = transmitterInfo;
        m_sensorCodeInfo = sensorCodeInfo;
        m_commands = commandQueue;
        m_backfillCriteria = backfillCriteria;
        m_diagnosticDataCriteria = diagnosticDataCriteria;
        m_motionDataCriteria = motionDataCriteria;
        m_appAuthenticationPrimaryKey = appAuthenticationPrimaryKey;
        m_appAuthenticationSecondaryKey = appAuthenticationSecondaryKey;
        m_appAuthenticationTimestamp = appAuthenticationTimestamp;
        m_isFusionMode = isFusionMode;
    }

    public final List<CgmCommand> getCommandQueue() { return m_commands; }
    /**
     * Delegates to the transmitter info, so calling it on a config built with a null
     * TransmitterInfo throws NullPointerException.
     */
    public final TransmitterId getTransmitterId() { return m_transmitterInfo.getTransmitterId(); }
    public final String getDeviceAddress() { return m_deviceAddress; }
    public final TransmitterInfo getTransmitterInfo() { return m_transmitterInfo; }
    public final SensorCodeInfo getSensorCodeInfo() { return m_sensorCodeInfo; }
    public final String getAppAuthenticationPrimaryKey() { return m_appAuthenticationPrimaryKey; }
    public final String getAppAuthenticationSecondaryKey() { return m_appAuthenticationSecondaryKey; }
    public final SystemTime getAppAuthenticationTimestamp() { return m_appAuthenticationTimestamp; }
    public final BackfillCriteria getBackfillCriteria() { return m_backfillCriteria; }
    public final DiagnosticCriteria getDiagnosticDataCriteria() { return m_diagnosticDataCriteria; }
    public final MotionDataStartTime getMotionDataCriteria() { return m_motionDataCriteria; }
    /**
     * Reports the constructor's isFusionMode flag unchanged.
     */
    public final boolean isFusionModeSupported() { return m_isFusionMode; }

    @Override
    public final String toString() {
        // The authentication keys are masked as '***' when present and shown as null otherwise.
        // The sensor code info, the three criteria and the fusion flag are left out of the string.
        return "{" +
                "deviceAddress='" + m_deviceAddress + '\'' +
                ", transmitterInfo=" + m_transmitterInfo +
                ", commands=" + m_commands +
                ", appAuthenticationPrimaryKey=" + (m_appAuthenticationPrimaryKey == null ? "null" : "'***'") +
                ", appAuthenticationSecondaryKey=" + (m_appAuthenticationSecondaryKey == null ? "null" : "'***'") +
                ", appAuthenticationTimestamp=" + m_appAuthenticationTimestamp +
                '}';
    }
}
