/*
 * Runs the web sign-in flow. A WebView shows the login page, and WebLoginClient captures tokens
 * from the redirect and calls loginIfNecessaryAndSwitchScreens, which performs the service login
 * on an IO thread and chooses the next screen. LoginObserver receives that screen class or an
 * error on the main thread and calls back into the show and dialog methods here. Extras in the
 * launching intent decide whether a successful login ends at data consent. Failures lead to
 * dialogs and a retry screen that either reloads the page or repeats only the screen choice.
 */
package com.fendaria.cgm.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fendaria.WebAPI.errors.MaintenanceException;
import com.fendaria.WebAPI.errors.NetworkException;
import com.fendaria.WebAPI.errors.UnexpectedResponseException;
import com.fendaria.WebAPI.oauth.RefreshToken;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.data_consent.DataConsentActivity;
import com.fendaria.cgm.activities.setupwizard.LegalAgreementsActivity;
import com.fendaria.cgm.activities.setupwizard.SetupWizardActivity;
import com.fendaria.cgm.activities.setupwizard.WelcomeScreen;
import com.fendaria.cgm.activities.share.RemoteMonitoringTutorialActivity;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.Exceptions.NullAccessTokenException;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.share.webservice_exceptions.IntegrityCheckFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** <p>Shows the login screen in a {@link WebView}.</p>
 */
public class WebLoginActivity extends Activity {
    private static final String LOG_TAG = WebLoginActivity.class.getSimpleName();
    WebView m_webview = null;
    LinearLayout m_progressBar;
    /**
     * Set by WebLoginClient once tokens are captured; while true, page-finished callbacks leave
     * the spinner showing.
     */
    boolean m_showProgress = false;
    /**
     * Written by WebLoginClient from the redirect URL and read on the IO thread by the login
     * chain.
     */
    String m_accessToken;
    /**
     * Filled during login and read later on the main thread to build the setup wizard extra.
     */
    private DataConsentStatus m_dataConsentStatus;
    /**
     * Entry flags read from the launching intent in setIntentValues; any one of them being true
     * sends a successful login to data consent.
     */
    private boolean m_fromSettingsConsentButton;
    private boolean m_fromConsentToUseShare;
    private boolean m_fromTrendScreen;
    private boolean m_fromRemoteMonitoring;
    private boolean m_fromAlert;
    /**
     * Subscription of the running login, disposed in onDestroy.
     */
    private Disposable m_disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        intializeWebLoginViews();
        // Clears stored cookies so the login page does not reuse an earlier web session; flush
        // writes the removal to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        // Remote WebView debugging is switched on only for debuggable builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        configureWebView();
        setIntentValues();
    }

    private void intializeWebLoginViews() {
        setContentView(R.layout.activity_web_login);
        m_webview = findViewById(R.id.login_webview);
        m_progressBar = findViewById(R.id.login_loading_spinner);
    }

    /**
     * Installs WebLoginClient, so any rebuild of the views must call this again, as the retry path
     * does.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        m_webview.getSettings().setJavaScriptEnabled(true);
        m_webview.setWebViewClient(new WebLoginClient(this));
    }

    /**
     * Shows the progress layout and starts the login chain. The work runs on the IO scheduler and
     * results come back to LoginObserver on the main thread. With loginProcessDone true, the token
     * exchange and service login are skipped and only the next screen is chosen.
     */
    final void loginIfNecessaryAndSwitchScreens(boolean loginProcessDone) {
        m_progressBar.setVisibility(View.VISIBLE);
        m_disposable = getLoginObservable(loginProcessDone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LoginObserver(this));
    }

    /**
     * Emits the class of the next screen. Consent status is read from the access token before the
     * share component login, which receives it. Only the listed exception types are passed to
     * onError, where LoginObserver sorts them into dialogs.
     */
    private Single<Class<? extends Activity>> getLoginObservable(boolean loginProcessDone) {
        return Single.<Class<? extends Activity>>create(emitter -> {
            try {
                if (!loginProcessDone) {
                    m_dataConsentStatus = getConsentStatusFromAccessToken();
                    setRefreshToken();

                    ActivitiesConnections.instance()
                            .getShareComponent()
                            .login(m_accessToken, m_dataConsentStatus);
                }
                emitter.onSuccess(chooseNextScreenToShow());
            } catch (ServerUnreachableWSException | ServiceUnavailableWSException | UnknownWSException | UnexpectedResponseException | NetworkException | MaintenanceException | NullAccessTokenException e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    private DataConsentStatus getConsentStatusFromAccessToken() {
        // When the feature flag is off, the status is NonApplicable and no service call is made.
        return ActivitiesConfig.IS_G6_OUS_ENABLED ?
                ActivitiesConnections.instance().getShareComponent().getConsentStatusFromAccessToken(m_accessToken) :
                DataConsentStatus.NonApplicable;
    }

    /**
     * Exchanges the stored code and redirect URI for a refresh token and saves it with its expiry;
     * a null result leaves the stored values unchanged.
     */
    private void setRefreshToken() {
        RefreshToken refreshToken = getRefreshToken();
        if (refreshToken != null) {
            getKeyValue().setRefreshToken(refreshToken.getRefreshToken());
            getKeyValue().setRefreshTokenExpiryTime(refreshToken.getExpiryTime());
        }
    }

    /**
     * Checked in priority order: a data-consent entry wins even if the refresh token had expired,
     * and both of the first two branches clear the expired flag so it is not acted on again. The
     * declared checked exceptions reach the observer's onError through the emitter.
     */
    private Class<? extends Activity> chooseNextScreenToShow() throws NetworkException, MaintenanceException, UnexpectedResponseException, NullAccessTokenException {
        if (isLoggingInForDataConsent()) {
            getKeyValue().setRefreshTokenExpired(false);
            return DataConsentActivity.class;
        } else if (getKeyValue().hasRefreshTokenExpired()) {
            getKeyValue().setRefreshTokenExpired(false);
            return TrendActivity.class;
        } else if (!LegalAgreementsActivity.hasAcceptedLegalAgreements()) {
            return LegalAgreementsActivity.class;
        } else {
            return SetupWizardActivity.class;
        }
    }

    /**
     * Forces acceptance of the agreements, and this activity is not finished here.
     */
    final void showLegalAgreement() {
        Intent legalAgreementsActivity = new Intent(WebLoginActivity.this, LegalAgreementsActivity.class);
        legalAgreementsActivity.putExtra("shouldForceAcceptance", true);
        startActivity(legalAgreementsActivity);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    final void showTrendActivity() {
        Intent trendActivity = new Intent(WebLoginActivity.this, TrendActivity.class);
        // CLEAR_TOP removes screens above an existing trend screen; this activity then closes
        // without a transition animation.
        trendActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(trendActivity);
        finish();
        overridePendingTransition(0, 0);
    }

    final void showSetUpWizard() {
        Intent setUpWizard = new Intent(WebLoginActivity.this, SetupWizardActivity.class);
        // UpgradedUser is true only for a returning user who has not opted out; a new user or an
        // OptedOut status gives false.
        boolean isDataConsentOptedOut = m_dataConsentStatus == DataConsentStatus.OptedOut;
        setUpWizard.putExtra("UpgradedUser", !WelcomeScreen.isNewUser() && !isDataConsentOptedOut);
        startActivity(setUpWizard);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    final void showDataConsentActivity() {
        // When entered from remote monitoring the screen just closes. Otherwise the launching
        // intent's extras are forwarded so the consent screen sees the same entry flags.
        if (m_fromRemoteMonitoring) {
            finish();
        } else {
            Intent dataConsentActivity = new Intent(WebLoginActivity.this, DataConsentActivity.class);
            dataConsentActivity.putExtras(getIntent());
            startActivity(dataConsentActivity);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    /**
     * Records loginProcessDone in settings and shows a dialog whose OK button leads to the retry
     * screen with the same flag.
     */
    private void showDialogWithString(int title, int text, boolean loginProcessDone) {
        getKeyValue().setLoginProcessDone(loginProcessDone);
        DexDialogBuilder dexDialogBuilder = new DexDialogBuilder(this)
                .setContentText(text);
        dexDialogBuilder.setPositiveButton(R.string.button_text_ok, view -> showError(loginProcessDone));
        dexDialogBuilder.setLoggingText(getString(text));
        dexDialogBuilder.setTitle(title);
        dexDialogBuilder.show();
    }

    /**
     * LoginObserver uses this to route an error to showLoginFailedDialog.
     */
    static boolean isLoginFailedException(Throwable throwable) {
        return throwable instanceof ServerUnreachableWSException ||
                throwable instanceof ServiceUnavailableWSException ||
                throwable instanceof UnknownWSException ||
                throwable instanceof IntegrityCheckFailedWSException;
    }

    /**
     * ServerUnreachable with no network shows the no-internet dialog, but with a network it falls
     * through to the server-down dialog like the other three types. Any other type shows nothing.
     * Passing false makes retry reload the web page.
     */
    final void showLoginFailedDialog(Throwable throwable) {
        if (throwable instanceof ServerUnreachableWSException) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                //no internet connection
                showDialogWithString(R.string.dex_general_no_internet_title, R.string.dex_general_no_internet, false);
                return;
            }
        } else if (!(throwable instanceof ServiceUnavailableWSException ||
                throwable instanceof UnknownWSException ||
                throwable instanceof IntegrityCheckFailedWSException)) {
            return;
        }
        showDialogWithString(R.string.dex_general_server_down_title, R.string.dex_general_server_down, false);
    }

    /**
     * LoginObserver uses this to route an error to showLegalAgreementsFailedDialog.
     */
    static boolean isFailedToCheckLegalAgreementsException(Throwable throwable) {
        return throwable instanceof NullAccessTokenException ||
                throwable instanceof UnexpectedResponseException ||
                throwable instanceof NetworkException ||
                throwable instanceof MaintenanceException;
    }

    final void showLegalAgreementsFailedDialog(Throwable throwable) {
        // A null access token goes straight to the retry screen. Response and network errors show
        // no-internet, and maintenance shows server-down. Every branch keeps loginProcessDone
        // true, so retry only repeats the screen choice.
        if (throwable instanceof NullAccessTokenException) {
            showError(true);
        } else if (throwable instanceof UnexpectedResponseException ||
                throwable instanceof NetworkException) {
            showDialogWithString(R.string.dex_general_no_internet_title, R.string.dex_general_no_internet, true);
        } else {
            showDialogWithString(R.string.dex_general_server_down_title, R.string.dex_general_server_down, true);
        }
    }

    /**
     * Reloads the login page on every resume, including returns from other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadWebPage();
    }

    private void loadWebPage() {
        // The login URL depends on the configuration.
        String loginUrl = ActivitiesConfig.isG6OUS() ? WebUrlBuilder.getOusLoginUrl() : WebUrlBuilder.getWebLoginUrl();
        Log2.info(this.getClass().getSimpleName(), "Loading UAM URL: " + loginUrl);
        m_webview.loadUrl(loginUrl);
    }

    /**
     * Shared settings store, also used by WebLoginClient to save tokens.
     */
    static AppSettings getKeyValue() {
        return ActivitiesConnections.instance().getCGMProvider().getKeyValues();
    }

    /**
     * Swaps in the error layout. When loginProcessDone is true, retry repeats only the login and
     * screen choice. Otherwise it rebuilds the web views, reinstalls the client and reloads the
     * page.
     */
    final void showError(boolean loginProcessDone) {
        setContentView(R.layout.activity_internet_error);
        Button startupBtnRetry = findViewById(R.id.startup_btn_retry);
        startupBtnRetry.setOnClickListener(v -> {
            if (loginProcessDone) {
                loginIfNecessaryAndSwitchScreens(true);
            } else {
                intializeWebLoginViews();
                configureWebView();
                loadWebPage();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any page load while the screen is not in front; onResume loads the page again.
        m_webview.stopLoading();
    }

    @Override
    public void onDestroy() {
        // Disposed before super so a pending login result does not reach LoginObserver after
        // destruction.
        if (m_disposable != null) m_disposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBackIfNeeded();
    }

    private static void logWebView(WebView webView) {
        Log2.debug("WebView", "logWebView() ");
        Log2.debug("WebView", "originalUrl " + webView.getUrl());
        Log2.debug("WebView", "currentUrl " + webView.getUrl());
        Log2.debug("WebView", "webViewCanGoBack " + webView.canGoBack());

        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        int currentIndex = 0;
        while (currentIndex < webBackForwardList.getSize()) {
            WebHistoryItem item = webBackForwardList.getItemAtIndex(currentIndex);
            String url = item.getUrl();
            Log2.debug("WebView", "The URL at index: " + Integer.toString(currentIndex) + " is " + url);
            currentIndex++;
        }
    }

    private void goBackIfNeeded() {
        // Back first walks the WebView history, then returns to the remote monitoring tutorial if
        // that was the entry point, and only otherwise uses the default back behaviour.
        if (m_webview.canGoBack()) {
            m_webview.goBack();
        } else if (m_fromRemoteMonitoring) {
            navigateToRemoteMonitoring();
        } else {
            super.onBackPressed();
        }
    }

    private void navigateToRemoteMonitoring() {
        Intent remoteMonitoringTutorialPage = new Intent(this, RemoteMonitoringTutorialActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing tutorial instance and drops the screens
        // above it.
        remoteMonitoringTutorialPage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(remoteMonitoringTutorialPage);
        finish();
    }

    /**
     * Posted to the UI thread because WebLoginClient calls it from WebView callbacks. findViewById
     * returns null when the current layout lacks an id, so each view is checked before use.
     */
    final void showSpinner() {
        runOnUiThread(() -> {
            if (findViewById(R.id.login_webview) != null)
                findViewById(R.id.login_webview).setVisibility(View.GONE);

            if (findViewById(R.id.login_loading_spinner) != null)
                findViewById(R.id.login_loading_spinner).setVisibility(View.VISIBLE);
        });
    }

    final void hideSpinner() {
        runOnUiThread(() -> {
            if (findViewById(R.id.login_loading_spinner) != null)
                findViewById(R.id.login_loading_spinner).setVisibility(View.GONE);

            if (findViewById(R.id.login_webview) != null)
                findViewById(R.id.login_webview).setVisibility(View.VISIBLE);
        });
    }

    /**
     * May return null, in which case setRefreshToken saves nothing.
     */
    @Nullable
    private static RefreshToken getRefreshToken() {
        return ActivitiesConnections.instance().getFendariaLegalServices().getRefreshToken(getKeyValue().getCode(), getKeyValue().getRedirectUri());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the child's result code on and closes; the result data is not forwarded.
        setResult(resultCode);
        finish();
    }

    private void setIntentValues() {
        // fromSettingsConsentButton is read only when extras exist; the other flags default to
        // false through getBooleanExtra.
        if (getIntent().getExtras() != null) {
            m_fromSettingsConsentButton = getIntent().getExtras().getBoolean("fromSettingsConsentButton", false);
        }

        m_fromConsentToUseShare = getIntent().getBooleanExtra("fromConsentToUseShare", false);
        m_fromTrendScreen = getIntent().getBooleanExtra("FromTrend", false);
        m_fromAlert = getIntent().getBooleanExtra("FromAlert", false);
        m_fromRemoteMonitoring = getIntent().getBooleanExtra("fromRemoteMonitoring", false);
    }

    private boolean isLoggingInForDataConsent() {
        return m_fromSettingsConsentButton || m_fromConsentToUseShare || m_fromTrendScreen || m_fromRemoteMonitoring || m_fromAlert;
    }
}
