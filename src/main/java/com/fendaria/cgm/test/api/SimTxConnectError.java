/*
 * Mutable description of a simulated connection failure. It is prefilled with defaults, so a
 * caller need set only the fields it cares about. m_systemTime has no explicit default and starts
 * at 0.
 */
package com.fendaria.cgm.test.api;

public class SimTxConnectError {

    private long m_systemTime;

    private int m_disconnectStatus = 0;
    private boolean m_isTransmitterUnrecoverableError = false;
    private byte m_transmitterStatusCode = 0;
    private String m_connectStep = "SimulatedFailureStep";
    /**
     * The signal-strength, step-label and failure-text defaults are returned until the setters
     * replace them.
     */
    private int m_rssi = -75;
    private String m_failure = "Simulated Connection Failure";

    public long getSystemTime() {
        return m_systemTime;
    }
    public void setSystemTime(long systemTime) {
        m_systemTime = systemTime;
    }

    public int getDisconnectStatus() {
        return m_disconnectStatus;
    }
    public void setDisconnectStatus(int disconnectStatus) {
        m_disconnectStatus = disconnectStatus;
    }

    public boolean isTransmitterUnrecoverableError() {
        return m_isTransmitterUnrecoverableError;
    }
    /**
     * Also overwrites the status code: true sets it to 0x83 and false resets it to 0. To keep a
     * different code, call setTransmitterStatusCode afterwards, since a code set before this call
     * is undone here.
     */
    public void setTransmitterUnrecoverableError(boolean isTransmitterUnrecoverableError) {
        m_isTransmitterUnrecoverableError = isTransmitterUnrecoverableError;
        if (m_isTransmitterUnrecoverableError == true)
        {
            m_transmitterStatusCode = (byte)0x83;
        }
        else
        {
            m_transmitterStatusCode = 0;
        }
    }
    public byte getTransmitterStatusCode() {
        return m_transmitterStatusCode;
    }
    public void setTransmitterStatusCode(byte transmitterStatusCode) {
        m_transmitterStatusCode = transmitterStatusCode;
    }

    public String getConnectStep() {
        return m_connectStep;
    }
    public void setConnectStep(String connectStep) {
        m_connectStep = connectStep;
    }

    public int getRssi() {
        return m_rssi;
    }
    public void setRssi(int rssi) {
        m_rssi = rssi;
    }

    public String getFailure() {
        return m_failure;
    }
    public void setFailure(String failure) {
        m_failure = failure;
    }

}
