/*
 * Immutable glucose reading, built only inside this package, that exposes the sequence number,
 * transmitter time, EGV value, raw algorithm state byte and rate. It also has a static helper that
 * builds an HTTP Basic Authorization header value.
 */
package com.fendaria.cgm.tx.message;

import okio.ByteString;

import java.io.UnsupportedEncodingException;

/**
 * Glucose reading reported by the transmitter.
 */
public class GlucoseReading {

    private long m_sequenceNumber;
    private long m_transmitterTime;
    private int m_egv;
    private byte m_algorithmState;
    private double m_rate;

    /**
     * Package-private, so only code in com.fendaria.cgm.tx.message creates readings. With no
     * setters, a reading never changes after construction.
     */
    GlucoseReading(long i_sequenceNumber, long i_transmitterTime, int i_egv, byte i_algorithmState, double i_rate)
    {
        m_sequenceNumber = i_sequenceNumber;
        m_transmitterTime = i_transmitterTime;
        m_egv = i_egv;
        m_algorithmState = i_algorithmState;
        m_rate = i_rate;
    }

    private GlucoseReading() {}

    /**
     * Returns the sequence number.
     * @return the value
     */
    public final long getSequenceNumber()
    {
        return m_sequenceNumber;
    }

    public final long getTransmitterTime()
    {
        return m_transmitterTime;
    }

    public final int getEgv()
    {
        return m_egv;
    }

    public final byte getAlgorithmState()
    {
        return m_algorithmState;
    }

    public final double getRate()
    {
        return m_rate;
    }


    /**
     * Joins the name and password with a colon, encodes them as ISO-8859-1 and Base64-encodes the
     * bytes with okio: ("a", "b") gives "Basic YTpi". Characters outside Latin-1 become '?'.
     */
    public static String basic(String username, String password) {
        try {
            String usernameAndPassword = username + ":" + password;
            byte[] bytes = usernameAndPassword.getBytes("ISO-8859-1");
            String encoded = ByteString.of(bytes).base64();
            return "Basic " + encoded;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support ISO-8859-1, so this branch is not expected to run.
            throw new AssertionError();
        }
    }
}
