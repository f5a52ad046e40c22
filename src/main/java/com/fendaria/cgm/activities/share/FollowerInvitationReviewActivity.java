/*
 * Final step of the invitation wizard: it shows the settings collected in FollowerInvitationData
 * and then sends them to the server as a new follower. onClickNext covers the screen with a
 * foreground view and spinner and calls addFollower on a worker thread. On failure it shows an
 * error dialog and uncovers the screen. On success it clears the shared data and, after a toast
 * and a 500 ms delay, returns to ShareMainActivity.
 */
package com.fendaria.cgm.activities.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.ProgressBarCircularIndeterminate;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.DexFollowerSettingsList;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;

public class FollowerInvitationReviewActivity extends FollowerInvitationBaseActivity {

    private ProgressBarCircularIndeterminate m_progressBar;
    private LinearLayout m_foreground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        insertNameForField(R.id.id_review_invitation_these_text);

        // The list is filled from a follower built from the shared wizard data, so it shows what
        // the earlier steps collected.
        DexFollowerSettingsList list = findViewById(R.id.follower_settings_list);

        // Trend Graph View toggle should always be visible in the review page.
        list.setFollower(FollowerInvitationData.getInstance().createFollower());
        list.setTrendAccessViewVisible(true);

        m_foreground = findViewById(R.id.foreground);
        m_progressBar = findViewById(R.id.progressBar);
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_follower_invitation_review;
    }

    /**
     * Invoked when next button clicked
     *
     * @param view View
     */
    public void onClickNext(View view) {

        // Both views are made visible before the worker thread starts.
        runOnUiThread(() -> {
            m_foreground.setVisibility(View.VISIBLE);
            m_progressBar.setVisibility(View.VISIBLE);
        });

        Runnable runnable = () -> {
            // success becomes true only when addFollower returns without throwing. Each of the
            // three caught exceptions shows a dialog and leaves it false.
            boolean success = false;

            try {
                ActivitiesConnections.instance().getShareComponent().addFollower(FollowerInvitationData.getInstance().createFollower());
                success = true;

            } catch (ServerUnreachableWSException se) {
                showDialogWithString(null, getString(R.string.dex_general_no_internet));

            } catch (ServiceUnavailableWSException | UnknownWSException e) {
                showDialogWithString(getString(R.string.dex_general_server_down_title), getString(R.string.dex_general_server_down));
            }

            // On success the foreground stays visible, so the screen remains covered until the
            // delayed navigation. On failure both views are hidden so the user can press next
            // again.
            if (success) {
                runOnUiThread(() -> {
                    m_progressBar.setVisibility(View.INVISIBLE);
                    onFollowerSuccessfullyInvited();
                });
            } else {
                runOnUiThread(() -> {
                    m_progressBar.setVisibility(View.INVISIBLE);
                    m_foreground.setVisibility(View.INVISIBLE);
                });
            }
        };

        new Thread(runnable).start();
    }

    /**
     * This is called on the UI thread from the success branch, so the runOnUiThread block below
     * runs at once. The shared data is cleared before the toast, so it is already gone when
     * ShareMainActivity starts.
     */
    private void onFollowerSuccessfullyInvited() {
        // Clear the follower invitation data for the next wizard run.
        FollowerInvitationData.clearInstance();

        runOnUiThread(() -> {
            ToastHelper ht = new ToastHelper(FollowerInvitationReviewActivity.this);
            ht.showGreenCheckToast();
            new android.os.Handler().postDelayed(() -> {
                // Finished inviting a follower.
                // Go to the main Share screen.
                Intent intent = new Intent(FollowerInvitationReviewActivity.this, ShareMainActivity.class);
                // If ShareMainActivity is already in the task, CLEAR_TOP closes every activity
                // above it, including the wizard steps, so back does not lead into the wizard
                // again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boolean fromTrend = getIntent().getBooleanExtra("FromTrend", false);
                intent.putExtra("FromTrend", fromTrend);
                startActivity(intent);
            }, 500);
        });
    }

    private void showDialogWithString(@Nullable final String title, final String str) {
        runOnUiThread(() -> {
            // Posted to the UI thread so the worker thread can call it. The title is set only when
            // one is given.
            DexDialogBuilder builder = new DexDialogBuilder(this)
                    .setContentText(str).setLoggingText(getString(R.string.share_screen_text_62));

            if (title != null) {
                builder.setTitle(title);
            }

            builder.show();
        });
    }
}
