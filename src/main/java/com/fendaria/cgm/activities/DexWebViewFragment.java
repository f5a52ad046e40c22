/*
 * The fragment form of the web viewer. It reads TITLE and URL from its arguments, inflates a web
 * view with a toolbar and spinner, and loads the page with JavaScript on, keeping the page hidden
 * behind the spinner while it loads. canGoBack and goBack let the host step through the page
 * history. Both do nothing before the view has been created.
 */
package com.fendaria.cgm.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendaria.cgm.activities.controls.DexBackButtonToolbar;
import com.fendaria.cgm.log.Log2;

public class DexWebViewFragment extends BaseFragment {
    WebView m_webView;
    ProgressBarCircularIndeterminate m_progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments must be set before the view is created, as FAQActivity.loadWebView does;
        // missing keys fall back to "?" and a default address.
        Bundle arguments = getArguments();
        String title = arguments.getString("TITLE", "?");
        String url = arguments.getString("URL", "vendor.example");
        // Not attached here; the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.webview, container, false);

        m_webView = view.findViewById(R.id.webview);
        DexBackButtonToolbar toolbar = view.findViewById(R.id.title_webview);
        toolbar.setTitle(title);
        m_progressBar = view.findViewById(R.id.webview_progressBar);

        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                m_progressBar.setVisibility(View.GONE);
                m_webView.setVisibility(View.VISIBLE);
                Log2.info(DexWebViewFragment.this.getClass().getSimpleName(), url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                m_webView.setVisibility(View.INVISIBLE);
                m_progressBar.setVisibility(View.VISIBLE);
            }
        });
        m_webView.loadUrl(url);
        return view;
    }

    /**
     * False before onCreateView has run, while m_webView is still null.
     */
    public boolean canGoBack() {
        return m_webView != null && m_webView.canGoBack();
    }

    public void goBack() {
        if (m_webView != null) {
            m_webView.goBack();
        }
    }
}
