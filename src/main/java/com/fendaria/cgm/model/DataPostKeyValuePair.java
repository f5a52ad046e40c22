package com.fendaria.cgm.model;

/**
 * A bulk data post waiting to be sent, kept as its JSON under its sequence number.
 */
public class DataPostKeyValuePair
{
    @DatabasePrimaryKey
    @DatabaseColumn("sequence_number")
    private long m_sequenceNumber;

    @DatabaseColumn("post_json")
    private String m_postJSON;

    /**
     * <p>For internal use only !</p>
     */
    private DataPostKeyValuePair()
    {
    }

    public DataPostKeyValuePair(long sequenceNumber, String postJSON)
    {
        m_sequenceNumber = sequenceNumber;
        m_postJSON = postJSON;
    }

    public String getPostJSON()
    {
        return m_postJSON;
    }
}
