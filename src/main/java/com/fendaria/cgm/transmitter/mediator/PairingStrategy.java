/*
 * Pairs and bonds with a new transmitter through a chain of callbacks. start writes a keep-alive
 * request to the authentication control point through a ControlPointHandler, and write
 * acknowledgements and indications are passed to that handler, whose listener,
 * KeepConnectionAliveListener, checks the response and disables indications. The disabled callback
 * then starts bonding, and onBonded finishes at PairEnd.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.appcompatability.webservice.AppCompatabilityWebserviceImpl;

/**
 * Strategy for pairing and bonding with a new transmitter.
 */
final class PairingStrategy extends AbstractStep
{
    /**
     * Package-private because KeepConnectionAliveListener reads it through its reference to this
     * strategy.
     */
    final ConnectionSession connection;
    private final ControlPointHandler authenticationHandler;

    public PairingStrategy(ConnectionSession _connection)
    {
        connection = _connection;
        // connection is assigned on the line above, so it is already set when this strategy is
        // handed to the listener.
        authenticationHandler = new ControlPointHandler(
                CharacteristicType.AuthenticationControlPoint,
                connection,
                new KeepConnectionAliveListener(this));
    }

    @Override
    public final boolean isComplete()
    {
        return connection.getConnectStep() == ConnectStep.PairEnd;
    }

    @Override
    public final void start(GattController _controller)
    {
        connection.setConnectStep(ConnectStep.PairStart);

        final byte[] requestKeepConnectionAlive =
                AppCompatabilityWebserviceImpl.createKeepConnectionAliveRequest(60);

        connection.setConnectStep(ConnectStep.PairRequestKeepConnectionAlive);

        // Armed before the write, so the handler is set up before any acknowledgement for this
        // write can arrive.
        authenticationHandler.arm(
                ConnectStep.PairRequestKeepConnectionAliveWriteAck,
                ConnectStep.PairRequestKeepConnectionAliveIndicate);

        _controller.writeCharacteristic(CharacteristicType.AuthenticationControlPoint, requestKeepConnectionAlive);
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

        // Completion is attempted after each write acknowledgement and after each indication, so
        // whichever of the two comes last can end the exchange.
        authenticationHandler.onWriteAck(_characteristicType, _data, _status);
        authenticationHandler.tryComplete(_controller);
    }

    @Override
    public final void onCharacteristicChanged(GattController _controller, CharacteristicType _characteristicType,
            byte[] _data)
    {
        authenticationHandler.onIndicate(_characteristicType, _data);
        authenticationHandler.tryComplete(_controller);
    }

    @Override
    public final void onCharacteristicChangedDisabled(GattController _controller,
            CharacteristicType _characteristicType, int _status)
    {
        connection.setConnectStep(ConnectStep.PairAuthenticationControlPointIndicationsDisabled);

        // Bonding starts only after indications on the authentication control point are disabled;
        // its result arrives through onBonded.
        _controller.createBond2();
        connection.setConnectStep(ConnectStep.PairCreateBond);
    }

    @Override
    public final void onBonded(GattController _controller)
    {
        _controller.requestConnectionPriority();
        connection.setConnectStep(ConnectStep.PairBondCreated);

        // Setting PairEnd is what makes isComplete return true.
        connection.setConnectStep(ConnectStep.PairEnd);
    }
}
