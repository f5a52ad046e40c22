/*
 * Carries the details of one alert occurrence: its kind plus, depending on the factory used, an
 * expiration time, a glucose value with trend arrow, or nothing more. Each static factory starts
 * from the private no-argument constructor and sets only its own fields, so the rest keep their
 * defaults (timestamp SystemTime.Unknown, egv 0, trend NotComputable). There are no setters, so
 * the values fixed at creation are the ones equals, hashCode and toString see.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.time.SystemTime;

/**
 * This class contains specific information about an individual instance
 * of an alert (glucose related, etc).
 */
public class AlertInstanceInformation {
    private AlertKind           m_alertKind;
    /**
     * Stays SystemTime.Unknown for the public constructor and for the glucose and terminal-noise
     * factories; only the two expiration factories replace it, and they store whatever they are
     * given, null included.
     */
    private SystemTime          m_timestamp         = SystemTime.Unknown;
    private int                 m_egv;
    private TrendArrow          m_trendArrow        = TrendArrow.NotComputable;

    // This constructor creates a default instance.
    private AlertInstanceInformation() {}

    /**
     * Sets only the kind; egv stays 0 and the other fields keep their declared defaults, so the
     * result equals createTerminalNoiseAlert called with the same kind.
     */
    public AlertInstanceInformation(AlertKind alertKind) {
        m_alertKind = alertKind;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AlertInstanceInformation information = (AlertInstanceInformation) o;

        if (m_egv != information.m_egv) {
            return false;
        }
        if (m_alertKind != information.m_alertKind) {
            return false;
        }
        // Compared null-tolerantly because a factory can store a null time.
        if (m_timestamp != null ? !m_timestamp.equals(information.m_timestamp) : information.m_timestamp != null) {
            return false;
        }
        return m_trendArrow == information.m_trendArrow;
    }

    @Override
    public int hashCode() {
        // Calls hashCode on the kind directly, so hashing needs a non-null kind even though equals
        // accepts null kinds.
        int result = m_alertKind.hashCode();
        result = 31 * result + (m_timestamp != null ? m_timestamp.hashCode() : 0);
        result = 31 * result + m_egv;
        result = 31 * result + (m_trendArrow != null ? m_trendArrow.hashCode() : 0);
        return result;
    }

    /**
     * Sets the same fields as createTransmitterLowBatteryEndOfLife; the two results differ only by
     * the kind the caller passes.
     */
    public static AlertInstanceInformation createSensorExpirationAlert(AlertKind alertType,
                                                                       SystemTime expirationTime) {
        AlertInstanceInformation result = new AlertInstanceInformation();
        result.m_alertKind = alertType;
        result.m_timestamp = expirationTime;
        return result;
    }

    /**
     * Leaves the timestamp at SystemTime.Unknown; glucose alerts are told apart by egv and trend
     * instead.
     */
    public static AlertInstanceInformation createGlucoseAlert(AlertKind alertType, int egv,
                                                              TrendArrow trendArrow) {
        AlertInstanceInformation result = new AlertInstanceInformation();
        result.m_alertKind = alertType;
        result.m_egv = egv;
        result.m_trendArrow = trendArrow;
        return result;
    }

    public static AlertInstanceInformation createTerminalNoiseAlert(AlertKind alertType) {
        AlertInstanceInformation result = new AlertInstanceInformation();
        result.m_alertKind = alertType;
        return result;
    }

    public static AlertInstanceInformation createTransmitterLowBatteryEndOfLife(AlertKind alertType,
                                                                                SystemTime expirationTime) {
        AlertInstanceInformation result = new AlertInstanceInformation();
        result.m_alertKind = alertType;
        result.m_timestamp = expirationTime;
        return result;
    }

    public AlertKind getAlertKind() {
        return m_alertKind;
    }

    public SystemTime getTimestamp() {
        return m_timestamp;
    }

    @Override
    public String toString() {
        return "AlertInstanceInformation{" +
                "m_alertKind=" + m_alertKind +
                ", m_timestamp=" + m_timestamp +
                ", m_egv=" + m_egv +
                ", m_trendArrow=" + m_trendArrow +
                "}";
    }

    public int getEgv() {
        return m_egv;
    }

    public TrendArrow getTrendArrow() {
        return m_trendArrow;
    }
}
