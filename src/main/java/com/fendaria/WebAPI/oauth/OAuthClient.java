/*
 * Posts OAuth form requests to a single token URL with OkHttp and turns the JSON replies into
 * AccessToken or RefreshToken objects with Gson. Password grants go through sendPost, refresh
 * grants through sendAccessTokenPost, and authorization-code grants through sendRefreshTokenPost.
 * The last two add an HTTP Basic header built from the upper-cased client ID and the stored
 * secret. I/O and JSON syntax failures are logged through the Retrofit logger rather than thrown.
 * Instead each sender returns a placeholder object, which the public methods either screen with
 * isValid or hand straight back.
 */
package com.fendaria.WebAPI.oauth;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.ByteString;

import retrofit.RestAdapter;

/**
 * This class is used to generate and interpret OAuth server calls.
 */
public final class OAuthClient{
    private final String URL;
    private final UUID CLIENT_ID;
    private final String SECRET;
    /**
     * Package-visible so that OAuthLogger can route OkHttp log lines into it.
     */
    final RestAdapter.Log m_logger;

    /**
     * Content type of every token request; each form class builds a matching key=value&key=value
     * body.
     */
    private static final MediaType FORM_URL_ENCODED = MediaType.parse("application/x-www-form-urlencoded");


    public OAuthClient(String oAuthURL, UUID clientId, RestAdapter.Log logger, String secret){
        URL = oAuthURL;
        CLIENT_ID = clientId;
        m_logger = logger;
        SECRET = secret;
    }

    /**
     * This method creates a new access token.
     *
     * @param username The user name.
     * @param password the user password.
     * @return An access token.
     */
    public final AccessToken getAccessToken(String username, String password) {
        // On failure sendPost yields an empty token or one marked Exception, and both fail isValid
        // because expires_in stays 0; the null check covers a null parse result.
        AccessToken accessToken = sendPost(new PasswordForm(CLIENT_ID, username, password));
        if (accessToken != null && accessToken.isValid()) {
            return accessToken;
        }

        // The server did not return the information needed to construct a valid access token.
        return null;
    }

    /**
     * No isValid check here: callers get the parsed token or one whose access value is the marker
     * InvalidGrant or Exception, and must test for those themselves.
     */
    public final AccessToken getRenewedAccessToken(String refreshToken) {
        return sendAccessTokenPost(new RefreshTokenForm(refreshToken));
    }

     /**
      * This method is used to get a new refresh token from an authorization code.
      *
      * @param code The authorization code.
      * @param redirectUrl The redirect URI sent with the code.
      * @return If the call is successful: A class containing the refresh token.
      *         If the call was unsuccessful: Returns null.
      */
    public final RefreshToken getRefreshToken(String code, String redirectUrl){
        // An empty or error reply leaves refresh_token null, so it fails isValid and the caller
        // gets null.
        RefreshToken refreshToken = sendRefreshTokenPost(new AuthorizationCodeForm(code, redirectUrl));
        if (refreshToken != null && refreshToken.isValid()) {
            return refreshToken;
        }
         // The server did not return the information needed to construct a valid refresh token.
        return null;
    }


    // ...........................................................................................................
    // ... Private methods .......................................................................................
    // ...........................................................................................................

    private AccessToken sendPost(PasswordForm passwordForm) {
        try {
            RequestBody body = RequestBody.create(FORM_URL_ENCODED, passwordForm.toFormBody());

            Request request = new Request.Builder()
                    .url(URL)
                    .post(body)
                    .build();

            OkHttpClient client = getClient();
            // execute() is synchronous, so the calling thread blocks until the reply arrives or an
            // IOException is thrown.
            Response response = client.newCall(request).execute();

            // The body is parsed whatever the status code; an error reply lacks the token fields
            // and later fails isValid.
            final String jsonResponse = response.body().string();

            return parseJSONResponse(jsonResponse);
        } catch (IOException e) {
            m_logger.log("Exception occurred when trying to get AccessToken: " + e.toString());
        }

        return new AccessToken();
    }

    private AccessToken sendAccessTokenPost(RefreshTokenForm refreshTokenForm) {
        try {
            RequestBody body = RequestBody.create(FORM_URL_ENCODED, refreshTokenForm.toFormBody());
            // Refresh and code grants authenticate the client with an HTTP Basic header, not with
            // form fields.
            String authorization = basic(CLIENT_ID.toString().toUpperCase(), SECRET);

            Request request = new Request.Builder()
                    .url(URL)
                    .header("Authorization", authorization)
                    .post(body)
                    .build();

            OkHttpClient client = getClient();
            Response apiResponse = client.newCall(request).execute();

            final String jsonResponse = apiResponse.body().string();

            // For example, a 400 whose body contains invalid_grant becomes the InvalidGrant
            // marker, while a 500 with the same text falls through to normal parsing.
            if(apiResponse.code() >= 400 && apiResponse.code() <= 499 && jsonResponse.contains("invalid_grant")){
                AccessToken at = new AccessToken();
                at.setAccessToken("InvalidGrant");
                return at;
            }

            return parseJSONResponse(jsonResponse);

        } catch (IOException e) {

            m_logger.log("Exception occurred when trying to get AccessToken: " + e.toString());
        }

        // Only an IOException reaches this line; it returns the same Exception marker that
        // parseJSONResponse returns for bad JSON, so callers cannot tell the two apart.
        AccessToken at = new AccessToken();
        at.setAccessToken("Exception");
        return at;
    }

    private RefreshToken sendRefreshTokenPost(AuthorizationCodeForm authorizationCodeForm) {
        try {
            RequestBody body = RequestBody.create(FORM_URL_ENCODED, authorizationCodeForm.toFormBody());
            String authorization = basic(CLIENT_ID.toString().toUpperCase(), SECRET);

            Request request = new Request.Builder()
                    .url(URL)
                    .header("Authorization", authorization)
                    .post(body)
                    .build();

            OkHttpClient client = getClient();
            Response response = client.newCall(request).execute();

            final String jsonResponse = response.body().string();

            // There is no status check; getRefreshToken screens the result with isValid.
            return parseRefreshTokenJSONResponse(jsonResponse);

        } catch (IOException e) {
            m_logger.log("Exception occurred when trying to get RefreshToken: " + e.toString());
        }

        // The empty token fails isValid, so getRefreshToken turns it into null.
        return new RefreshToken();
    }


    /**
     * Returns "Basic " plus the Base64 of user:password in UTF-8; for user A and password b, the
     * text A:b encodes to QTpi.
     */
    public final String basic(String username, String password) {
        try {
            String usernameAndPassword = username + ":" + password;
            return "Basic " + ByteString.of(usernameAndPassword.getBytes("UTF-8")).base64();
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(); // No UTF-8?
        }
    }

    private OkHttpClient getClient() {
        // A new client, and with it its own connection pool, is built for each request; the
        // interceptor sends basic request and response lines to OAuthLogger.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new OAuthLogger(this));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.addInterceptor(loggingInterceptor);
        return client.build();
    }

    /**
     * Only JsonSyntaxException is caught; other runtime errors from Gson propagate to the caller.
     */
    private AccessToken parseJSONResponse(String jsonResponse) {
        try {
            Gson gsonParser = new Gson();
            return gsonParser.fromJson(jsonResponse, AccessToken.class);
        } catch (JsonSyntaxException e) {
            final String message = "Exception occurred when trying to parse AccessToken JSONResponse: " + e.toString();
            m_logger.log(message);
        }

        AccessToken at = new AccessToken();
        at.setAccessToken("Exception");
        return at;
    }

    /**
     * Mirrors parseJSONResponse but falls back to an empty RefreshToken, which fails isValid.
     */
    private RefreshToken parseRefreshTokenJSONResponse(String jsonResponse) {
        try{
            Gson gsonParser = new Gson();
            return gsonParser.fromJson(jsonResponse, RefreshToken.class);
        }catch (JsonSyntaxException e){
            final String message = "Exception occurred when trying to parse Refresh Token JSONResponse: " + e.toString();
            m_logger.log(message);
        }

        return new RefreshToken();
    }

}
