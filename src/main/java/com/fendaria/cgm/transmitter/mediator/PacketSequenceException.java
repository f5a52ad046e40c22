/*
 * Checked exception that PacketAssembler.append throws for a packet with a wrong stream ID or an
 * out-of-order number.
 */
package com.fendaria.cgm.transmitter.mediator;

final class PacketSequenceException extends Exception
{
    public PacketSequenceException(PacketAssembler assembler, String message)
    {
        super(message);
    }
}
