/*
 * Declares a single operation that fills a byte array supplied by the caller.
 */
package com.fendaria.cgm.transmitter.mediator;

public interface RandomByteSource
{
	void nextBytes(byte[] bytes);
}
