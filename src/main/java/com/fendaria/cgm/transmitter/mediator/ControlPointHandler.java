/*
 * Tracks one control-point exchange at a time. arm opens it with the two steps to record. The
 * write-acknowledgement and indication callbacks set flags and record those steps on the session,
 * and tryComplete passes the indication payload to the callback only after both have arrived.
 * Callbacks for other characteristics are ignored, while any callback that arrives when the
 * handler is not armed only adds a session warning.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.log.HexUtils;

final class ControlPointHandler
{
    private final CharacteristicType controlPoint;
    private final ConnectionSession connection;
    private final ControlPointCallback callback;

    private ConnectStep writeAckStep = null;
    private ConnectStep indicateStep = null;
    private boolean writeAckReceived = false;
    private boolean indicateReceived = false;
    private boolean active = false;

    private byte[] indicationPayload;

    public ControlPointHandler(CharacteristicType controlPoint, ConnectionSession connection, ControlPointCallback callback)
    {
        this.controlPoint = controlPoint;
        this.connection = connection;
        this.callback = callback;
    }

    /**
     * The status is not checked; a matching acknowledgement counts whatever its value, and payload
     * and status appear only in the warning text.
     */
    public final void onWriteAck(CharacteristicType characteristic, byte[] payload, int status)
    {
        if (!this.active)
        {
            this.connection.addWarning("Control Point not active for write: " + characteristic + " payload= " + HexUtils.toHexWithLength(payload) + " status=" + status);
            return;
        }

        if (characteristic == this.controlPoint)
        {
            this.connection.setConnectStep(this.writeAckStep);
            this.writeAckReceived = true;
        }
    }

    /**
     * A second matching indication before completion overwrites the stored payload, so the
     * callback gets the latest one.
     */
    public final void onIndicate(CharacteristicType characteristic, byte[] payload)
    {
        if (!this.active)
        {
            this.connection.addWarning("Control Point not active for indicate/notify: " + characteristic + " payload: " + HexUtils.toHexWithLength(payload));
            return;
        }

        if (characteristic == this.controlPoint)
        {
            this.connection.setConnectStep(this.indicateStep);
            this.indicateReceived = true;
            this.indicationPayload = payload;
        }
    }

    /**
     * Must run before the write is sent, or the acknowledgement and indication are dropped with a
     * warning; re-arming clears both received flags.
     */
    public final void arm(ConnectStep writeAckStep, ConnectStep indicateStep)
    {
        this.active = true;
        this.writeAckReceived = false;
        this.indicateReceived = false;
        this.writeAckStep = writeAckStep;
        this.indicateStep = indicateStep;
    }

    /**
     * Callers may invoke this after every callback: until both flags are set it does nothing, and
     * the first call that sees both disarms the handler before running the callback, so later
     * calls only warn.
     */
    public final void tryComplete(GattController gatt)
    {
        if (!this.active)
        {
            this.connection.addWarning("Not able to process");
            return;
        }

        // Process if BOTH receive ACK and indicate
        if (this.writeAckReceived && this.indicateReceived)
        {
            this.active = false;
            this.writeAckReceived = false;
            this.indicateReceived = false;
            this.callback.onPayload(gatt, this.indicationPayload);
        }
    }


}
