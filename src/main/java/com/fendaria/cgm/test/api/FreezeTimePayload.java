/*
 * Immutable request holding a freeze flag and a seconds value to freeze at. The seconds value is
 * kept even when the flag is false.
 */
package com.fendaria.cgm.test.api;

public class FreezeTimePayload {

    private boolean m_shouldFreezeTime;
    private long m_secondsToFreezeAt;

    public boolean shouldFreezeTime() {
        return m_shouldFreezeTime;
    }
    public long getSecondsToFreezeAt() { return m_secondsToFreezeAt; }

    public FreezeTimePayload(boolean freezeTime, long secondsToFreezeAt) {
        m_shouldFreezeTime = freezeTime;
        m_secondsToFreezeAt = secondsToFreezeAt;
    }
}
