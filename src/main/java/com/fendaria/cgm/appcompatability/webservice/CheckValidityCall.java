/*
 * Request object for the validity check: it holds the runtime info and, when run, posts it with
 * the service's current application ID through the service's current Retrofit client.
 */
package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.ValidityResult;

final class CheckValidityCall extends ApiCall<ValidityResult> {
    private AppCompatabilityWebserviceImpl service;
    private AppRuntimeInfo runtimeInfo;

    CheckValidityCall(AppCompatabilityWebserviceImpl service, AppRuntimeInfo runtimeInfo) {
        super(service);
        this.service = service;
        this.runtimeInfo = runtimeInfo;
    }

    @Override
    public final ValidityResult call() {
        return service.m_api.checkValidity(service.m_applicationID, runtimeInfo);
    }
}
