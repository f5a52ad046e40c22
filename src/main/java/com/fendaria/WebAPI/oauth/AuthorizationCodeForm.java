package com.fendaria.WebAPI.oauth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Form body for the authorization_code grant. The redirect URI must equal the one sent when the
 * code was requested.
 */
final class AuthorizationCodeForm {

    private final String code;
    private final String redirectUri;

    public AuthorizationCodeForm(String code, String redirectUri) {
        this.code = code;
        this.redirectUri = redirectUri;
    }

     /**
     * This method generates the body for the refresh token post request
     * @return The body of the REST API call.
     */
    public final String toFormBody() {
        String data = "";
        data += "grant_type=authorization_code";
        data += "&code=" + encode(code);
        data += "&redirect_uri=" + encode(redirectUri);
        return data;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
