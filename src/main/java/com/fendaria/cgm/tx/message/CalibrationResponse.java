/*
 * Decodes a 5-byte calibration reply holding a response code, a transmitter status, an application
 * status and a 2-byte CRC. CommandResponse checks the length first, and then the constructor reads
 * the fields in that order. It keeps the caller's array as the raw bytes. The getters just return
 * the stored values, and the byte constants name status outcomes.
 */
package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;

/**
 * Wraps a calibration response
 */
public class CalibrationResponse
{
    private byte m_responseCode;
    private byte m_transmitterStatusCode;
    private byte m_applicationStatusCode;
    private int m_crc;
    private byte[] m_rawBytes;

    /**
     * These 18 named codes run without gaps from 0x00 to 0x11, one value per named outcome.
     */
    public static final byte CALIBRATION_SUCCESS = 0x00;
    public static final byte CALIBRATION_ERROR_0 = 0x01;
    public static final byte CALIBRATION_ERROR_1 = 0x02;
    public static final byte CALIBRATION_LINEARITY_FIT_FAILURE = 0x03;
    public static final byte OUTLIER_CALIBRATION_FAILURE = 0x04;
    public static final byte BG_OUTSIDE_OF_40_TO_400_FAIL = 0x05;
    public static final byte SECOND_STARTUP_BG_REQUIRED = 0x06;
    public static final byte BG_OUTSIDE_OF_40_TO_400_PASS = 0x07;
    public static final byte OUTLIER_CALIBRATION_REQUEST = 0x08;
    public static final byte BG_UNMATCHED = 0x09;
    public static final byte BG_OUTSIDE_OF_20_TO_600 = 0x0A;
    public static final byte NOT_IN_SESSION = 0x0B;
    public static final byte BG_TIMESTAMP_IN_THE_FUTURE = 0x0C;
    public static final byte BG_IS_DUPLICATE = 0x0D;
    public static final byte BG_TIMESTAMP_TOO_EARLY = 0x0E;
    public static final byte BG_TIMESTAMP_EARLIER_THAN_SESSION_START_COMMAND_RECEIVED =0x0F;
    public static final byte BG_NOT_IN_CHRONOLOGICAL_ORDER = 0x10;
    public static final byte CALIBRATION_ALREADY_DONE_WITH_OTHER_DEVICE = 0x11;

    public CalibrationResponse(final byte[] buffer)
    {
        // 5 matches the bytes read below: three single bytes plus the 2-byte CRC.
        ByteBuffer byteBuffer = CommandResponse.createAndValidateBuffer(buffer, 5);

        m_responseCode = byteBuffer.get();
        m_transmitterStatusCode = byteBuffer.get();
        m_applicationStatusCode = byteBuffer.get();
        m_crc = CommandResponse.getUInt16(byteBuffer);
        CommandResponse.checkNoRemainingBuffer(byteBuffer);

        // Assigned only after the remaining-buffer check, and stored without copying the array.
        m_rawBytes = buffer;
    }

    public final byte getResponseCode()
    {
        return m_responseCode;
    }

    public final byte getTransmitterStatusCode()
    {
        return m_transmitterStatusCode;
    }

    public final byte getApplicationStatusCode()
    {
        return m_applicationStatusCode;
    }

    public final int getCrc()
    {
        return m_crc;
    }

    public final byte[] getRawBytes()
    {
        return m_rawBytes;
    }

    /**
     * Leaves every field at its default of zero or null.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    private CalibrationResponse()
    {

    }

    /**
     * Returns a constant string and reads no instance state.
     */
    public static String userAgent()
    {
        return "okhttp/2.6.0";
    }
}
