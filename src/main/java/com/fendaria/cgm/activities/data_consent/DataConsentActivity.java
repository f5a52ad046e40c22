/*
 * Shows the data consent web page and acts on the user's opt-in or opt-out. Each onStart checks
 * the tokens off the main thread: an invalid refresh token sends the user to the web login, and
 * otherwise the access token is refreshed if needed and the consent page loads in a WebView. When
 * the page redirects to a URL carrying an access token, the token's consent status picks onOptedIn
 * or onOptedOut. What happens next depends on which caller opened the activity, as recorded in the
 * intent flags. All Rx work goes into one CompositeDisposable, which is cleared in onDestroy.
 */
package com.fendaria.cgm.activities.data_consent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.fendaria.WebAPI.errors.UnexpectedResponseException;
import com.fendaria.cgm.activities.AccessTokenUtil;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.LoginUtil;
import com.fendaria.cgm.activities.NetworkUtil;
import com.fendaria.cgm.activities.ProgressBarCircularIndeterminate;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.WebLoginActivity;
import com.fendaria.cgm.activities.WebUrlBuilder;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.share.RemoteMonitoringTutorialActivity;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.Exceptions.ExpiredRefreshTokenException;
import com.fendaria.cgm.model.Exceptions.NullAccessTokenException;
import com.fendaria.cgm.model.enums.DataConsentStatus;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;

public class DataConsentActivity extends Activity
{
	ProgressBarCircularIndeterminate m_progressBar;
	WebView m_webView;
	String m_accessToken;
	/**
	 * Collects every subscription so that onDestroy can drop callbacks that would otherwise touch
	 * destroyed views.
	 */
	CompositeDisposable m_compositeDisposable = new CompositeDisposable();
	private boolean m_fromConsentToUseShare;
	private boolean m_fromTrendScreen;
	private boolean m_fromAlert;
	private boolean m_fromRemoteMonitoring;
	/**
	 * Read once in onCreate; an opt-in while already opted in just closes the screen without
	 * saving.
	 */
	private boolean m_isCurrentlyOptedIn = false;
	private boolean m_fromSettingsConsentButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_consent);

		if (getIntent().getExtras() != null) {
			m_fromSettingsConsentButton = getIntent().getExtras().getBoolean( "fromSettingsConsentButton", false);
		}
		m_fromConsentToUseShare = getIntent().getBooleanExtra(ConsentToUseShareActivity.FROM_CONSENT_TO_USE_SHARE, false);
		m_fromTrendScreen = getIntent().getBooleanExtra( "FromTrend", false);
		m_fromAlert = getIntent().getBooleanExtra( "FromAlert", false);
		m_fromRemoteMonitoring = getIntent().getBooleanExtra( "fromRemoteMonitoring", false);
		m_isCurrentlyOptedIn = ActivitiesConnections.instance().getCGMProvider().getKeyValues().getDataConsentStatus() == DataConsentStatus.OptedIn;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Setting the layout again on each start restores the consent layout if the error page
		// replaced it, and the flow then restarts.
		setContentView(R.layout.activity_data_consent);
		showConsentOrLoginScreen();

	}

	private void showConsentOrLoginScreen()
	{
		// Views are looked up again here because showErrorPage and onStart replace the content
		// view.
		initializeViews();
		configureWebView();

		// A true result means the user must log in; any error, including an exception thrown
		// inside the check, shows the error page.
		refreshTokensOrShowLoginActivityIfNecessary()
				.observeOn( AndroidSchedulers.mainThread() )
				.subscribe( new SingleObserver<Boolean>()
				{
					@Override
					public void onSubscribe(Disposable d)
					{
						m_compositeDisposable.add( d );
					}

					@Override
					public void onSuccess(Boolean shouldShowWebLoginActivity)
					{
						if (shouldShowWebLoginActivity)
						{
							showWebLoginActivity();
						}
						else
						{
							showDataConsentWebPage();
						}
					}

					@Override
					public void onError(Throwable e)
					{
						m_progressBar.setVisibility(View.GONE);
						showErrorPage();
					}
				} );
	}

	private void initializeViews()
	{
		m_progressBar = findViewById(R.id.data_consent_loading_spinner);
		m_progressBar.setVisibility(View.VISIBLE);

		m_webView = findViewById(R.id.data_consent_webview);
		m_webView.setVisibility(View.GONE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView()
	{
		// The WebView gets a client that intercepts the redirect carrying the access token.
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Group 1 of the matcher is taken as the access token, and the consent status is
				// derived from that token.
				Matcher m = LoginUtil.getAccessTokenMatcher(url);
				if (m.find())
				{
					m_accessToken = m.group(1);
					DataConsentStatus consentStatus = ActivitiesConnections.instance()
							.getShareComponent()
							.getConsentStatusFromAccessToken(m_accessToken);

					if (consentStatus == DataConsentStatus.OptedIn)
					{
						onOptedIn();
					}
					else
					{
						onOptedOut();
					}
				}
				else
				{
					// Other URLs are loaded into the same WebView; returning true stops the
					// WebView from handling the load itself.
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// The WebView is only shown once a page finishes, so the spinner covers the
				// loading time.
				m_webView.setVisibility(View.VISIBLE);
				m_progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				super.onReceivedError(view, request, error);
				Log2.error("Error loading Data Consent Web page", error.getDescription());
				// Every error is logged, but only main-frame errors leave the page; failed
				// subresources are ignored.
				if (!request.isForMainFrame())
					return;
				m_progressBar.setVisibility(View.GONE);
				// A main-frame load error replaces the whole layout with the error page.
				showErrorPage();
			}
		});
	}

	final void onOptedIn() {
		// Nothing is saved when the user is already opted in; the screen just closes.
		if (m_isCurrentlyOptedIn){
			finish();
		} else {
			m_compositeDisposable.add(
					DataConsentHelper.updateConsentAndAccessToken( DataConsentStatus.OptedIn, m_accessToken )
							.observeOn( AndroidSchedulers.mainThread() )
							.subscribe( () -> {
								// Navigation waits until the consent status and token are saved.
								// The remote monitoring caller gets RESULT_OPTED_IN.
								if (m_fromConsentToUseShare || m_fromTrendScreen) {
									Intent intent = new Intent( DataConsentActivity.this, RemoteMonitoringTutorialActivity.class );
									intent.putExtra( "FromTrend", m_fromTrendScreen );
									startActivity( intent );
								} else if(m_fromRemoteMonitoring){
									setResult(DataConsentHelper.RESULT_OPTED_IN);
								}
								finish();
							}, e -> showErrorPage() )
			);
		}
	}

	final void onOptedOut()
	{
		// Callers from the consent-to-use-share screen or the trend screen just close the screen,
		// without calling updateConsentAndAccessToken. If none of the flags is set, nothing
		// happens and the page stays up.
		if (m_fromConsentToUseShare || m_fromTrendScreen)
		{
			finish();
		}
		else if (m_fromRemoteMonitoring){
			setResult(DataConsentHelper.RESULT_OPTED_OUT);
			finish();
		}
		else if (m_fromSettingsConsentButton){
			fromSettingsClickDecline(m_accessToken);
		}else if (m_fromAlert) {
			showDataConsentDeclinedDialog();
		}
	}

	private void fromSettingsClickDecline(final String shareAccessToken) {
		// zip waits for both the settings read and the consent save, then keeps only the settings
		// result.
		Single<Boolean> setShareAccessTokenSetShouldShowShareDialogSingle = Single.zip(getShouldShowShareDialogSingle(),
				DataConsentHelper.updateConsentAndAccessToken(
						DataConsentStatus.OptedOut, shareAccessToken )
						.toSingleDefault(true), (first, second) -> first);

		m_compositeDisposable.add(
				setShareAccessTokenSetShouldShowShareDialogSingle.observeOn(AndroidSchedulers.mainThread()).
						subscribe(shouldShowShareDeclineDialog -> {
							if (shouldShowShareDeclineDialog)
							{
								showShareDisabledDialog();
							}
							else
							{
								finish();
							}
						})
		);
	}

	private Single<Boolean> getShouldShowShareDialogSingle() {
		return Single.<Boolean>create(emitter -> {
			AppSettings appSettings = ActivitiesConnections.instance().getCGMProvider().getKeyValues();

			// True only when sharing is enabled and the share tutorial has been completed.
			emitter.onSuccess(appSettings.getShareEnabled() && appSettings.hasCompletedShareTutorial());
		}).subscribeOn(Schedulers.io());
	}

	private void showShareDisabledDialog()
	{
		new DexDialogBuilder(this)
				.setTitle(R.string.share_disabled)
				.setContentTexts(R.string.share_disabled_explanation)
				.setPositiveButton(R.string.button_text_ok, btn -> finish())
				.show();
	}

	private void showDataConsentDeclinedDialog()
	{
		new DexDialogBuilder(this)
				.setContentLayout(R.layout.dialog_data_consent_decline)
				.setTitle(R.string.data_consent_are_you_sure)
				.setPositiveButton(R.string.decline, btn -> finish())
				.setPositiveButtonIsDestructive()
				.setNeutralButton(R.string.button_text_cancel, btn -> showConsentOrLoginScreen())
				.show();
	}

	final void showErrorPage()
	{
		setContentView(R.layout.activity_internet_error);

		// The generic error text stays unless no network is found.
		if (!NetworkUtil.isNetworkAvailable(this))
		{
			TextView errorText = findViewById(R.id.error_text);
			errorText.setText(R.string.no_internet_detected);
		}

		Button btnTryAgain = findViewById(R.id.startup_btn_retry);
		btnTryAgain.setText(R.string.try_again);
		btnTryAgain.setOnClickListener(v -> {
			// Retry restores the consent layout before restarting, because
			// showConsentOrLoginScreen looks the views up again.
			setContentView(R.layout.activity_data_consent);
			showConsentOrLoginScreen();
		});
	}

	private Single<Boolean> refreshTokensOrShowLoginActivityIfNecessary()
	{
		return Single.<Boolean>create(emitter -> {
			// An expired refresh token cannot be refreshed, so login is required.
			if (!AccessTokenUtil.isRefreshTokenStillValid())
			{
				emitter.onSuccess(true);
				return;
			}
			else if (!AccessTokenUtil.isAccessTokenStillValid(ActivitiesConnections.instance().getCGMProvider().getKeyValues().getAccessToken()))
			{
				try
				{
					// Runs on the io scheduler; a failed refresh reaches onError, which shows the
					// error page.
					AccessTokenUtil.refreshAccessAndIdToken();
				}
				catch (UnexpectedResponseException| NullAccessTokenException | ExpiredRefreshTokenException e)
				{
					emitter.onError(e);
					return;
				}
			}

			emitter.onSuccess(false);
		}).subscribeOn(Schedulers.io());
	}

	final void showDataConsentWebPage()
	{
		m_compositeDisposable.add(
				Single.<String>create(emitter -> emitter.onSuccess(WebUrlBuilder.getDataConsentUrl()))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(url -> m_webView.loadUrl(url))
		);
	}

	final void showWebLoginActivity()
	{
		Intent intent = new Intent(this, WebLoginActivity.class);
		// All extras are copied so that the login screen sees the same origin flags.
		intent.putExtras(getIntent());
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		// A remote monitoring caller keeps this activity on the back stack, so onStart runs the
		// check again when login returns.
		if(!m_fromRemoteMonitoring){
			finish();
		}
	}

	@Override
	public void onDestroy()
	{
		// Clearing first stops pending subscriptions from calling back after the activity is torn
		// down.
		m_compositeDisposable.clear();
		m_webView.stopLoading();
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		if (m_fromRemoteMonitoring){
			// RESULT_CANCELED tells the remote monitoring caller that the user backed out.
			setResult(RESULT_CANCELED);
		}
		super.onBackPressed();
	}
}
