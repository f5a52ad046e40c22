/*
 * A Runnable that calls evInterval on each listener in the component's callback collection, in the
 * collection's iteration order; it records no Bluetooth event.
 */
package com.fendaria.cgm.transmitter.mediator;

import java.util.Iterator;

final class ReportInterval implements Runnable {
   private final TransmitterMediatorPublisher mediator;

   @Override
   public final void run() {
      Iterator iterator = this.mediator.component.m_callbacks.iterator();

      while(iterator.hasNext()) {
         BleEventListener listener = (BleEventListener)iterator.next();
         listener.evInterval();
      }

   }

   ReportInterval(TransmitterMediatorPublisher mediator) {
      this.mediator = mediator;
   }
}
