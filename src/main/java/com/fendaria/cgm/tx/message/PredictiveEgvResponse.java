/*
 * Decodes an 18-byte predictive EGV reply: the same leading fields as the plain EGV reply,
 * followed by a 16-bit predicted EGV and then the 16-bit CRC. The constructor reads everything in
 * wire order through CommandResponse helpers and ends with the leftover-bytes check. Getters
 * return the decoded values and convert the rate byte through CalibrationStateMachine.
 * PredictiveEgvResponseBuilder writes this layout, and equals and hashCode cover every field plus
 * the contents of the raw array.
 */
package com.fendaria.cgm.tx.message;

import com.fendaria.cgm.provider.CalibrationStateMachine;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class PredictiveEgvResponse {
   public static final int SPECIAL_EGV_SENSOR_NOT_ACTIVE = 1;
   public static final int SPECIAL_EGV_COUNTS_ABERRATION = 6;
   public static final int SPECIAL_EGV_SENSOR_OUT_OF_CALIBRATION = 5;
   public static final int SPECIAL_EGV_ABSOLUTE_ABERRATION = 9;
   public static final int SPECIAL_EGV_POWER_ABERRATION = 10;
   public static final int SPECIAL_EGV_ASIC_ISSUE = 12;
   public static final int SPECIAL_EGV_LOW = 39;
   public static final int SPECIAL_EGV_HIGH = 401;
   private final byte m_responseCode;
   private final byte m_transmitterStatusCode;
   private final long m_sequenceNumber;
   private final long m_transmitterTime;
   private final int m_estimatedGlucoseValue;
   private final byte m_algorithmState;
   private final byte m_rate;
   private final int m_predictedGlucoseValue;
   private final int m_crc;
   private final byte[] m_rawBytes;

   public PredictiveEgvResponse(byte[] bytes) {
      // The sizes 1+1+4+4+2+1+1+2+2 make the 18 passed here. The predicted value sits at offset
      // 14, between the rate byte and the CRC, so moving its read would swap it with the CRC.
      ByteBuffer buffer = CommandResponse.createAndValidateBuffer(bytes, 18);
      this.m_responseCode = buffer.get();
      this.m_transmitterStatusCode = buffer.get();
      this.m_sequenceNumber = CommandResponse.getUInt32(buffer);
      this.m_transmitterTime = CommandResponse.getUInt32(buffer);
      this.m_estimatedGlucoseValue = CommandResponse.getUInt16(buffer);
      this.m_algorithmState = buffer.get();
      this.m_rate = buffer.get();
      // Read after the rate and before the CRC, which is the same position the builder writes it
      // to.
      this.m_predictedGlucoseValue = CommandResponse.getUInt16(buffer);
      this.m_crc = CommandResponse.getUInt16(buffer);
      CommandResponse.checkNoRemainingBuffer(buffer);
      // The array is held by reference, and equals and hashCode read its current contents.
      this.m_rawBytes = bytes;
   }

   public final byte getResponseCode() {
      return this.m_responseCode;
   }

   public final byte getTransmitterStatusCode() {
      return this.m_transmitterStatusCode;
   }

   public final long getSequenceNumber() {
      return this.m_sequenceNumber;
   }

   public final long getTransmitterTime() {
      return this.m_transmitterTime;
   }

   public final int getEgv() {
      return this.m_estimatedGlucoseValue;
   }

   public final int getPredictedEgv() {
      return this.m_predictedGlucoseValue;
   }

   public final byte getAlgorithmState() {
      return this.m_algorithmState;
   }

   public final double getRate() {
      // The getter keeps the raw byte; the builder's setRate produces that byte with
      // getRateAsByte.
      return CalibrationStateMachine.getRateAsDouble(this.m_rate);
   }

   public final int getCrc() {
      return this.m_crc;
   }

   public final byte[] getRawBytes() {
      return this.m_rawBytes;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         PredictiveEgvResponse that = (PredictiveEgvResponse) o;
         // Compares the array contents by value, so responses parsed from equal frames held in
         // different arrays are still equal.
         return this.m_responseCode == that.m_responseCode && this.m_transmitterStatusCode == that.m_transmitterStatusCode && this.m_sequenceNumber == that.m_sequenceNumber && this.m_transmitterTime == that.m_transmitterTime && this.m_estimatedGlucoseValue == that.m_estimatedGlucoseValue && this.m_predictedGlucoseValue == that.m_predictedGlucoseValue && this.m_algorithmState == that.m_algorithmState && this.m_rate == that.m_rate && this.m_crc == that.m_crc && Arrays.equals(this.m_rawBytes, that.m_rawBytes);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      int result = this.m_responseCode;
      result = 31 * result + this.m_transmitterStatusCode;
      // Folds each long into an int by XOR-ing its upper 32 bits onto its lower 32.
      result = 31 * result + (int) (this.m_sequenceNumber ^ this.m_sequenceNumber >>> 32);
      result = 31 * result + (int) (this.m_transmitterTime ^ this.m_transmitterTime >>> 32);
      result = 31 * result + this.m_estimatedGlucoseValue;
      result = 31 * result + this.m_algorithmState;
      result = 31 * result + this.m_rate;
      result = 31 * result + this.m_predictedGlucoseValue;
      result = 31 * result + this.m_crc;
      result = 31 * result + Arrays.hashCode(this.m_rawBytes);
      return result;
   }
}
