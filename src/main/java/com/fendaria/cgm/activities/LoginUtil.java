package com.fendaria.cgm.activities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the OAuth values from the redirect URL the sign-in page sends the WebView to, for example
 * {@code <redirect uri>#code=A&id_token=B&access_token=C&token_type=Bearer&expires_in=3600}.
 * Each matcher's group 1 is the value of its parameter once find() succeeds.
 */
public final class LoginUtil
{
    /**
     * A parameter starts after '?', '#' or '&', so "code" does not match inside "code_challenge"
     * and "access_token" does not match inside another name. A value runs to the next '&' or '#'.
     */
    private static final Pattern ACCESS_TOKEN_PATTERN = Pattern.compile("[?#&]access_token=([^&#]+)");
    private static final Pattern ACCESS_TOKEN_EXPIRATION_PATTERN = Pattern.compile("[?#&]expires_in=([0-9]+)");
    private static final Pattern CODE_PATTERN = Pattern.compile("[?#&]code=([^&#]+)");
    private static final Pattern ID_TOKEN_PATTERN = Pattern.compile("[?#&]id_token=([^&#]+)");

    private LoginUtil()
    {
        // utility class
    }

    public static Matcher getAccessTokenMatcher(String url)
    {
        return ACCESS_TOKEN_PATTERN.matcher(url);
    }

    /**
     * The value is the token lifetime in whole seconds.
     */
    public static Matcher getAccessTokenExpirationMatcher(String url)
    {
        return ACCESS_TOKEN_EXPIRATION_PATTERN.matcher(url);
    }

    public static Matcher getCodeMatcher(String url)
    {
        return CODE_PATTERN.matcher(url);
    }

    public static Matcher getIdTokenMatcher(String url)
    {
        return ID_TOKEN_PATTERN.matcher(url);
    }
}
