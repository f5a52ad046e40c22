/*
 * Decodes a 19-byte session info reply in this order: response code, status byte, session length
 * in days, a 16-bit feature-flag mask, 12 bytes that are read and dropped, and a 16-bit CRC. The
 * FLAG constants are single bits of that mask.
 */
package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class SessionInfoResponse {
   /**
    * Test a flag with (getFeatureFlags() & FLAG_EGV_BACKFILL) != 0. For example, a mask of 5 has
    * streaming and backfill set but not predictive EGV.
    */
   public static final int FLAG_DATA_STREAMING = 1;
   public static final int FLAG_PREDICTIVE_EGV = 2;
   public static final int FLAG_EGV_BACKFILL = 4;
   private final byte m_responseCode;
   private final byte m_transmitterStatusCode;
   private final short m_sessionTimeDays;
   private final int m_featureFlags;
   private final int m_crc;
   private final byte[] m_rawBytes;

   public SessionInfoResponse(byte[] bytes) {
      ByteBuffer buffer = CommandResponse.createAndValidateBuffer(bytes, 19);
      this.m_responseCode = buffer.get();
      this.m_transmitterStatusCode = buffer.get();
      this.m_sessionTimeDays = CommandResponse.getUInt8(buffer);
      this.m_featureFlags = CommandResponse.getUInt16(buffer);
      // The skipped span must stay at 12 bytes, or the CRC would be read from the wrong offset.
      this.skipBytes(buffer, 12);
      this.m_crc = CommandResponse.getUInt16(buffer);
      this.m_rawBytes = bytes;
   }

   /**
    * Reads into a throwaway array only to move the buffer position past the unused bytes.
    */
   private void skipBytes(ByteBuffer buffer, int bytesToSkip) {
      byte[] tmpBuffer = new byte[bytesToSkip];
      buffer.get(tmpBuffer);
   }

   public final byte getResponseCode() {
      return this.m_responseCode;
   }

   public final byte getTransmitterStatusCode() {
      return this.m_transmitterStatusCode;
   }

   public final short getSessionTimeDays() {
      return this.m_sessionTimeDays;
   }

   public final int getFeatureFlags() {
      return this.m_featureFlags;
   }

   public final int getCrc() {
      return this.m_crc;
   }

   public final byte[] getRawBytes() {
      return this.m_rawBytes;
   }

   @Override
   public final String toString() {
      // Prints the response code, days, flags, CRC and raw bytes, but not the transmitter status
      // code.
      return "{responseCode=" + this.m_responseCode + ", sessionTimeDays=" + this.m_sessionTimeDays + ", featureFlags='" + this.m_featureFlags + ", crc=" + this.m_crc + ", rawBytes=" + Arrays.toString(this.m_rawBytes) + '}';
   }
}
