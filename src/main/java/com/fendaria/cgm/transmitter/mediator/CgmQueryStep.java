/*
 * Runs the query phase. It sends one EGV request, plain or predictive depending on
 * TransmitterFeatures, and then a cal bounds request issued from CgmQueryResponseListener. Each
 * request arms the shared ControlPointHandler before writing, and the step is complete only once
 * the listener sets CgmQueryEnd.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.tx.message.TransmitterRequests;

final class CgmQueryStep extends AbstractStep {
  final ConnectionSession context;
  private final ControlPointHandler responseWaiter;

  public CgmQueryStep(ConnectionSession context) {
    this.context = context;
    responseWaiter = new ControlPointHandler(CharacteristicType.CgmControlPoint, context, new CgmQueryResponseListener(this));
  }

  @Override
  public final boolean isComplete() {
    return this.context.getConnectStep() == ConnectStep.CgmQueryEnd;
  }

  @Override
  public final void start(GattController ctrl) {
    context.setConnectStep(ConnectStep.CgmQueryStart);

    // The request form follows the session's transmitter features; the listener accepts either
    // reply code.
    byte[] request = TransmitterFeatures.isPredictiveEgvSupported(context) ? TransmitterRequests.createPredictiveEgvRequest() : TransmitterRequests.createEgvRequest();
    context.setConnectStep(ConnectStep.CgmQueryRequestEgv);
    responseWaiter.arm(ConnectStep.CgmQueryRequestEgvWriteAck, ConnectStep.CgmQueryRequestEgvIndicate);
    ctrl.writeCharacteristic(CharacteristicType.CgmControlPoint, request);
  }

  @Override
  public final void onCharacteristicWrite(GattController ctrl, CharacteristicType type, byte[] value, int status) {
    // A failed write records the status in hex and disconnects, leaving the step incomplete.
    if (!ctrl.isGattSuccess(status)) {
      context.setFailure("Characteristic write failure: 0x" + Integer.toHexString(status));
      ctrl.disconnect();
    } else {
      responseWaiter.onWriteAck(type, value, status);
      responseWaiter.tryComplete(ctrl);
    }
  }

  @Override
  public final void onCharacteristicChanged(GattController ctrl, CharacteristicType characteristicType, byte[] value) {
    responseWaiter.onIndicate(characteristicType, value);
    responseWaiter.tryComplete(ctrl);
  }

  /**
   * Called by the listener after a successful EGV reply. Arming happens before the write so the
   * cal bounds acknowledgement and indication are expected.
   */
  final void requestCalBounds(GattController ctrl) {
    byte[] request = TransmitterRequests.createCalBoundsRequest();
    context.setConnectStep(ConnectStep.CgmQueryRequestCalBounds);
    responseWaiter.arm(ConnectStep.CgmQueryRequestCalBoundsWriteAck, ConnectStep.CgmQueryRequestCalBoundsIndicate);
    ctrl.writeCharacteristic(CharacteristicType.CgmControlPoint, request);
  }
}
