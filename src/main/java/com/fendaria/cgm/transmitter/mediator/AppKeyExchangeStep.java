/*
 * Rotates the application authentication key with the transmitter when the session says it is due.
 * start checks whether an exchange is needed and, if not, jumps straight to the end connect step.
 * Otherwise it makes a new 16-character key, moves the current primary key to secondary, clears
 * the key timestamp, arms the control-point handler and writes the key-change request. Write
 * acknowledgements and indications both go to the ControlPointHandler, whose tryComplete passes
 * the response to KeyExchangeCallback. That callback stamps the key and sets the end step, and the
 * step's progress lives only in the shared ConnectionSession.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.tx.message.TransmitterRequests;

import java.util.UUID;

final class AppKeyExchangeStep extends AbstractStep {
   /**
    * Package-private so KeyExchangeCallback can update the same session through its owner.
    */
   final ConnectionSession connectionState;
   private final ControlPointHandler controlPointHandler;

   public AppKeyExchangeStep(ConnectionSession connectionState) {
      this.connectionState = connectionState;
      this.controlPointHandler = new ControlPointHandler(CharacteristicType.CgmControlPoint, this.connectionState, new KeyExchangeCallback(this, (byte)0));
   }

   @Override
   public final boolean isComplete() {
      // True either straight after start, when no exchange was needed, or once KeyExchangeCallback
      // accepts the transmitter's response.
      return this.connectionState.getConnectStep() == ConnectStep.AuthenticationExchangeEnd;
   }

   @Override
   public final void start(GattController gatt) {
      this.connectionState.setConnectStep(ConnectStep.AuthenticationExchangeStart);
      if(!this.connectionState.isAppAuthenticationKeyExchangeRequired(SystemTime.getCurrentSystemTime())) {
         this.connectionState.setConnectStep(ConnectStep.AuthenticationExchangeEnd);
      } else {
         this.connectionState.log("Application Key is expired");
         this.connectionState.setConnectStep(ConnectStep.AuthenticationExchangeRequest);
         // Strips the dashes from a random UUID's 32 hex digits and keeps the first 16 characters,
         // which AuthenticationStep later encodes as ASCII into a 16-byte AES key.
         String newKey = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 16);
         // Keeps the old primary key as secondary, so AuthenticationStep's fallback to the
         // secondary key can still try the previous key.
         this.connectionState.setAppAuthenticationSecondaryKey(this.connectionState.getAppAuthenticationPrimaryKey());
         this.connectionState.setAppAuthenticationPrimaryKey(newKey);
         this.connectionState.setAppAuthenticationTimestamp(null);
         byte[] request = TransmitterRequests.createChangeToNewAppLevelKeyRequest(newKey);
         // The handler is armed before the write, so it is already waiting for the write ack and
         // the indication when they arrive.
         this.controlPointHandler.arm(ConnectStep.AuthenticationExchangeRequestWriteAck, ConnectStep.AuthenticationExchangeRequestIndicate);
         gatt.writeCharacteristic(CharacteristicType.CgmControlPoint, request);
      }
   }

   @Override
   public final void onCharacteristicWrite(GattController gatt, CharacteristicType characteristic, byte[] value, int status) {
      // A failed write records the status and disconnects without passing anything to the handler.
      if(!gatt.isGattSuccess(status)) {
         this.connectionState.setFailure("Characteristic write failure: 0x" + Integer.toHexString(status));
         gatt.disconnect();
      } else {
         this.controlPointHandler.onWriteAck(characteristic, value, status);
         this.controlPointHandler.tryComplete(gatt);
      }

   }

   @Override
   public final void onCharacteristicChanged(GattController gatt, CharacteristicType characteristic, byte[] value) {
      this.controlPointHandler.onIndicate(characteristic, value);
      this.controlPointHandler.tryComplete(gatt);
   }
}
