package com.fendaria.cgm.test.api.model;

/**
 * The connection state that ConnectionState derives from its error count and last success time.
 */
public enum ConnectionStateType
{
	ConnectionSuccess,
	ConnectionError,
	OutOfRange
}
