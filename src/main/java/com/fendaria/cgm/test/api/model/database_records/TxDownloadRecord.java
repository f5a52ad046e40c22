/*
 * Immutable value holding one transmitter download entry: record type, transmitter id, start and
 * end tick counts, a message and the recorded timestamp, all set by the constructor and read back
 * through getters.
 */
package com.fendaria.cgm.test.api.model.database_records;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class TxDownloadRecord {
    /**
     * Never assigned, so it stays null, and Gson leaves null fields out of toString by default.
     */
    private Long m_recordID;
    private String m_recordType;
    private long m_startTimeTicks;
    private long m_endTimeTicks;
    private String m_transmitterId;
    private String m_message;
    private long m_recordedTimeStamp;

    public TxDownloadRecord(String recordType, String transmitterId, long startTimeTicks, long endTimeTicks, String message, long recordedTimeStamp)
    {
        m_recordType = recordType;
        m_startTimeTicks = startTimeTicks;
        m_endTimeTicks = endTimeTicks;
        m_transmitterId = transmitterId;
        m_message = message;
        m_recordedTimeStamp = recordedTimeStamp;
    }

    public String getRecordType() {
        return m_recordType;
    }

    public String getMessage() {
        return m_message;
    }

    public String getTransmitterId() {
        return m_transmitterId;
    }

    public long getStartTimeTicks() {
        return m_startTimeTicks;
    }

    public long getRecordedTimeStamp() {
        return m_recordedTimeStamp;
    }

    public long getEndTimeTicks() {
        return m_endTimeTicks;
    }

    @Override
    public String toString() {
        // Gson serializes fields by their declared names, so the JSON keys keep the m_ prefix,
        // e.g. "m_transmitterId".
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

}
