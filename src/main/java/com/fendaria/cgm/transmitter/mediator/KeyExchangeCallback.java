/*
 * Handles the transmitter's answer to AppKeyExchangeStep's key-change request. Only a payload with
 * response code 16 is acted on: if it is exactly one byte long, it confirms the exchange, stamps
 * the key with the current time and sets the end connect step; if it has any other length, the
 * link is disconnected. Other payloads are ignored, and the step keeps waiting.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.tx.message.TransmitterRequests;

final class KeyExchangeCallback implements ControlPointCallback {
   private AppKeyExchangeStep owner;

   private KeyExchangeCallback(AppKeyExchangeStep owner) {
      this.owner = owner;
   }

   KeyExchangeCallback(AppKeyExchangeStep owner, byte marker) {
      this(owner);
   }

   @Override
   public final void onPayload(GattController gatt, byte[] payload) {
      if(TransmitterRequests.getResponseCode(payload) == 16) {
         if(payload.length != 1) {
            gatt.disconnect();
         } else {
            this.owner.connectionState.setConnectStep(ConnectStep.AuthenticationExchangeResponse);
            ConnectionSession session = this.owner.connectionState;
            // After confirmation, both slots hold the new key; for example, start leaves primary B
            // and secondary A, and this line makes secondary B too.
            session.setAppAuthenticationSecondaryKey(session.getAppAuthenticationPrimaryKey());
            session.setAppAuthenticationTimestamp(SystemTime.getCurrentSystemTime());
            this.owner.connectionState.setConnectStep(ConnectStep.AuthenticationExchangeEnd);
         }
      }

   }
}
