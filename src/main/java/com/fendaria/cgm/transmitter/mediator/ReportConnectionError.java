/*
 * Turns the state of an ended connection session into a connection-error report when run. It
 * classifies the transmitter status code and builds a ConnectionError. It then records a
 * ConnectionError Bluetooth event with the step reached, the disconnect status, the timing, the
 * RSSI, the failure, the warnings and the log. After that, the same ConnectionError goes to each
 * registered listener. The event is recorded before any listener is called.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.BluetoothEventError;
import com.fendaria.cgm.model.enums.BluetoothEventType;
import com.fendaria.cgm.tx.message.AdvertisingTiming;
import com.fendaria.cgm.tx.message.TransmitterRequests;

import java.util.Iterator;

final class ReportConnectionError implements Runnable {
   private final ConnectionSession connectionState;
   private final TransmitterMediatorPublisher mediator;

   @Override
   public final void run() {
      TransmitterMediatorPublisher mediator = this.mediator;
      ConnectionSession session = this.connectionState;
      byte statusCode = session.getTransmitterStatusCode();
      // TransmitterRequests decides from the status code alone whether the transmitter error
      // counts as unrecoverable.
      boolean unrecoverableError = TransmitterRequests.isUnrecoverableError(statusCode);
      ConnectionError error = new ConnectionErrorBuilder().setTransmitterId(session.getTransmitterId())
            .setIsTransmitterUnrecoverableError(unrecoverableError)
            .setTransmitterStatusCode(statusCode).createEvConnectionError();
      AdvertisingTiming advertisingSync = session.getAdvertisingSync();
      long advertisingTime;
      if(advertisingSync != null) {
         advertisingTime = advertisingSync.getAbsoluteTimeMilliseconds();
      } else {
         // -1 stands in the event for a session that has no advertising timing.
         advertisingTime = -1L;
      }

      // The duration is the difference of the two realtime readings; for example, a connect at
      // 1000 and a disconnect at 4500 give 3500. Both timestamps must be set, or this throws
      // before anything is recorded.
      long connectionDuration = session.getDisconnectTimestamp().getRealtime() - session.getConnectTimestamp().getRealtime();
      // The connect step is stored by its enum name, so the event shows the last step the session
      // reached.
      BluetoothEventError event = new BluetoothEventError(error.getTransmitterId(), session.getConnectStep().name(),
            session.getDisconnectStatus(), advertisingTime, connectionDuration, session.getRssi(),
            error.getTransmitterStatusCode(), session.getFailure(), session.getFailureException(),
            session.getWarnings(), session.getConnectionLog());
      mediator.component.recordBluetoothEvent(BluetoothEventType.ConnectionError, event);
      Iterator iterator = mediator.component.m_callbacks.iterator();

      while(iterator.hasNext()) {
         BleEventListener listener = (BleEventListener)iterator.next();
         listener.evConnectionError(error);
      }

   }

   ReportConnectionError(TransmitterMediatorPublisher mediator, ConnectionSession connectionState) {
      this.mediator = mediator;
      this.connectionState = connectionState;
   }
}
