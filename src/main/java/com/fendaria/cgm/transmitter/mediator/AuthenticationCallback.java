/*
 * Sorts each payload from the authentication control point by its type and hands it to
 * AuthenticationStep. A reply to the challenge goes to onReplyToChallenge, and an authentication
 * status goes to onAuthenticationStatus, each after the matching connect step is set. Any other
 * payload is only added to the session warnings, and the step does not advance.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.appcompatability.webservice.AppCompatabilityWebserviceImpl;
import com.fendaria.cgm.log.HexUtils;

final class AuthenticationCallback implements ControlPointCallback {
   private AuthenticationStep owner;

   private AuthenticationCallback(AuthenticationStep owner) {
      this.owner = owner;
   }

   /**
    * The marker byte is not used; this constructor only delegates to the private one.
    */
   AuthenticationCallback(AuthenticationStep owner, byte marker) {
      this(owner);
   }

   @Override
   public final void onPayload(GattController gatt, byte[] payload) {
      if(AppCompatabilityWebserviceImpl.isReplyToChallenge(payload)) {
         this.owner.connectionState.setConnectStep(ConnectStep.AuthenticationReceiveReplyToChallenge);
         this.owner.onReplyToChallenge(gatt, payload);
      } else if(AppCompatabilityWebserviceImpl.isAuthenticationStatus(payload)) {
         this.owner.connectionState.setConnectStep(ConnectStep.AuthenticationReceiveAuthenticationStatus);
         this.owner.onAuthenticationStatus(gatt, payload);
      } else {
         this.owner.connectionState.addWarning("Received unexpected response: " + HexUtils.toHexWithLength(payload));
      }

   }
}
