package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.tx.message.TransmitterRequests;

/**
 * Disconnects from the transmitter.
 */
public final class DisconnectStrategy extends AbstractStep
{
    /**
     * Shared session state. This step only reads and sets its connect step.
     */
    private final ConnectionSession m_data;

    /**
     * Initializes a new instance of the DisconnectStrategy class.
     *
     * @param data The data exchange data for this session.
     */
    public DisconnectStrategy(ConnectionSession data)
    {
        m_data = data;
    }

    /*
     * (non-Javadoc)
     * @see com.fendaria.cgm.transmitter.mediator.AbstractStep#isComplete()
     */
    @Override
    public final boolean isComplete()
    {
        // Complete only after a write callback has arrived, not when the request is sent.
        return (m_data.getConnectStep() == ConnectStep.DisconnectEnd);
    }

    /*
     * (non-Javadoc)
     * @see com.fendaria.cgm.transmitter.mediator.AbstractStep#start(com.fendaria.cgm.transmitter.mediator.GattController)
     */
    @Override
    public final void start(GattController gatt)
    {
        m_data.setConnectStep(ConnectStep.DisconnectStart);
        byte[] request = TransmitterRequests.createDisconnectRequest();
        gatt.writeCharacteristic(CharacteristicType.CgmControlPoint, request);
    }

    /*
     * (non-Javadoc)
     * @see com.fendaria.cgm.transmitter.mediator.AbstractStep#onCharacteristicWrite(com.fendaria.cgm.transmitter.mediator.GattController, com.fendaria.cgm.transmitter.mediator.CharacteristicType, byte[], int)
     */
    @Override
    public final void onCharacteristicWrite(GattController gatt, CharacteristicType characteristicType, byte[] data, int status)
    {
        // Any write completion, whatever its status, ends this step.
        m_data.setConnectStep(ConnectStep.DisconnectEnd);
    }
}
