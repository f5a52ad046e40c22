package com.fendaria.cgm.model;

import java.net.URL;
import java.util.UUID;

/**
 * Where one web service lives and how the app identifies itself to it: the base URL, the
 * application ID, and, depending on the service, a public key index or an OAuth code challenge.
 */
public class ServerConfiguration
{
    private final URL m_url;
    private final UUID m_applicationId;
    private final int m_publicKeyIndex;
    private final String m_codeChallenge;

    /**
     * For services that use no public key index; getPublicKeyIndex then returns 0.
     */
    public ServerConfiguration(URL url, UUID applicationId, String codeChallenge)
    {
        this(url, applicationId, 0, codeChallenge);
    }

    public ServerConfiguration(URL url, UUID applicationId, int publicKeyIndex, String codeChallenge)
    {
        m_url = url;
        m_applicationId = applicationId;
        m_publicKeyIndex = publicKeyIndex;
        m_codeChallenge = codeChallenge;
    }

    public URL getUrl()
    {
        return m_url;
    }

    public UUID getApplicationId()
    {
        return m_applicationId;
    }

    public int getPublicKeyIndex()
    {
        return m_publicKeyIndex;
    }

    public String getCodeChallenge()
    {
        return m_codeChallenge;
    }
}
