/*
 * Builds a 19-byte session info frame with response code 83, the days value, the flag mask, 12
 * zero bytes and a CRC, then parses it with SessionInfoResponse.
 */
package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SessionInfoResponseBuilder {
   private byte m_transmitterStatusCode;
   private int m_sessionTimeDays;
   private int m_featureFlags;

   public final SessionInfoResponseBuilder setTransmitterStatusCode(byte transmitterStatusCode) {
      this.m_transmitterStatusCode = transmitterStatusCode;
      return this;
   }

   public final SessionInfoResponseBuilder setSessionTimeDays(int sessionTimeDays) {
      this.m_sessionTimeDays = sessionTimeDays;
      return this;
   }

   public final SessionInfoResponseBuilder setBackfillEnabled() {
      // Sets bit 4, FLAG_EGV_BACKFILL, leaving other bits as they are; calling it again changes
      // nothing.
      this.m_featureFlags |= 4;
      return this;
   }

   public final SessionInfoResponse build() {
      ByteBuffer buffer = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
      // Days are cast to a single byte, so 256 would be written as 0.
      buffer.put((byte)83).put(this.m_transmitterStatusCode).put((byte)this.m_sessionTimeDays).putShort((short)this.m_featureFlags).put(new byte[12]).putShort((short)Crc16.calculate(buffer, 17));
      return new SessionInfoResponse(buffer.array());
   }
}
