/*
 * Reads a diagnostic manifest from the transmitter as one connection step, driven by GATT
 * callbacks and tracked through the connect step stored on the shared ConnectionSession. start
 * either jumps straight to ManifestEnd or turns on Exchange notifications. Once they are on, a
 * manifest request is written to the CGM control point, and the manifest arrives as packets on
 * Exchange that are appended to manifestBuffer. A final control-point response closes the stream;
 * after its status, stream ID and CRC checks pass, the buffer is stored on the session and the
 * step becomes ManifestEnd, which is what isComplete tests.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.tx.message.DataStreamResponse;
import com.fendaria.cgm.tx.message.TransmitterRequests;

/**
 * Connection step that reads the diagnostic manifest from the transmitter.
 */
final class ManifestStrategy extends AbstractStep
{
    /**
     * Collects this step's Exchange packets; its stream ID and CRC are compared against the
     * closing response before it is handed to the session.
     */
    private final PacketAssembler manifestBuffer = new PacketAssembler( 500 );

    private final ConnectionSession connection;

    public ManifestStrategy( ConnectionSession connection )
    {
        this.connection = connection;
    }

    @Override
    public final boolean isComplete()
    {
        // True both when start skipped the exchange and when a manifest was stored; every failure
        // path disconnects at an earlier step, so this stays false after a failure.
        return connection.getConnectStep() == ConnectStep.ManifestEnd;
    }

    @Override
    public final void start( GattController gattController )
    {
        Log2.verbose("TransmitterBLE", "ManifestStrategy.start: " );

        connection.setConnectStep( ConnectStep.ManifestStart );

        // The manifest is requested only when detailed transmitter info is available and bit 0 of
        // its feature flags is set; the first check guards the getTransmitterInfo read.
        boolean privateDataSupported = connection.isTransmitterInfoDetailsAvailable() && (connection.getTransmitterInfo().getFeatureFlags() & 1) != 0;

        if( privateDataSupported && !connection.isManifestPopulated() )
        {
            connection.setConnectStep(ConnectStep.ManifestExchangeEnableNotifications);
            // Packets are delivered on Exchange, so its notifications must be on before the
            // request is written; the next action happens in onCharacteristicChangedEnabled.
            gattController.enableNotification(CharacteristicType.Exchange);
        }
        else
        {
            Log2.verbose("TransmitterBLE", "isPrivateDataSupported returned false or was already loaded, skipping");
            connection.setConnectStep( ConnectStep.ManifestEnd );
        }
    }

    @Override
    public final void onCharacteristicChangedEnabled(GattController gattController, CharacteristicType characteristicType, int status)
    {
        Log2.verbose("TransmitterBLE", "onCharacteristicChangedEnabled: " );

        if (!gattController.isGattSuccess(status))
        {
            connection.setFailure("Failed to enable notifications: 0x" + Integer.toHexString(status));
            gattController.disconnect();
        }
        else
        {
            connection.setConnectStep( ConnectStep.ManifestExchangeNotificationsEnabled );

            byte[] requestCmdBuffer = TransmitterRequests.createManifestRequest();
            gattController.writeCharacteristic(CharacteristicType.CgmControlPoint, requestCmdBuffer);

            connection.setConnectStep( ConnectStep.ManifestStreamStart );
        }
    }

    @Override
    public final void onCharacteristicWrite(GattController gattController, CharacteristicType characteristicType, byte[] value, int status)
    {
        if (!gattController.isGattSuccess(status))
        {
            connection.setFailure("Characteristic write failure: 0x" + Integer.toHexString(status));
            gattController.disconnect();
        }
        else
        {
            // Moves the step from ManifestStreamStart to the write acknowledgement; packets and
            // the closing response are handled in onCharacteristicChanged.
            connection.setConnectStep( ConnectStep.ManifestStreamStartWriteAck );
        }
    }

    @Override
    public final void onCharacteristicChanged(GattController gattController, CharacteristicType characteristicType, byte[] value)
    {
        switch (characteristicType)
        {
            case CgmControlPoint:
            {
                byte responseCode = TransmitterRequests.getResponseCode( value );
                if ( responseCode == 81 )
                {
                    connection.setConnectStep( ConnectStep.ManifestStreamEnd );

                    DataStreamResponse responsePkt = new DataStreamResponse( value );
                    // A status other than 1 aborts before the buffer is inspected; the step stays
                    // at ManifestStreamEnd, so isComplete remains false.
                    if (responsePkt.getStreamStatusCode() != 1) // 1 = OK
                    {
                        connection.addWarning( "Invalid stream status code: " + responsePkt.getStreamStatusCode() );
                        gattController.disconnect();
                        break;
                    }

                    // If data exists, verify checksum.
                    if (responsePkt.getTotalPacketLength() > 0)
                    {
                        // The ID and CRC checks run only when the response reports data; with a
                        // total length of 0 the buffer is stored unchecked. Each break here leaves
                        // the whole switch, skipping setManifest.
                        if (responsePkt.getStreamId() != manifestBuffer.getStreamId())
                        {
                            connection.addWarning( "Invalid stream ID: expected=" + responsePkt.getStreamId() + " actual=" + manifestBuffer.getStreamId() );
                            gattController.disconnect();
                            break;
                        }
                        if (responsePkt.getStreamCrc() != manifestBuffer.getStreamCrc())
                        {
                            connection.addWarning( "Invalid stream CRC: expected=" + responsePkt.getStreamCrc() + " actual=" + manifestBuffer.getStreamCrc() );
                            gattController.disconnect();
                            break;
                        }
                    }

                    // Store the manifest.
                    connection.setManifest( manifestBuffer );
                    connection.setConnectStep( ConnectStep.ManifestEnd );
                }
                else
                {
                    connection.addWarning( "Unexpected response during backfill: " + responseCode );
                }
                break;
            }
            case Exchange:
            {
                try
                {
                    connection.setConnectStep( ConnectStep.ManifestStreamPacketReceived );
                    // A PacketSequenceException from append becomes a warning and a disconnect, so
                    // a broken stream never reaches setManifest.
                    manifestBuffer.append( value );
                }
                catch (PacketSequenceException e)
                {
                    connection.addWarning(e.getMessage());
                    gattController.disconnect();
                }
                break;
            }
            case AuthenticationControlPoint:
                //
                // ignore
                //
                break;
        }
    }
}
