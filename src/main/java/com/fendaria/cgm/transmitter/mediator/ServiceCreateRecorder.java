/*
 * Runnable that, once the publisher runs it, logs a ServiceCreate Bluetooth event through the
 * publisher's owning component.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.enums.BluetoothEventType;

final class ServiceCreateRecorder
  implements Runnable
{
  private final TransmitterMediatorPublisher publisher;

  @Override
  public final void run()
  {
    this.publisher.component
      .recordBluetoothEvent(BluetoothEventType.ServiceCreate);
  }

  ServiceCreateRecorder(TransmitterMediatorPublisher publisher)
  {
    this.publisher = publisher;
  }
}
