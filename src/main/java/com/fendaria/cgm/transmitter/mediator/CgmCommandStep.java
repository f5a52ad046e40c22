/*
 * Sends the session's queued CGM commands one at a time over the CGM control point, waiting for
 * each write acknowledgement and indication. commandIndex and syncPoint are shared with
 * CgmCommandResponseListener, which consumes each response, increments the index and calls
 * sendNextCommand again. After the last command, if any start or stop was queued, one more request
 * fetches the transmitter time and session signature. The step is complete once the connect step
 * reaches CgmCommandEnd.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.enums.CalibrationType;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.cgm.tx.message.TransmitterRequests;

import java.util.List;

final class CgmCommandStep extends AbstractStep {
  /**
   * Package-visible so the response listener writes results and connect steps into the same
   * session this step reads.
   */
  final ConnectionSession context;
  private final ControlPointHandler responseWaiter;
  /**
   * Index into the session's command list of the command awaiting a response; only the listener
   * advances it.
   */
  int commandIndex = 0;
  /**
   * Mapping between transmitter time and the current command's timestamp. It is rebuilt for each
   * command written and read by the listener when building that command's result.
   */
  TransmitterTimeMapping syncPoint = null;

  public CgmCommandStep(ConnectionSession context) {
    this.context = context;
    // The handler is bound to this step's listener, so each finished control-point exchange is
    // routed into CgmCommandResponseListener.onPayload.
    responseWaiter = new ControlPointHandler(CharacteristicType.CgmControlPoint, context, new CgmCommandResponseListener(this));
  }

  @Override
  public final boolean isComplete() {
    return this.context.getConnectStep() == ConnectStep.CgmCommandEnd;
  }

  @Override
  public final void start(GattController ctrl) {
    context.setConnectStep(ConnectStep.CgmCommandStart);
    sendNextCommand(ctrl);
  }

  @Override
  public final void onCharacteristicWrite(GattController ctrl, CharacteristicType type, byte[] value, int status) {
    // A failed write records the status in hex (status 133 gives 0x85) and drops the link. The
    // handler is not told, so no response is processed.
    if (!ctrl.isGattSuccess(status)) {
      context.setFailure("Characteristic write failure: 0x" + Integer.toHexString(status));
      ctrl.disconnect();
    } else {
      // Each acknowledgement and each indication is fed to the handler and followed by
      // tryComplete, leaving it to the handler to decide when the armed exchange is finished.
      responseWaiter.onWriteAck(type, value, status);
      responseWaiter.tryComplete(ctrl);
    }
  }

  @Override
  public final void onCharacteristicChanged(GattController ctrl, CharacteristicType characteristicType, byte[] value) {
    responseWaiter.onIndicate(characteristicType, value);
    responseWaiter.tryComplete(ctrl);
  }

  void sendNextCommand(GattController ctrl) {
    List<CgmCommand> commands = context.getCgmCommands();
    // Past the end of the list. With an empty list this is reached at once, and since no start or
    // stop exists, the phase ends with no write.
    if (commandIndex >= commands.size()) {
      boolean requestTxTimeAndSessionSignature = false;
      for (CgmCommand command : commands) {
        if (command.getCommandType() == CgmCommand.CommandType.StopSensor ||
          command.getCommandType() == CgmCommand.CommandType.StartSensor) {
          requestTxTimeAndSessionSignature = true;
          break;
        }
      }
      // A sensor start or stop was issued to the CGM
      if (requestTxTimeAndSessionSignature) {
        byte[] request = TransmitterRequests.createTxTimeAndSessionSignatureRequest();
        context.setConnectStep(ConnectStep.CgmCommandRequestTxTimeAndSessionSignature);
        // Arming before the write makes the handler expect this request's acknowledgement and
        // indication before either can arrive.
        responseWaiter.arm(ConnectStep.CgmCommandRequestTxTimeAndSessionSignatureWriteAck, ConnectStep.CgmCommandRequestTxTimeAndSessionSignatureIndicate);
        ctrl.writeCharacteristic(CharacteristicType.CgmControlPoint, request);
      } else {
        // Nothing to do.
        context.setConnectStep(ConnectStep.CgmCommandEnd);
      }
    } else {
      CgmCommand command = commandAt(commandIndex);
      byte[] buffer;
      switch (command.getCommandType()) {
        case StartSensor: {
          // The command's transmitter time is derived from the session's sync time and the command
          // timestamp. Both times go into the request in seconds, together with the sensor code.
          syncPoint = TransmitterTimeMapping.create(context.getTransmitterSyncTime(), command.getTimestamp());
          buffer = TransmitterRequests.createStartSensorSessionRequest(
            syncPoint.getTransmitterTime().getTimeInSeconds(),
            syncPoint.getSystemTime().getTimeInSeconds(),
            context.getSensorCode().getSensorCode());
          context.setConnectStep(ConnectStep.CgmCommandRequestStartSession);
          responseWaiter.arm(ConnectStep.CgmCommandRequestStartSessionWriteAck, ConnectStep.CgmCommandRequestStartSessionIndicate);
          ctrl.writeCharacteristic(CharacteristicType.CgmControlPoint, buffer);
          break;
        }
        case StopSensor: {
          syncPoint = TransmitterTimeMapping.create(context.getTransmitterSyncTime(), command.getTimestamp());
          buffer = TransmitterRequests.createStopSensorSessionRequest(syncPoint.getTransmitterTime().getTimeInSeconds());
          context.setConnectStep(ConnectStep.CgmCommandRequestStopSession);
          responseWaiter.arm(ConnectStep.CgmCommandRequestStopSessionWriteAck, ConnectStep.CgmCommandRequestStopSessionIndicate);
          ctrl.writeCharacteristic(CharacteristicType.CgmControlPoint, buffer);
          break;
        }
        case Calibrate: {
          syncPoint = TransmitterTimeMapping.create(context.getTransmitterSyncTime(), command.getTimestamp());
          buffer = TransmitterRequests.createCalibrationRequest(syncPoint.getTransmitterTime().getTimeInSeconds(), command.getBg());
          context.setConnectStep(ConnectStep.CgmCommandRequestCalibrate);
          responseWaiter.arm(ConnectStep.CgmCommandRequestCalibrateWriteAck, ConnectStep.CgmCommandRequestCalibrateIndicate);
          ctrl.writeCharacteristic(CharacteristicType.CgmControlPoint, buffer);
          break;
        }
        default:
          // Only the three types above can be sent; any other type aborts the step with an
          // exception.
          throw new IllegalArgumentException("Invalid command type:" + command);
      }
    }
  }

  /**
   * Application status 5 or 6 means AutomaticCalibration; every other value, such as 0 or 7, gives
   * ManualCalibration.
   */
  static CalibrationType calibrationTypeFor(int applicationStatusCode) {
    return applicationStatusCode == 6 || applicationStatusCode == 5 ? CalibrationType.AutomaticCalibration :
      CalibrationType.ManualCalibration;
  }

  /**
   * Returns the command at commandIndex when its type matches the response that arrived, and
   * throws otherwise. The listener calls it before decoding each command response.
   */
  CgmCommand expectCommand(CgmCommand.CommandType commandType) {
    CgmCommand command = commandAt(commandIndex);
    if (commandType != command.getCommandType())
      throw new IllegalArgumentException("Unexpected command response: actual=" + commandType + " expected=" +
        command.getCommandType());
    return command;
  }

  private CgmCommand commandAt(int index) {
    return context.getCgmCommands().get(index);
  }
}
