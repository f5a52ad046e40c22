/*
 * Assembles a calibration-bounds reply byte by byte and passes it to CalBoundsResponse for
 * parsing. The setters only store values and return the builder for chaining. build writes the
 * values little-endian behind the fixed response opcode and appends a CRC over the first 18 bytes.
 * It then parses the array, so the built object goes through the same length checks as a received
 * reply.
 */
package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Utility to build a CalBoundsResponse
 */
public final class CalBoundsResponseBuilder
{
    private byte m_transmitterStatusCode;
    private short m_bgWeight;
    private int m_calBoundError1;
    private int m_calBoundError0;
    private int m_calBoundMin;
    private int m_calBoundMax;
    private int m_lastBloodGlucose;
    private long m_lastCalibrationTime;
    private int m_autoCalibration = 0;

    public final CalBoundsResponseBuilder setTransmitterStatusCode(final byte transmitterStatusCode)
    {
        m_transmitterStatusCode = transmitterStatusCode;
        return this;
    }

    public final CalBoundsResponseBuilder setBgWeight(final short bgWeight)
    {
        m_bgWeight = bgWeight;
        return this;
    }

    public final CalBoundsResponseBuilder setCalBoundError1(final int calBoundError1)
    {
        m_calBoundError1 = calBoundError1;
        return this;
    }

    public final CalBoundsResponseBuilder setCalBoundError0(final int calBoundError0)
    {
        m_calBoundError0 = calBoundError0;
        return this;
    }

    public final CalBoundsResponseBuilder setCalBoundMin(final int calBoundMin)
    {
        m_calBoundMin = calBoundMin;
        return this;
    }

    public final CalBoundsResponseBuilder setCalBoundMax(final int calBoundMax)
    {
        m_calBoundMax = calBoundMax;
        return this;
    }

    public final CalBoundsResponseBuilder setLastBloodGlucose(final int lastBloodGlucose)
    {
        m_lastBloodGlucose = lastBloodGlucose;
        return this;
    }

    public final CalBoundsResponseBuilder setLastCalibrationTime(final long lastCalibrationTime)
    {
        m_lastCalibrationTime = lastCalibrationTime;
        return this;
    }

    public final CalBoundsResponseBuilder setAutoCalibration(final int autoCalibration)
    {
        m_autoCalibration = autoCalibration;
        return this;
    }

    public final CalBoundsResponse build()
    {
        // Every value is narrowed by a cast before it is written, so only its low bits survive.
        // For example, setCalBoundMin(70000) writes 70000 - 65536 = 4464 into its two bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        // The CRC argument is evaluated only after the earlier puts in the chain have run. It
        // therefore covers the 18 bytes from the opcode through the auto-calibration byte, and
        // moving a put after it would change what the CRC covers.
        byteBuffer.put((byte) TransmitterRequests.OPCODE_CAL_BOUNDS_RESPONSE)
            .put(m_transmitterStatusCode)
            .put((byte) m_bgWeight)
            .putShort((short) m_calBoundError1)
            .putShort((short) m_calBoundError0)
            .putShort((short) m_calBoundMin)
            .putShort((short) m_calBoundMax)
            .putShort((short) m_lastBloodGlucose)
            .putInt((int) m_lastCalibrationTime)
            .put((byte) m_autoCalibration)
            .putShort((short) Crc16.calculate(byteBuffer, 18));

        // The backing array is handed over without copying and is then read back by the parser, so
        // the builder's layout must match the parser's read order field for field.
        return new CalBoundsResponse(byteBuffer.array());
    }
}
