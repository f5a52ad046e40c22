/*
 * Downloads recent private data from the transmitter as one step of a connection session, along
 * the same callback path as the motion data step. start checks support and a refresh interval,
 * computes a time range and enables Exchange notifications; the enabled callback writes the
 * private stream request, Exchange packets are assembled, and the control point response validates
 * the stream and stores it with its range. Every skip path, like the normal finish, ends at
 * PrivateDataEnd, so isComplete cannot tell a skip from a download.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.tx.message.DataStreamResponse;
import com.fendaria.cgm.tx.message.TransmitterRequests;
import com.fendaria.cgm.log.Log2;

import java.util.concurrent.TimeUnit;

/**
 * Strategy for sync by downloading private data from the transmitter. This implementation only downloads the most
 * recent data.
 */
final class PrivateDataStrategy extends AbstractStep
{
    /**
     * 8 * 60 minutes is 28800 seconds, eight hours between downloads.
     */
    private static final long refreshIntervalSeconds = TimeUnit.MINUTES.toSeconds(8 * 60);

    private final ConnectionSession connection;
    /**
     * Accumulates the Exchange packets of one stream and is handed to the session as is once the
     * stream is accepted.
     */
    private final PacketAssembler streamBuffer = new PacketAssembler(500);

    /**
     * Range fields are assigned in start and read by onCharacteristicChangedEnabled and by the
     * final control point response.
     */
    private TimestampPair timeRange;
    private com.fendaria.cgm.time.TransmitterTime lastMeasuredEnd;
    private com.fendaria.cgm.time.TransmitterTime rangeEnd;

    public PrivateDataStrategy(ConnectionSession _connection)
    {
        connection = _connection;
    }

    @Override
    public final boolean isComplete()
    {
        return (connection.getConnectStep() == ConnectStep.PrivateDataEnd);
    }

    @Override
    public final void start(GattController _controller)
    {
        Log2.v("TransmitterBLE", "PrivateDataStrategy.start: ");

        connection.setConnectStep(ConnectStep.PrivateDataStart);

        // Only detail availability and bit 0 of the feature flags are checked; unlike the motion
        // step, fusion mode is not required. Short-circuit evaluation keeps getTransmitterInfo
        // from being read when details are unavailable.
        if (!connection.isTransmitterInfoDetailsAvailable() ||
            (connection.getTransmitterInfo()
                 .getFeatureFlags() & 1) == 0)
        {
            Log2.v("TransmitterBLE", "isPrivateDataSupported returned false, skipping");
            connection.setConnectStep(ConnectStep.PrivateDataEnd);
            return;
        }
        else if (connection.getPrivateDataStreamEnd() != null && secondsSinceStreamEnd() < refreshIntervalSeconds)
        {
            final long pendingRefreshTime = refreshIntervalSeconds - secondsSinceStreamEnd();
            final long remainingMinutes = pendingRefreshTime / 60;
            final long remainingSeconds = pendingRefreshTime % 60;
            Log2.v("TransmitterBLE", "Pending data refresh for private data. " + remainingMinutes
                    + ":" + remainingSeconds + " remaining.");
            connection.setConnectStep(ConnectStep.PrivateDataEnd);
            return;
        }

        Log2.v("TransmitterBLE",
                "PrivateStreamStart: " + connection.getTransmitterSyncTime().getTransmitterTime());
        Log2.v("TransmitterBLE", "PrivateStreamEnd: " + connection.getPrivateDataStreamEnd());

        com.fendaria.cgm.time.TransmitterTime tempLastMeasuredEnd;
        // The start is the stored end plus one second, or one day before the sync time; the latter
        // is not clamped, so a sync time below 86400 seconds gives a negative start.
        if (connection.getPrivateDataStreamEnd() != null)
        {
            // If we have previous data, use it as the backfill start time (plus one second).
            tempLastMeasuredEnd = new com.fendaria.cgm.time.TransmitterTime(
                    connection.getPrivateDataStreamEnd().getTimeInSeconds() + 1);
        }
        else
        {
            // Start one day behind the time of the sync.
            tempLastMeasuredEnd = new com.fendaria.cgm.time.TransmitterTime(
                    connection.getTransmitterSyncTime().getTransmitterTime().getTimeInSeconds()
                            - TimeUnit.DAYS.toSeconds(1));
        }

        Log2.v("TransmitterBLE", "Existing last measured end time is " + tempLastMeasuredEnd);
        lastMeasuredEnd = tempLastMeasuredEnd;
        // Ending one second before the sync time makes the next range, which starts at this end
        // plus one, begin exactly at this sync time. No minimum range length is enforced here.
        rangeEnd = new com.fendaria.cgm.time.TransmitterTime(
                connection.getTransmitterSyncTime().getTransmitterTime().getTimeInSeconds() - 1);
        TimestampPair tempTimeRange
                = new TimestampPair(lastMeasuredEnd.getTimeInSeconds(), rangeEnd.getTimeInSeconds());
        timeRange = tempTimeRange;
        if (timeRange != null)
        {
            connection.setConnectStep(ConnectStep.PrivateDataExchangeEnableNotifications);
            // The request is written in onCharacteristicChangedEnabled once these notifications
            // are confirmed.
            _controller.enableNotification(CharacteristicType.Exchange);
        }
        else
        {
            connection.setConnectStep(ConnectStep.PrivateDataEnd);
        }
    }

    /**
     * Compute the number of second since the end of the most recent stream.
     *
     * @return number of seconds since the end of the last stream
     */
    private long secondsSinceStreamEnd()
    {
        // Called only after the stored end is checked non-null; negative if that end is later than
        // the sync time.
        return connection.getTransmitterSyncTime().getTransmitterTime().getTimeInSeconds()
                - connection.getPrivateDataStreamEnd().getTimeInSeconds();
    }

    @Override
    public final void onCharacteristicChangedEnabled(GattController _controller,
            CharacteristicType _characteristicType, int _status)
    {
        Log2.v("TransmitterBLE", "onCharacteristicChangedEnabled: ");

        // A failed enable records the status in hex and disconnects, leaving the step at
        // PrivateDataExchangeEnableNotifications.
        if (!_controller.isGattSuccess(_status))
        {
            connection.setFailure("Failed to enable notifications: 0x" + Integer.toHexString(_status));
            _controller.disconnect();
            return;
        }

        connection.setConnectStep(ConnectStep.PrivateDataExchangeNotificationsEnabled);

        final byte[] streamRequest
                = TransmitterRequests.createPrivateStreamRequest(timeRange.getFirst(), timeRange.getSecond());
        _controller.writeCharacteristic(CharacteristicType.CgmControlPoint, streamRequest);
        connection.setConnectStep(ConnectStep.PrivateDataStreamStart);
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

        // The acknowledgement only records progress; the stream is finished by the CgmControlPoint
        // response.
        connection.setConnectStep(ConnectStep.PrivateDataStreamStartWriteAck);
    }

    @Override
    public final void onCharacteristicChanged(GattController _controller, CharacteristicType _characteristicType,
            byte[] _data)
    {
        int responseCode;

        switch (_characteristicType)
        {
        case Exchange:
            try
            {
                connection.setConnectStep(ConnectStep.PrivateDataStreamPacketReceived);
                // On a PacketSequenceException the warning is kept and the link dropped; the step
                // remains PrivateDataStreamPacketReceived, so isComplete stays false.
                streamBuffer.append(_data);
            }
            catch (PacketSequenceException e)
            {
                connection.addWarning(e.getMessage());
                _controller.disconnect();
            }
            break;

        case CgmControlPoint:
            responseCode = TransmitterRequests.getResponseCode(_data);
            // Other response codes add a warning and are otherwise ignored, keeping the strategy
            // waiting.
            if (responseCode != 81)
            {
                connection.addWarning("Unexpected response during backfill: " + responseCode);
                break;
            }

            // Set before the checks below, so a rejected stream leaves the session here rather
            // than at PrivateDataEnd.
            connection.setConnectStep(ConnectStep.PrivateDataStreamEnd);

            final DataStreamResponse dataStreamResponse = new DataStreamResponse(_data);
            if (dataStreamResponse.getStreamStatusCode() != 1)
            {
                connection.addWarning("Invalid stream status code: " + (int) dataStreamResponse.getStreamStatusCode());
                _controller.disconnect();
                break;
            }

            // ID and CRC are verified only for a stream the response reports as non-empty.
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

            // The stored range end is what start reads back as getPrivateDataStreamEnd to place
            // and throttle the next download.
            connection.setPrivateDataStream(streamBuffer);
            connection.setPrivateDataStreamStart(lastMeasuredEnd);
            connection.setPrivateDataStreamEnd(rangeEnd);
            connection.setConnectStep(ConnectStep.PrivateDataEnd);
            break;

        default:
            break;
        }
    }
}
