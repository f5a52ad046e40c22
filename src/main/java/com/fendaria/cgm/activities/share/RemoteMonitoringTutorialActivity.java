/*
 * Runs a multi-step remote monitoring tutorial as a series of fragments in one container, driven
 * by the screen number held in m_screenNum. Positive clicks move the number forward and call
 * changeFragment. The consent step instead hands off to DataConsentActivity, and the battery step
 * to the system settings dialog; their results come back through onActivityResult and move forward
 * after a 1.5 second delayed runnable. Back presses pop the fragment back stack and step the
 * number down to match. Finishing loads followers on a background thread, marks the tutorial
 * complete and opens the follower invite or share main screen; a tutorial already completed goes
 * there straight from onCreate.
 */
package com.fendaria.cgm.activities.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.BaseFragment;
import com.fendaria.cgm.activities.MenuActivity;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.activities.controls.DualButton;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.activities.data_consent.DataConsentActivity;
import com.fendaria.cgm.activities.data_consent.DataConsentHelper;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;

public class RemoteMonitoringTutorialActivity extends FragmentActivity
{

	/**
	 * Screen numbers in tutorial order; onClickPositive adds one and onBackPressed subtracts one,
	 * so the values must stay consecutive.
	 */
	private static final int WELCOME = 1, CONSENT_INFO = 2, WEB_CONSENT = 3, INTERNET = 4, DOZE = 5, SHARING = 6, SHARING_WARNING = 7;
	/**
	 * Current screen, starting at WELCOME; the lifecycle callbacks read it to decide what to
	 * refresh or cancel.
	 */
	private int m_screenNum = 1;
	/**
	 * Fragment last put in the container; on consent opt-in it is still the consent info fragment,
	 * which disableDualButton needs.
	 */
	private ShareActivityFragment m_fragment;
	public static final String FROM_REMOTE_MONITORING = "fromRemoteMonitoring";
	private static final int REQUEST_CONSENT_ACTIVITY = 98;
	private static final int REQUEST_IGNORE_OPTIMIZATIONS = 99;
	private boolean m_fromTrendScreen;
	/**
	 * Cleared while the battery optimization dialog is open so repeated taps don't launch it
	 * twice; set again by removePositiveButtonCallBack and by the delayed runnable.
	 */
	private boolean m_permissionsButtonFree = true;
	/**
	 * Main-looper handler, so the delayed advance runs on the UI thread.
	 */
	private Handler m_handler = new Handler(Looper.getMainLooper());
	/**
	 * Becomes false when the welcome screen skips straight to INTERNET; onBackPressed then has one
	 * fewer fragment to pop.
	 */
	private boolean m_showedDataConsentScreens = true;
	/**
	 * False from consent opt-in until the delayed advance fires, so back presses are ignored
	 * during the 1.5 second pause.
	 */
	private boolean m_canNavigateBack = true;
	/**
	 * Delayed advance posted after a result returns; it steps forward like a positive click, then
	 * unlocks the button and back navigation.
	 */
	private Runnable m_positiveButtonClickRunnable = () -> {
		onClickPositive(null);
		m_permissionsButtonFree = true;
		m_canNavigateBack = true;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_tutorial);
		// A finished tutorial skips straight to the share screens.
		boolean hasCompletedShareTutorial = ActivitiesConnections.instance().getCGMProvider().getKeyValues().hasCompletedShareTutorial();
		m_fromTrendScreen = getIntent().getBooleanExtra("FromTrend", false);
		if (hasCompletedShareTutorial)
		{
			onCompletion();
		}
		else
		{
			m_fragment = new ShareActivityFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("LAYOUT", R.layout.remote_monitoring_welcome);
			bundle.putString("SCREEN_NAME", "ShareTutorialWelcome");
			m_fragment.setArguments(bundle);
			// The welcome fragment is not added to the back stack, so back from it leaves the
			// activity; zero enter and exit animations stop the first screen from sliding in.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(0, 0, R.anim.slide_in_left, R.anim.slide_out_right);
			transaction.replace(R.id.shareFragmentContainer, m_fragment);
			transaction.commit();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Refresh the welcome text whenever the first screen is shown again.
		if (m_screenNum == WELCOME)
		{
			updateUserGuideText();
		}
		// Restarts the consent auto-advance that a pause cancelled.
		else if (m_screenNum == WEB_CONSENT && !m_canNavigateBack)
		{
			// Removing first leaves exactly one pending post.
			m_handler.removeCallbacks(m_positiveButtonClickRunnable);
			m_handler.postDelayed(m_positiveButtonClickRunnable, 1500);
		}
	}

	private void updateUserGuideText()
	{
		// The view belongs to the welcome fragment's layout, so this only works while that layout
		// is showing.
		final TextView view = findViewById(R.id.id_share_welcome_text_2);
		final String text = getString(ActivitiesConfig.IS_G6_OUS_ENABLED ? R.string.product_instructions_text : R.string.user_guide_text);
		view.setText(String.format(getString(R.string.share_screen_text_2), text));
	}

	private void onCompletion()
	{
		runOnUiThread(() -> {
			// Followers: an empty list leads to the invite screen, otherwise to the share main
			// screen.
			boolean noFollowers = ActivitiesConnections.instance().getShareComponent().listFollowers().isEmpty();
			Class<?> intentClass = noFollowers ? InviteFollowersActivity.class : ShareMainActivity.class;
			hideProgress();
			Intent intent = new Intent(RemoteMonitoringTutorialActivity.this, intentClass);
			intent.putExtra("FromTrend", m_fromTrendScreen);
			// CLEAR_TOP with NEW_TASK, together with finish() below, removes the tutorial from the
			// back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		});
	}

	private void changeFragment()
	{
		m_fragment = new ShareActivityFragment();
		Bundle bundle = new Bundle();
		switch (m_screenNum)
		{
			case WELCOME:
				bundle.putInt("LAYOUT", R.layout.remote_monitoring_welcome);
				bundle.putString("SCREEN_NAME", "ShareTutorialWelcome");
				break;
			case CONSENT_INFO:
				bundle.putInt("LAYOUT", R.layout.consent_to_use_share);
				bundle.putString("SCREEN_NAME", "ShareTutorialDataConsentInfo");
				break;
			// WEB CONSENT will launch DataConsentActivity, not rely on a
			// fragment
			case INTERNET:
				bundle.putInt("LAYOUT", R.layout.remote_monitoring_internet);
				bundle.putString("SCREEN_NAME", "ShareTutorialInternet");
				break;
			case DOZE:
				bundle.putInt("LAYOUT", R.layout.remote_monitoring_doze);
				bundle.putString("SCREEN_NAME", "ShareTutorialDoze");
				break;
			case SHARING:
				bundle.putInt("LAYOUT", R.layout.remote_monitoring_sharing);
				bundle.putString("SCREEN_NAME", "ShareTutorialSharing");
				break;
			case SHARING_WARNING:
				bundle.putInt("LAYOUT", R.layout.remote_monitoring_sharing_warning);
				bundle.putString("SCREEN_NAME", "ShareTutorialThingsHappen");
				break;
			default:
				break;
		}
		m_fragment.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		transaction.replace(R.id.shareFragmentContainer, m_fragment);
		// Only WELCOME (1) is kept off the back stack, so popping everything ends on the welcome
		// screen.
		if (m_screenNum > 1)
		{
			transaction.addToBackStack("");
		}
		transaction.commit();
	}

	public void onClickIgnoreOptimizations(View view)
	{
		// If the app already ignores battery optimizations, the dialog is skipped and the tutorial
		// advances at once.
		if (m_permissionsButtonFree)
		{
			PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			boolean isIgnoringOptimizations = powerManager.isIgnoringBatteryOptimizations(this.getPackageName());
			if (!isIgnoringOptimizations)
			{
				m_permissionsButtonFree = false;
				fireOptimizationsIntent();
			}
			else
			{
				onClickPositive(null);
			}
		}
	}

	public void onClickPositive(View view)
	{
		AppSettings settings = ActivitiesConnections.instance().getCGMProvider().getKeyValues();
		// Unless consent is opted out, the two consent screens are skipped: screen 1 jumps to 4
		// instead of 2.
		if (m_screenNum == WELCOME && settings.getDataConsentStatus() != DataConsentStatus.OptedOut)
		{
			m_screenNum = INTERNET;
			m_showedDataConsentScreens = false;
			changeFragment();
		}
		else if (m_screenNum == CONSENT_INFO)
		{
			// WEB CONSENT
			Intent intent = new Intent(this, DataConsentActivity.class);
			intent.putExtra(FROM_REMOTE_MONITORING, true);
			startActivityForResult(intent, REQUEST_CONSENT_ACTIVITY);
			// Set after launching so that the delayed advance, which adds one, lands on INTERNET
			// (3 + 1 = 4).
			m_screenNum = WEB_CONSENT;
		}
		else
		{
			// For example, opted-out welcome 1 goes to CONSENT_INFO 2, and INTERNET 4 goes to DOZE
			// 5.
			m_screenNum = m_screenNum + 1;
			changeFragment();
		}
	}

	private void exitTutorial()
	{
		// Returns to whichever screen opened the tutorial, per the FromTrend extra; this activity
		// is not finished here.
		Class<?> intentClass = m_fromTrendScreen ? TrendActivity.class : MenuActivity.class;
		Intent intent = new Intent(this, intentClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void onClickLetsGetStarted(View view)
	{
		showProgress();
		// The server call runs off the UI thread; showProgress and hideProgress reach the views
		// through runOnUiThread.
		new Thread(() -> {
			loadFollowers();
			hideProgress();
		}).start();
    }

	private void loadFollowers()
	{
		try
		{
			// The size() result is discarded; the call is made for the server fetch and to raise
			// the service exceptions caught below.
			ActivitiesConnections.instance().getShareComponent().listFollowersFromServer().size();
			// onCompletion only posts to the UI thread, so the completion flag below is set right
			// after, possibly before navigation runs; a caught exception skips both and keeps the
			// user here with a toast.
			onCompletion();
			ActivitiesConnections.instance().getCGMProvider().getKeyValues().setCompletedShareTutorial(true);
		}
		catch (ServiceUnavailableWSException ex)
		{
			new ToastHelper(RemoteMonitoringTutorialActivity.this).showRedXToast(R.string.share_status_server_unavailable);
		}
		catch (ServerUnreachableWSException ex)
		{
			new ToastHelper(RemoteMonitoringTutorialActivity.this).showRedXToast(R.string.share_status_no_internet);
		}
		catch (UnknownWSException ex)
		{
			new ToastHelper(RemoteMonitoringTutorialActivity.this).showRedXToast(R.string.toast_server_error);
		}
	}

	private void showProgress()
	{
		runOnUiThread(() -> {
			View progress = findViewById(R.id.progressBar);
			// The null check covers layouts that have no progress bar.
			if (progress != null)
			{
				progress.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideProgress()
	{
		runOnUiThread(() -> {
			View progress = findViewById(R.id.progressBar);
			if (progress != null)
			{
				progress.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		if (!m_canNavigateBack)
		{
			return;
		}
		// Pops the current fragment, or leaves the activity on WELCOME, before the number is
		// adjusted.
		super.onBackPressed();
		if (m_screenNum == DOZE)
		{
			// Leaving DOZE cancels any pending advance from the battery dialog and frees its
			// button.
			removePositiveButtonCallBack();
		}
		else if (m_screenNum == INTERNET)
		{
			// Trace with consent screens: the back stack holds CONSENT_INFO and INTERNET, super
			// pops INTERNET, the pop below removes CONSENT_INFO, and 2 - 1 gives WELCOME; without
			// them the single pop already reached WELCOME and the same arithmetic gives 1.
			m_screenNum = CONSENT_INFO;
			if (m_showedDataConsentScreens)
			{
				getSupportFragmentManager().popBackStackImmediate();
			}
		}
		m_screenNum -= 1;
		if (m_screenNum == WELCOME)
		{
			updateUserGuideText();
		}
	}

	@Override
	public void onPause()
	{
		// Both screens can have a delayed advance pending while another activity is in front;
		// onResume reposts it only for WEB_CONSENT.
		if (m_screenNum == DOZE || m_screenNum == WEB_CONSENT)
		{
			removePositiveButtonCallBack();
		}
		super.onPause();
	}

	private void removePositiveButtonCallBack()
	{
		m_permissionsButtonFree = true;
		m_handler.removeCallbacks(m_positiveButtonClickRunnable);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_CONSENT_ACTIVITY:
				switch (resultCode)
				{
					// Result codes from DataConsentActivity: RESULT_CANCELED returns to the info
					// screen, RESULT_OPTED_IN means consent was given, and RESULT_OPTED_OUT leaves
					// the tutorial.
					case RESULT_CANCELED:
						// back to the consent info screen
						m_screenNum = CONSENT_INFO;
						break;
					case DataConsentHelper.RESULT_OPTED_IN:
						// The positive button of the consent info fragment is greyed and made
						// inert so it can't launch consent again during the delay.
						m_fragment.disableDualButton();
						m_canNavigateBack = false;
						new ToastHelper(RemoteMonitoringTutorialActivity.this).showGreenCheckToast();
						m_handler.postDelayed(m_positiveButtonClickRunnable, 1500);
						break;
					case DataConsentHelper.RESULT_OPTED_OUT:
						exitTutorial();
						break;
				}
				break;
			case REQUEST_IGNORE_OPTIMIZATIONS:
				// The tutorial advances whether permission was granted or denied; only the toast
				// differs, and returning skips super for this request.
				if (resultCode == RESULT_OK)
				{
					new ToastHelper(RemoteMonitoringTutorialActivity.this).showGreenCheckToast(R.string.optimizations_permission_enabled);
					m_handler.postDelayed(m_positiveButtonClickRunnable, 1500);
					return;
				}
				new ToastHelper(RemoteMonitoringTutorialActivity.this).showRedXToast(R.string.optimizations_permission_denied);
				m_handler.postDelayed(m_positiveButtonClickRunnable, 1500);
				return;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void fireOptimizationsIntent()
	{
		Intent intent = new Intent();
		String packageName = this.getApplicationContext().getPackageName();
		intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
		// The settings action needs the app package passed as a package: URI.
		intent.setData(Uri.parse("package:" + packageName));
		startActivityForResult(intent, REQUEST_IGNORE_OPTIMIZATIONS);
	}

	public static class ShareActivityFragment extends BaseFragment
	{
		private DualButton m_dualButton;

		@Override
		public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// Layout id comes from the bundle built in onCreate or changeFragment.
			int layoutId = getArguments().getInt("LAYOUT", 0);
			View rootView = inflater.inflate(layoutId, container, false);
			if (layoutId == R.layout.remote_monitoring_internet)
			{
				TextView internetText = rootView.findViewById(R.id.id_internet_important_text);
				Spannable internetSpan = new SpannableString(getResources().getString(R.string.share_screen_text_8));
				// Only a prefix turns red, as long as share_screen_text_important_8; for example,
				// a 10-character important string colours characters 0 to 9 of
				// share_screen_text_8.
				internetSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, getResources().getString(R.string.share_screen_text_important_8).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				internetText.setText(internetSpan, TextView.BufferType.SPANNABLE);

			}
			if (layoutId == R.layout.consent_to_use_share)
			{
				// m_dualButton stays null for every other layout, so disableDualButton must only
				// be called on the consent info fragment.
				m_dualButton = rootView.findViewById(R.id.id_data_consent_remote_monitoring_dual_buttons);
			}
			return rootView;
		}

		protected void disableDualButton()
		{
			// Greys the positive button and swaps in an empty click listener rather than disabling
			// the view.
			m_dualButton.setPositiveButtonColor(R.drawable.button_hollow_grey);
			m_dualButton.setOnPositiveClick(view -> {
			});
		}
	}

}
