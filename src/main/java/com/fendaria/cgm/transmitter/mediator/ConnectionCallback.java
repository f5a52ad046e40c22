package com.fendaria.cgm.transmitter.mediator;

/**
 * Callback that supplies a session when a device connects and receives it back on disconnect
 */
interface ConnectionCallback
{
    /**
     * Called once per connection. The returned session is passed back to disconnected when that
     * connection ends.
     */
    ConnectionSession connected(String deviceAddress);
    void disconnected(ConnectionSession session);
}
