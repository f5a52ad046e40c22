/*
 * Immutable pair of an integer value, taken from the constructor's bg argument, and a session
 * offset. Neither value is checked.
 */
package com.fendaria.cgm.test.api;

public class CalibrationRequest {
    private int m_value;
    private long m_sessionOffset;

    public CalibrationRequest(int bg, long sessionOffset) {
        m_value = bg;
        m_sessionOffset = sessionOffset;
    }

    public int getValue() {
        return m_value;
    }
    public long getSessionOffset() {
        return m_sessionOffset;
    }
}
