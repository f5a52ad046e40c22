/*
 * Holds a seconds count on the transmitter's clock, with Unknown and Zero constants, equality and
 * hashing based on the seconds value, and a toString that prints Unknown for the sentinel.
 */
package com.fendaria.cgm.time;

public class TransmitterTime {
    /**
     * Same sentinel value as ServerTime and SystemTime use.
     */
    private static final long UNKNOWN_LONG = 0xFFFFFFFFL;
    public static final TransmitterTime Unknown = new TransmitterTime(UNKNOWN_LONG);
    public static final TransmitterTime Zero = new TransmitterTime(0L);

    private final long m_seconds;

    /**
     * Returns null rather than the Unknown constant when given the sentinel, so callers must check
     * for null; the public constructor still accepts the sentinel and builds an instance equal to
     * Unknown.
     */
    public static TransmitterTime create(final long time) {
        if (time != UNKNOWN_LONG) {
            return new TransmitterTime(time);
        }
        return null;
    }

    public TransmitterTime(final long seconds) {
        m_seconds = seconds;
    }

    public long getTimeInSeconds() {
        return m_seconds;
    }

    @Override
    public String toString() {
        if (m_seconds == UNKNOWN_LONG) {
            return "Unknown";
        }
        return Long.toString(m_seconds);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        TransmitterTime that = (TransmitterTime) o;

        if (m_seconds != that.m_seconds) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (m_seconds ^ (m_seconds >>> 32));
    }

}
