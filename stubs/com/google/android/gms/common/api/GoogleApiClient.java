/*
 * Stand-in for Google Play services' GoogleApiClient (the host part of Play services is not on
 * these machines). Play services counts as present, so connecting always succeeds: the connection
 * callbacks get onConnected on the main thread, as with the real client. A client built by the
 * watch's code (Wearable.onWatch) is the watch's, for the wearable data layer stand-in.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder
    {
        private final List<ConnectionCallbacks> m_callbacks = new ArrayList<>();

        /**
         * The context is not needed: no Play services process is bound on this host.
         */
        public Builder(Context context)
        {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            m_callbacks.add(callbacks);
            return this;
        }

        /**
         * Connecting never fails on this host, so the listener is not kept.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            return this;
        }

        /**
         * Every API is at hand on this host, so nothing is kept.
         */
        public Builder addApi(Api api)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(this);
        }
    }

    private final List<ConnectionCallbacks> m_callbacks;
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private final boolean m_onWatch = Wearable.isOnWatch();
    private boolean m_connected;

    private GoogleApiClient(Builder builder)
    {
        m_callbacks = new ArrayList<>(builder.m_callbacks);
    }

    /**
     * Stand-in only: whether the watch's code built this client (see Wearable.onWatch).
     */
    public boolean isOnWatch()
    {
        return m_onWatch;
    }

    /**
     * Connects and posts onConnected to the callbacks; does nothing while already connected.
     */
    public void connect()
    {
        connectOnce();
    }

    /**
     * Connects as connect() does and answers SUCCESS at once; the timeout is never needed.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit)
    {
        connectOnce();
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    /**
     * Disconnects; a later connect() connects and calls back again.
     */
    public synchronized void disconnect()
    {
        m_connected = false;
    }

    private void connectOnce()
    {
        synchronized (this)
        {
            if (m_connected)
            {
                return;
            }
            m_connected = true;
        }
        for (ConnectionCallbacks callbacks : m_callbacks)
        {
            m_mainHandler.post(() -> callbacks.onConnected(null));
        }
    }
}
