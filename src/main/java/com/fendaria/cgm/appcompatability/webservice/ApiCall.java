package com.fendaria.cgm.appcompatability.webservice;

/**
 * One request to the app compatibility service. Failures leave call() as RetrofitError, which
 * AppCompatabilityWebserviceImpl translates.
 *
 * @param <T> Response type.
 */
abstract class ApiCall<T> {
    protected final AppCompatabilityWebserviceImpl m_service;

    ApiCall(AppCompatabilityWebserviceImpl service) {
        m_service = service;
    }

    /**
     * Performs the request on the calling thread.
     */
    public abstract T call();

    final T execute() {
        return call();
    }
}
