/*
 * A Runnable that records a ServiceDestroy Bluetooth event on the publisher's component, which it
 * reads when run rather than at construction.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.enums.BluetoothEventType;

final class RecordServiceDestroy implements Runnable {
   private final TransmitterMediatorPublisher mediator;

   @Override
   public final void run() {
      this.mediator.component.recordBluetoothEvent(BluetoothEventType.ServiceDestroy);
   }

   RecordServiceDestroy(TransmitterMediatorPublisher mediator) {
      this.mediator = mediator;
   }
}
