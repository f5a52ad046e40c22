/*
 * Watches navigation in the login WebView. Navigations to the stored redirect URI are parsed for
 * the access token, code, id token and expiry, which are saved to settings before the activity's
 * login is started; every other URL is loaded in the same view. Page callbacks show and hide the
 * spinner, a main-frame load error switches to the retry screen, and favicon subresource requests
 * are answered from a local resource.
 */
package com.fendaria.cgm.activities;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendaria.cgm.log.Log2;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

class WebLoginClient extends WebViewClient {
    final WebLoginActivity activity;

    WebLoginClient(WebLoginActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url)
    {
        // Tokens are taken only when all four parameters match. A redirect that lacks any one of
        // them is ignored, and the page stays as it is.
        if(url.startsWith(WebLoginActivity.getKeyValue().getRedirectUri())) {
            Matcher accessTokenMatcher = LoginUtil.getAccessTokenMatcher(url);
            Matcher codeMatcher = LoginUtil.getCodeMatcher(url);
            Matcher idTokenMatcher = LoginUtil.getIdTokenMatcher(url);
            Matcher accessTokenExpMatcher = LoginUtil.getAccessTokenExpirationMatcher(url);

            if(accessTokenMatcher.find() && codeMatcher.find() && idTokenMatcher.find() && accessTokenExpMatcher.find()){
                activity.m_accessToken = accessTokenMatcher.group(1);
                WebLoginActivity.getKeyValue().setAccessToken(activity.m_accessToken);
                WebLoginActivity.getKeyValue().setCode(codeMatcher.group(1));
                WebLoginActivity.getKeyValue().setIdToken(idTokenMatcher.group(1));
                // The stored expiry is the current epoch time in seconds plus the lifetime in
                // seconds; e.g. now at 1,000,000 s with a lifetime of 3600 gives 1,003,600.
                final int accessTokenExpirySeconds = Integer.parseInt(accessTokenExpMatcher.group(1));
                final long expiryTimeInMillis = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                WebLoginActivity.getKeyValue().setAccessTokenExpiryTime(expiryTimeInMillis + accessTokenExpirySeconds);

                // Keeps onPageFinished from hiding the spinner while the login runs.
                activity.m_showProgress = true;
                activity.loginIfNecessaryAndSwitchScreens(false);
            }
        }
        else
            view.loadUrl(url);
        // Returning true cancels the WebView's own navigation; for non-redirect URLs, the explicit
        // loadUrl above loads the page instead.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.showSpinner();
    }
    @Override
    public void onPageFinished(WebView view, final String url)
    {
        super.onPageFinished(view, url);

        if(!activity.m_showProgress)
            activity.hideSpinner();

        Log2.info(activity.getClass().getSimpleName(), url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (!request.isForMainFrame())
            return;
        // A main-frame load error replaces the page with the error screen, whose retry reloads the login
        // page.
        activity.hideSpinner();
        activity.showError(false);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only favicon requests outside the main frame get the raw resource as image/png.
        // Returning null lets the WebView fetch everything else normally, and a failure to open
        // the resource also falls back to that.
        if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
            try {
                return new WebResourceResponse("image/png", null,
                        activity.getResources().openRawResource(R.raw.one_by_one));
            } catch (Exception ex) {
                Log2.e(this.getClass().getSimpleName(), "Exception raised when returning blank favicon", ex);
                return null;
            }
        }
        return null;
    }

    @Override
    public void onReceivedHttpError(
            WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Log2.debug("WebLoginActivity", "onReceivedHttpError() " + errorResponse.getStatusCode());
        // Clears the back history after an HTTP error response, which changes what goBackIfNeeded
        // can step back to.
        activity.m_webview.clearHistory();
    }
}
