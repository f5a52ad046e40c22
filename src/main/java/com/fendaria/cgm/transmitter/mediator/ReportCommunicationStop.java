/*
 * A Runnable that records a CommunicationStop Bluetooth event on the publisher's component when
 * run; no listener is notified.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.enums.BluetoothEventType;

final class ReportCommunicationStop implements Runnable {
   private final TransmitterMediatorPublisher mediator;

   @Override
   public final void run() {
      this.mediator.component.recordBluetoothEvent(BluetoothEventType.CommunicationStop);
   }

   ReportCommunicationStop(TransmitterMediatorPublisher mediator) {
      this.mediator = mediator;
   }
}
