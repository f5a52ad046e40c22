/*
 * Watches navigation inside OnDuoWebViewActivity's WebView and turns the server's redirect into a
 * stored authorization result. A URL containing the accepted marker sets the flag true and
 * finishes the activity. A URL containing the declined marker sets it false and opens a dialog
 * that lets the user leave now or go back to the page. Page start and finish swap the spinner and
 * the WebView, and a main-frame error hands over to the activity's error screen.
 */
package com.fendaria.cgm.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.log.Log2;

class OnDuoWebViewClient extends WebViewClient {
    /**
     * Held so the callbacks can reach the activity's views and finish it.
     */
    final OnDuoWebViewActivity activity;
    static final String SERVER_ACCEPTED_URL = "https://auth.example/auth.html#code=";
    static final String SERVER_DECLINED_URL = "https://auth.example/auth.html#error=access_denied";

    OnDuoWebViewClient(OnDuoWebViewActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returning true keeps the WebView from loading either redirect target; any other URL
        // returns false and loads normally.
        if (isOnDuoUrlAccepted(url)) {
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().setOnDuoAuthAccepted(true);
            activity.finish();
            return true;
        } else if (isOnDuoUrlDeclined(url)) {
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().setOnDuoAuthAccepted(false);
            Log2.debug("OnDuoWork", "declined");
            new DexDialogBuilder(activity)
                    .setContentText(R.string.dex_on_duo_dialog_text)
                    .setTitle(R.string.dex_on_duo_dialog_title)
                    .setPositiveButton(R.string.dialog_back_button, (btnView) -> {})
                    .setNegativeButton(R.string.dialog_view_later_button, (btnView)-> {
                        ActivitiesConnections.instance().getCGMProvider().getKeyValues().setOnDuoAuthAccepted(false);
                        activity.finish();
                    }).show();
            return true;
        } else {
            return false;
        }
    }

    private boolean isOnDuoUrlAccepted(String url) {
        if (url.contains(SERVER_ACCEPTED_URL)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isOnDuoUrlDeclined(String url) {
        if (url.contains(SERVER_DECLINED_URL)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Disable spinner animation and make the web view visible.
        activity.m_progressBar.setVisibility(View.GONE);
        activity.m_webView.setVisibility(View.VISIBLE);
        // The superclass hook runs only for the declined URL.
        if(isOnDuoUrlDeclined(url)) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Spin and invise the web view while the page is loading.
        activity.m_webView.setVisibility(View.INVISIBLE);
        activity.m_progressBar.setVisibility(View.VISIBLE);
    }
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        // The request may be for any resource on the page, and only a main-frame error replaces the
        // whole page with the retry screen.
        super.onReceivedError(view, request, error);
        // hideSpinner and showError each post to the UI thread, so the spinner step runs before
        // the error layout replaces the content.
        if (request.isForMainFrame()) {
            activity.hideSpinner();
            activity.showError();
        }
    }
}
