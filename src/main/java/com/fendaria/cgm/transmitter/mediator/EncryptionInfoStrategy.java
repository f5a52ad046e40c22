/*
 * One step of a connection session that downloads the transmitter's encryption info, driven by
 * GATT callbacks that arrive in a fixed order. start checks for support and, if the data is
 * needed, enables notifications on the Exchange characteristic. Once they are enabled, the request
 * is written to the CGM control point. Exchange notifications then feed packets into a
 * PacketAssembler, and a control-point response with opcode 81 closes the stream, validates it and
 * hands the assembler to the shared ConnectionSession. All progress lives in that session's
 * connect step, which isComplete reads.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.tx.message.DataStreamResponse;
import com.fendaria.cgm.tx.message.TransmitterRequests;

final class EncryptionInfoStrategy extends AbstractStep
{
    private final ConnectionSession data;
    /**
     * Collects the stream's packets in order. 500 is only the starting buffer size, not a limit.
     */
    private final PacketAssembler encryptionStream = new PacketAssembler(500);

    public EncryptionInfoStrategy(ConnectionSession data)
    {
        this.data = data;
    }

    @Override
    public final boolean isComplete()
    {
        return (data.getConnectStep() == ConnectStep.EncryptionInfoEnd);
    }

    @Override
    public final void start(GattController gatt)
    {
        Log2.v("TransmitterBLE", "EncryptionInfoStrategy.start: ");
        data.setConnectStep(ConnectStep.EncryptionInfoStart);
        // Bit 0 of the feature flags marks support, and without transmitter info details the step
        // counts as unsupported. The step is also skipped, by jumping straight to
        // EncryptionInfoEnd, when the session already holds encryption data.
        boolean isEncInfoSupported = data.isTransmitterInfoDetailsAvailable()
                                     && (data.getTransmitterInfo().getFeatureFlags() & 0x01) != 0;

        // Transmitter supports obtaining encryption info.
        if (isEncInfoSupported && !data.isEncryptionPopulated())
        {
            data.setConnectStep(ConnectStep.EncryptionInfoExchangeEnableNotifications);
            gatt.enableNotification(CharacteristicType.Exchange);
        }
        else
        {
            Log2.v("TransmitterBLE", "isPrivateDataSupported returned false or was already loaded, skipping");
            data.setConnectStep(ConnectStep.EncryptionInfoEnd);
        }
    }

    @Override
    public final void onCharacteristicChangedEnabled(GattController gatt, CharacteristicType characteristicType, int status)
    {
        Log2.v("TransmitterBLE", "onCharacteristicChangedEnabled: ");
        //noinspection Duplicates
        if (gatt.isGattSuccess(status))
        {
            data.setConnectStep(ConnectStep.EncryptionInfoExchangeNotificationsEnabled);
            byte[] request = TransmitterRequests.createEncryptionInfoRequest();
            gatt.writeCharacteristic(CharacteristicType.CgmControlPoint, request);
            // The step is set after the write is issued, so it reads EncryptionInfoStreamStart
            // until onCharacteristicWrite moves it to the ack step.
            data.setConnectStep(ConnectStep.EncryptionInfoStreamStart);
        }
        else
        {
            // A failed GATT status records a session failure with the status in hex and
            // disconnects, which ends the exchange.
            data.setFailure("Failed to enable notifications: 0x" + Integer.toHexString(status));
            gatt.disconnect();
        }
    }

    @Override
    public final void onCharacteristicWrite(GattController gatt, CharacteristicType characteristicType, byte[] data, int status)
    {
        //noinspection Duplicates
        if (gatt.isGattSuccess(status))
        {
            // The byte array parameter shadows the session field, which is why the session is
            // reached through this.data here and below.
            this.data.setConnectStep(ConnectStep.EncryptionInfoStreamStartWriteAck);
        }
        else
        {
            this.data.setFailure("Characteristic write failure: 0x" + Integer.toHexString(status));
            gatt.disconnect();
        }
    }

    @Override
    public final void onCharacteristicChanged(GattController gatt, CharacteristicType characteristicType, byte[] data)
    {
        switch (characteristicType)
        {
            case Exchange:
                // Each notification is appended in arrival order. A stream ID change or a gap in
                // packet numbers throws, and that is logged as a warning followed by a disconnect.
                try
                {
                    this.data.setConnectStep(ConnectStep.EncryptionInfoStreamPacketReceived);

                    encryptionStream.append(data);
                }
                catch (PacketSequenceException e)
                {
                    this.data.addWarning(e.getMessage());
                    gatt.disconnect();
                }
                break;
            case CgmControlPoint:
                byte transmitterOpCode = TransmitterRequests.getResponseCode(data);
                // Any other opcode only adds a warning and is otherwise ignored, leaving the step
                // unchanged so the stream can still finish.
                if (transmitterOpCode != 81)
                {
                    this.data.addWarning("Unexpected response during backfill: " + transmitterOpCode);
                    return;
                }

                this.data.setConnectStep(ConnectStep.EncryptionInfoStreamEnd);

                DataStreamResponse response = new DataStreamResponse(data);
                // A stream status other than 1 aborts the download with a warning and a
                // disconnect.
                if(response.getStreamStatusCode() != 1)
                {
                    this.data.addWarning("Invalid stream status code: " + response.getStreamStatusCode());
                    gatt.disconnect();
                    return;
                }

                // The ID and CRC are checked only when the response reports a non-zero total
                // length, so an empty stream is accepted as it is.
                if (response.getTotalPacketLength() > 0)
                {
                    if (response.getStreamId() != encryptionStream.getStreamId())
                    {
                        this.data.addWarning("Invalid stream ID: expected=" + response.getStreamId() + " actual=" + encryptionStream.getStreamId());
                        gatt.disconnect();
                        return;
                    }

                    if (response.getStreamCrc() != encryptionStream.getStreamCrc())
                    {
                        this.data.addWarning("Invalid stream CRC: expected=" + response.getStreamCrc() + " actual=" + encryptionStream.getStreamCrc());
                        gatt.disconnect();
                        return;
                    }
                }

                // The assembler object itself is handed to the session, not its bytes. Setting
                // EncryptionInfoEnd afterwards is what makes isComplete return true.
                this.data.setEncryptionInfoStream(encryptionStream);
                this.data.setConnectStep(ConnectStep.EncryptionInfoEnd);
                break;
        }
    }
}
