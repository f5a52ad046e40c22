/*
 * Stand-in for Google Play services' NodeApi (the host part of Play services is not on these
 * machines): lists the nodes connected to this one (the watch, for the phone; the phone, for the
 * watch).
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.List;

public interface NodeApi
{
    interface GetConnectedNodesResult extends Result
    {
        List<Node> getNodes();
    }

    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);
}
