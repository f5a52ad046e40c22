package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;

/**
 * This is a 20-byte reply to a data stream request, with string parsing helpers alongside.
 */
public class DataStreamResponse
{
    private byte m_responseCode;
    private byte m_transmitterStatusCode;
    private byte m_streamStatusCode;
    private byte m_streamId;
    private long m_timeRangeStart;
    private long m_timeRangeEnd;
    private long m_totalPacketLength;
    private int m_streamCrc;
    private int m_crc;
    private byte[] m_rawBytes;
    
    /**
     * Stream success is 0x01, unlike transmitter success, which is 0x00.
     */
    public static final byte STREAM_STATUS_CODE_SUCCESS = 0x01;

    /**
     * The layout is: response code, transmitter status, stream status and stream id (1 byte each);
     * start time, end time and total length (4 each); then stream CRC and packet CRC (2 each), 20
     * bytes in all.
     */
    public DataStreamResponse(final byte[] buffer)
    {
        // validate the request is not too small of an array
        ByteBuffer byteBuffer = CommandResponse.createAndValidateBuffer(buffer, 20);

        // read in the data
        m_responseCode = byteBuffer.get();
        m_transmitterStatusCode = byteBuffer.get();
        m_streamStatusCode = byteBuffer.get();
        m_streamId = byteBuffer.get();
        m_timeRangeStart = CommandResponse.getUInt32(byteBuffer);
        m_timeRangeEnd = CommandResponse.getUInt32(byteBuffer);
        m_totalPacketLength = CommandResponse.getUInt32(byteBuffer);
        m_streamCrc = CommandResponse.getUInt16(byteBuffer);
        m_crc = CommandResponse.getUInt16(byteBuffer);

        // The array is stored as passed, not copied.
        m_rawBytes = buffer;

        CommandResponse.checkNoRemainingBuffer(byteBuffer);
    }

    public final byte getStreamStatusCode()
    {
        return m_streamStatusCode;
    }

    public final byte getStreamId()
    {
        return m_streamId;
    }

    public final long getTimeRangeStart()
    {
        return m_timeRangeStart;
    }

    public final long getTimeRangeEnd()
    {
        return m_timeRangeEnd;
    }

    public final long getTotalPacketLength()
    {
        return m_totalPacketLength;
    }

    public final int getStreamCrc()
    {
        return m_streamCrc;
    }

    /**
     * @param str     The string to parse
     * @param pos     Position to start from
     * @param charSet Acceptable characters set
     *
     * @return position of the next character of the charSet in the input string or end of the input string.
     */
    public static int skipUntil(final String str, int pos, final String charSet)
    {
        // This returns str.length() when no character matches. A start past the end comes back
        // unchanged, and a negative one throws StringIndexOutOfBoundsException.
        for (; pos < str.length(); pos++)
        {
            if (charSet.indexOf(str.charAt(pos)) != -1)
            {
                break;
            }
        }
        return pos;
    }

    /**
     * Helper function returns the position of the next character that is not a space or tab
     *
     * @param str String to test
     * @param pos Position to start from
     */
    public static int skipWhitespace(final String str, int pos)
    {
        for (; pos < str.length(); pos++)
        {
            char c = str.charAt(pos);
            // Only space and tab are skipped; a newline or any other whitespace stops the scan.
            if ((c != ' ') && (c != '\t'))
            {
                break;
            }
        }
        return pos;
    }

    /**
     * Helper function parses size as seconds, clamped to 0..Integer.MAX_VALUE
     *
     * @param str     String to parse
     * @param lDouble Value returned when the string is not a number
     */
    public static int parseSeconds(final String str, final int lDouble)
    {
        long ret;

        try
        {
            // Null, empty, non-numeric or out-of-long-range input throws NumberFormatException and
            // yields the fallback. So "99999999999999999999" returns lDouble, not
            // Integer.MAX_VALUE.
            ret = Long.parseLong(str);
        }
        catch (NumberFormatException ex)
        {
            return lDouble;
        }

        // "5000000000" returns 2147483647, and "-7" returns 0.
        if (ret > Integer.MAX_VALUE)
        {
            return Integer.MAX_VALUE;
        }

        if (ret < 0)
        {
            return 0;
        }

        return (int) ret;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    private DataStreamResponse()
    {

    }
}
