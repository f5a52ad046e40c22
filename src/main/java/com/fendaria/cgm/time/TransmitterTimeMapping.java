/*
 * Relates the transmitter's clock to system time through one known pair of readings and converts
 * in either direction by adding or subtracting their difference in seconds. The create helpers
 * convert a new reading through an existing mapping and pair the result with it. The constructor
 * rejects only the SystemTime Unknown sentinel.
 */
package com.fendaria.cgm.time;

public final class TransmitterTimeMapping {

    private TransmitterTime m_transmitterTime;
    private SystemTime m_systemTime;

    public static SystemTime convertSystemTime(final TransmitterTimeMapping timeMapping,
            final TransmitterTime transmitterTime) {
        long delta = calculateOffset(timeMapping);
        // For example, a mapping of system 1000 s to transmitter 100 s gives an offset of 900, so
        // transmitter 250 converts to system 1150.
        long seconds = transmitterTime.getTimeInSeconds() + delta;
        return new SystemTime(seconds);
    }

    public static TransmitterTime convertTransmitterTime(final TransmitterTimeMapping timeMapping,
            final SystemTime systemTime) {
        long delta = calculateOffset(timeMapping);
        long delta1 = systemTime.getTimeInSeconds() - delta;
        // System times before the transmitter's zero clamp to 0 instead of going negative; with an
        // offset of 900, system 800 gives 0 rather than -100.
        if (delta1 < 0) {
            delta1 = 0;
        }
        return new TransmitterTime(delta1);
    }

    public static TransmitterTimeMapping create(final TransmitterTimeMapping timeMapping,
            final TransmitterTime transmitterTime) {
        // The new mapping keeps the same offset as timeMapping, because its system time is derived
        // through that offset.
        SystemTime systemTime = convertSystemTime(timeMapping, transmitterTime);
        return new TransmitterTimeMapping(systemTime, transmitterTime);
    }

    public static TransmitterTimeMapping create(final TransmitterTimeMapping timeMapping,
            final SystemTime systemTime) {
        // When the conversion clamps to zero, the new pair no longer shares the old mapping's
        // offset.
        TransmitterTime transmitterTime = convertTransmitterTime(timeMapping, systemTime);
        return new TransmitterTimeMapping(systemTime, transmitterTime);
    }

    private static long calculateOffset(final TransmitterTimeMapping timeMapping) {
        // The offset is system minus transmitter seconds and is positive when the system clock
        // reads ahead.
        long system = timeMapping.getSystemTime().getTimeInSeconds();
        long transmitter = timeMapping.getTransmitterTime().getTimeInSeconds();
        return system - transmitter;
    }

    public TransmitterTimeMapping(final SystemTime systemTime, final TransmitterTime transmitterTime) {
        // Only the SystemTime sentinel is refused; TransmitterTime.Unknown is stored, and
        // isTransmitterTimeValid reports it.
        if (systemTime.equals(SystemTime.Unknown)) {
            throw new IllegalArgumentException("Cannot have an unknown SystemTime.");
        }
        m_transmitterTime = transmitterTime;
        m_systemTime = systemTime;
    }

    public final boolean isSystemTimeValid() {
        // True for every mapping built through the constructor, since the constructor refuses the
        // Unknown system time and the field is never reassigned.
        return !m_systemTime.equals(SystemTime.Unknown);
    }

    public final boolean isTransmitterTimeValid() {
        return !m_transmitterTime.equals(TransmitterTime.Unknown);
    }

    public final TransmitterTime getTransmitterTime() {
        return m_transmitterTime;
    }

    public final SystemTime getSystemTime() {
        return m_systemTime;
    }

    @Override
    public final String toString() {
        String text = "";
        text += "{";
        text += "sys=" + m_systemTime + ", ";
        text += "tx=" + m_transmitterTime;
        text += "}";
        return text;
    }

}
