/*
 * Downloads recent motion data from the transmitter as one step of a connection session, advancing
 * the session's connect step at each stage. start decides whether to skip, setting
 * MotionDataSkipEnd when it does, and otherwise computes a time range and enables Exchange
 * notifications. The enabled callback writes the stream request to the CGM control point, Exchange
 * notifications append packets to the assembler, and a matching control point response validates
 * the stream and stores it with its range on the session. The range fields are set in start and
 * read by the later callbacks, so start must run first.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.tx.message.DataStreamResponse;
import com.fendaria.cgm.tx.message.TransmitterRequests;
import com.fendaria.cgm.log.Log2;

import java.util.concurrent.TimeUnit;

/**
 * Strategy for sync by downloading motion data from the transmitter. This implementation only downloads the most
 * recent data.
 */
final class MotionDataStrategy extends AbstractStep
{
    /**
     * 120 seconds: a new download is skipped while fewer seconds than this have passed since the
     * stored stream end.
     */
    private static final long minRefreshSeconds = TimeUnit.MINUTES.toSeconds(2);
    /**
     * 1800 seconds: request ranges shorter than this are skipped.
     */
    private static final long minRangeSeconds = TimeUnit.MINUTES.toSeconds(30);

    private final ConnectionSession connection;
    /**
     * Collects every Exchange packet of the stream; on success this same instance is handed to the
     * session.
     */
    private final PacketAssembler streamBuffer = new PacketAssembler(500);
    /**
     * timeRange, lastMeasuredEnd and rangeEnd are assigned only in start and read when the request
     * is written and when the stream finishes.
     */
    private TimestampPair timeRange;
    private com.fendaria.cgm.time.TransmitterTime lastMeasuredEnd;
    private com.fendaria.cgm.time.TransmitterTime rangeEnd;

    public MotionDataStrategy(ConnectionSession _connection)
    {
        connection = _connection;
    }

    @Override
    public final boolean isComplete()
    {
        // Both the normal finish and every skip path count as complete, so a skipped download does
        // not stall the sequence.
        return connection.getConnectStep() == ConnectStep.MotionDataEnd ||
               connection.getConnectStep() == ConnectStep.MotionDataSkipEnd;
    }

    @Override
    public final void start(GattController _controller)
    {
        Log2.v("TransmitterBLE", "MotionDataStrategy.start: ");

        connection.setConnectStep(ConnectStep.MotionDataStart);

        // Motion data needs transmitter details, fusion mode and bit 0 of the feature flags; the
        // && chain reads the transmitter info only once details are known to be available.
        boolean isMotionActivityFeatureSupported =
                connection.isTransmitterInfoDetailsAvailable()
                    && connection.isFusionMode()
                    && ((connection.getTransmitterInfo().getFeatureFlags() & 1) != 0);

        if (!isMotionActivityFeatureSupported)
        {
            Log2.v("TransmitterBLE", "start() isMotionDataSupported returned false, skipping");
            connection.setConnectStep(ConnectStep.MotionDataSkipEnd);
            return;
        }
        else if (connection.getMotionDataStreamEnd() != null && secondsSinceStreamEnd() < minRefreshSeconds)
        {
            // Example: stream end 1000 and sync time 1050 give 50 elapsed seconds, so 70 seconds
            // remain and the log shows 1:10.
            final long pendingRefreshTime = minRefreshSeconds - secondsSinceStreamEnd();
            final long remainingMinutes = pendingRefreshTime / 60;
            final long remainingSeconds = pendingRefreshTime % 60;
            Log2.v("TransmitterBLE", "start() Pending data refresh for motion data. "
                    + remainingMinutes + ":" + remainingSeconds + " remaining.");
            connection.setConnectStep(ConnectStep.MotionDataSkipEnd);
            return;
        }

        com.fendaria.cgm.time.TransmitterTime tempLastMeasuredEnd;
        if (connection.getMotionDataStreamEnd() != null)
        {
            // If we have previous data, use it as the backfill start time.
            tempLastMeasuredEnd = new com.fendaria.cgm.time.TransmitterTime(
                    connection.getMotionDataStreamEnd().getTimeInSeconds() + 1);
        }
        else
        {
            // Start one day behind the time of the sync.
            long delta = connection.getTransmitterSyncTime().getTransmitterTime().getTimeInSeconds()
                    - TimeUnit.DAYS.toSeconds(1);
            // Example: a sync time of 3600 seconds gives 3600 - 86400, a negative start, which is
            // raised to 0.
            if (delta < 0)
            {
                delta = 0;
            }
            tempLastMeasuredEnd = new com.fendaria.cgm.time.TransmitterTime(delta);
        }

        Log2.v("TransmitterBLE", "Motion Existing last measured end time is " + tempLastMeasuredEnd);
        lastMeasuredEnd = tempLastMeasuredEnd;
        // The range ends one second before the sync time; the next run starts at this end plus
        // one, which is this sync time, so consecutive ranges neither overlap nor leave a gap.
        // Example: sync time 100000 gives rangeEnd 99999 and a next start of 100000.
        rangeEnd = new com.fendaria.cgm.time.TransmitterTime(connection.getTransmitterSyncTime().getTransmitterTime().getTimeInSeconds() - 1);
        TimestampPair tempTimeRange
                = new TimestampPair(lastMeasuredEnd.getTimeInSeconds(), rangeEnd.getTimeInSeconds());
        timeRange = tempTimeRange;

        if (timeRange == null)
        {
            Log2.d("TransmitterBLE", "start() MotionData time range null.");
            connection.setConnectStep(ConnectStep.MotionDataSkipEnd);
            return;
        }

        long rangeDurationSeconds = timeRange.getSecond() - timeRange.getFirst();
        Log2.d("TransmitterBLE", "start() Motion time range s: " + timeRange.getFirst() + " e: "
                + timeRange.getSecond() + " d: " + rangeDurationSeconds);

        // Example: with rangeEnd 99999 stored and a new sync time of 101000, the range is 100000
        // to 100999, 999 seconds, so the download is skipped. With a stored end the duration
        // equals elapsed seconds minus 2, so this check skips any run less than 1802 seconds after
        // the previous end.
        if (rangeDurationSeconds < minRangeSeconds)
        {
            Log2.d("TransmitterBLE", "start() MotionData time range too small.");
            connection.setConnectStep(ConnectStep.MotionDataSkipEnd);
            return;
        }

        connection.setConnectStep(ConnectStep.MotionDataExchangeEnableNotifications);
        // The stream request is written only from onCharacteristicChangedEnabled, after these
        // notifications are confirmed, so Exchange packets sent in reply reach
        // onCharacteristicChanged.
        _controller.enableNotification(CharacteristicType.Exchange);
    }

    /**
     * Compute the number of second since the end of the most recent stream.
     * 
     * @return number of seconds since the end of the last stream
     */
    private long secondsSinceStreamEnd()
    {
        // Precondition: the stored motion stream end is non-null; the result is negative if that
        // end is later than the sync time.
        return connection.getTransmitterSyncTime().getTransmitterTime().getTimeInSeconds()
                - connection.getMotionDataStreamEnd().getTimeInSeconds();
    }

    @Override
    public final void onCharacteristicChangedEnabled(GattController _controller,
            CharacteristicType _characteristicType, int _status)
    {
        Log2.v("TransmitterBLE", "onCharacteristicChangedEnabled: ");

        if (!_controller.isGattSuccess(_status))
        {
            connection.setFailure("Failed to enable notifications: 0x" + Integer.toHexString(_status));
            _controller.disconnect();
            return;
        }

        connection.setConnectStep(ConnectStep.MotionDataExchangeNotificationsEnabled);

        final byte[] streamRequest
                = TransmitterRequests.createMotionDataStreamRequest(timeRange.getFirst(), timeRange.getSecond());
        _controller.writeCharacteristic(CharacteristicType.CgmControlPoint, streamRequest);
        connection.setConnectStep(ConnectStep.MotionDataStreamStart);
    }

    @Override
    public final void onCharacteristicWrite(GattController _controller, CharacteristicType _characteristicType,
            byte[] _data, int _status)
    {
        if (!_controller.isGattSuccess(_status))
        {
            connection.setFailure("Characteristic write failure: 0x" + Integer.toHexString(_status));
            _controller.disconnect();
            return;
        }

        // A write acknowledgement only records progress; the download finishes on the control
        // point response, not here.
        connection.setConnectStep(ConnectStep.MotionDataStreamStartWriteAck);
    }

    @Override
    public final void onCharacteristicChanged(GattController _controller, CharacteristicType _characteristicType,
            byte[] _data)
    {
        final int responseCode;

        switch (_characteristicType)
        {
        case Exchange:
            try
            {
                connection.setConnectStep(ConnectStep.MotionDataStreamPacketReceived);
                // A PacketSequenceException adds a warning and disconnects, leaving the step at
                // MotionDataStreamPacketReceived so isComplete stays false.
                streamBuffer.append(_data);
            }
            catch (PacketSequenceException e)
            {
                connection.addWarning(e.getMessage());
                _controller.disconnect();
            }
            break;

        case CgmControlPoint:
            Log2.v("TransmitterBLE", "Motion onCharacteristicChangedCgmControlPoint()");
            responseCode = TransmitterRequests.getResponseCode(_data);
            // Any other response code only adds a warning and leaves the step unchanged, so the
            // strategy keeps waiting.
            if (responseCode != 81)
            {
                connection.addWarning("Unexpected response during stream: " + responseCode);
                break;
            }

            // Set before validation, so a rejected stream leaves the session at
            // MotionDataStreamEnd, which isComplete does not accept.
            connection.setConnectStep(ConnectStep.MotionDataStreamEnd);

            final DataStreamResponse dataStreamResponse = new DataStreamResponse(_data);
            if (dataStreamResponse.getStreamStatusCode() != 1)
            {
                connection.addWarning("Invalid stream status code: " + (int) dataStreamResponse.getStreamStatusCode());
                _controller.disconnect();
                break;
            }

            // Stream ID and CRC are compared only when the response reports a positive total
            // length; an empty stream is stored without these checks.
            if (dataStreamResponse.getTotalPacketLength() > 0)
            {
                if (dataStreamResponse.getStreamId() != streamBuffer.getStreamId())
                {
                    connection.addWarning("Invalid stream ID: expected=" + (int) dataStreamResponse.getStreamId()
                            + " actual=" + (int) streamBuffer.getStreamId());
                    _controller.disconnect();
                    break;
                }

                if (dataStreamResponse.getStreamCrc() != streamBuffer.getStreamCrc())
                {
                    connection.addWarning("Invalid stream CRC: expected=" + dataStreamResponse.getStreamCrc()
                            + " actual=" + streamBuffer.getStreamCrc());
                    _controller.disconnect();
                    break;
                }
            }

            // The stored range end is read back by start through getMotionDataStreamEnd to place
            // and throttle the next download.
            connection.setMotionDataStream(streamBuffer);
            connection.setMotionDataStreamStart(lastMeasuredEnd);
            connection.setMotionDataStreamEnd(rangeEnd);
            connection.setConnectStep(ConnectStep.MotionDataEnd);
            break;

        default:
            break;
        }
    }
}
