/*
 * Forwards each line that OkHttp's logging interceptor emits to the Retrofit log held by the
 * owning OAuthClient, so OAuth traffic and REST calls share one log.
 */
package com.fendaria.WebAPI.oauth;

import okhttp3.logging.HttpLoggingInterceptor;

final class OAuthLogger implements HttpLoggingInterceptor.Logger {

    private OAuthClient oauthClient;

    OAuthLogger(OAuthClient oauthClient) {
        this.oauthClient = oauthClient;
    }

    // ...........................................................................................................
    // ... HttpLoggingInterceptor.Logger methods ................................................................
    // ...........................................................................................................

    @Override
    public final void log(String message) {
        // Reads the client's logger field on every call.
        oauthClient.m_logger.log(message);
    }
}
