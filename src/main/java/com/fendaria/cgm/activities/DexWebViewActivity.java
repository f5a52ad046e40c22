/*
 * A full-screen web page viewer. The launching intent's TITLE and URL extras set the toolbar title
 * and the page to load, with JavaScript and pinch zoom on. The inner client hides the page behind
 * a spinner while each page loads and sends links ending in .pdf through an online document
 * viewer. After such a viewer page finishes, it runs scripts that hide the viewer's control
 * overlays. Back steps through the web history, except on four titled screens, which close at
 * once.
 */
package com.fendaria.cgm.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendaria.cgm.activities.controls.DexBackButtonToolbar;
import com.fendaria.cgm.log.Log2;

public class DexWebViewActivity extends Activity {
    WebView m_webView;
    ProgressBarCircularIndeterminate m_progressBar;
    private DexBackButtonToolbar m_toolbar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dex_web_view);

        // The launching intent must carry extras; missing keys fall back to "?" and a default
        // address.
        String title = getIntent().getExtras().getString("TITLE", "?");
        String url = getIntent().getExtras().getString("URL", "vendor.example");
        m_webView = findViewById(R.id.webview);
        m_toolbar = findViewById(R.id.title_webview);
        m_toolbar.setTitle(title);
        m_progressBar = findViewById(R.id.webview_progressBar);

        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.setWebViewClient(new DexWebViewClient(this));
        // Built-in zoom with the on-screen buttons hidden leaves pinch-to-zoom only.
        m_webView.getSettings().setBuiltInZoomControls(true);
        m_webView.getSettings().setDisplayZoomControls(false);
        Log2.info("Test", url);
        m_webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        String title = m_toolbar.getTitle();
        String helpMenu47Text = getResources().getString(R.string.help_menu_text_47);
        String helpMenu46Text = getResources().getString(R.string.help_menu_text_46);
        String termsOfUseText = getResources().getString(R.string.setup_wizard_terms_of_use);
        String privacyPolicyText = getResources().getString(R.string.setup_wizard_privacy_policy);

        // The toolbar title decides the behaviour: for these four string resources, back leaves
        // the screen even when the page has history.
        if (title.equals(helpMenu47Text) || title.equals(helpMenu46Text)  || title.equals(termsOfUseText) || title.equals(privacyPolicyText)){
            super.onBackPressed();
            return;
        }
        // Otherwise back walks the page history first and leaves only when none is left.
        if (m_webView.canGoBack()) {
            m_webView.goBack();
        } else
            super.onBackPressed();
    }

    /**
     * Keeps the activity passed in and reaches its web view and progress bar through it.
     */
    class DexWebViewClient extends WebViewClient {
        final DexWebViewActivity activity;

        DexWebViewClient(DexWebViewActivity activity) {
            this.activity = activity;
        }

        static final String PDF_EXTENSION = ".pdf";
        /**
         * Prefix used to reload a PDF address through the document viewer, which shows it as a web
         * page.
         */
        static final String PDF_URL_PREFIX = "https://drive.google.com/viewerng/viewer?url=";

        // The following are used to hide Google Docs PDF UI controls
        static final String PDF_VIEW_TOP_CONTROL_OVERLAY_ELEMENT = "ndfHFb-c4YZDc-Wrql6b";
        static final String PDF_VIEW_BOTTOM_CONTROL_OVERLAY_ELEMENT = "ndfHFb-c4YZDc-q77wGc";
        static final String PDF_VIEW_ZOOM_CONTROL_OVERLAY_ELEMENT = "ndfHFb-c4YZDc-nJjxad-nK2kYb-i5oIFb";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link to a .pdf is reloaded as PDF_URL_PREFIX + url, and returning true stops the
            // web view from loading the original link. The wrapped address also ends in .pdf, but
            // it starts with the prefix, so the check lets it through instead of wrapping it
            // again.
            if (isUrlPdf(url) && !url.startsWith(PDF_URL_PREFIX)) {
                activity.m_webView.loadUrl(PDF_URL_PREFIX + url);
                return true;
            }
            return false;
        }

        /**
         * Plain case-sensitive suffix test, so an address with anything after ".pdf" does not
         * match.
         */
        private boolean isUrlPdf(String url) {
            return url.endsWith(PDF_EXTENSION);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only for a wrapped PDF page; each script hides the first element with one of the
            // overlay class names, if there is one.
            if (isUrlPdf(url) && url.startsWith(PDF_URL_PREFIX)) {
                activity.m_webView.loadUrl("javascript:(function() {var x=document.getElementsByClassName('" + PDF_VIEW_TOP_CONTROL_OVERLAY_ELEMENT + "'); if (x.length > 0){ x[0].style.visibility='hidden'; }})()");
                activity.m_webView.loadUrl("javascript:(function() {var x=document.getElementsByClassName('" + PDF_VIEW_BOTTOM_CONTROL_OVERLAY_ELEMENT + "'); if (x.length > 0){ x[0].style.visibility='hidden'; }})()");
                activity.m_webView.loadUrl("javascript:(function() {var x=document.getElementsByClassName('" + PDF_VIEW_ZOOM_CONTROL_OVERLAY_ELEMENT + "'); if (x.length > 0){ x[0].style.visibility='hidden'; }})()");
            }
            // Undoes onPageStarted for every finished page, wrapped or not.
            activity.m_progressBar.setVisibility(View.GONE);
            activity.m_webView.setVisibility(View.VISIBLE);
            Log2.info(activity.getClass().getSimpleName(), url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            activity.m_webView.setVisibility(View.INVISIBLE);
            activity.m_progressBar.setVisibility(View.VISIBLE);
        }
    }
}
