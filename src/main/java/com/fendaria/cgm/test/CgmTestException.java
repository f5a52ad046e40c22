/*
 * Unchecked exception that carries only a text message, for failures raised in test code.
 */
package com.fendaria.cgm.test;

public final class CgmTestException extends RuntimeException
{
    public CgmTestException(String reason)
    {
        super(reason);
    }
}
