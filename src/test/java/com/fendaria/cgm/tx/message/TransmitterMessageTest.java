/*
 * Checks the byte-level message layer against the transmitter's framing: requests built by
 * TransmitterRequests end in a CRC, and CommandResponse and SessionInfoResponse accept bytes only
 * when size and CRC match. Each test stands alone and shares no state with the others.
 */
package com.fendaria.cgm.tx.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/**
 * Requests carry a CRC that the transmitter checks, and responses are parsed only when their CRC
 * matches.
 */
public class TransmitterMessageTest
{
    @Test
    public void requestCrcIsTheCcittChecksumOfItsBody()
    {
        // CRC-16/CCITT with initial value 0 of the opcode byte 0x20 is 0x2462, sent low byte first
        byte[] request = TransmitterRequests.createFirmwareVersionRequest();
        // Three bytes: the single opcode byte followed by its two CRC bytes.
        assertEquals(3, request.length);
        assertEquals(0x62, request[1] & 0xff);
        assertEquals(0x24, request[2] & 0xff);
    }

    @Test
    public void startSessionRequestCarriesTheSensorCodeOnlyWhenOneWasEntered()
    {
        byte[] withCode = TransmitterRequests.createStartSensorSessionRequest(1000L, 2000L, "5915");
        byte[] withoutCode = TransmitterRequests.createStartSensorSessionRequest(1000L, 2000L, "0000");
        // The entered code adds four bytes; "0000" counts as no code and leaves them out.
        assertEquals(17, withCode.length);
        assertEquals(13, withoutCode.length);

        ByteBuffer buffer = CommandResponse.createAndValidateBuffer(withCode, 17);
        // From offset 9 the code "5915" reads as two 16-bit values, 59 then 15, one per digit
        // pair.
        buffer.position(9);
        assertEquals(59, CommandResponse.getUInt16(buffer));
        assertEquals(15, CommandResponse.getUInt16(buffer));
        // Called only for its check; the returned buffer is not used, and an exception here fails
        // the test.
        CommandResponse.createAndValidateBuffer(withoutCode, 13);
    }

    @Test
    public void sessionInfoResponseParsesWhatTheTransmitterSends()
    {
        SessionInfoResponse response = new SessionInfoResponseBuilder()
                .setTransmitterStatusCode((byte) 0x81)
                .setSessionTimeDays(10)
                .setBackfillEnabled()
                .build();

        // Round trip: the builder's raw bytes are parsed back into a fresh response.
        SessionInfoResponse parsed = new SessionInfoResponse(response.getRawBytes());
        assertEquals((byte) 0x81, parsed.getTransmitterStatusCode());
        assertEquals(10, parsed.getSessionTimeDays());
        assertEquals(SessionInfoResponse.FLAG_EGV_BACKFILL, parsed.getFeatureFlags());
    }

    @Test
    public void responsesWithABadChecksumOrSizeAreRefused()
    {
        byte[] bytes = new SessionInfoResponseBuilder().setSessionTimeDays(10).build().getRawBytes().clone();
        // Flipping the lowest bit of byte 2 in the copy must change the CRC.
        bytes[2] ^= 0x01;
        try
        {
            new SessionInfoResponse(bytes);
            fail("a flipped bit must fail the CRC");
        }
        catch (IllegalArgumentException expected)
        {
            assertEquals(true, expected.getMessage().startsWith("Mismatched crc"));
        }
        try
        {
            // Eighteen zero bytes are reported as a size mismatch, not a CRC one.
            new SessionInfoResponse(new byte[18]);
            fail("a short packet must be refused");
        }
        catch (IllegalArgumentException expected)
        {
            assertEquals(true, expected.getMessage().startsWith("Mismatched size"));
        }
    }
}
