package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.cgm.tx.message.TransmitterRequests;

import java.util.List;

/**
 * Forwards backfill responses from the control point and computes the transmitter-time window to
 * request.
 */
class BackfillResponseListener implements ControlPointCallback
{

    private AdvertisingSyncStep owner;

    private BackfillResponseListener(AdvertisingSyncStep owner)
    {
        this.owner = owner;
    }

    BackfillResponseListener(AdvertisingSyncStep owner, byte unused)
    {
        this(owner);
    }

    /** Forwards responses with code 28 to the owner. */
    @Override
    public void onPayload(GattController gattController, byte[] payload)
    {
        // Only responses with code 28 reach the owner; all other codes are dropped silently.
        if( TransmitterRequests.getResponseCode( payload ) == 28 )
        {
            AdvertisingSyncStep.handlePayload( owner, payload );
        }
    }

    /**
     * Calculates the range of transmitter timestamps to backfill from a list of records.
     *
     * @param glucoseList             List of received records; the last one is the latest.
     * @param backfillDurationSec     The number of seconds of data to backfill.
     * @param transmitterSignatureMin The minimum boundary for the backfill window.
     * @return Null if insufficient data found to perform backfill.
     */
    public static TimestampPair calculateRange( List<Glucose> glucoseList, long backfillDurationSec, TransmitterTime transmitterSignatureMin )
    {
        // An empty list is rejected outright rather than giving a null range.
        if (glucoseList.isEmpty())
        {
            throw new IllegalArgumentException("Record list is empty.");
        }

        // -1 marks "not found", so valid timestamps must be non-negative.
        long startTimestamp = -1;
        long endTimestamp = -1;

        // Determine safe minimum transmitter timestamp for comparison.
        long transmitterMinTimestamp = 0;
        long lastTransmitterTimestamp = glucoseList.get(glucoseList.size() - 1).getTransmitterTimeStamp().getTimeInSeconds();
        // This keeps the minimum from going negative. With the last record at 500 s and a 3600 s
        // duration the minimum stays 0; at 10000 s it becomes 6400 s.
        if (lastTransmitterTimestamp > backfillDurationSec)
        {
            transmitterMinTimestamp = lastTransmitterTimestamp - backfillDurationSec;
        }

        // Prepare cursor for iteration over record list.  Skips any records outside of expected
        // backfill range.
        GlucoseCursor cursor = new GlucoseCursor( glucoseList, transmitterMinTimestamp );

        // Loop through list of glucoseList and determine first/last transmitter timestamps in
        // allowable range.
        while (cursor.hasNext())
        {
            // Only the first record the cursor yields sets the start, while every record moves the
            // end, so the end is the last record in range.
            if (startTimestamp == -1)
            {
                startTimestamp = cursor.first();
            }
            endTimestamp = cursor.current();
            cursor.advance();
        }

        // The glucoseList parameters must contain one valid glucoseList value in the backfill range.
        if (startTimestamp != -1 && endTimestamp != -1)
        {
            // Compare calculated safe minimum against session signature minimum.  We must not
            // backfill records earlier than the session signature.  If someone passed in an
            // Unknown value, recalculate the minimum signature.
            if (transmitterSignatureMin.equals(TransmitterTime.Unknown))
            {
                // Falls back to the session start of the latest record.
                transmitterSignatureMin = glucoseList.get(glucoseList.size() - 1).getSessionStartTime();
            }

            // The minimum becomes the later of the duration window and the session signature.
            if (transmitterSignatureMin.getTimeInSeconds() > transmitterMinTimestamp)
            {
                transmitterMinTimestamp = transmitterSignatureMin.getTimeInSeconds();
            }

            // The minimum may move later still when records from another transmitter are present.
            transmitterMinTimestamp = adjustStartTime(glucoseList, transmitterMinTimestamp );

            // Clamp the range to the minimum; no range remains if the minimum is past its end.
            if (transmitterMinTimestamp > startTimestamp)
            {
                startTimestamp = transmitterMinTimestamp;
            }
            // For example, start 6400 and end 9700 with a minimum of 7000 give 7000..9700; a
            // minimum of 9800 gives no range.
            if (transmitterMinTimestamp > endTimestamp)
            {
                startTimestamp = -1;
                endTimestamp = -1;
            }
        }

        TimestampPair range = null;
        if (startTimestamp != -1 && endTimestamp != -1)
        {
            range = new TimestampPair(startTimestamp, endTimestamp);
        }
        // Null when no record falls in range or when the minimum lies past the last one.
        return range;
    }

    private static long adjustStartTime( List<Glucose> glucoseList, long transmitterMinTimestamp )
    {
        // If records from another transmitter exist, use the last of them together with the
        // latest record to estimate the transmitter time at the end of the previous session.

        Glucose previousRecord = null;
        Glucose latestRecord = glucoseList.get( glucoseList.size() - 1 );
        // The loop keeps overwriting, so previousRecord ends as the last record in list order
        // whose transmitter ID differs from the latest.
        for (Glucose glucose : glucoseList)
        {
            if (!latestRecord.getTransmitterID().equals(glucose.getTransmitterID()))
            {
                previousRecord = glucose;
            }
        }

        if( previousRecord != null )
        {
            // Maps the previous record's system time onto the latest transmitter's clock, using
            // the latest record as the reference pair. Adding one second puts the start strictly
            // after that point.
            long adjustedValue = TransmitterTimeMapping.convertTransmitterTime(
                                         new TransmitterTimeMapping(latestRecord.getSystemTimeStamp(),
                                                                    latestRecord.getTransmitterTimeStamp()),
                                         previousRecord.getSystemTimeStamp())
                                 .getTimeInSeconds() + 1L;
            // The adjustment only ever raises the minimum; it never lowers it.
            if( adjustedValue > transmitterMinTimestamp )
            {
                transmitterMinTimestamp = adjustedValue;
            }
        }
        return transmitterMinTimestamp;
    }
}
