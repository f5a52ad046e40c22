/*
 * Holds one transmitter data header row: a time stamp, transmitter id, manifest and encryption
 * message strings, and the time it was recorded. toString renders the record as pretty-printed
 * JSON with Gson.
 */
package com.fendaria.cgm.test.api.model.database_records;

import com.google.gson.GsonBuilder;

public class TxDataHeaderRecord
{
    private long m_timeStamp;
        private String m_transmitterID;
    private String m_manifestMessage;
    private String m_encryptionMessage;

    private long m_recordedTimeStamp;

    /**
     * Two long time values bracket the three strings, so swapping timeStamp and recordedTimeStamp,
     * or the manifest and encryption messages, still compiles.
     */
    public TxDataHeaderRecord(long timeStamp, String transmitterId, String manifestMessage, String encryptionMessage, long recordedTimeStamp)
    {
        m_timeStamp = timeStamp;
        m_transmitterID = transmitterId;
        m_manifestMessage = manifestMessage;
        m_encryptionMessage = encryptionMessage;
        m_recordedTimeStamp = recordedTimeStamp;
    }

    public long getTimeStamp()
    {
        return m_timeStamp;
    }

    public String getManifestMessage()
    {
        return m_manifestMessage;
    }

    public String getEncryptionMessage()
    {
        return m_encryptionMessage;
    }

    public String getTransmitterId()
    {
        return m_transmitterID;
    }

    public long getRecordedTimeStamp()
    {
        return m_recordedTimeStamp;
    }

    @Override
    public String toString()
    {
        // A fresh Gson is built per call. Without a naming policy it writes the m_ field names,
        // and by Gson's default a null message string is left out of the output.
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}
