package com.fendaria.cgm.tx.message;

import okhttp3.HttpUrl;
import okhttp3.Request;

import java.net.Proxy;
import java.nio.ByteBuffer;

/**
 * Reports status of the transmitter: current transmitter time and session signature.
 */
public class SessionStatus {

    /**
     * Session signature of a stopped session.
     */
    public static final long STOPPED_SESSION_SIGNATURE = 0xffffffffL;
    private byte m_responseCode;
    private byte m_transmitterStatusCode;
    private long m_currentTransmitterTime;
    private long m_sessionSignature;
    private long m_aesKeyHash;
    private int  m_crc;

    /**
     * Layout of the 16 bytes: code, status, three uint32 values, uint16 CRC. The CRC is checked in
     * createAndValidateBuffer and read again here so that no bytes remain.
     */
    public SessionStatus(byte[] i_data) {
        ByteBuffer buffer = CommandResponse.createAndValidateBuffer(i_data, 16);

        // read message buffer
        m_responseCode = buffer.get();
        m_transmitterStatusCode = buffer.get();
        m_currentTransmitterTime = CommandResponse.getUInt32(buffer);
        // getUInt32 yields an unsigned long, so a stopped session matches
        // STOPPED_SESSION_SIGNATURE. A signed int read would give -1 and never match.
        m_sessionSignature       = CommandResponse.getUInt32(buffer);
        m_aesKeyHash             = CommandResponse.getUInt32(buffer);
        m_crc                    = CommandResponse.getUInt16(buffer);

        // validate the rest of the buffer
        CommandResponse.checkNoRemainingBuffer(buffer);

    }

    private SessionStatus() {}

    /**
     * Returns the transmitter status code.
     * @return the value.
     */
    public final byte getTransmitterStatusCode()
    {
        return m_transmitterStatusCode;
    }

    public final long getCurrentTransmitterTime() { return m_currentTransmitterTime; }

    public final long getSessionSignature()
    {
        return m_sessionSignature;
    }

    public final long getAesKeyHash()
    {
        return m_aesKeyHash;
    }

    /**
     * Builds a request line of the form "METHOD target HTTP/1.1", where the target is the full URL
     * or only the path.
     */
    public static String get(Request request, Proxy.Type proxyType) {
        StringBuilder result = new StringBuilder();
        result.append(request.method());
        result.append(' ');

        if (includeAuthorityInRequestLine(request, proxyType)) {
            result.append(request.url());
        } else {
            result.append(requestPath(request.url()));
        }

        result.append(" HTTP/1.1");
        return result.toString();
    }

    /**
     * Returns true if the request line should contain the full URL with host and port (like "GET
     * http://android.com/foo HTTP/1.1") or only the path (like "GET /foo HTTP/1.1").
     */
    private static boolean includeAuthorityInRequestLine(Request request, Proxy.Type proxyType) {
        // The full URL is used only for plain HTTP through an HTTP proxy. HTTPS and direct
        // connections get the path alone.
        return !request.isHttps() && proxyType == Proxy.Type.HTTP;
    }

    /**
     * Returns the path to request, like the '/' in 'GET / HTTP/1.1'. Includes the query component
     * if it exists.
     */
    public static String requestPath(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        // A null query leaves out the '?', but an empty one keeps it, so path "/foo" with query ""
        // gives "/foo?".
        return query != null ? (path + '?' + query) : path;
    }
}
