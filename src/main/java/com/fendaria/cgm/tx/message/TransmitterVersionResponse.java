/*
 * Decodes a 19-byte transmitter version reply into typed fields and keeps the original bytes. The
 * constructor reads the fields in a fixed order using CommandResponse helpers. It then asks
 * CommandResponse to confirm that nothing is left in the buffer. The version and software number
 * are turned into display strings at parse time. TransmitterVersionResponseBuilder encodes fields
 * in this same layout and parses them back through this constructor.
 */
package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class TransmitterVersionResponse {

    private final byte m_responseCode;
    private final byte m_transmitterStatusCode;
    private final String m_transmitterVersion;
    private final String m_softwareNumber;
    private final int m_storageTimeDays;
    private final short m_apiVersion;
    private final int m_maxRuntimeDays;
    private final int m_maxStorageTimeDays;
    private final int m_crc;
    private final byte[] m_rawBytes;



    public TransmitterVersionResponse(final byte[] data) {
        // The layout adds up to 19 bytes: code 1, status 1, version 4, software number 4, storage
        // days 2, API version 1, max runtime 2, max storage 2, and CRC 2.
        final ByteBuffer buffer = CommandResponse.createAndValidateBuffer(data, 19);
        m_responseCode = buffer.get();
        m_transmitterStatusCode = buffer.get();
        m_transmitterVersion = formatVersion(getBytes(buffer, 4));
        m_softwareNumber = formatSoftwareNumber(CommandResponse.getUInt32(buffer));
        m_storageTimeDays = CommandResponse.getUInt16(buffer);
        m_apiVersion = CommandResponse.getUInt8(buffer);
        m_maxRuntimeDays = CommandResponse.getUInt16(buffer);
        m_maxStorageTimeDays = CommandResponse.getUInt16(buffer);
        m_crc = CommandResponse.getUInt16(buffer);
        CommandResponse.checkNoRemainingBuffer(buffer);

        // The caller's array is kept by reference, and getRawBytes returns it as is, not a copy.
        m_rawBytes = data;
    }
    
    private String formatVersion(byte[] bytes){
    	return ((bytes[0] & 0xFF)+"." + (bytes[1] & 0xFF)+"." + (bytes[2] & 0xFF)+"." + (bytes[3] & 0xFF));
    }
    
    private byte[] getBytes(final ByteBuffer buffer, final int count){
    	byte[] data = new byte[count];
    	buffer.get(data);
    	return data;
    }
    
    private String formatSoftwareNumber(long softwareNumber){
    	// The unsigned 32-bit value is printed in decimal after the "SW" prefix, so 1234 gives
    	// "SW1234".
    	return("SW" + softwareNumber);
    }

    
    public final byte getResponseCode() {
        return m_responseCode;
    }
    
    public final byte getTransmitterStatusCode() {
        return m_transmitterStatusCode;
    }
    
    public final String getTransmitterVersion() {
        return m_transmitterVersion;
    }
    
    public final String getSoftwareNumber() {
        return m_softwareNumber;
    }
    
    public final int getStorageTimeDays() {
        return m_storageTimeDays;
    }

    public final short getApiVersion() {
        return m_apiVersion;
    }
    
    public final int getMaxRuntimeDays() {
        return m_maxRuntimeDays;
    }
    
    public final int getMaxStorageTimeDays() {
        return m_maxStorageTimeDays;
    }
    
    public final int getCrc() {
        return m_crc;
    }

    public final byte[] getRawBytes() {
        return m_rawBytes;
    }

    
    @Override
    public final String toString() {
        return "{" +
                "m_responseCode=" + m_responseCode +
                ", m_transmitterStatusCode=" + m_transmitterStatusCode +
                    ", m_transmitterVersion='" + m_transmitterVersion + '\'' +
                    ", m_softwareNumber='" + m_softwareNumber + '\'' +
                    ", m_storageTimeDays=" + m_storageTimeDays +
                    ", m_apiVersion=" + m_apiVersion +
                    ", m_maxRuntimeDays=" + m_maxRuntimeDays +
                    ", m_maxStorageTimeDays=" + m_maxStorageTimeDays +
                    ", m_crc=" + m_crc +
                    ", m_rawBytes=" + Arrays.toString(m_rawBytes) +
                '}';
    }
}
