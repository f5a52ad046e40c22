/*
 * Screen with a single confirming action that opens DataConsentActivity marked as coming from
 * here, then closes itself.
 */
package com.fendaria.cgm.activities.data_consent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.R;

public class ConsentToUseShareActivity extends Activity {
	public static final String FROM_CONSENT_TO_USE_SHARE = "fromConsentToUseShare";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.consent_to_use_share);
	}

	/**
	 * Takes a View so it can serve as a click handler. The extra makes DataConsentActivity send an
	 * opt-in on to the remote monitoring tutorial.
	 */
	@SuppressWarnings("unused")
	public void onClickPositive(View view)
	{
		Intent intent = new Intent(this, DataConsentActivity.class);
		intent.putExtra(FROM_CONSENT_TO_USE_SHARE, true);

		startActivity(intent);
		finish();
	}
}
