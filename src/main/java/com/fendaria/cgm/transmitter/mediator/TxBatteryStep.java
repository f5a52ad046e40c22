/*
 * Connection step that requests transmitter battery status over the CGM control point, skipping
 * the request when the same transmitter was checked within the last four hours. A
 * ControlPointHandler is armed before the write and is fed the write acknowledgement and the
 * indication. The handler holds TxBatteryResponseHandler, which passes code 35 payloads to
 * processTxBatteryStatusResponse; that method stores the response in the ConnectionSession and
 * ends the step. The time of the last check and the transmitter id are static, so every instance
 * in the process shares them.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.tx.message.TransmitterRequests;
import com.fendaria.cgm.tx.message.TxBatteryStatusResponse;

public final class TxBatteryStep extends AbstractStep {

    private final ConnectionSession m_data;
    private final ControlPointHandler m_controlPointGuard;

    /**
     * Static, so the four-hour window carries across step instances and connections for as long as
     * the class stays loaded.
     */
    private static SystemTime s_lastBatteryCheck;
    private static TransmitterId s_transmitterId;

    public TxBatteryStep(ConnectionSession data) {
        m_data = data;

        TxBatteryResponseHandler callback = new TxBatteryResponseHandler(this);
        m_controlPointGuard = new ControlPointHandler(CharacteristicType.CgmControlPoint, m_data, callback);

        // Only the first instance seeds the id; later instances leave it to start to update.
        if (null == s_transmitterId) {
            s_transmitterId = m_data.getTransmitterId();
        }
    }

    @Override
    public boolean isComplete() {
        return (m_data.getConnectStep() == ConnectStep.TxBatteryEnd);
    }

    @Override
    public void start(GattController gattController) {

        m_data.setConnectStep(ConnectStep.TxBatteryStart);

        // Check if the battery status has been already captured (4 hours window) and if so skip that.
        SystemTime systemTimeForPreviousFourHours = SystemTime.getCurrentSystemTime().subtractSeconds(4 * 60 * 60);

        // The request is skipped only when all of these hold: a previous check exists, it is newer
        // than now minus 14400 seconds, transmitter info is present, and the id matches. For
        // example, a check at 10,000 s is skipped at 20,000 s (cutoff 5,600), but a new request is
        // made at 25,000 s (cutoff 10,600).
        if (null != s_lastBatteryCheck
                && s_lastBatteryCheck.getTimeInSeconds() > systemTimeForPreviousFourHours.getTimeInSeconds()
                && null != s_transmitterId
                && null != m_data.getTransmitterInfo()
                && s_transmitterId.equals(m_data.getTransmitterId())) {

            // Setting TxBatteryEnd directly makes isComplete true without any GATT traffic.
            m_data.setConnectStep(ConnectStep.TxBatteryEnd);
            return;
        }

        // Make the battery status check once every 4 hours.
        s_transmitterId = m_data.getTransmitterId();
        // The time is recorded when the request is sent, not when a reply arrives, so the window
        // starts even if no response follows.
        s_lastBatteryCheck = SystemTime.getCurrentSystemTime();

        // Check and make a battery status request
        makeRequest(gattController);
    }

    private void makeRequest(GattController gattController) {
        byte[] request = TransmitterRequests.createTxBatteryStatusRequest();

        m_data.setConnectStep(ConnectStep.TxBatteryStatusRequest);
        // The guard is armed before the write, so the acknowledgement and indication that follow
        // are tracked under these two steps.
        m_controlPointGuard.arm(ConnectStep.TxBatteryStatusRequestWriteAck,
                ConnectStep.TxBatteryStatusRequestIndicate);
        gattController.writeCharacteristic(CharacteristicType.CgmControlPoint, request);
    }

    @Override
    public void onCharacteristicWrite(GattController gattController,
                                      CharacteristicType characteristicType, byte[] value, int status) {
        // A failed write disconnects before the guard ever sees an acknowledgement.
        if (!gattController.isGattSuccess(status)) {
            m_data.setFailure("Characteristic write failure: 0x" + Integer.toHexString(status));
            gattController.disconnect();
            return;
        }

        m_controlPointGuard.onWriteAck(characteristicType, value, status);
        m_controlPointGuard.tryComplete(gattController);
    }

    @Override
    public void onCharacteristicChanged(GattController gattController, CharacteristicType characteristicType, byte[] value) {

        m_controlPointGuard.onIndicate(characteristicType, value);
        m_controlPointGuard.tryComplete(gattController);
    }

    void processTxBatteryStatusResponse(GattController gattController, byte[] response) {
        m_data.setConnectStep(ConnectStep.TxBatteryStatusResponse);

        TxBatteryStatusResponse txBatteryStatusResponse = new TxBatteryStatusResponse(response, m_data.isFusionMode());
        m_data.setTxBatteryStatusResponse(txBatteryStatusResponse);
        m_data.setTransmitterStatusCode(txBatteryStatusResponse.getTransmitterStatusCode());

        // On an unrecoverable status the step disconnects and never reaches TxBatteryEnd, although
        // the response and status code are already stored in the session.
        if (TransmitterRequests.isUnrecoverableError(m_data.getTransmitterStatusCode())) {
            gattController.disconnect();
            return;
        }

        m_data.setConnectStep(ConnectStep.TxBatteryEnd);
    }
}
