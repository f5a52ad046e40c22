/*
 * Mutable holder of a display time and a transmitter time, both zero until their setters are
 * called. There is no checking and no derived value.
 */
package com.fendaria.cgm.test.api;

public class SimConnectCreateRequest {
    private long m_displayTime;
    private long m_transmitterTime;

    public long getDisplayTime() {
        return m_displayTime;
    }

    public void setDisplayTime(long displayTime) {
        m_displayTime = displayTime;
    }

    public long getTransmitterTime() {
        return m_transmitterTime;
    }

    public void setTransmitterTime(long transmitterTime) {
        m_transmitterTime = transmitterTime;
    }
}
