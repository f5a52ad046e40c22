/*
 * Starts VideoViewActivity for the tapped video button, passing the chosen base URL plus the
 * localized suffix as the videoURL extra. The network check comes first, so without a network any
 * tap only shows the no-internet toast.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.controls.ToastHelper;

public class HelpVideosActivity extends Activity
{
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.activity_help_videos);
    }

    /**
     * Launches a video based on the user's button press
     */
    public void onClickStartVideo(View v)
    {
        ActivitiesConnections.instance().getCGMProvider();
        if (!NetworkUtil.isNetworkAvailable(this))
        {
            new ToastHelper(this).showRedXToast(R.string.toast_no_internet);
        }
        else
        {
            Intent intent = new Intent(HelpVideosActivity.this, VideoViewActivity.class);
            String localizedUrlSuffix = WebUrlBuilder.getLocalizedUrlSuffix();
            // Each of the four video button ids maps to one base URL from ActivitiesConfig.
            if (v.getId() == R.id.videos_sensor_insertion)
            {
                intent.putExtra("videoURL", ActivitiesConfig.getSensorInsertionVideoUrl() + localizedUrlSuffix);
            }
            else if (v.getId() == R.id.videos_transmitter_attachment)
            {
                intent.putExtra("videoURL", ActivitiesConfig.getTransmitterAttachmentVideoUrl() + localizedUrlSuffix);
            }
            else if (v.getId() == R.id.videos_overview)
            {
                intent.putExtra("videoURL", ActivitiesConfig.getOverviewVideoUrl() + localizedUrlSuffix);
            }
            else if (v.getId() == R.id.videos_treatment_decisions)
            {
                intent.putExtra("videoURL", ActivitiesConfig.getNonadjunctiveVideoUrl() + localizedUrlSuffix);
            }
            else
            {
                // Only the four video button ids may use this handler, and any other view throws.
                // That happens only when a network is available, because the offline path returns
                // before the id is checked.
                throw new RuntimeException("onClickStartVideo() was called without a valid ID.");
            }
            startActivity(intent);
        }
    }
}
