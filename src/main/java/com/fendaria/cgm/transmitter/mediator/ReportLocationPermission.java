/*
 * Reports the location permission state when run. It records BluetoothLocationPermissionGranted or
 * BluetoothLocationPermissionNeeded according to the flag, then passes the same flag to each
 * listener's evCoarseLocationPermission.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.enums.BluetoothEventType;

import java.util.Iterator;

final class ReportLocationPermission implements Runnable {
   /**
    * Fixed at construction, so every run of this instance reports the same outcome.
    */
   private final boolean granted;
   private final TransmitterMediatorPublisher mediator;

   @Override
   public final void run() {
      TransmitterMediatorPublisher mediator = this.mediator;
      boolean granted = this.granted;
      if(granted) {
         mediator.component.recordBluetoothEvent(BluetoothEventType.BluetoothLocationPermissionGranted);
      } else {
         mediator.component.recordBluetoothEvent(BluetoothEventType.BluetoothLocationPermissionNeeded);
      }

      Iterator iterator = mediator.component.m_callbacks.iterator();

      while(iterator.hasNext()) {
         BleEventListener listener = (BleEventListener)iterator.next();
         listener.evCoarseLocationPermission(granted);
      }

   }

   ReportLocationPermission(TransmitterMediatorPublisher mediator, boolean granted) {
      this.mediator = mediator;
      this.granted = granted;
   }
}
