/*
 * Builds the form body of a refresh_token grant, URL-encoding the token in UTF-8 so that its
 * characters cannot break or add form fields.
 */
package com.fendaria.WebAPI.oauth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class RefreshTokenForm {

    private final String refreshToken;

    public RefreshTokenForm(String refreshToken){
        this.refreshToken = refreshToken;
    }

    public final String toFormBody() {
        String data = "";
        data += "grant_type=refresh_token";
        try {
            data += "&refresh_token=" + URLEncoder.encode(refreshToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
        return data;
    }
}
