/*
 * Reports a Bluetooth radio state change when run: it records the matching Bluetooth event type,
 * then passes the radio state to each listener's evBluetoothRadioChange.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.enums.BluetoothEventType;
import com.fendaria.cgm.model.enums.BluetoothRadioState;

import java.util.Iterator;

final class ReportRadioState implements Runnable {
   private final BluetoothRadioState radioState;
   private final TransmitterMediatorPublisher mediator;

   @Override
   public final void run() {
      BluetoothEventType type;
      // Each of the four radio states maps to its own event type. Any other value throws before
      // anything is recorded or any listener is called, and a null state fails at the switch.
      switch(this.radioState) {
      case On:
         type = BluetoothEventType.BluetoothOn;
         break;
      case Off:
         type = BluetoothEventType.BluetoothOff;
         break;
      case TurningOn:
         type = BluetoothEventType.BluetoothTurningOn;
         break;
      case TurningOff:
         type = BluetoothEventType.BluetoothTurningOff;
         break;
      default:
         throw new IllegalArgumentException("Unknown state: " + this.radioState);
      }

      this.mediator.component.recordBluetoothEvent(type);
      Iterator iterator = this.mediator.component.m_callbacks.iterator();

      while(iterator.hasNext()) {
         BleEventListener listener = (BleEventListener)iterator.next();
         listener.evBluetoothRadioChange(this.radioState);
      }

   }

   ReportRadioState(TransmitterMediatorPublisher mediator, BluetoothRadioState radioState) {
      this.mediator = mediator;
      this.radioState = radioState;
   }
}
