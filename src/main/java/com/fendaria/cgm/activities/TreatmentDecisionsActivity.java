/*
 * Shows the treatment-decisions screen, where the user can open the non-adjunctive video in a
 * player (network required) or skip it; each tap that goes ahead is logged.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

public class TreatmentDecisionsActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treatment_decisions);
	}

	public void onClickWatchVideo(View v)
	{
		// The network check comes before logging, so a tap with no connection only shows the toast
		// and is not logged.
		if (!NetworkUtil.isNetworkAvailable(this)){
			new ToastHelper(this).showRedXToast(R.string.toast_no_internet);
			return;
		}

		TechSupportLogger.logButtonTap("Start");

		String localizedUrlSuffix = WebUrlBuilder.getLocalizedUrlSuffix();
		Intent intent = new Intent(this, VideoViewActivity.class);
		// The video URL is the configured base URL with the locale suffix appended.
		intent.putExtra("videoURL", ActivitiesConfig.getNonadjunctiveVideoUrl() + localizedUrlSuffix);
		startActivity(intent);
	}

	public void onClickSkipVideo(View v)
	{
		TechSupportLogger.logButtonTap("Skip");

		// Skipping behaves like a back press.
		super.onBackPressed();
	}
}
