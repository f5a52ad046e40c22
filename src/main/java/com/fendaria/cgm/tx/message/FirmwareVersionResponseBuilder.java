/*
 * Assembles an 18-byte firmware version frame from stored setter values and parses it back through
 * FirmwareVersionResponse, so build() returns what the parser would make of that frame. Setters
 * only store a value and return the builder for chaining; build() does all the encoding.
 */
package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FirmwareVersionResponseBuilder {
   private byte m_transmitterStatusCode;
   private String m_cgmProcessorFirmwareVersion;
   private String m_bleRadioFirmwareVersion;
   private short m_hardwareVersion;
   private String m_bleSoftDeviceVersion;
   private int m_nordicAsicHwId;

   public final FirmwareVersionResponseBuilder setTransmitterStatusCode(byte transmitterStatusCode) {
      this.m_transmitterStatusCode = transmitterStatusCode;
      return this;
   }

   public final FirmwareVersionResponseBuilder setCgmProcessorFirmwareVersion(String cgmProcessorFirmwareVersion) {
      this.m_cgmProcessorFirmwareVersion = cgmProcessorFirmwareVersion;
      return this;
   }

   public final FirmwareVersionResponseBuilder setBleRadioFirmwareVersion(String bleRadioFirmwareVersion) {
      this.m_bleRadioFirmwareVersion = bleRadioFirmwareVersion;
      return this;
   }

   public final FirmwareVersionResponseBuilder setHardwareVersion(short hardwareVersion) {
      this.m_hardwareVersion = hardwareVersion;
      return this;
   }

   public final FirmwareVersionResponseBuilder setBleSoftDeviceVersion(String bleSoftDeviceVersion) {
      this.m_bleSoftDeviceVersion = bleSoftDeviceVersion;
      return this;
   }

   public final FirmwareVersionResponseBuilder setNordicAsicHwId(int nordicAsicHwId) {
      this.m_nordicAsicHwId = nordicAsicHwId;
      return this;
   }

   public final FirmwareVersionResponse build() {
      ByteBuffer buffer = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
      // Response code 33 comes first and fields follow in little-endian order. Crc16.calculate
      // runs after the first 16 bytes are in place, and its result fills the last two. All three
      // version strings must be set, because a null one reaches split and throws
      // NullPointerException.
      buffer.put((byte)33).put(this.m_transmitterStatusCode).putInt(this.getInteger(this.m_cgmProcessorFirmwareVersion)).putInt(this.getInteger(this.m_bleRadioFirmwareVersion)).put((byte)this.m_hardwareVersion).put(this.getByteArray(this.m_bleSoftDeviceVersion)).putShort((short)this.m_nordicAsicHwId).putShort((short)Crc16.calculate(buffer, 16));
      return new FirmwareVersionResponse(buffer.array());
   }

   private int getInteger(String str) {
      String[] split = str.split("\\.");
      if (split.length != 4) {
         throw new IllegalArgumentException("Invalid version string: " + str);
      } else {
         int value = 0;
         String[] parts = split;
         int count = split.length;

         for(int index = 0; index < count; ++index) {
            String s = parts[count - 1 - index];
            // Integer.decode also accepts 0x and # prefixes and reads a leading 0 as octal; the
            // mask keeps only the low eight bits, so 256 becomes 0.
            value = value << 8 | (Integer.decode(s) & 0xFF);
         }

         return value;
      }
   }

   /**
    * Needs exactly three dot-separated parts, each a number from 0 to 255.
    */
   private byte[] getByteArray(String str) {
      String[] strs = str.split("\\.");
      if (strs.length != 3) {
         throw new IllegalArgumentException("Invalid version string: " + str);
      } else {
         byte[] bytes = new byte[3];

         for(int i = 0; i < 3; ++i) {
            // byteValue keeps the low eight bits, so 200 is stored as -56 and read back as 200 by
            // the unsigned formatter.
            bytes[i] = Integer.decode(strs[i]).byteValue();
         }

         return bytes;
      }
   }
}
