/*
 * Holds the outcome of a stop-session exchange: the command, the time mapping at the request, the
 * sensor stop time, the response code, the raw response bytes and the calibration type. The
 * constructor sets all fields once, and with no setters they are only read afterwards.
 * createComplete builds a result already marked as finished.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.enums.CalibrationType;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;

public final class StopSessionResult {

    private boolean m_isRequestComplete;
    private CgmCommand m_command;
    private TransmitterTimeMapping m_requestTime;
    /**
     * This is the only value that StartSessionResult lacks. It is a plain transmitter time, not a
     * mapping.
     */
    private TransmitterTime m_sensorStopTime;
    private byte[] m_rawResponse;
    private SessionLogType m_stopSessionResponseCode;
    private CalibrationType m_calibrationType;

    /**
     * Always marks the request complete; a result with the flag false can only come from the
     * constructor.
     */
    public static StopSessionResult createComplete(CgmCommand command,
            TransmitterTimeMapping requestTime, TransmitterTime sensorStopTime,
            SessionLogType stopSessionResponseCode, byte[] rawResponse, CalibrationType calibrationType) {
        StopSessionResult result = new StopSessionResult(true, command, requestTime, sensorStopTime,
                stopSessionResponseCode, rawResponse, calibrationType);

        return result;
    }

    /**
     * Note that sensorStopTime comes before the response code in the argument order, which differs
     * from the field order shown for the start result.
     */
    public StopSessionResult(boolean isRequestComplete, CgmCommand command,
            TransmitterTimeMapping requestTime, TransmitterTime sensorStopTime,
            SessionLogType stopSessionResponseCode, byte[] rawResponse, CalibrationType calibrationType) {

        m_isRequestComplete = isRequestComplete;
        m_command = command;
        m_requestTime = requestTime;
        m_sensorStopTime = sensorStopTime;
        m_stopSessionResponseCode = stopSessionResponseCode;
        // The raw response array is kept by reference and returned the same way, with no copy in
        // either direction.
        m_rawResponse = rawResponse;
        m_calibrationType = calibrationType;
    }

    public boolean isRequestComplete() {
        return m_isRequestComplete;
    }

    public CgmCommand getCommand() {
        return m_command;
    }

    public TransmitterTimeMapping getRequestTime() {
        return m_requestTime;
    }

    public SessionLogType getStopSessionResponseCode() {
        return m_stopSessionResponseCode;
    }

    public byte[] getRawResponse() {
        return m_rawResponse;
    }

    public TransmitterTime getSensorStopTime() {
        return m_sensorStopTime;
    }

    public CalibrationType getCalibrationType() {
        return m_calibrationType;
    }
}
