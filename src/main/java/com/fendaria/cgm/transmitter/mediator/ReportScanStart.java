/*
 * A Runnable that records a ScanStart Bluetooth event naming the transmitter and device when run;
 * listeners are not notified.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.BluetoothEventScan;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.BluetoothEventType;

final class ReportScanStart implements Runnable {
   private final String deviceName;
   private final TransmitterId transmitterId;
   private final TransmitterMediatorPublisher mediator;

   @Override
   public final void run() {
      TransmitterMediatorPublisher mediator = this.mediator;
      TransmitterId transmitterId = this.transmitterId;
      String deviceName = this.deviceName;
      BluetoothEventType type = BluetoothEventType.ScanStart;
      // The transmitter ID and device name are the values captured at construction, not current
      // ones.
      BluetoothEventScan event = new BluetoothEventScan(transmitterId, deviceName);
      mediator.component.recordBluetoothEvent(type, event);
   }

   ReportScanStart(TransmitterMediatorPublisher mediator, TransmitterId transmitterId, String deviceName) {
      this.mediator = mediator;
      this.transmitterId = transmitterId;
      this.deviceName = deviceName;
   }
}
