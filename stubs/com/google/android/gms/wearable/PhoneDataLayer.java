/*
 * Part of the stand-in for Google Play services' wearable data layer (not on these machines): the
 * DataApi and NodeApi of a phone with no watch paired. Put requests are kept in memory, listeners
 * are kept but never called, and the connected node list is always empty.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class PhoneDataLayer implements DataApi, NodeApi
{
    private final List<PutDataRequest> m_putDataRequests = new ArrayList<>();
    private final Set<DataListener> m_listeners = new CopyOnWriteArraySet<>();

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener)
    {
        m_listeners.add(listener);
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
        synchronized (m_putDataRequests)
        {
            m_putDataRequests.add(request);
        }
        return new PendingResult<DataItemResult>(() -> Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client)
    {
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult()
        {
            @Override
            public List<Node> getNodes()
            {
                return Collections.emptyList();
            }

            @Override
            public Status getStatus()
            {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    List<PutDataRequest> getPutDataRequests()
    {
        synchronized (m_putDataRequests)
        {
            return new ArrayList<>(m_putDataRequests);
        }
    }
}
