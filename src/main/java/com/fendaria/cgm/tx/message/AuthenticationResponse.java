/*
 * Reads three bytes in order (opcode, authentication status, bond status) and treats
 * authentication as successful only when the second byte is exactly 0x01.
 */
package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AuthenticationResponse {

    byte m_opcode;
    byte m_authStatus;
    byte m_bondStatus;

    public AuthenticationResponse(byte[] i_data)
    {
        ByteBuffer buffer = ByteBuffer.wrap(i_data).order(ByteOrder.LITTLE_ENDIAN);

        m_opcode =     buffer.get();
        m_authStatus = buffer.get();
        m_bondStatus = buffer.get();
    }

    /**
     * A no-arg instance has status 0, so it reports failure.
     */
    public AuthenticationResponse()
    {}

    /**
     * Returns whether the authentication status reports success.
     * @return boolean
     */
    public final boolean isAuthenticationSuccessful()
    {
        return m_authStatus == 0x1;
    }

}
