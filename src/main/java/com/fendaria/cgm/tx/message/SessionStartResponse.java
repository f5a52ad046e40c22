/*
 * Holds a 17-byte session start reply: response code, status byte, application status byte, three
 * unsigned 32-bit values (sensor start time, session signature, transmitter time) and a 16-bit
 * CRC. These are read in that order and followed by the leftover-bytes check. The class also
 * offers a static parse that sorts a numeric status code into one of the two ResponseAction
 * values.
 */
package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;

public class SessionStartResponse {
   public static final byte MANUAL_CALIBRATION_SESSION_STARTED = 1;
   public static final byte MANUAL_CALIBRATION_SESSION_IN_PROGRESS = 2;
   public static final byte STALE_START_COMMAND = 3;
   public static final byte TRANSMITTER_END_OF_LIFE = 4;
   public static final byte AUTO_CALIBRATION_SESSION_STARTED = 5;
   public static final byte AUTO_CALIBRATION_SESSION_IN_PROGRESS = 6;
   public static final int ResponseActionDiscard = 0;
   public static final int ResponseActionRetry = 1;
   private byte m_responseCode;
   private byte m_transmitterStatusCode;
   private byte m_applicationStatusCode;
   private long m_sensorStartTime;
   private long m_sessionSignature;
   private long m_transmitterTime;
   private int m_crc;
   private byte[] m_rawBytes;

   public SessionStartResponse(byte[] bytes) {
      // The fields 1+1+1+4+4+4+2 make the 17 bytes, and the reads must keep this order.
      ByteBuffer buffer = CommandResponse.createAndValidateBuffer(bytes, 17);
      this.m_responseCode = buffer.get();
      this.m_transmitterStatusCode = buffer.get();
      this.m_applicationStatusCode = buffer.get();
      this.m_sensorStartTime = CommandResponse.getUInt32(buffer);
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

   public final long getSensorStartTime() {
      return this.m_sensorStartTime;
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
    * Leaves every field at its default, which means zeros and a null raw array.
    */
   public SessionStartResponse() {
   }

   /**
    * Maps 200–299 and 400–499 to 0, ResponseActionDiscard, and every other code to 1,
    * ResponseActionRetry. For example, 404 gives 0, while 302, 503 and 100 give 1.
    */
   public static int parse(int responseCode) {
      if (responseCode >= 200 && responseCode <= 299) {
         return 0;
      } else if (responseCode >= 300 && responseCode <= 399) {
         return 1;
      } else if (responseCode >= 400 && responseCode <= 499) {
         return 0;
      } else {
         return responseCode >= 500 ? 1 : 1;
      }
   }
}
