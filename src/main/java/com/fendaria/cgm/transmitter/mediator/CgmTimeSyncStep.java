/*
 * Runs the time-synchronisation step of a transmitter connection. start writes a request for the
 * transmitter's time and session signature to the CGM control point. The write acknowledgement and
 * the later indication are both passed to one tracker. When the response arrives, the static
 * handler stores the session signature, a pairing of the phone clock with the transmitter clock,
 * and the status code in the shared connection session. Progress is kept only in the session's
 * connect step, which isComplete reads.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.cgm.tx.message.TransmitterRequests;
import com.fendaria.cgm.tx.message.SessionStatus;

final class CgmTimeSyncStep
    extends AbstractStep
{
    final ConnectionSession connectContext;

    /**
     * Collects the control-point write acknowledgement and indication; its response handler is
     * built with this step so that it can call back into it.
     */
    private final ControlPointHandler ackTracker;

    public CgmTimeSyncStep(final ConnectionSession connectContext)
    {
        this.connectContext = connectContext;

        ackTracker = new ControlPointHandler(CharacteristicType.CgmControlPoint, this.connectContext,
                                             new AdvertisingConfigResponseHandler(this, (byte) 0));
    }

    @Override
    public final boolean isComplete()
    {
        // Only handleTxTimeAndSessionSignatureResponse sets CgmTimeEnd, so a failed write or an
        // unrecoverable status leaves this false.
        return connectContext.getConnectStep() == ConnectStep.CgmTimeEnd;
    }

    @Override
    public final void start(final GattController controller)
    {
        connectContext.setConnectStep(ConnectStep.CgmTimeStart);

        final byte[] request = TransmitterRequests.createTxTimeAndSessionSignatureRequest();

        connectContext.setConnectStep(ConnectStep.CgmTimeRequestTxTimeAndSessionSignature);

        // The tracker is armed before the write so that it is ready when the acknowledgement
        // callback fires.
        ackTracker.arm(ConnectStep.CgmTimeRequestTxTimeAndSessionSignatureWriteAck,
                       ConnectStep.CgmTimeRequestTxTimeAndSessionSignatureIndicate);

        controller.writeCharacteristic(CharacteristicType.CgmControlPoint, request);
    }

    @Override
    public final void onCharacteristicWrite(final GattController controller,
                                            final CharacteristicType control,
                                            final byte[] value,
                                            final int status)
    {
        if (controller.isGattSuccess(status))
        {
            ackTracker.onWriteAck(control, value, status);
            // Completion is attempted after each acknowledgement as well as after each indication.
            ackTracker.tryComplete(controller);
        }
        else
        {
            // The status is shown in hex, so a status of 133 is reported as "0x85".
            connectContext.setFailure("Characteristic write failure: 0x" + Integer.toHexString(status));

            controller.disconnect();
        }
    }

    @Override
    public final void onCharacteristicChanged(final GattController controller,
                                              final CharacteristicType control,
                                              final byte[] value)
    {
        ackTracker.onIndicate(control, value);
        ackTracker.tryComplete(controller);
    }

    // Called by the response handler once the time and session signature response has arrived
    static void handleTxTimeAndSessionSignatureResponse(final CgmTimeSyncStep step,
                                                        final GattController controller,
                                                        final byte[] value)
    {
        // The phone clock is read before parsing, so the mapping pairs the transmitter's reported
        // time with the moment the response was handled.
        final SystemTime currentSystemTime = SystemTime.getCurrentSystemTime();

        step.connectContext.setConnectStep(ConnectStep.CgmTimeResponseTxTimeAndSessionSignature);

        final SessionStatus response = new SessionStatus(value);

        step.connectContext.setSessionSignature(TransmitterTime.create(response.getSessionSignature()));
        step.connectContext.setTransmitterSyncTime(new TransmitterTimeMapping(currentSystemTime,
                                                                              new TransmitterTime(response.getCurrentTransmitterTime())));
        step.connectContext.setTransmitterStatusCode(response.getTransmitterStatusCode());

        // The status code is stored before this check, so the session keeps it even when the step
        // ends by disconnecting; in that case CgmTimeEnd is never set.
        if (TransmitterRequests.isUnrecoverableError(step.connectContext.getTransmitterStatusCode()))
        {
            controller.disconnect();
            return;
        }

        step.connectContext.setConnectStep(ConnectStep.CgmTimeEnd);
    }
}
