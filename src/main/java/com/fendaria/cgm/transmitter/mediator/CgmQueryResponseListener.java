/*
 * Decodes control-point indications during the query phase and chains the requests of
 * CgmQueryStep. An EGV or predictive EGV reply is stored in the session and, unless its status
 * code is unrecoverable, triggers a cal bounds request. The cal bounds reply is stored and sets
 * CgmQueryEnd, which completes the step.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.tx.message.CalBoundsResponse;
import com.fendaria.cgm.tx.message.EgvResponse;
import com.fendaria.cgm.tx.message.PredictiveEgvResponse;
import com.fendaria.cgm.tx.message.TransmitterRequests;

final class CgmQueryResponseListener implements ControlPointCallback {
  /**
   * Back-reference used to reach the shared session and to issue the follow-up cal bounds request.
   */
  private CgmQueryStep mediator;

  CgmQueryResponseListener(CgmQueryStep mediator) {
    this.mediator = mediator;
  }

  @Override
  public final void onPayload(GattController ctrl, byte[] value) {
    byte responseCode = TransmitterRequests.getResponseCode(value);
    switch (responseCode) {
      case 51: { // cal bounds
        // The response step and the decoded response are stored before the status check, so they
        // stay in the session even when an unrecoverable status then disconnects.
        mediator.context.setConnectStep(ConnectStep.CgmQueryResponseCalBounds);
        CalBoundsResponse calBoundsResponse = new CalBoundsResponse(value);
        mediator.context.setCalBoundsResponse(calBoundsResponse);
        mediator.context.setTransmitterStatusCode(calBoundsResponse.getTransmitterStatusCode());
        if (TransmitterRequests.isUnrecoverableError(mediator.context.getTransmitterStatusCode())) {
          ctrl.disconnect();
        } else {
          mediator.context.setConnectStep(ConnectStep.CgmQueryEnd);
        }
        break;
      }
      case 49: { // EGV
        mediator.context.setConnectStep(ConnectStep.CgmQueryResponseEgv);
        EgvResponse egvResponse = new EgvResponse(value);
        mediator.context.setEgvResponse(egvResponse);
        mediator.context.setTransmitterStatusCode(egvResponse.getTransmitterStatusCode());
        if (TransmitterRequests.isUnrecoverableError(mediator.context.getTransmitterStatusCode())) {
          ctrl.disconnect();
        } else {
          mediator.requestCalBounds(ctrl);
        }
        break;
      }
      case 79: { // predictive EGV
        // Predictive replies record the same connect step as plain EGV replies; only the stored
        // response object differs.
        mediator.context.setConnectStep(ConnectStep.CgmQueryResponseEgv);
        PredictiveEgvResponse predictiveEgvResponse = new PredictiveEgvResponse(value);
        mediator.context.setPredictiveEgvResponse(predictiveEgvResponse);
        mediator.context.setTransmitterStatusCode(predictiveEgvResponse.getTransmitterStatusCode());
        if (TransmitterRequests.isUnrecoverableError(mediator.context.getTransmitterStatusCode())) {
          ctrl.disconnect();
        } else {
          mediator.requestCalBounds(ctrl);
        }
        break;
      }
      // Other response codes are ignored and the step keeps waiting.
      default:
        break;
    }
  }

}
