package com.fendaria.WebAPI.oauth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Form body for the password grant. The client id goes in the body because sendPost sends no
 * Authorization header.
 */
final class PasswordForm {

    private final UUID clientId;
    private final String username;
    private final String password;

    public PasswordForm(UUID clientId, String username, String password) {
        this.clientId = clientId;
        this.username = username;
        this.password = password;
    }

    /**
     * This method generates the body for the access token post request
     * @return The body of the REST API call.
     */
    public final String toFormBody() {
        String data = "";
        data += "grant_type=password";
        data += "&client_secret=secret";
        data += "&scope=AccountManagement";
        // Upper-cased, like the client id that OAuthClient puts in Basic authorization.
        data += "&client_id=" + clientId.toString().toUpperCase();
        data += "&username=" + encode(username);
        data += "&password=" + encode(password);
        return data;
    }

    // Form-encodes a value so it cannot add or alter other form fields.
    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Spaces become "+" and reserved characters are percent-escaped, so "a b&c" becomes
            // "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError();
        }
    }
}
