/*
 * Handles payloads from the authentication control point during pairing. A generic response is
 * parsed as an acknowledgement: a failed one records a failure on the strategy's connection and
 * disconnects, and a successful one advances two connect steps and disables notifications on that
 * characteristic, which leads on to PairingStrategy.onCharacteristicChangedDisabled and bonding.
 * Payloads that are not generic responses are ignored.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.appcompatability.webservice.AppCompatabilityWebserviceImpl;
import com.fendaria.cgm.tx.message.AcknowledgementResponse;
import com.fendaria.cgm.log.HexUtils;

final class KeepConnectionAliveListener implements ControlPointCallback
{
    /**
     * Gives access to the strategy's package-private connection, the session whose connect step
     * this listener advances.
     */
    private PairingStrategy strategy;

    KeepConnectionAliveListener(PairingStrategy _strategy)
    {
        strategy = _strategy;
    }

    @Override
    public final void onPayload(GattController _controller, byte[] _data)
    {
        if (AppCompatabilityWebserviceImpl.isGenericResponse(_data))
        {
            final AcknowledgementResponse acknowledgementResponse = new AcknowledgementResponse(_data);
            if (!acknowledgementResponse.isSuccess())
            {
                strategy.connection.setFailure("Received an unsuccessful response: "
                        + HexUtils.toHexWithLength(_data));
                _controller.disconnect();
                return;
            }

            strategy.connection.setConnectStep(ConnectStep.PairResponseKeepConnectionAlive);
            strategy.connection.setConnectStep(ConnectStep.PairAuthenticationControlPointDisableIndications);

            _controller.disableNotification(CharacteristicType.AuthenticationControlPoint);
        }
    }
}
