/*
 * Entry screen for inviting followers: it records whether it was opened from the trend screen and
 * passes that flag into the wizard. On back it returns to the trend screen or to the menu,
 * depending on that flag.
 */
package com.fendaria.cgm.activities.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.MenuActivity;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TrendActivity;

public class InviteFollowersActivity extends Activity {

    private boolean m_fromTrend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_followers);

        Intent intent = getIntent();
        // This defaults to false, so an intent without the extra sends back navigation to
        // MenuActivity.
        m_fromTrend = intent.getBooleanExtra("FromTrend", false);
    }

    @Override
    public void onBackPressed() {

        // Back starts the destination explicitly instead of popping the stack. CLEAR_TOP closes
        // the activities above it if it is already in the task, and finish removes this screen.
        Class<?> destinationActivity = m_fromTrend ? TrendActivity.class : MenuActivity.class;
        Intent intent = new Intent(InviteFollowersActivity.this, destinationActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void onClickInviteFollowers(View view) {

        Intent intent = new Intent(InviteFollowersActivity.this, FollowerInvitationNameAndEmailActivity.class);
        intent.putExtra("FromTrend", m_fromTrend);
        startActivity(intent);
    }
}
