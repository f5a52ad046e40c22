package com.fendaria.cgm.appcompatability.webservice.endpoint;

import java.net.URL;

import retrofit.Endpoint;

/**
 * {@link retrofit.Endpoint} implementation that wraps a {@link java.net.URL}.
 */
public final class UrlEndpoint implements Endpoint {
    /**
     * The wrapped URL used to implement requests.
     */
    private URL m_url;

    /**
     * Creates a new {@link com.fendaria.cgm.appcompatability.webservice.endpoint.UrlEndpoint} using a configured URL.
     *
     * @param url URL for requests to resolve against.
     */
    public UrlEndpoint(URL url) {
        m_url = url;
    }

    @Override
    public final String getUrl() {
        // The URL is turned into a string on every call, so a null URL given to the constructor
        // fails here.
        return m_url.toString();
    }

    @Override
    public final String getName() {
        return null;
    }
}
