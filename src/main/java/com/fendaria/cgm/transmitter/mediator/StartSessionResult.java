/*
 * Holds the outcome of a start-session exchange: the command, the time mapping at the request, the
 * response code, the raw response bytes and the calibration type. The constructor sets every field
 * once, and afterwards they are only read through getters, because no setters exist.
 * createComplete is a shortcut for building a finished request.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.enums.CalibrationType;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.time.TransmitterTimeMapping;

public final class StartSessionResult {

    private boolean m_isRequestComplete;
    private CgmCommand m_command;
    private TransmitterTimeMapping m_requestTime;
    private byte[] m_rawResponse;
    private SessionLogType m_startSessionResponseCode;
    private CalibrationType m_calibrationType;

    /**
     * Always passes true for the completion flag; to build a result whose flag is false, call the
     * constructor directly.
     */
    public static StartSessionResult createComplete(CgmCommand command, TransmitterTimeMapping requestTime,
            SessionLogType startSessionResponseCode, byte[] rawResponse, CalibrationType calibrationType) {
        StartSessionResult result = new StartSessionResult(true, command, requestTime,
                startSessionResponseCode, rawResponse, calibrationType);

        return result;
    }

    /**
     * Every argument is stored as given; none is checked for null.
     */
    public StartSessionResult(boolean isRequestComplete, CgmCommand command,
            TransmitterTimeMapping requestTime, SessionLogType startSessionResponseCode,
            byte[] rawResponse, CalibrationType calibrationType) {
        m_isRequestComplete = isRequestComplete;
        m_command = command;
        m_requestTime = requestTime;
        m_startSessionResponseCode = startSessionResponseCode;
        // The array is stored by reference, not copied, so later changes made by the caller show
        // through getRawResponse.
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

    public SessionLogType getStartSessionResponseCode() {
        return m_startSessionResponseCode;
    }

    public byte[] getRawResponse() {
        return m_rawResponse;
    }

    public CalibrationType getCalibrationType() {
        return m_calibrationType;
    }
}
