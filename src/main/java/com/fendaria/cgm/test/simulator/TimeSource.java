/*
 * Supplies the current TimePair each time ConnectBuilder builds a snapshot.
 */
package com.fendaria.cgm.test.simulator;

public interface TimeSource
{
	TimePair getTime();
}
