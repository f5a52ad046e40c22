/*
 * Runs the backfill stage of a transmitter connection as a chain of GATT callbacks, each one
 * advancing the session's connect step. start decides whether backfill applies and computes the
 * time range. Once Exchange notifications are enabled, the range is written as a stream request to
 * the CGM control point, and Exchange packets are gathered in a PacketAssembler until a
 * control-point data stream response closes the stream. Before the stream is handed to the
 * session, the response's status, stream ID and CRC are checked against the gathered packets; a
 * failed check disconnects.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.tx.message.DataStreamResponse;
import com.fendaria.cgm.tx.message.EgvResponse;
import com.fendaria.cgm.tx.message.PredictiveEgvResponse;
import com.fendaria.cgm.tx.message.TransmitterRequests;

import java.util.ArrayList;
import java.util.List;

final class BackfillStep extends AbstractStep
{
    private final PacketAssembler streamBuffer = new PacketAssembler(500);
    private final ConnectionSession session;

    private TimestampPair backfillRange;

    public BackfillStep(ConnectionSession session)
    {
        this.session = session;
    }

    /**
     * Completion is read from the session's connect step, so the step values set below decide when
     * this stage ends.
     */
    @Override
    public final boolean isComplete()
    {
        ConnectStep connectStep = session.getConnectStep();

        return (connectStep == ConnectStep.BackfillEnd) || (connectStep == ConnectStep.BackfillSkipEnd);
    }

    @Override
    public final void start(GattController ops)
    {
        session.setConnectStep(ConnectStep.BackfillStart);

        // Backfill runs only when transmitter details are available and bit 0x04 of the feature
        // flags is set; otherwise the stage ends at once at BackfillSkipEnd.
        boolean supportsBackfill = session.isTransmitterInfoDetailsAvailable() &&
                ((session.getTransmitterInfo().getFeatureFlags() & 0x04) != 0);

        if (!supportsBackfill)
        {
            Log2.d("TransmitterBLE", "start() Backfill not supported BackfillSkipEnd");
            session.setConnectStep(ConnectStep.BackfillSkipEnd);
            return;
        }

        BackfillCriteria criteria = session.getBackfillCriteria();
        List<Glucose> records = criteria.getRecords();

        // Append the current reading as the latest record.
        ArrayList<Glucose> dataSet = new ArrayList<>(records);

        // The live reading comes from the predictive EGV response when the transmitter supports
        // it, and from the plain EGV response otherwise.
        Glucose glucoseInfo = TransmitterFeatures.isPredictiveEgvSupported(session)
            ? GlucoseFactory.createWithPredictiveEgvResponse(session.getTransmitterId(), session.getTransmitterSyncTime(), session.getSessionSignature(), session.getPredictiveEgvResponse())
            : GlucoseFactory.createWithEgvResponse(session.getTransmitterId(), session.getTransmitterSyncTime(), session.getSessionSignature(), session.getEgvResponse());

        dataSet.add(glucoseInfo);

        // calculateRange receives the copy, so the live reading is its last element while the
        // criteria's list stays unchanged; a null result means there is nothing to backfill.
        TimestampPair range = BackfillResponseListener.calculateRange(dataSet, criteria.getMaxBackfillSeconds(), criteria.getMinStartTime());

        // Example: a range from 2000 to 1500 has its first value greater than its second, so it is
        // logged as a warning and dropped, and the stage skips backfill.
        if (range != null && (range.getFirst() > range.getSecond()))
        {
            session.addWarning("Reversed backfill range " + range.getFirst() + " to " + range.getSecond());
            range = null;
        }

        backfillRange = range;

        if (backfillRange != null)
        {
            Log2.d("TransmitterBLE", "start() Backfill time range s: " + backfillRange.getFirst()
                    + " e: " + backfillRange.getSecond() + " d: " + (backfillRange.getSecond() - backfillRange.getFirst()));

            session.setConnectStep(ConnectStep.BackfillExchangeEnableNotifications);
            ops.enableNotification(CharacteristicType.Exchange);
        }
        else
        {
            Log2.d("TransmitterBLE", "start() Backfill time range null BackfillSkipEnd ");
            // Even when backfill is skipped, the next minimum start time moves past the current
            // reading.
            updateMinStartTime();
            session.setConnectStep(ConnectStep.BackfillSkipEnd);
        }
    }

    @Override
    public final void onCharacteristicChangedEnabled(GattController ops, CharacteristicType type, int gattStatus)
    {
        if (!ops.isGattSuccess(gattStatus))
        {
            session.setFailure("Failed to enable notifications: 0x" + Integer.toHexString(gattStatus));
            ops.disconnect();
            return;
        }

        session.setConnectStep(ConnectStep.BackfillExchangeNotificationsEnabled);

        // backfillRange is non-null here because start enables notifications only on the branch
        // that found a range.
        long rangeStart = backfillRange.getFirst();
        long rangeEnd = backfillRange.getSecond();

        Log2.v("TransmitterBLE", "Backfill range: " + rangeStart + " to " + rangeEnd + " (" + (rangeEnd - rangeStart) + ")");

        byte[] streamRequest = TransmitterRequests.createBackfillStreamRequest(backfillRange.getFirst(), backfillRange.getSecond());

        ops.writeCharacteristic(CharacteristicType.CgmControlPoint, streamRequest);

        session.setConnectStep(ConnectStep.BackfillStreamStart);
    }

    @Override
    public final void onCharacteristicWrite(GattController ops, CharacteristicType type, byte[] values, int gattStatus)
    {
        if (!ops.isGattSuccess(gattStatus))
        {
            session.setFailure("Characteristic write failure: 0x" + Integer.toHexString(gattStatus));
            ops.disconnect();
            return;
        }

        // The write only acknowledges the stream request; the data arrives later through
        // onCharacteristicChanged.
        session.setConnectStep(ConnectStep.BackfillStreamStartWriteAck);
    }

    @Override
    public final void onCharacteristicChanged(GattController ops, CharacteristicType type, byte[] values)
    {
        switch (type)
        {
            case Exchange:
            {
                try
                {
                    session.setConnectStep(ConnectStep.BackfillStreamPacketReceived);
                    // Packets are appended in arrival order; an exception from the assembler is
                    // logged as a warning and ends the connection.
                    streamBuffer.append(values);
                }
                catch (PacketSequenceException ex)
                {
                    session.addWarning(ex.getMessage());
                    ops.disconnect();
                }

                break;
            }

            case CgmControlPoint:
            {
                byte opCode = TransmitterRequests.getResponseCode(values);

                // 81 is the data stream response.
                if (opCode != 81)
                {
                    session.addWarning("Unexpected response during backfill: " + opCode);
                    return;
                }

                session.setConnectStep(ConnectStep.BackfillStreamEnd);

                DataStreamResponse dsResponse = new DataStreamResponse(values);

                // Only status code 1 is accepted; any other value abandons the stream.
                if (dsResponse.getStreamStatusCode() != 1)
                {
                    session.addWarning("Invalid stream status code: " + dsResponse.getStreamStatusCode());
                    ops.disconnect();
                    return;
                }

                // A total length of zero skips the stream ID and CRC checks, so an empty stream
                // still completes the stage.
                if (dsResponse.getTotalPacketLength() > 0L)
                {
                    long expectedStreamId = dsResponse.getStreamId();
                    long actualStreamId = streamBuffer.getStreamId();

                    if (expectedStreamId != actualStreamId)
                    {
                        session.addWarning("Invalid stream ID: expected=" + expectedStreamId + " actual=" + actualStreamId);
                        ops.disconnect();
                        return;
                    }

                    long expectedStreamCrc = dsResponse.getStreamCrc();
                    long calculatedCrc = streamBuffer.getStreamCrc();

                    if (expectedStreamCrc != calculatedCrc)
                    {
                        session.addWarning("Invalid stream CRC: expected=" + expectedStreamCrc + " actual=" + calculatedCrc);
                        ops.disconnect();
                        return;
                    }
                }

                session.setBackfillStream(streamBuffer);
                updateMinStartTime();

                session.setConnectStep(ConnectStep.BackfillEnd);
            }

            default:

                break;
        }
    }

    /**
     * Example: a latest transmitter time of 5000 seconds stores a minimum start of 5001. The
     * predictive response is used when present, and otherwise the plain EGV response must be
     * non-null.
     */
    private void updateMinStartTime()
    {
        EgvResponse egvResponse = session.getEgvResponse();
        PredictiveEgvResponse predEgvResponse = session.getPredictiveEgvResponse();

        long lastTransmitterTimeSeconds = predEgvResponse != null
                ? predEgvResponse.getTransmitterTime()
                : egvResponse.getTransmitterTime();

        // The next backfill starts one second after the latest reading.
        TransmitterTime minStartTime = new TransmitterTime(lastTransmitterTimeSeconds + 1);

        session.setBackfillMinStartTime(minStartTime);
    }
}
