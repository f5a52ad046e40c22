/*
 * Decodes CGM control-point indications during the command phase and moves the owning
 * CgmCommandStep forward. Each handled response first stores the transmitter status code in the
 * shared session. An unrecoverable code disconnects and leaves the step unfinished. Otherwise,
 * start, stop and calibrate responses are matched to the command at the step's commandIndex and
 * stored as the session's command response, and the index is bumped before the next command is
 * written. The time-and-session-signature response closes the phase.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.WebAPI.legal.LegalAgreementsClient;
import com.fendaria.WebAPI.legal.LegalNoticeText;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.enums.MeterEntryType;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.tx.message.CalibrationResponse;
import com.fendaria.cgm.tx.message.SessionStartResponse;
import com.fendaria.cgm.tx.message.SessionStatus;
import com.fendaria.cgm.tx.message.SessionStopResponse;
import com.fendaria.cgm.tx.message.TransmitterRequests;

final class CgmCommandResponseListener implements ControlPointCallback {
  /**
   * Back-reference to the step, through which the listener reads the session, commandIndex and
   * syncPoint and triggers the next write.
   */
  private CgmCommandStep mediator;

  CgmCommandResponseListener(CgmCommandStep mediator) {
    this.mediator = mediator;
  }

  @Override
  public final void onPayload(GattController ctrl, byte[] value) {
    // Response codes not matched below fall to the default branch and are dropped, so the step
    // keeps waiting with its state unchanged.
    byte responseCode = TransmitterRequests.getResponseCode(value);
    switch (responseCode) {
      case 37: { // tx time and session signature
        SessionStatus status = new SessionStatus(value);
        mediator.context.setTransmitterStatusCode(status.getTransmitterStatusCode());
        if (TransmitterRequests.isUnrecoverableError(mediator.context.getTransmitterStatusCode())) {
          ctrl.disconnect();
        } else {
          mediator.context.setSessionSignature(TransmitterTime.create(status.getSessionSignature()));
          // The response step is recorded before CgmCommandEnd. CgmCommandEnd is the value that
          // makes CgmCommandStep.isComplete return true, which lets the state machine move on.
          mediator.context.setConnectStep(ConnectStep.CgmCommandResponseTxTimeAndSessionSignature);
          mediator.context.setConnectStep(ConnectStep.CgmCommandEnd);
        }
        break;
      }
      case 39: { // start session
        // Throws if the command at commandIndex is not a StartSensor, so a start response is never
        // attributed to a different queued command.
        CgmCommand command = mediator.expectCommand(CgmCommand.CommandType.StartSensor);
        SessionStartResponse startSessionResponse = new SessionStartResponse(value);
        mediator.context.setTransmitterStatusCode(startSessionResponse.getTransmitterStatusCode());
        if (TransmitterRequests.isUnrecoverableError(mediator.context.getTransmitterStatusCode())) {
          ctrl.disconnect();
        } else {
          byte applicationStatusCode = startSessionResponse.getApplicationStatusCode();
          SessionLogType sessionLogType = LegalNoticeText.getStartSessionLogType(applicationStatusCode);
          // syncPoint was set by sendNextCommand when this command was written, so the result
          // pairs the transmitter time with the command's own timestamp.
          StartSessionResult response = StartSessionResult.createComplete(command, mediator.syncPoint, sessionLogType, value,
            CgmCommandStep.calibrationTypeFor(applicationStatusCode));
          // Same mapping as passed to the result: status 5 or 6 gives AutomaticCalibration,
          // anything else ManualCalibration. It is stored so that a stop later in this run can
          // read it back.
          mediator.context.setCalType(CgmCommandStep.calibrationTypeFor(applicationStatusCode));
          mediator.context.setSessionSignature(TransmitterTime.create(startSessionResponse.getSessionSignature()));
          mediator.context.setConnectStep(ConnectStep.CgmCommandResponseStartSession);
          mediator.context.setCommandResponse(response);
          // Advance before sending, because sendNextCommand reads commandIndex to pick the next
          // command or, once past the end, to request time and session signature.
          mediator.commandIndex++;
          mediator.sendNextCommand(ctrl);
        }
        break;
      }
      case 41: { // stop session
        CgmCommand command = mediator.expectCommand(CgmCommand.CommandType.StopSensor);
        SessionStopResponse sessionStopResponse = new SessionStopResponse(value);
        mediator.context.setTransmitterStatusCode(sessionStopResponse.getTransmitterStatusCode());
        if (TransmitterRequests.isUnrecoverableError(mediator.context.getTransmitterStatusCode())) {
          ctrl.disconnect();
        } else {
          SessionLogType stopSessionlogType = LegalNoticeText.getStopSessionLogType(sessionStopResponse.getApplicationStatusCode());
          // The stop result carries the calibration type currently held in the session, which is
          // the one stored by a start response earlier in this run if there was one.
          StopSessionResult response = StopSessionResult.createComplete(command, mediator.syncPoint,
            new TransmitterTime(sessionStopResponse.getSensorStopTime()), stopSessionlogType, value, mediator.context.getCalType());
          mediator.context.setSessionSignature(TransmitterTime.create(sessionStopResponse.getSessionSignature()));
          mediator.context.setConnectStep(ConnectStep.CgmCommandResponseStopSession);
          mediator.context.setCommandResponse(response);
          mediator.commandIndex++;
          mediator.sendNextCommand(ctrl);
        }
        break;
      }
      case 53: { // calibrate
        CgmCommand command = mediator.expectCommand(CgmCommand.CommandType.Calibrate);
        CalibrationResponse calibrationResponse = new CalibrationResponse(value);
        mediator.context.setTransmitterStatusCode(calibrationResponse.getTransmitterStatusCode());
        if (TransmitterRequests.isUnrecoverableError(mediator.context.getTransmitterStatusCode())) {
          ctrl.disconnect();
        } else {
          MeterEntryType meterEntryType = LegalAgreementsClient.getMeterEntryType(calibrationResponse.getApplicationStatusCode());
          // Calibration responses update no session signature or calibration type; only the meter
          // entry type and the raw payload go into the result.
          CommandResult response = CommandResult.createComplete(command, mediator.syncPoint, meterEntryType, value);
          mediator.context.setConnectStep(ConnectStep.CgmCommandResponseCalibrate);
          mediator.context.setCommandResponse(response);
          mediator.commandIndex++;
          mediator.sendNextCommand(ctrl);
        }
        break;
      }
      default:
        break;
    }
  }
}
