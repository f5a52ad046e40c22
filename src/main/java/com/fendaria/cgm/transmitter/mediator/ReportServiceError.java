/*
 * A Runnable that records a ServiceError Bluetooth event on the publisher's component when run,
 * with no extra data and no listener calls.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.enums.BluetoothEventType;

final class ReportServiceError implements Runnable {
   private final TransmitterMediatorPublisher mediator;

   @Override
   public final void run() {
      this.mediator.component.recordBluetoothEvent(BluetoothEventType.ServiceError);
   }

   ReportServiceError(TransmitterMediatorPublisher mediator) {
      this.mediator = mediator;
   }
}
