/*
 * Wizard step that asks whether the follower may see the trend graph, using a switch that starts
 * on and flips on each tap of its cell. onClickNext stores the choice in the shared
 * FollowerInvitationData and opens the alert settings step, passing FromTrend along.
 */
package com.fendaria.cgm.activities.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.DexListSwitchView;
import com.fendaria.cgm.activities.R;

public class FollowerInvitationTrendGraphActivity extends FollowerInvitationBaseActivity {

    private DexListSwitchView m_trendGraphAccessSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Insert the name into this user interface.
        insertNameForField(R.id.id_trend_graph_view_set_text);
        insertNameForField(R.id.id_name_when_text);

        // The switch starts ON.
        m_trendGraphAccessSwitch = findViewById(R.id.id_cell_0_0);
        // The switch is set on each time the activity is created and is not read back from the
        // shared data, so a recreated screen shows on even if off was stored earlier.
        m_trendGraphAccessSwitch.setSwitchChecked(true);

        // Clicking the cell toggles the switch.
        m_trendGraphAccessSwitch.setOnClickListener(view ->
            m_trendGraphAccessSwitch.setSwitchChecked(!m_trendGraphAccessSwitch.isSwitchChecked()));
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_follower_invitation_trend_graph;
    }

    /**
     * Invoked when next button clicked
     *
     * @param view View
     */
    public void onClickNext(View view) {
        // The choice is stored only when next is pressed, so going back without pressing next
        // leaves the shared data as it was.
        FollowerInvitationData.getInstance().setTrendGraphAccess(m_trendGraphAccessSwitch.isSwitchChecked());

        // Go to the next activity.
        Intent intent = new Intent(FollowerInvitationTrendGraphActivity.this, FollowerInvitationAlertSettingsActivity.class);
        boolean fromTrend = getIntent().getBooleanExtra("FromTrend", false);
        intent.putExtra("FromTrend", fromTrend);
        startActivity(intent);
    }
}
