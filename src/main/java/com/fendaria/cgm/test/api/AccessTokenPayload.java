/*
 * Immutable holder that passes an access token, its expiry value and a refresh token together. The
 * constructor sets all three fields, the getters only read them, and nothing is validated.
 */
package com.fendaria.cgm.test.api;

public class AccessTokenPayload {
    private String m_accessToken;
    private int m_accessTokenExpiryTime;
    private String m_refreshToken;

    public AccessTokenPayload(String accessToken, int accessTokenExpiryTime, String refreshToken) {
        m_accessToken = accessToken;
        m_accessTokenExpiryTime = accessTokenExpiryTime;
        m_refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return m_accessToken;
    }
    public int getAccessTokenExpiryTime() {
        return m_accessTokenExpiryTime;
    }
    public String getRefreshToken() {
        return m_refreshToken;
    }

}
