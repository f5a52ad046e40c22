package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.Glucose;

import java.util.List;

/**
 * Walks a list of glucose records in list order and yields the transmitter time, in seconds, of
 * each record at or after a minimum; records before the minimum are skipped.
 */
final class GlucoseCursor
{
    private final List<Glucose> m_records;
    private final long m_minTimestamp;
    private final long m_firstTimestamp;
    private int m_index;

    GlucoseCursor(List<Glucose> records, long minTimestamp)
    {
        m_records = records;
        m_minTimestamp = minTimestamp;
        m_index = 0;
        skipOutOfRange();
        // -1 when no record is in range, the same "not found" value the callers use.
        m_firstTimestamp = hasNext() ? current() : -1;
    }

    public final boolean hasNext()
    {
        return m_index < m_records.size();
    }

    /**
     * The transmitter time of the first record in range.
     */
    public final long first()
    {
        return m_firstTimestamp;
    }

    /**
     * The transmitter time of the record the cursor stands on.
     */
    public final long current()
    {
        return timestampAt(m_index);
    }

    public final void advance()
    {
        m_index++;
        skipOutOfRange();
    }

    private void skipOutOfRange()
    {
        while (m_index < m_records.size() && timestampAt(m_index) < m_minTimestamp)
        {
            m_index++;
        }
    }

    private long timestampAt(int index)
    {
        return m_records.get(index).getTransmitterTimeStamp().getTimeInSeconds();
    }
}
