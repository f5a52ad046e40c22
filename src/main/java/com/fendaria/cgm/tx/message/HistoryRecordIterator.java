/*
 * Walks a byte buffer of glucose history and turns it into GlucoseReading objects one at a time.
 * The buffer starts with a 32-bit sequence number, followed by repeated 8-byte records. The
 * iterator reads one record ahead, so hasNext only tests whether that record exists. Reading
 * advances the position of the caller's buffer, so that buffer should not be read elsewhere during
 * iteration.
 */
package com.fendaria.cgm.tx.message;

import com.fendaria.cgm.provider.CalibrationStateMachine;
import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * Iterates through the history records in a byte buffer
 */
public final class HistoryRecordIterator implements Iterator<GlucoseReading>
{
    private final ByteBuffer m_buffer;
    private GlucoseReading m_next;
    private long m_sequenceNumber;

    public HistoryRecordIterator(final ByteBuffer buffer)
    {
        m_buffer = buffer;

        if (m_buffer.hasRemaining())
        {
            // The header is read before any record, so record parsing starts right after it; an
            // empty buffer leaves no record and hasNext false.
            m_sequenceNumber = CommandResponse.getUInt32(m_buffer);

            // Create the first record
            m_next = createNext();
        }
    }

    /** {@inheritDoc} */
    @Override
    public final boolean hasNext()
    {
        return (m_next != null);
    }

    /** {@inheritDoc} */
    @Override
    public final GlucoseReading next()
    {
        // Return the record read ahead and read the one after it.
        GlucoseReading current = m_next;
        // The current record is saved before the next one is read ahead, which keeps hasNext a
        // plain null test.
        m_next = createNext();

        return current;
    }

    private GlucoseReading createNext()
    {
        if (!m_buffer.hasRemaining())
        {
            return null;
        }

        // Each record is 4 + 2 + 1 + 1 = 8 bytes: the timestamp, the EGV value, the algorithm
        // state and the raw rate.
        long timestamp = CommandResponse.getUInt32(m_buffer);
        int egv = CommandResponse.getUInt16(m_buffer);
        byte algorithmState = m_buffer.get();
        byte rawRate = m_buffer.get();

        double trend = CalibrationStateMachine.getRateAsDouble(rawRate);

        GlucoseReading reading = new GlucoseReading(
                m_sequenceNumber,
                timestamp,
                egv,
                algorithmState,
                trend);

        // Sequence numbers count up per record, so with a header value of 100 the readings get
        // 100, 101, 102 in order.
        ++m_sequenceNumber;

        return reading;
    }

    /**
     * @throws java.lang.UnsupportedOperationException Always
     */
    @Override
    public final void remove()
    {
        throw new UnsupportedOperationException("Remove operation not supported on this iterator.");
    }
}
