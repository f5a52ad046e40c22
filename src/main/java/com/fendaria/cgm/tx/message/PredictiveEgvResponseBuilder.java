/*
 * Builds an 18-byte predictive EGV frame from chained setter values and parses it with
 * PredictiveEgvResponse, so the result goes through the same decoding as received data. Any field
 * left unset is encoded as zero.
 */
package com.fendaria.cgm.tx.message;

import com.fendaria.cgm.provider.CalibrationStateMachine;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PredictiveEgvResponseBuilder {
   private byte m_transmitterStatusCode;
   private long m_sequenceNumber;
   private long m_transmitterTime;
   private int m_estimatedGlucoseValue;
   private int m_predictedGlucoseValue;
   private byte m_algorithmState;
   private byte m_rate;

   public final PredictiveEgvResponseBuilder setTransmitterStatusCode(byte transmitterStatusCode) {
      this.m_transmitterStatusCode = transmitterStatusCode;
      return this;
   }

   public final PredictiveEgvResponseBuilder setSequenceNumber(long sequenceNumber) {
      this.m_sequenceNumber = sequenceNumber;
      return this;
   }

   public final PredictiveEgvResponseBuilder setTransmitterTime(long transmitterTime) {
      this.m_transmitterTime = transmitterTime;
      return this;
   }

   public final PredictiveEgvResponseBuilder setEgv(int egv) {
      this.m_estimatedGlucoseValue = egv;
      return this;
   }

   public final PredictiveEgvResponseBuilder setPredictedEgv(int predictedEgv) {
      this.m_predictedGlucoseValue = predictedEgv;
      return this;
   }

   public final PredictiveEgvResponseBuilder setAlgorithmState(byte algorithmState) {
      this.m_algorithmState = algorithmState;
      return this;
   }

   public final PredictiveEgvResponseBuilder setRate(double rate) {
      // Converts the double to the stored byte at once with CalibrationStateMachine.getRateAsByte,
      // the counterpart of the getter's getRateAsDouble.
      this.m_rate = CalibrationStateMachine.getRateAsByte(rate);
      return this;
   }

   public final PredictiveEgvResponse build() {
      ByteBuffer buffer = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
      // Response code 79 comes first. The long and int fields are cast down, keeping only their
      // low 32 or 16 bits, so a sequence number of 2^32 + 5 is written as 5. The CRC call runs
      // once the first 16 bytes are written, and its result fills the final two.
      buffer.put((byte)79).put(this.m_transmitterStatusCode).putInt((int)this.m_sequenceNumber).putInt((int)this.m_transmitterTime).putShort((short)this.m_estimatedGlucoseValue).put(this.m_algorithmState).put(this.m_rate).putShort((short)this.m_predictedGlucoseValue).putShort((short)Crc16.calculate(buffer, 16));
      return new PredictiveEgvResponse(buffer.array());
   }
}
