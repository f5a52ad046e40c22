/*
 * Holds one downloaded block of transmitter data: a type string, the transmitter id, start and end
 * transmitter times, a message string, and a recorded time stamp taken from the current system
 * time at construction. Each field maps to a database column with the Long record id as primary
 * key. The public constructor never sets that id, so it stays null after construction.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.google.gson.GsonBuilder;

// TxDownloadRecord is used to hold downloaded transmitter data.
@DatabaseTable(createVersion = 10)
public class TxDownloadRecord {
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Long m_recordID;
    @DatabaseColumn("Type")
    private String m_recordType;
    @DatabaseColumn("TxStartTicks")
    private TransmitterTime m_startTimeTicks;
    @DatabaseColumn("TxEndTicks")
    private TransmitterTime m_EndTimeTicks;
    @DatabaseColumn("transmitter_id")
    private String m_transmitterId;
    @DatabaseColumn("Data")
    private String m_message;
    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;

    /**
     * Matches the column name on m_transmitterId, so renaming one without the other makes them
     * disagree.
     */
    public static final String TRANSMITTER_ID_COL = "transmitter_id";
    private TxDownloadRecord() {
    }

    public TxDownloadRecord(String type, String txId, TransmitterTime startTicks, TransmitterTime endTicks, String msg) {
        m_recordType = type;
        m_startTimeTicks = startTicks;
        m_EndTimeTicks = endTicks;
        m_transmitterId = txId;
        m_message = msg;
        // Taken when the object is built, independent of the start and end ticks passed in.
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
    }

    public String getRecordType() {
        return m_recordType;
    }

    public String getMessage() { return m_message; }

    public String getTransmitterId() {
        return m_transmitterId;
    }

    public TransmitterTime getStartTimeTicks() {
        return m_startTimeTicks;
    }

    public SystemTime getRecordedTimeStamp() {
        return m_recordedTimeStamp;
    }

    public TransmitterTime getEndTimeTicks() {
        return m_EndTimeTicks;
    }

    @Override
    public String toString() {
        // Builds a new pretty-printing Gson on each call and serializes every field, including the
        // null record id.
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}
