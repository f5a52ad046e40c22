/*
 * Holds a 17-byte session stop reply laid out like the start reply, with a sensor stop time in
 * place of the start time. It is decoded in wire order and ends with the leftover-bytes check. The
 * class also has a private empty constructor and a static accessor that returns a user-agent
 * string.
 */
package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;

public class SessionStopResponse {
   public static final byte STOP_SESSION_SUCCESSFUL = 1;
   public static final byte NO_SESSION_IN_PROGRESS = 2;
   public static final byte STALE_STOP_COMMAND = 3;
   private byte m_responseCode;
   private byte m_transmitterStatusCode;
   private byte m_applicationStatusCode;
   private long m_sensorStopTime;
   private long m_sessionSignature;
   private long m_transmitterTime;
   private int m_crc;
   private byte[] m_rawBytes;

   public SessionStopResponse(byte[] bytes) {
      // Uses the same 1+1+1+4+4+4+2 = 17 byte layout as SessionStartResponse, and the reads follow
      // that order.
      ByteBuffer buffer = CommandResponse.createAndValidateBuffer(bytes, 17);
      this.m_responseCode = buffer.get();
      this.m_transmitterStatusCode = buffer.get();
      this.m_applicationStatusCode = buffer.get();
      this.m_sensorStopTime = CommandResponse.getUInt32(buffer);
      this.m_sessionSignature = CommandResponse.getUInt32(buffer);
      this.m_transmitterTime = CommandResponse.getUInt32(buffer);
      this.m_crc = CommandResponse.getUInt16(buffer);
      CommandResponse.checkNoRemainingBuffer(buffer);
      this.m_rawBytes = bytes;
   }

   public final byte getResponseCode() {
      return this.m_responseCode;
   }

   public final byte getTransmitterStatusCode() {
      return this.m_transmitterStatusCode;
   }

   public final byte getApplicationStatusCode() {
      return this.m_applicationStatusCode;
   }

   public final long getSensorStopTime() {
      return this.m_sensorStopTime;
   }

   public final long getSessionSignature() {
      return this.m_sessionSignature;
   }

   public final long getTransmitterTime() {
      return this.m_transmitterTime;
   }

   public final int getCrc() {
      return this.m_crc;
   }

   public final byte[] getRawBytes() {
      return this.m_rawBytes;
   }

   /**
    * Private, so only code inside this class can create an instance without parsing; such an
    * instance keeps zeros and a null array.
    */
   private SessionStopResponse() {
   }

   /**
    * Returns a fixed string literal.
    */
   public static String userAgent() {
      return "okhttp/3.8.0";
   }
}
