/*
 * Shows the sensor insertion step, with one button that plays an online insertion video and
 * another that finishes setup by opening the trend screen. The wizard-completed setting is read in
 * onCreate, and onResume uses it to hide the first paragraph once the initial setup wizard is
 * done.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.provider.CgmService;

public class SensorInsertionVideoActivity extends Activity
{
    private boolean m_postSetupWizard;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sensor_insertion_video);

        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();
        m_postSetupWizard = cgmService.getKeyValues().hasCompletedInitialSetupWizard();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (m_postSetupWizard)
        {
            TextView firstParagraph = findViewById(R.id.id_watch_overview_video_first_text);
            firstParagraph.setVisibility(View.GONE);
        }
    }

    public void onClickStartVideo(View view)
    {
        ActivitiesConnections.instance().getCGMProvider();

        // Without a network connection, a red toast is shown and no video screen opens.
        if(!NetworkUtil.isNetworkAvailable(this))
        {
            ToastHelper toastHelper = new ToastHelper(this);
            toastHelper.showRedXToast(R.string.toast_no_internet);
        }
        else
        {
            Intent launchVideoIntentScreen = new Intent(this, VideoViewActivity.class);
            String countryCode = WebUrlBuilder.getLocalizedUrlSuffix();
            String url;

            // The URL is the configured video URL followed by the localized suffix. Any view other
            // than the insert-sensor video view throws.
            switch (view.getId())
            {
                case R.id.id_insert_sensor_video_view:
                    url = ActivitiesConfig.getSensorInsertionVideoUrl() + countryCode;
                    break;
                default:
                    throw new RuntimeException("onClickStartVideo() was called without a valid ID.");
            }

            launchVideoIntentScreen.putExtra("videoURL", url);
            startActivity(launchVideoIntentScreen);
        }
    }

    public void onClickCompleteSetup(View view)
    {
        Intent trendIntent = new Intent(this, TrendActivity.class);

        // NEW_TASK combined with CLEAR_TASK removes every activity in the task, so the trend
        // screen becomes the only one and back cannot return into setup.
        trendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(trendIntent);
    }
}
