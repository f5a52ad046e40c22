/*
 * Holds one header record per transmitter: the caller-supplied timestamp, transmitter id, manifest
 * string and encryption string, plus a recorded time stamp taken when the object is constructed.
 * Each field maps to a database column, and the transmitter id is the primary key.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.google.gson.GsonBuilder;

// TxDataHeaderRecord is used to hold manifest data.
@DatabaseTable(createVersion = 10)
public class TxDataHeaderRecord {
    @DatabaseColumn("Timestamp")
    private SystemTime m_timeStamp;
    @DatabasePrimaryKey
    @DatabaseColumn("TxId")
    private String m_transmitterID;
    @DatabaseColumn("ManifestData")
    private String m_manifestMessage;
    @DatabaseColumn("EncryptionData")
    private String m_encryptionMessage;
    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;

    private TxDataHeaderRecord() {
    }

    public TxDataHeaderRecord(SystemTime timeStamp, String txId, String manifestMsg, String encryption) {
        m_timeStamp = timeStamp;
        m_transmitterID = txId;
        m_manifestMessage = manifestMsg;
        m_encryptionMessage = encryption;
        // Set from the current system time, not passed in, so it can differ from the caller's
        // timeStamp.
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }

    public SystemTime getTimeStamp() {
        return m_timeStamp;
    }

    public String getManifestMessage() {
        return m_manifestMessage;
    }

    public String getEncryptionMessage() {
        return m_encryptionMessage;
    }

    public String getTransmitterId() {
        return m_transmitterID;
    }

    public SystemTime getRecordedTimeStamp() {
        return m_recordedTimeStamp;
    }

    @Override
    public String toString() {
        // Builds a new pretty-printing Gson on each call and serializes every field.
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}
