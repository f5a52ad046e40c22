/*
 * Decodes a fixed 20-byte calibration-bounds reply into read-only values. CommandResponse checks
 * the length before any field is read and checks for leftover bytes once all are read. The
 * constructor reads every field in wire order from one buffer. The getters only return what was
 * stored. equals and hashCode compare the decoded values together with the raw bytes.
 */
package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A packet of data received when the app sends a CalBoundsRequest message
 */
public final class CalBoundsResponse
{
    private final byte m_responseCode;
    private final byte m_transmitterStatusCode;
    private final short m_bgWeight;
    private final int m_calBoundError1;
    private final int m_calBoundError0;
    private final int m_calBoundMin;
    private final int m_calBoundMax;
    private final int m_lastBloodGlucose;
    private final long m_lastCalibrationTime;
    /**
     * Only the constructor assigns it. equals and hashCode skip this field, but its byte still
     * takes part through the raw-array comparison.
     */
    private int m_autoCalibration;
    private final int m_crc;
    /**
     * This is the caller's array itself, kept without copying, so later writes to that array show
     * through getRawBytes, equals and hashCode.
     */
    private final byte[] m_rawBytes;

    public CalBoundsResponse(final byte[] buffer)
    {
        // 20 is the sum of the widths read below: three single bytes, five 2-byte values, a 4-byte
        // time, one byte and a 2-byte CRC (3 + 10 + 4 + 1 + 2).
        ByteBuffer byteBuffer = CommandResponse.createAndValidateBuffer(buffer, 20);

        m_responseCode = byteBuffer.get();
        m_transmitterStatusCode = byteBuffer.get();
        m_bgWeight = CommandResponse.getUInt8(byteBuffer);
        m_calBoundError1 = CommandResponse.getUInt16(byteBuffer);
        m_calBoundError0 = CommandResponse.getUInt16(byteBuffer);
        m_calBoundMin = CommandResponse.getUInt16(byteBuffer);
        m_calBoundMax = CommandResponse.getUInt16(byteBuffer);
        m_lastBloodGlucose = CommandResponse.getUInt16(byteBuffer);
        m_lastCalibrationTime = CommandResponse.getUInt32(byteBuffer);
        m_autoCalibration = CommandResponse.getUInt8(byteBuffer);
        // The CRC is stored as received; nothing in this class recomputes or compares it.
        m_crc = CommandResponse.getUInt16(byteBuffer);
        m_rawBytes = buffer;

        // This runs only after every field has been consumed, so whatever it finds still remaining
        // lies past the 20 bytes read above.
        CommandResponse.checkNoRemainingBuffer(byteBuffer);
    }

    public final byte getResponseCode()
    {
        return m_responseCode;
    }

    public final byte getTransmitterStatusCode()
    {
        return m_transmitterStatusCode;
    }

    public final short getBgWeight()
    {
        return m_bgWeight;
    }

    public final int getCalBoundError1()
    {
        return m_calBoundError1;
    }

    public final int getCalBoundError0()
    {
        return m_calBoundError0;
    }

    public final int getCalBoundMin()
    {
        return m_calBoundMin;
    }

    public final int getCalBoundMax()
    {
        return m_calBoundMax;
    }

    public final int getLastBloodGlucose()
    {
        return m_lastBloodGlucose;
    }

    public final long getLastCalibrationTime()
    {
        return m_lastCalibrationTime;
    }

    public final int getCrc()
    {
        return m_crc;
    }

    public final byte[] getRawBytes()
    {
        return m_rawBytes;
    }


    public final int getAutoCalibration() { return m_autoCalibration; }

    @Override
    public final boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        CalBoundsResponse that = (CalBoundsResponse) o;

        // Compares the decoded fields first and then the whole raw array by content, so the
        // auto-calibration byte is compared only through the array.
        return m_responseCode == that.m_responseCode &&
               m_transmitterStatusCode == that.m_transmitterStatusCode &&
               m_bgWeight == that.m_bgWeight &&
               m_calBoundError1 == that.m_calBoundError1 &&
               m_calBoundError0 == that.m_calBoundError0 &&
               m_calBoundMin == that.m_calBoundMin &&
               m_calBoundMax == that.m_calBoundMax &&
               m_lastBloodGlucose == that.m_lastBloodGlucose &&
               m_lastCalibrationTime == that.m_lastCalibrationTime &&
               m_crc == that.m_crc &&
               Arrays.equals(m_rawBytes, that.m_rawBytes);

    }

    @Override
    public final int hashCode()
    {
        // Uses the usual 31-multiplier chain over the same fields that equals compares, so equal
        // objects produce equal hashes.
        int result = m_responseCode;
        result = 31 * result + m_transmitterStatusCode;
        result = 31 * result + (int) m_bgWeight;
        result = 31 * result + m_calBoundError1;
        result = 31 * result + m_calBoundError0;
        result = 31 * result + m_calBoundMin;
        result = 31 * result + m_calBoundMax;
        result = 31 * result + m_lastBloodGlucose;
        // Folds the 64-bit time into 32 bits by XORing its two halves. For a time below 2^32 the
        // high half is zero, so a time of 1000 contributes exactly 1000.
        result = 31 * result + (int) (m_lastCalibrationTime ^ (m_lastCalibrationTime >>> 32));
        result = 31 * result + m_crc;
        result = 31 * result + Arrays.hashCode(m_rawBytes);
        return result;
    }
}
