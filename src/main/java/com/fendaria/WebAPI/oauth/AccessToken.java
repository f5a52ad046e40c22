/*
 * Holds the token fields that Gson fills by field name from the OAuth server's JSON reply, plus
 * the second at which the object was built, so an absolute expiry can be derived.
 */
package com.fendaria.WebAPI.oauth;

import java.util.concurrent.TimeUnit;

/**
 * This class stores the value of an access token returned by the server.
 */
public class AccessToken {
    private String access_token;
    private String id_token;
    private String refresh_token;
    private String token_type;
    private int expires_in;
    private final long creationDate = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

    public AccessToken(){}

    public void setAccessToken(String token){
        this.access_token = token;
    }

            public String getAccessToken(){
                return access_token;
            }

            public String getIdToken(){
               return id_token;
    }

    public String getRefreshToken(){
        return refresh_token;
    }

    /**
     * Expiry in epoch seconds: an object built at second 1000 with expires_in 3600 expires at
     * 4600.
     */
    public long getExpiryTime(){
        return this.creationDate + this.expires_in;
    }

    public String getTokenType(){
        return token_type;
    }

    /**
     * A missing field, or a lifetime of zero or less, makes the token invalid.
     */
    public boolean isValid() {
        return this.access_token != null &&
               this.expires_in > 0 &&
               this.token_type != null;
    }
}
