/*
 * Declares the app-compatibility service contract: a validity flag, the latest validity and
 * message results, and one server exchange that takes runtime info, a culture string and a
 * listener, and can fail as unreachable or as a general compatibility failure.
 */
package com.fendaria.cgm.appcompatability;

import com.fendaria.cgm.appcompatability.network.AppCompatabilityFailureException;
import com.fendaria.cgm.appcompatability.network.ServerUnreachableException;
import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.GetMessageResult;
import com.fendaria.cgm.model.ValidityResult;

public interface AppCompatabilityService {

    public boolean isAppInvalid();

    public ValidityResult getValidity();

    public GetMessageResult getMessageResult();

    public void performAppCompatibilityServerIO(
            AppRuntimeInfo runtimeInfo,
            final String culture,
            final ServerCallListener listener
    ) throws ServerUnreachableException, AppCompatabilityFailureException;
}
