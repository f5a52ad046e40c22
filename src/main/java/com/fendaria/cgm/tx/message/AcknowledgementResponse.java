/*
 * Decodes a three-byte acknowledgement (opcode, request opcode, status) and reports success only
 * when the status byte is exactly 0x01. It also offers a static check that throws unless the
 * caller runs on the Android main thread.
 */
package com.fendaria.cgm.tx.message;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AcknowledgementResponse {

    /* Acknowledgement message layout:
    <opcode> <request opcode> <status>
    */

    private byte m_opcode;
    private byte m_requestCode;
    private boolean m_success;

    public AcknowledgementResponse(byte[] i_data)
    {
        ByteBuffer buffer = ByteBuffer.wrap(i_data).order(ByteOrder.LITTLE_ENDIAN);

        m_opcode =      buffer.get();
        m_requestCode = buffer.get();
        m_success = buffer.get() == 0x01 ? true : false;
    }

    /**
     * Leaves m_success at false, so such an instance reports failure.
     */
    public AcknowledgementResponse()
    {}


    public final boolean isSuccess()
    {
        return m_success;
    }

    public static void validateMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
    }
}
