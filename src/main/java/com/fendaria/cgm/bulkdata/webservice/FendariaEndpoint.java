/*
 * Retrofit Endpoint fixed to one URL given at construction; getUrl returns its string form on
 * every call, and no name is provided.
 */
package com.fendaria.cgm.bulkdata.webservice;

import java.net.URL;

import retrofit.Endpoint;

public class FendariaEndpoint implements Endpoint
{
    private URL m_url;
    public FendariaEndpoint(URL a_url)
    {
        m_url = a_url;
    }

    @Override
    public String getUrl()
    {
        return m_url.toString();
    }

    @Override
    public String getName()
    {
        return null;
    }
}
