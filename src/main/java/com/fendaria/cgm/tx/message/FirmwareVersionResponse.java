/*
 * Parses an 18-byte firmware version reply and keeps its versions as dotted strings: two four-part
 * firmware versions, a one-byte hardware version, a three-part soft-device version, a 16-bit
 * hardware id and a 16-bit CRC. Each version is read as a run of raw bytes and passed to a
 * formatter that prints every byte as an unsigned decimal. FirmwareVersionResponseBuilder writes
 * frames in this same layout, so a change to the offsets has to be made in both.
 */
package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class FirmwareVersionResponse {
   private final byte m_responseCode;
   private final byte m_transmitterStatusCode;
   private String m_cgmProcessorFirmwareVersion;
   private String m_bleRadioFirmwareVersion;
   private short m_hardwareVersion;
   private String m_bleSoftDeviceVersion;
   private int m_nordicAsicHwId;
   private final int m_crc;
   private final byte[] m_rawBytes;

   public FirmwareVersionResponse(byte[] bytes) {
      // The fields 1+1+4+4+1+3+2+2 make the 18 bytes, and the reads below consume them in that
      // order before the leftover check.
      ByteBuffer buffer = CommandResponse.createAndValidateBuffer(bytes, 18);
      this.m_responseCode = buffer.get();
      this.m_transmitterStatusCode = buffer.get();
      this.m_cgmProcessorFirmwareVersion = this.formatVersion(this.getBytes(buffer, 4));
      this.m_bleRadioFirmwareVersion = this.formatVersion(this.getBytes(buffer, 4));
      this.m_hardwareVersion = CommandResponse.getUInt8(buffer);
      this.m_bleSoftDeviceVersion = this.formatSoftDeviceVersion(this.getBytes(buffer, 3));
      this.m_nordicAsicHwId = CommandResponse.getUInt16(buffer);
      this.m_crc = CommandResponse.getUInt16(buffer);
      CommandResponse.checkNoRemainingBuffer(buffer);
      this.m_rawBytes = bytes;
   }

   private String formatVersion(byte[] bytes) {
      return (bytes[0] & 255) + "." + (bytes[1] & 255) + "." + (bytes[2] & 255) + "." + (bytes[3] & 255);
   }

   private String formatSoftDeviceVersion(byte[] bytes) {
      return (bytes[0] & 255) + "." + (bytes[1] & 255) + "." + (bytes[2] & 255);
   }

   /**
    * Copies the next length bytes and advances the buffer by the same amount, which is what puts
    * the later reads at the right offsets.
    */
   private byte[] getBytes(ByteBuffer buffer, int length) {
      byte[] bytes = new byte[length];
      buffer.get(bytes);
      return bytes;
   }

   public final byte getResponseCode() {
      return this.m_responseCode;
   }

   public final byte getTransmitterStatusCode() {
      return this.m_transmitterStatusCode;
   }

   public final String getCgmProcessorFirmwareVersion() {
      return this.m_cgmProcessorFirmwareVersion;
   }

   public final String getBleRadioFirmwareVersion() {
      return this.m_bleRadioFirmwareVersion;
   }

   public final short getHardwareVersion() {
      return this.m_hardwareVersion;
   }

   public final String getBleSoftDeviceVersion() {
      return this.m_bleSoftDeviceVersion;
   }

   public final int getNordicAsicHwId() {
      return this.m_nordicAsicHwId;
   }

   public final int getCrc() {
      return this.m_crc;
   }

   public final byte[] getRawBytes() {
      return this.m_rawBytes;
   }

   @Override
   public final String toString() {
      // The raw bytes go through Arrays.toString, so they print as signed values, unlike the
      // unsigned version strings.
      return "{m_responseCode=" + this.m_responseCode + ", m_transmitterStatusCode=" + this.m_transmitterStatusCode + ", m_cgmProcessorFirmwareVersion='" + this.m_cgmProcessorFirmwareVersion + '\'' + ", m_bleRadioFirmwareVersion='" + this.m_bleRadioFirmwareVersion + '\'' + ", m_hardwareVersion=" + this.m_hardwareVersion + ", m_bleSoftDeviceVersion='" + this.m_bleSoftDeviceVersion + '\'' + ", m_nordicAsicHwId=" + this.m_nordicAsicHwId + ", m_crc=" + this.m_crc + ", m_rawBytes=" + Arrays.toString(this.m_rawBytes) + '}';
   }
}
