/*
 * Encodes the set fields into a 19-byte little-endian reply with response code 75 and a CRC, then
 * hands those bytes to TransmitterVersionResponse. The result goes through the same parse path as
 * a reply read from a transmitter. Fields left unset encode as zero, except the version and
 * software number strings, which must be set or build throws.
 */
package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TransmitterVersionResponseBuilder {
    private byte m_transmitterStatusCode;
    private String m_transmitterVersion;
    private String m_softwareNumber;
    private int m_storageTimeDays;
    private short m_apiVersion;
    private int m_maxRuntimeDays;
    private int m_maxStorageTimeDays;

    public TransmitterVersionResponseBuilder() {
    }

    public final TransmitterVersionResponseBuilder setTransmitterStatusCode(byte transmitterStatusCode) {
        m_transmitterStatusCode = transmitterStatusCode;
        return this;
    }
    
    public final TransmitterVersionResponseBuilder setTransmitterVersion(String transmitterVersion) {
        m_transmitterVersion = transmitterVersion;
        return this;
    }
    
    public final TransmitterVersionResponseBuilder setSoftwareNumber(String softwareNumber) {
        m_softwareNumber = softwareNumber;
        return this;
    }

    public final TransmitterVersionResponseBuilder setStorageTimeDays(int storageTimeDays) {
        m_storageTimeDays = storageTimeDays;
        return this;
    }

    public final TransmitterVersionResponseBuilder setApiVersion(short apiVersion) {
        m_apiVersion = apiVersion;
        return this;
    }

    public final TransmitterVersionResponseBuilder setMaxRuntimeDays(int maxRuntimeDays) {
        m_maxRuntimeDays = maxRuntimeDays;
        return this;
    }
    
    public final TransmitterVersionResponseBuilder setMaxStorageTimeDays(int maxStorageTimeDays) {
        m_maxStorageTimeDays = maxStorageTimeDays;
        return this;
    }

    public final TransmitterVersionResponse build() {
        final ByteBuffer buffer = ByteBuffer.allocate(19)
                .order(ByteOrder.LITTLE_ENDIAN);
        // The casts keep only the low bits, so for example a storageTimeDays of 70000 is written
        // as 70000 minus 65536, which is 4464.
        buffer.put((byte) 75)
                .put(m_transmitterStatusCode)
                .putInt(getInteger(m_transmitterVersion))
                .putInt(getSoftwareNumberInteger(m_softwareNumber))
                .putShort((short) m_storageTimeDays)
                .put((byte) m_apiVersion)
                .putShort((short) m_maxRuntimeDays)
                .putShort((short) m_maxStorageTimeDays)
                .putShort((short) Crc16.calculate(buffer, 17));

        return new TransmitterVersionResponse(buffer.array());
    }


    private int getSoftwareNumberInteger(String sn) {
    	// Drops the first two characters, the "SW" that TransmitterVersionResponse adds, so
    	// "SW1234" becomes 1234. The prefix itself is not checked.
    	return(Integer.valueOf(sn.substring(2)));
    }
    
    private int getInteger(String version) {
    
        int revision = 0;
        String[] numbers = version.split("\\.");
        // Exactly four dot-separated parts are required; any other count throws
        // IllegalArgumentException.
        if (numbers.length != 4) {
            throw new IllegalArgumentException("Invalid version string: " + version);
        }
        for (int i = numbers.length - 1; i >= 0; i--) {
            revision = (revision << 8) | (Integer.decode(numbers[i]) & 0xFF);
        }
        return revision;
    }
}
