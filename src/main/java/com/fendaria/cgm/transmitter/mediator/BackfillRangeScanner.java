/*
 * Walks an ordered list of glucose records and finds the first span of transmitter seconds that
 * looks like missing data: either a jump in sequence numbers or more than 360 seconds between
 * readings. Only records from the same transmitter as the last list element are considered, and
 * display-only records are passed over. The iterator, the previous record and the last sequenced
 * record all survive between calls, so rescan resumes after the record that ended the last range
 * instead of starting over.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.enums.AlgorithmState;

import java.util.Iterator;
import java.util.List;

final class BackfillRangeScanner
{
    private final Iterator<Glucose> recordIterator;
    private final Glucose latestRecord;
    private final long minStartSeconds;

    private Glucose previousRecord = null;
    private Glucose lastSequenced = null;
    private long rangeStart;
    private long rangeEnd;

    /**
     * The list must not be empty because its last element is read as the latest record; the first
     * scan runs here, so a range is ready as soon as the object is built.
     */
    public BackfillRangeScanner(List<Glucose> records, long minStartSeconds)
    {
        this.minStartSeconds = minStartSeconds;
        this.latestRecord = records.get(records.size() - 1);
        recordIterator = records.iterator();
        scan();
    }

    public final long getRangeStart()
    {
        return rangeStart;
    }

    public final long getRangeEnd()
    {
        return rangeEnd;
    }

    public final boolean hasRange()
    {
        return (rangeStart != -1) && (rangeEnd != -1);
    }

    public final void rescan()
    {
        scan();
    }

    private void scan()
    {
        // A value of -1 at both ends means no range; hasRange tests for it, and it remains if the
        // iterator runs out without finding a gap.
        rangeEnd = rangeStart = -1;

        while (recordIterator.hasNext())
        {
            Glucose current = recordIterator.next();

            // Skip display-only records.
            if (current.isDisplayOnly())
            {
                continue;
            }

            // Only records from the latest record's transmitter are considered.
            if (!current.getTransmitterID().equals(latestRecord.getTransmitterID()))
            {
                continue;
            }

            // If the sequence number is 1, do not check for gaps.
            if (current.getSequenceNumber() == 1L)
            {
                recordSample(current);
                continue;
            }

            long timestampSeconds = current.getTransmitterTimeStamp().getTimeInSeconds();

            // When there is no earlier record, minStartSeconds stands in as the previous time, so
            // a first reading far past that bound opens a range from it.
            long previousSeconds = previousRecord != null
                    ? previousRecord.getTransmitterTimeStamp().getTimeInSeconds()
                    : minStartSeconds;

            boolean isLatestSequenceZero = current == latestRecord && current.getSequenceNumber() == 0L;

            // The latest unsequenced record ends a range only if the CGM is not stopped and the
            // record is from warm-up or its BG was generated on the transmitter.
            boolean isStopped = AlgorithmState.isStopped(current.getAlgorithmState());

            if (isLatestSequenceZero && !isStopped && isBackfillUsable(current))
            {
                if (lastSequenced != null)
                {
                    rangeStart = lastSequenced.getTransmitterTimeStamp().getTimeInSeconds();
                    rangeEnd = current.getTransmitterTimeStamp().getTimeInSeconds();
                }
                else
                {
                    // Without a previously sequenced record, use the previous record's time if the gap
                    // exceeds 360 seconds.
                    if (timestampSeconds - previousSeconds > 90 * 4)
                    {
                        // Example: a previous time of 1000 s and a latest record at 1400 s give a
                        // gap of 400 > 360, so the range is 1000 to 1400; at 1300 s the 300-second
                        // gap yields no range.
                        rangeStart = previousSeconds;
                        rangeEnd = timestampSeconds;
                    }
                }
                recordSample(current);
                return;
            }

            // A sequenced record with no earlier sequenced record fails this test and falls to the
            // time check below. Example: last sequence 5 at 1000 s and current 8 at 1900 s differ
            // by 3, so the range is 1000 to 1900.
            if (current.getSequenceNumber() != 0L && lastSequenced != null)
            {
                // A jump in sequence numbers marks a gap.
                if (current.getSequenceNumber() - lastSequenced.getSequenceNumber() > 1L)
                {
                    rangeStart = lastSequenced.getTransmitterTimeStamp().getTimeInSeconds();
                    rangeEnd = current.getTransmitterTimeStamp().getTimeInSeconds();
                    recordSample(current);
                    return;
                }
            }
            else if ((timestampSeconds > previousSeconds) && (timestampSeconds - previousSeconds > 90 * 4))
            {
                // The time check also requires the current time to be later than the previous one,
                // so equal or out-of-order timestamps never open a range here.
                rangeStart = previousSeconds;
                rangeEnd = timestampSeconds;
                recordSample(current);
                return;
            }

            recordSample(current);
        }
    }

    /**
     * An unsequenced record that is not usable for backfill clears lastSequenced, so the next gap
     * is measured by time rather than by sequence number.
     */
    private void recordSample(Glucose sample)
    {
        if (sample.getSequenceNumber() != 0L)
        {
            lastSequenced = sample;
        }
        else if (!isBackfillUsable(sample))
        {
            lastSequenced = null;
        }

        previousRecord = sample;
    }

    private static boolean isBackfillUsable(Glucose current)
    {
        AlgorithmState state = current.getAlgorithmState();

        boolean isStopped = AlgorithmState.isStopped(state);
        boolean isWarmup = (state == AlgorithmState.SensorWarmup);

        return (isStopped || isWarmup || current.isBgGeneratedOnTx());
    }
}
