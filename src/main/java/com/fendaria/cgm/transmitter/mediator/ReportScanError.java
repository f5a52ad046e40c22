/*
 * A Runnable that records a ScanError Bluetooth event carrying the error message when run;
 * listeners are not notified.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.BluetoothEventScanError;
import com.fendaria.cgm.model.enums.BluetoothEventType;

final class ReportScanError implements Runnable {
   private final String errorMessage;
   private final TransmitterMediatorPublisher mediator;

   @Override
   public final void run() {
      TransmitterMediatorPublisher mediator = this.mediator;
      String errorMessage = this.errorMessage;
      BluetoothEventType type = BluetoothEventType.ScanError;
      // The message given at construction is wrapped as it is in the event object.
      BluetoothEventScanError event = new BluetoothEventScanError(errorMessage);
      mediator.component.recordBluetoothEvent(type, event);
   }

   ReportScanError(TransmitterMediatorPublisher mediator, String errorMessage) {
      this.mediator = mediator;
      this.errorMessage = errorMessage;
   }
}
