/*
 * Shows the legal agreements page in a JavaScript-enabled WebView and moves on to the setup wizard
 * once the page reports that everything was accepted. onResume builds the page URL on a background
 * thread, fetching an access token first when acceptance is forced, and then loads it on the UI
 * thread. The WebViewClient toggles a loading spinner and swaps in a retry screen when the main
 * page fails. The page calls back through JavascriptObject, which stores acceptance in the app
 * settings and starts SetupWizardActivity. The static hasAcceptedLegalAgreements checks the stored
 * flag first and falls back to asking the legal service.
 */
package com.fendaria.cgm.activities.setupwizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fendaria.WebAPI.errors.MaintenanceException;
import com.fendaria.WebAPI.errors.NetworkException;
import com.fendaria.WebAPI.errors.UnexpectedResponseException;
import com.fendaria.WebAPI.legal.LegalAgreementsClient;
import com.fendaria.cgm.activities.AccessTokenUtil;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.Exceptions.NullAccessTokenException;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class LegalAgreementsActivity extends Activity {

    /**
     * Intent extra read in onCreate. When true, the page URL needs an access token and Back at the
     * first page goes to WelcomeScreen. When false, the toolbar is shown and no token is fetched.
     */
    public static final String SHOULD_FORCE_ACCEPTANCE_EXTRA = "shouldForceAcceptance";

    private LegalAgreementsClient m_fendariaLegalServices = ActivitiesConnections.instance().getFendariaLegalServices();
    private boolean m_shouldForceAcceptance;
    private WebView m_webview = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_agreements);
        // Precondition: the launching intent must carry extras, because getExtras() is
        // dereferenced directly. A missing key reads as false.
        m_shouldForceAcceptance = getIntent().getExtras().getBoolean(SHOULD_FORCE_ACCEPTANCE_EXTRA);
        // The toolbar is made visible only in optional mode; in forced mode it keeps the layout's
        // own visibility.
        if (!m_shouldForceAcceptance) {
            findViewById(R.id.legal_toolbar).setVisibility(View.VISIBLE);
        }
        m_webview = findViewById(R.id.legal_webview);
        configureWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        m_webview.getSettings().setJavaScriptEnabled(true);
        // Page script reaches JavascriptObject under the name "fendariaAndroid", so renaming it
        // breaks the page's acceptance message.
        m_webview.addJavascriptInterface(new JavascriptObject(this), "fendariaAndroid");
        // The spinner hides the WebView while a page loads and shows it again when loading
        // finishes.
        m_webview.setWebViewClient(new WebViewClient(){
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showSpinner();

            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideSpinner();
                Log2.info(LegalAgreementsActivity.this.getClass().getSimpleName(), url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure swaps in the error screen, so a failing image or
                // script inside the page leaves the page in place.
                if (request.isForMainFrame()) {
                    hideSpinner();
                    showError();
                }
            }

        });
    }

    // used by javascript
    class JavascriptObject {
        /**
         * Held so the callback can reach the activity's settings and navigation.
         */
        final LegalAgreementsActivity activity;

        JavascriptObject(LegalAgreementsActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void postAndroidMessage(String eventJson) {
            Event event = new Gson().fromJson(eventJson, Event.class);
            if(event.m_eventType.equals("Acceptance") && event.m_response.m_areAllAccepted){
                TechSupportLogger.logEULAAccepted();
                activity.getKeyValue().setHasAcceptedLegalAgreements(true);
                activity.proceedToSetupWizard();
            }
        }

        class Event{
            @SerializedName("EventType")
            public String m_eventType;

            @SerializedName("Response")
            public Response m_response;

            class Response{
                @SerializedName("AreAllAccepted")
                public boolean m_areAllAccepted;
            }
        }
    }

    /**
     * UpgradedUser is true only for a user who is not new and whose data consent status is not
     * OptedOut; a returning user who opted out gets false. finish() removes this screen from the
     * back stack.
     */
    final void proceedToSetupWizard() {
        Intent setupWizardIntent = new Intent(this, SetupWizardActivity.class);
        setupWizardIntent.putExtra("UpgradedUser", !WelcomeScreen.isNewUser() && ActivitiesConnections.instance().getCGMProvider().getKeyValues().getDataConsentStatus() != DataConsentStatus.OptedOut);
        setupWizardIntent.putExtra("App", "Gemini");
        startActivity(setupWizardIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, and onPause stops loading, so the page is fetched again each time
        // the activity returns to the foreground.
        loadWebPage();
    }

    private void loadWebPage() {
        // Getting the URL may need a token fetch, so it runs off the UI thread, and loadUrl is
        // posted back to the UI thread. showError and the spinner methods post to the UI thread
        // themselves.
        new Thread(() -> {
            String url = getWebviewURL();
            if (url == null) {
                showError();
                return;
            }
            runOnUiThread(() -> m_webview.loadUrl(url));
        }).start();
    }

    @Nullable
    private String getWebviewURL() {
        // In forced mode the token fetch is bracketed by the spinner. A null token yields a null
        // URL, which makes loadWebPage show the error screen.
        if (m_shouldForceAcceptance) {
            showSpinner();
            String accessToken = AccessTokenUtil.getValidAccessToken();
            hideSpinner();
            if (accessToken == null) return null;

            return m_fendariaLegalServices.getHybridOAuthLegalWebviewURL(true, accessToken);

        } else {
            return m_fendariaLegalServices.getLegalWebviewURL(false, null);
        }
    }

    final AppSettings getKeyValue(){
        return ActivitiesConnections.instance().getCGMProvider().getKeyValues();
    }

    /**
     * Replaces the whole content view with the internet error layout. Retry calls recreate(),
     * which runs onCreate and onResume again and so fetches the URL anew.
     */
    final void showError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.activity_internet_error);
                setupRetryOnClick();
            }

            private void setupRetryOnClick() {
                Button retryButton = findViewById(R.id.startup_btn_retry);
                retryButton.setOnClickListener((View v) -> {
                    recreate();
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_webview.stopLoading();
    }

    @Override
    public void onBackPressed() {
        goBackIfNeeded();
    }

    /**
     * Back first steps through the WebView's history. At the first page, forced mode opens
     * WelcomeScreen with flags that clear the current task; otherwise the default behaviour
     * finishes this activity.
     */
    private void goBackIfNeeded() {
        if (m_webview.canGoBack()){
            m_webview.goBack();
        } else if (m_shouldForceAcceptance) {
            showWelcomeScreen();
        } else {
            super.onBackPressed();
        }
    }

    private void showWelcomeScreen() {
        Intent welcomeScreenIntent = new Intent(this, WelcomeScreen.class);
        welcomeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(welcomeScreenIntent);
    }

    /**
     * Views are looked up by id on each call, with null checks, because showError may have
     * replaced the layout, leaving these views absent.
     */
    final void showSpinner() {
        runOnUiThread( () -> {
            if(findViewById(R.id.legal_webview)!=null){
                findViewById(R.id.legal_webview).setVisibility(View.GONE);
            }
            if(findViewById(R.id.loading_spinner)!=null) {
                findViewById(R.id.loading_spinner).setVisibility(View.VISIBLE);
            }
        });
    }

    final void hideSpinner() {
        runOnUiThread( () -> {
            if(findViewById(R.id.loading_spinner)!=null) {
                findViewById(R.id.loading_spinner).setVisibility(View.GONE);
            }
            if(findViewById(R.id.legal_webview)!=null){
                findViewById(R.id.legal_webview).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A locally stored acceptance returns true without a network call. Otherwise a valid token is
     * required, and a null token throws NullAccessTokenException. The service answer is returned
     * without being stored locally.
     */
    public static boolean hasAcceptedLegalAgreements() throws NetworkException, MaintenanceException, UnexpectedResponseException, NullAccessTokenException {
        if (ActivitiesConnections.instance().getCGMProvider().getKeyValues().hasAcceptedLegalAgreements())
            return true;
        String accessToken = AccessTokenUtil.getValidAccessToken();
        if(accessToken==null){
            throw new NullAccessTokenException();
        }
        return ActivitiesConnections.instance().getFendariaLegalServices().areLegalAgreementsAccepted(accessToken);
    }
}
