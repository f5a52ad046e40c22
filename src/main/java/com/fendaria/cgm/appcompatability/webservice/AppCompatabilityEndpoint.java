/*
 * Declares the synchronous calls to the app-compatibility web service, plus two flags describing
 * how the latest call ended. The implementation resets both flags to true at the start of every
 * call. It clears one of them only when that call fails as unreachable or as unavailable.
 */
package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.appcompatability.network.AppCompatabilityFailureException;
import com.fendaria.cgm.appcompatability.network.ServerUnreachableException;
import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.GetMessageResult;
import com.fendaria.cgm.model.ValidityResult;

import java.util.UUID;

/**
 * This interface will define all the APIs for the AppCompat endpoint.
 */
public interface AppCompatabilityEndpoint {
    public ValidityResult checkValidity(final AppRuntimeInfo runtimeInfo)
            throws AppCompatabilityFailureException;

    public GetMessageResult getMessage(final UUID messageId, final String culture)
            throws ServerUnreachableException, AppCompatabilityFailureException;
    public boolean lastKnownInternetState();

    public boolean lastKnownServerState();
}
