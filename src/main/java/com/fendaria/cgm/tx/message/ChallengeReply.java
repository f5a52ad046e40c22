package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;

/**
 * The transmitter's reply to the app's challenge: its hash of the app's challenge and a challenge
 * of its own for the app to hash in turn.
 */
public final class ChallengeReply
{
    private final byte[] m_hash = new byte[8];
    private final byte[] m_challenge = new byte[8];

    /**
     * Layout, 17 bytes with no CRC: opcode 1, hash 8, challenge 8. Any other length throws
     * IllegalArgumentException.
     */
    public ChallengeReply(byte[] i_data)
    {
        if (i_data.length != 17)
        {
            throw new IllegalArgumentException("Mismatched size: expected =" + "17" + " actual = " + i_data.length);
        }
        ByteBuffer buffer = ByteBuffer.wrap(i_data);

        // opcode
        buffer.get();
        buffer.get(m_hash);
        buffer.get(m_challenge);

        CommandResponse.checkNoRemainingBuffer(buffer);
    }

    /**
     * The transmitter's 8-byte hash of the challenge the app sent.
     */
    public final byte[] getHash()
    {
        return m_hash;
    }

    /**
     * The transmitter's 8-byte challenge.
     */
    public final byte[] getChallenge()
    {
        return m_challenge;
    }
}
