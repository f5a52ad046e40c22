package com.fendaria.WebAPI.oauth;

/**
 * Form body for the refresh_token grant, posted by OAuthClient.getRenewedAccessToken.
 */
final class RefreshTokenForm {

    private final String refreshToken;

    public RefreshTokenForm(String refreshToken){
        this.refreshToken = refreshToken;
    }

    public final String toFormBody() {
        String data = "";
        data += "grant_type=refresh_token";
        data += "&refresh_token=" + refreshToken;
        return data;
    }
}
