/*
 * Supplies the ConnectionConfig that is read before scanning and for every new session.
 */
package com.fendaria.cgm.transmitter.mediator;

public interface ConnectionProvider
{
    ConnectionConfig getConnection();
}
