/*
 * Immutable record of one simulated command: start, stop or calibrate. Each command carries a
 * system time and a transmitter time, and a calibration also carries an integer bg value. The
 * private constructor is reached only through the three factories, so bg is null exactly for the
 * start and stop kinds. equals and hashCode compare every field exactly, while equalsWithTimeDelta
 * lets both times differ by a tolerance.
 */
package com.fendaria.cgm.test.api;

public class SimCommand {
    public enum CommandType {
        StartSensor,
        StopSensor,
        Calibrate
    }
    
    private final CommandType m_commandType;
    private final long m_systemTime;
    private final long m_transmitterTime;
    private final Integer m_bg;

    public static SimCommand createStartSensor(long systemTime, long transmitterTime) {
        return new SimCommand(CommandType.StartSensor, systemTime, transmitterTime, null);
    }

    public static SimCommand createStopSensor(long systemTime, long transmitterTime) {
        return new SimCommand(CommandType.StopSensor, systemTime, transmitterTime, null);
    }

    public static SimCommand createCalibrate(long systemTime, long transmitterTime, int bg) {
        return new SimCommand(CommandType.Calibrate, systemTime, transmitterTime, bg);
    }

    private SimCommand(CommandType commandType, long systemTime, long transmitterTime, Integer bg) {
        m_commandType = commandType;
        m_systemTime = systemTime;
        m_transmitterTime = transmitterTime;
        m_bg = bg;
    }

    public CommandType getCommandType() {
        return m_commandType;
    }

    public long getSystemTime() {
        return m_systemTime;
    }

    public long getTransmitterTime() {
        return m_transmitterTime;
    }
    
    /**
     * Call only on Calibrate commands: for the other kinds m_bg is null, and unboxing it to int
     * throws NullPointerException.
     */
    public int getBg() {
        return m_bg;
    }

    /**
     * Matches when kind and bg are equal and each time differs by at most maxSecondDelta, in the
     * same unit as the stored times. The bound is inclusive: with a delta of 5, system times 1000
     * and 1005 match but 1000 and 1006 do not. Matching commands may have different hash codes, so
     * this cannot stand in for equals in hash-based collections.
     */
    public boolean equalsWithTimeDelta(SimCommand another, long maxSecondDelta) {
        if (this == another) return true;
        if (another == null || getClass() != another.getClass())
            return false;

        if (maxSecondDelta < Math.abs(m_systemTime - another.m_systemTime)) {
            return false;
        }

        if (maxSecondDelta < Math.abs(m_transmitterTime - another.m_transmitterTime)) {
            return false;
        }
        
        if (m_commandType != another.m_commandType) {
            return false;
        }

        // Null-aware bg comparison: two nulls match, one null does not.
        if (m_bg != null ? !m_bg.equals(another.m_bg) : another.m_bg != null)
            return false;

        return true;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimCommand that = (SimCommand) o;

        if (m_systemTime != that.m_systemTime) return false;
        if (m_transmitterTime != that.m_transmitterTime) return false;
        if (m_commandType != that.m_commandType)
            return false;
        if (m_bg != null ? !m_bg.equals(that.m_bg) : that.m_bg != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = m_commandType.hashCode();
        // Folds each long into an int by XOR of its high and low halves, consistent with equals.
        result = 31 * result + (int) (m_systemTime ^ (m_systemTime >>> 32));
        result = 31 * result + (int) (m_transmitterTime ^ (m_transmitterTime >>> 32));
        result = 31 * result + (m_bg != null ? m_bg.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SimCommand{" +
                "m_commandType=" + m_commandType +
                ", m_systemTime=" + m_systemTime +
                ", m_transmitterTime=" + m_transmitterTime +
                ", m_bg=" + m_bg +
                '}';
    }
}
