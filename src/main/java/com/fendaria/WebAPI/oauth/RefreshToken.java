package com.fendaria.WebAPI.oauth;

import java.util.concurrent.TimeUnit;

/**
 * This class stores the value of the refresh token obtained from the server by the OAuthClient getRefreshToken method.
 */

public class RefreshToken {
    /**
     * Same fields as AccessToken, filled the same way from the token response JSON.
     */
    private String access_token;
    private String id_token;
    private String refresh_token;
    private String token_type;
    private int expires_in;
    private final long creationDate = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());


    public String getRefreshToken(){
        return refresh_token;
    }

    public String getAccessToken(){
        return access_token;
    }

    /**
     * Result is in seconds: created at 1000 with expires_in 3600 gives 4600.
     */
    public long getExpiryTime() {return this.creationDate + this.expires_in; }

    public String getTokenType() {return token_type; }

    /**
     * Requires refresh_token rather than access_token, since the refresh token is what the caller
     * needs.
     */
    public boolean isValid(){
        return this.refresh_token != null &&
                this.expires_in > 0 &&
                this.token_type != null;
    }
}
