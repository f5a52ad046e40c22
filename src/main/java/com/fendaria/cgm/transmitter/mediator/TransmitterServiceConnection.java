/*
 * Receives the bind callbacks for the communication service and copies their results into the
 * mediator's shared fields.
 */
package com.fendaria.cgm.transmitter.mediator;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fendaria.cgm.log.Log2;

final class TransmitterServiceConnection
  implements ServiceConnection
{
  private TransmitterMediatorComponent mediator;

  TransmitterServiceConnection(TransmitterMediatorComponent mediator)
  {
    this.mediator = mediator;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    Log2.i("TransmitterBLE", "Service Connected");

    // The binder must be a CommunicationBinder or the cast throws; communication starts with
    // whatever provider is set at that moment, then the publisher is notified and the loop is
    // marked enabled.
    this.mediator.m_binder = ((CommunicationBinder)binder);
    this.mediator.m_binder.startCommunication(this.mediator.m_provider, this.mediator.m_listener, this.mediator.m_notificationId, this.mediator.m_notification);
    this.mediator.m_listener.notifyServiceConnected();
    this.mediator.m_isCommunicationLoopEnabled = true;
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    Log2.i("TransmitterBLE", "Service Disconnected");

    this.mediator.m_listener.notifyServiceDisconnected();
    // With the binder null and the flag false, a later disableCommunicationLoop skips
    // unbindService and only stops the service.
    this.mediator.m_binder = null;
    this.mediator.m_isCommunicationLoopEnabled = false;
  }
}
