/*
 * Displays a web page in a WebView, taking the title and URL from intent extras. When the "OnDuo"
 * extra is true, it swaps the toolbar for an authorization title bar whose close button records
 * the authorization as declined. OnDuoWebViewClient drives the page state: it toggles m_webView
 * and m_progressBar around each load, ends the activity when the accept or decline redirect
 * appears, and calls hideSpinner and showError on a main-frame failure. The retry button on the
 * error screen recreates the activity, so onCreate runs again with the same intent.
 */
package com.fendaria.cgm.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendaria.cgm.activities.controls.DexBackButtonToolbar;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.log.Log2;

public class OnDuoWebViewActivity extends Activity 
{
	private String 			m_titleText;
	private String			m_urlText;
	private boolean			m_isDisplayedFromTrend;
	/**
	 * Package-private, like m_progressBar, so that OnDuoWebViewClient can switch their visibility
	 * directly.
	 */
	WebView 		m_webView;
	ProgressBarCircularIndeterminate 				m_progressBar;
	private DexBackButtonToolbar m_toolbar;


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		// getExtras() is dereferenced here and below, so the activity must be started with extras.
		m_isDisplayedFromTrend = getIntent().getExtras().getBoolean("OnDuo");
		setContentView(R.layout.activity_dex_web_view);

		m_toolbar = findViewById(R.id.title_webview);
		if (m_isDisplayedFromTrend){
			m_toolbar.setVisibility(View.GONE);

			RelativeLayout titleBarLayout = findViewById(R.id.title_bar_onDuo);

			TextView titleText = findViewById(R.id.id_on_duo_auth_title);
			titleText.setText(R.string.dex_general_app_authorization);

        	TextView closeButton = findViewById(R.id.id_close);
        	closeButton.setOnClickListener((view)->
			{
				// The declined flag is stored before the dialog opens, so it holds even if the
				// user picks the back button, which only dismisses the dialog and leaves the page
				// open.
				ActivitiesConnections.instance().getCGMProvider().getKeyValues().setOnDuoAuthAccepted(false);
				Log2.debug("OnDuoWork", "declined");
				new DexDialogBuilder(OnDuoWebViewActivity.this)
						.setContentText(R.string.dex_on_duo_dialog_text)
						.setTitle(R.string.dex_on_duo_dialog_title)
						.setPositiveButton(R.string.dialog_back_button, (btnView) -> {})
						.setNegativeButton(R.string.dialog_view_later_button, (btnView)-> {
							ActivitiesConnections.instance().getCGMProvider().getKeyValues().setOnDuoAuthAccepted(false);
							finish();
						}).show();
			});
        	titleBarLayout.setVisibility(View.VISIBLE);
		}

		m_titleText = getIntent().getExtras().getString("TITLE", "?");
		m_urlText  = getIntent().getExtras().getString("URL", "vendor.example");
		m_webView = findViewById(R.id.webview);

		// The title is set even when the toolbar was hidden in the branch above.
		m_toolbar.setTitle(m_titleText);
		m_progressBar = findViewById(R.id.webview_progressBar);

		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.setWebViewClient(new OnDuoWebViewClient(this));
		m_webView.getSettings().setBuiltInZoomControls(true);
		m_webView.getSettings().setDisplayZoomControls(false);
		Log2.info("Test", m_urlText);

		// The URL check runs off the UI thread, but loadUrl is posted back with runOnUiThread
		// because a WebView must be used on the UI thread.
		new Thread(() -> {
			if(m_urlText == null)
			{
				showError();
				return;
			}
			this.runOnUiThread(() -> m_webView.loadUrl(m_urlText));
		}).start();

	}
	@Override
	public void onBackPressed()
	{
		// While shown in authorization mode, back presses are ignored; otherwise back steps
		// through the WebView history before leaving the activity.
		if(!m_isDisplayedFromTrend)
		if (m_webView.canGoBack())
		{
			m_webView.goBack();
		} else
		{
			super.onBackPressed();
		}
	}
	/*
	 * Shows the internet error screen with a retry button
	 */
	final void showError()
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Replacing the content view takes the WebView off the screen; the retry button's
				// recreate then rebuilds the whole activity from onCreate.
				setContentView(R.layout.activity_internet_error);
				setupRetryOnClick();
			}

			private void setupRetryOnClick()
			{
				Button retryBtn = findViewById(R.id.startup_btn_retry);

				retryBtn.setOnClickListener((view) ->
				{
					recreate();
				});
			}
		});
	}

	/*
	 * hides the loading spinner
	 */
	final void hideSpinner()
	{
		this.runOnUiThread(()->
		{
			// Both ids are looked up on whatever layout is current, and the null checks turn each
			// step into a no-op when that view is absent.
			if (findViewById(R.id.loading_spinner) != null)
            {
                findViewById(R.id.loading_spinner).setVisibility(View.GONE);
            }
			if (findViewById(R.id.legal_webview) != null)
            {
                findViewById(R.id.legal_webview).setVisibility(View.VISIBLE);
            }
		});
	}
}
