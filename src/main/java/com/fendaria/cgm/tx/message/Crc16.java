package com.fendaria.cgm.tx.message;

import java.nio.ByteBuffer;

/**
 * The CRC-16 (CCITT polynomial 0x1021, initial value 0) that closes every transmitter message.
 * The buffer is read from index 0 by absolute index, so its position does not matter.
 */
public final class Crc16
{
    private Crc16()
    {
    }

    public static int calculate(ByteBuffer buffer, int length)
    {
        return calculate(buffer, length, 0);
    }

    /**
     * Continues a CRC over the first length bytes of buffer from the running value crc.
     */
    public static int calculate(ByteBuffer buffer, int length, int crc)
    {
        for (int i = 0; i < length; i++)
        {
            crc ^= (buffer.get(i) & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++)
            {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xffff;
    }
}
