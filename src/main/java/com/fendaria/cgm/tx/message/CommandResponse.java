/*
 * Parses fixed-layout byte messages from the transmitter and supplies little-endian readers that
 * SessionStatus also uses. The constructor decodes a three-byte command reply, and parse turns a
 * twelve-byte advertising payload into an AdvertisingTiming. createAndValidateBuffer checks a
 * message's length and trailing CRC before field reads, and checkNoRemainingBuffer ends a parse so
 * that overlong input fails.
 */
package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Response to a command sent to the transmitter.
 */
public class CommandResponse {

    public static final byte EXPECTED_ADVERTISING_RESPONSE = 7;
    public static final byte EXPECTED_RESPONSE_CODE = 0x1c;
    private byte m_responseCode;
    private byte m_advertisingResponse;
    private byte m_commandStatus;
    private byte[] m_rawBytes;

    public CommandResponse(byte[] i_data)
    {
        // The length check runs before any read, so a wrong-size array fails with
        // IllegalArgumentException rather than BufferUnderflowException.
        if (i_data.length != 3)
        {
            throw new IllegalArgumentException("Mismatched size: expected =" + "3" + " actual = " + i_data.length);
        }
        // create buffer
        ByteBuffer buffer = ByteBuffer.wrap(i_data);

        // read message buffer
        m_responseCode = buffer.get();
        m_advertisingResponse = buffer.get();
        m_commandStatus = buffer.get();

        // validate the rest of the buffer
        checkNoRemainingBuffer(buffer);
        // Keeps the caller's array itself, not a copy, so later changes to it show through
        // m_rawBytes.
        m_rawBytes = i_data;
    }

    /**
     * Returns the response code.
     * @return the value.
     */
    public final byte getResponseCode()
    {
        return m_responseCode;
    }

    /**
     * Returns the advertising response.
     * @return the value.
     */
    public final byte getAdvertisingResponse()
    {
        return m_advertisingResponse;
    }

    /**
     * Returns whether the transmitter response indicates command was successful.
     * @return the value.
     */
    public final boolean isCommandStatusSuccess()
    {
        return m_commandStatus == 1;
    }

    private CommandResponse()
    {}

    // Parses the advertising timing parameters sent by the transmitter.
    public static AdvertisingTiming parse(byte[] i_data)
    {
        if (i_data == null)
        {
            throw new IllegalArgumentException("Null advertising sync payload");
        }

        ByteBuffer buffer = ByteBuffer.wrap(i_data).order(ByteOrder.LITTLE_ENDIAN);

        // The payload is 12 little-endian bytes: two 16-bit deltas, a 32-bit operating interval,
        // then a 16-bit advertising interval and timeout. A shorter payload throws
        // BufferUnderflowException inside a reader.
        final int phoneReceivedMessageDelta = getUInt16(buffer);
        final int txDataReceivedMessageDelta = getUInt16(buffer);
        final int operatingInterval = (int) getUInt32(buffer);
        final int advertiseInteval = getUInt16(buffer);
        final int advertiseTimeout = getUInt16(buffer);

        // A payload longer than 12 bytes is rejected here after all five fields are read.
        checkNoRemainingBuffer(buffer);

        // Only the two deltas are rescaled to milliseconds; the other three values pass through as
        // received.
        return new AdvertisingTiming(advertiseDeltaUnitsToMilliseconds(phoneReceivedMessageDelta),
            advertiseDeltaUnitsToMilliseconds(txDataReceivedMessageDelta),
            operatingInterval,
            advertiseInteval,
            advertiseTimeout);
    }

    /**
     * Converts 1/1024-second units to whole milliseconds, truncating: 1024 gives 1000, 512 gives
     * 500, and 65535 gives 63999.
     */
    private static int advertiseDeltaUnitsToMilliseconds(int i_units)
    {
        return (int) (i_units * 1000L / 1024L);
    }

    /**
     * Copies four bytes into the low end of a zeroed eight-byte array and reads them as a
     * little-endian long, so the result is unsigned: FF FF FF FF gives 4294967295, not -1.
     */
    public static long getUInt32(ByteBuffer i_buffer) {
        int offset = i_buffer.position();
        byte[] dst = new byte[8];
        int length = 4;
        i_buffer.get(dst, 0, length);
        i_buffer.position(offset+length);

        // read the 4 bytes as an unsigned value through an 8 byte little endian long
        ByteBuffer bb2 = ByteBuffer.wrap(dst);
        bb2.order(ByteOrder.LITTLE_ENDIAN);
        long wrapLongA = bb2.getLong();
        return wrapLongA;
    }

    /**
     * Uses the same zero-extension through a four-byte int, giving 0 to 65535; bytes 34 12 read as
     * 0x1234 = 4660.
     */
    public static int getUInt16(ByteBuffer i_buffer) {
        int offset = i_buffer.position();
        byte[] dst = new byte[4];
        int length = 2;
        i_buffer.get(dst, 0, length);
        i_buffer.position(offset+length);

        ByteBuffer bb2 = ByteBuffer.wrap(dst);
        bb2.order(ByteOrder.LITTLE_ENDIAN);
        int wrapIntA = bb2.getInt();

        return wrapIntA;
    }

    /**
     * Uses the same scheme with a two-byte short, so 0xFF reads as 255 instead of the signed byte
     * -1.
     */
    public static short getUInt8(ByteBuffer i_buffer) {
        int offset = i_buffer.position();
        byte[] dst = new byte[2];
        int length = 1;
        i_buffer.get(dst, 0, length);
        i_buffer.position(offset+length);

        ByteBuffer bb2 = ByteBuffer.wrap(dst);
        bb2.order(ByteOrder.LITTLE_ENDIAN);
        short wrapShortA = bb2.getShort();

        return wrapShortA;
    }

    /**
     * Rejects any array whose length is not i_expectedSize. It then compares the Crc16.calculate
     * result for all but the last two bytes with the little-endian value in those two bytes; for a
     * 16-byte message, bytes 0–13 are checked against bytes 14–15.
     */
    public static ByteBuffer createAndValidateBuffer(byte[] i_data, int i_expectedSize)
    {
        if (i_data.length != i_expectedSize)
        {
            throw new IllegalArgumentException("Mismatched size: expected =" + i_expectedSize + " actual = " + i_data.length);
        }

        ByteBuffer buffer = wrapBuffer(i_data);

        // validate crc
        int actualCrc = Crc16.calculate(buffer, buffer.limit() - 2);
        // Jumps straight to the trailer, whatever position Crc16.calculate left behind.
        buffer.position(buffer.limit()-2);
        int expectedCrc = getUInt16(buffer);
        if (actualCrc != expectedCrc)
        {
            throw new IllegalArgumentException(
                "Mismatched crc: calculated = 0x" + Integer.toHexString(actualCrc)+ " message = 0x" + Integer.toHexString(expectedCrc));
        }

        return wrapBuffer(i_data); // reset back to full buffer
    }

    private static ByteBuffer wrapBuffer(byte[] i_data)
    {
        return ByteBuffer.wrap(i_data).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Any unread byte means the message is longer than the layout just parsed, so the whole
     * message is refused.
     */
    public static void checkNoRemainingBuffer(ByteBuffer i_buffer)
    {
        if (!(i_buffer.remaining() == 0))
        {
            throw new IllegalArgumentException("Incomplete parsing: remaining = " + i_buffer.remaining());
        }
    }

}
