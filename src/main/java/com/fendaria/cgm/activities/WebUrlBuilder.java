/*
 * Builds the authorization, consent and account web URLs that the activities open, reading each
 * value from the CGM provider's stored settings on every call. getUamUrl assembles the shared
 * authorize request (client, response type, redirect, nonce, code challenge), and the login and
 * consent builders append a scope and their own extra parameters to it. getOnDuoUrl assembles a
 * similar request on its own, with a fixed redirect address. Each authorize URL carries a fresh
 * random nonce, so two calls never return the same string.
 */
package com.fendaria.cgm.activities;

import com.fendaria.cgm.data.AppSettings;

import java.util.UUID;

public final class WebUrlBuilder
{
    private static final String REDIRECT_URL = "https://auth-test.example/auth.html";
    /**
     * The scope begins with '&', so it can only follow a query that has already been opened with
     * '?'.
     */
    private static final String US_SCOPE = "&scope=AccountManagement+openid+offline_access";
    /**
     * The extended scope is the US scope with one more value joined by '+'.
     */
    private static final String OUS_SCOPE =
            US_SCOPE + "+DataShare";

    private WebUrlBuilder()
    {

    }

    /**
     * The suffix starts its own query with '?'. It carries the country code, language code,
     * software number and a fixed app version.
     */
    public static String getLocalizedUrlSuffix()
    {
        return "?cc=" + getKeyValues().getCountryCode() + "&lc=" + LocationUtil.getLanguageCode() + "&an=" +
                ActivitiesConnections.instance()
                        .getCGMProvider()
                        .getKeyValues()
                        .getSoftwareNumber() + "&av=1.5.0.5";
    }

    private static AppSettings getKeyValues()
    {
        return ActivitiesConnections.instance().getCGMProvider().getKeyValues();
    }

    public static String getWebLoginUrl()
    {
        return appendUserNameToUrlIfNecessary(getUamUrl()) + US_SCOPE;
    }

    public static String getOusLoginUrl()
    {
        String url = appendUserNameToUrlIfNecessary(getUamUrl()) + OUS_SCOPE;

        url += "&ui_locales=" + LocationUtil.getLanguageCode();
        return url;
    }

    /**
     * The stored username must be non-null. login_hint is added only when the username is
     * non-empty.
     */
    private static String appendUserNameToUrlIfNecessary(String url)
    {
        String username = getKeyValues().getUsername();
        return url + (username.isEmpty() ? "" : "&login_hint=" + username);
    }

    /**
     * Unlike the login URLs, no login_hint is added. The existing id token is passed with
     * prompt=consent instead.
     */
    public static String getDataConsentUrl()
    {
        String consentUrl = getUamUrl() + OUS_SCOPE;
        consentUrl += "&prompt=consent";
        consentUrl += "&id_token_hint=" + getKeyValues().getIdToken();
        consentUrl += "&ui_locales=" + LocationUtil.getLanguageCode();
        return consentUrl;
    }

    private static String getUamUrl()
    {
        String oAuthUrlBase = getKeyValues().getOAuthUrl();
        String oAuthClientID = getKeyValues().getOAuthClientID().toString();
        String codeChallenge = getKeyValues().getCodeChallenge();

        // Drops the last five characters of the stored base before appending "authorize". A
        // 40-character base keeps characters 0 to 34, and a base shorter than five characters
        // throws.
        String oAuthUrl = oAuthUrlBase.substring(0, oAuthUrlBase.length() - 5) + "authorize";
        oAuthUrl += "?client_id=" + oAuthClientID;
        oAuthUrl += "&response_type=code+id_token+token";

        oAuthUrl += "&redirect_uri=" + getKeyValues().getRedirectUri();

        // A new UUID is generated for every URL built.
        oAuthUrl += "&nonce=" + UUID.randomUUID();
        oAuthUrl += "&code_challenge=" + codeChallenge;
        oAuthUrl += "&display=wap";

        // Added only while the stored refresh token is reported expired.
        if (getKeyValues().hasRefreshTokenExpired())
            oAuthUrl += "&acr_values=login_only:true";

        return oAuthUrl;
    }

    /**
     * Unlike getUamUrl, this uses the constant redirect, always the US scope, and never adds
     * acr_values.
     */
    public static String getOnDuoUrl()
    {
        String oAuthUrlBase = getKeyValues().getOAuthUrl();
        String oAuthClientID = getKeyValues().getOAuthClientID().toString();
        String codeChallenge = getKeyValues().getCodeChallenge();
        String responseTypeParams = "&response_type=code+id_token+token";

        String oAuthUrl = oAuthUrlBase.substring(0, oAuthUrlBase.length() - 5) + "authorize";
        oAuthUrl += "?client_id=" + oAuthClientID;
        oAuthUrl += "&redirect_uri=" + REDIRECT_URL;
        oAuthUrl += responseTypeParams;
        oAuthUrl += US_SCOPE;

        oAuthUrl += "&display=wap";
        oAuthUrl += "&nonce=" + UUID.randomUUID();
        oAuthUrl += "&code_challenge=" + codeChallenge;
        oAuthUrl += "&display=wap";

        return oAuthUrl;
    }

    public static String getOnDuoPermissionsUrl()
    {
        String onDuoPermisssionsUrl = "https://accounts-test.example/index.html?Authorization=" + getKeyValues().getAccessToken();
        onDuoPermisssionsUrl += "&display=wap";
        // The route goes after '#' so that it stays out of the query carrying the access token.
        onDuoPermisssionsUrl += "#/permissions";
        return onDuoPermisssionsUrl;
    }
}
