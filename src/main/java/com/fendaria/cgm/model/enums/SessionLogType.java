/*
 * Maps session log events to stored strings and back. Unlike a constant's name, these strings are
 * the form kept and parsed, so valueOf cannot read them.
 */
package com.fendaria.cgm.model.enums;

public enum SessionLogType
{
    /**
     * Stored as "None", not as its constant name, so fromString("None") returns this constant.
     */
    CGMSessionTableNone("None"),

    CGMSessionStartedOnDisplay("SessionStartedOnTheDisplay"),
    CGMSessionStartedOnTxFromThisDisplay("SessionStartedOnTransmitterFromThisDisplay"),
    CGMSessionJoinedOnTx("JoinedSessionOnTransmitter"),

    CGMSessionStoppedOnDisplay("SessionStoppedOnTheDisplay"),
    CGMSessionStoppedOnTxFromThisDisplay("SessionStoppedOnTransmitterFromThisDisplay"),
    CGMSessionAlreadyStoppedOnTx("SessionAlreadyStoppedOnTransmitter"),

    CGMSessionStaleStartCommand("StaleStartCommand"),
    CGMSessionStaleStopCommand("StaleStopCommand"),
    CGMSessionNotMatchingForStop("NoMatchingSessionForStop"),
    CGMSessionStoppedDueToTransmitterError("SessionStoppedDueToTransmitterError"),
    CGMSessionStoppedDueToTransmitterEndOfLife("SessionStoppedDueToTransmitterEndOfLife"),

    CGMAutoCalSessionStartedOnTxFromDisplay("AutoCalSessionStartedOnDisplay"),
    CGMAutoCalSessionJoinedOnTx("AutoCalSessionJoinedFromTransmitter");

    private final String m_sessionLogType;

    private SessionLogType(String value)
    {
        m_sessionLogType = value;
    }

    public final String getSessionLogType()
    {
        return m_sessionLogType;
    }

    /**
     * Scans the constants in order and returns the first whose stored string equals the value
     * exactly, case included. It returns null for an unknown or null value, so callers must handle
     * null.
     */
    public static SessionLogType fromString(String value)
    {
        for (SessionLogType logType : SessionLogType.values())
        {
            if (logType.getSessionLogType().equals(value))
            {
                return logType;
            }
        }
        return null;
    }
}
