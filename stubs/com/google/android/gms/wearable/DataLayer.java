/*
 * Part of the stand-in for Google Play services' wearable data layer (not on these machines): the
 * DataApi and NodeApi of one process that holds both ends, the phone and at most one watch. A
 * client is the watch's when the watch's code built it (Wearable.onWatch), the phone's otherwise.
 * While the watch is connected each end lists the other as its node, and a data item put through
 * one end's client reaches the listeners added through the other end's clients, as a changed data
 * event on the main thread; a put that leaves the item as it was raises none (as the real data
 * layer), and what is put while no watch is connected is not sent later. Every put request is kept
 * in memory, in order.
 */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class DataLayer implements DataApi, NodeApi
{
    private static final Node PHONE = new Node()
    {
    };
    private static final Node WATCH = new Node()
    {
    };

    private final List<PutDataRequest> m_putDataRequests = new ArrayList<>();
    /** Each listener with whether it was added through a watch client. */
    private final Map<DataListener, Boolean> m_listeners = new ConcurrentHashMap<>();
    /** The data of each item put so far, by its URI (wear://phone/path or wear://watch/path). */
    private final Map<Uri, byte[]> m_items = new HashMap<>();
    private volatile boolean m_watchConnected;

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener)
    {
        m_listeners.put(listener, client.isOnWatch());
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener)
    {
        m_listeners.remove(listener);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request)
    {
        boolean fromWatch = client.isOnWatch();
        Uri uri = request.getUri().buildUpon().authority(fromWatch ? "watch" : "phone").build();
        byte[] data = request.getData();
        boolean changed;
        synchronized (this)
        {
            m_putDataRequests.add(request);
            changed = !Arrays.equals(m_items.put(uri, data), data);
        }
        if (changed && m_watchConnected)
        {
            DataEvent event = changeOf(uri, data);
            Handler main = new Handler(Looper.getMainLooper());
            for (Map.Entry<DataListener, Boolean> listener : m_listeners.entrySet())
            {
                if (listener.getValue() != fromWatch)
                {
                    main.post(() -> listener.getKey().onDataChanged(new DataEventBuffer(Collections.singletonList(event))));
                }
            }
        }
        return new PendingResult<DataItemResult>(() -> Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client)
    {
        List<Node> nodes = m_watchConnected ? Collections.singletonList(client.isOnWatch() ? PHONE : WATCH)
                : Collections.<Node>emptyList();
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult()
        {
            @Override
            public List<Node> getNodes()
            {
                return nodes;
            }

            @Override
            public Status getStatus()
            {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    void setWatchConnected(boolean connected)
    {
        m_watchConnected = connected;
    }

    /** As a new process: no listener, no item, no request kept. */
    synchronized void clear()
    {
        m_listeners.clear();
        m_items.clear();
        m_putDataRequests.clear();
    }

    synchronized List<PutDataRequest> getPutDataRequests()
    {
        return new ArrayList<>(m_putDataRequests);
    }

    private static DataEvent changeOf(Uri uri, byte[] data)
    {
        DataItem item = new DataItem()
        {
            @Override
            public Uri getUri()
            {
                return uri;
            }

            @Override
            public byte[] getData()
            {
                return data.clone();
            }
        };
        return new DataEvent()
        {
            @Override
            public int getType()
            {
                return TYPE_CHANGED;
            }

            @Override
            public DataItem getDataItem()
            {
                return item;
            }
        };
    }
}
