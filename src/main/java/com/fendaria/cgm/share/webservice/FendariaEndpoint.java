package com.fendaria.cgm.share.webservice;

import java.net.URL;

import retrofit.Endpoint;

/**
 * Custom endpoint class that specifies the actual url used for making a webservice request.
 */
public class FendariaEndpoint implements Endpoint {
    private URL m_url;

    public FendariaEndpoint(URL url) {
        m_url = url;
    }

    @Override
    public String getUrl() {
        // The URL set at construction is returned as is on every request.
        return m_url.toString();
    }

    @Override
    public String getName() {
        // No endpoint name is supplied.
        return null;
    }
}
