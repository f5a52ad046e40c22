/*
 * Lists help topics and routes each tap to its screen through a single click handler that switches
 * on the tapped view's id. onResume keeps only one of the user guide and product instructions rows
 * visible, chosen by IS_G6_OUS_ENABLED, and both rows lead to the same manual URL. Web-backed
 * entries check for a network first and show a no-internet toast when none is available.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.activities.setupwizard.SetupWizardActivity;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_help);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final DexListNavView productInstructions = findViewById(R.id.help_product_instructions);
        final DexListNavView userGuide = findViewById(R.id.help_user_guide);
        // With the flag set, only product instructions stay visible; without it, only the user
        // guide does.
        if (ActivitiesConfig.IS_G6_OUS_ENABLED) {
            userGuide.setVisibility(View.GONE);
        } else {
            productInstructions.setVisibility(View.GONE);
        }
    }

    /**
     * A view whose id matches no branch is ignored.
     */
    public void onClickNavigate(View v) {
        ActivitiesConnections.instance().getCGMProvider();
        String localizedUrlSuffix = WebUrlBuilder.getLocalizedUrlSuffix();

        int id = v.getId();
        if (id == R.id.help_setup_wizard) {
            Intent intent = new Intent(this, SetupWizardActivity.class);
            // The wizard is opened with NonInitial set to true and slides in from the right.
            intent.putExtra("NonInitial", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.help_safety_statements) {
            startActivity(new Intent(this, HelpSafetyStatementsActivity.class));
        } else if (id == R.id.help_sensor_removal) {
            Intent intent = new Intent(this, SensorRemovalActivity.class);
            // The flag is sent as the string "true", not a boolean, so the receiving screen must
            // read it with getStringExtra.
            intent.putExtra("LAUNCHED_FROM_HELP", "true");
            startActivity(intent);
        } else if (id == R.id.help_user_guide || id == R.id.help_product_instructions) {
            // The title follows the same flag that chose the visible row, so whichever row is
            // tapped, the title matches the row that onResume left visible.
            String title = ActivitiesConfig.IS_G6_OUS_ENABLED ? getString(R.string.product_instructions_text) : getString(R.string.user_guide_text);
            if (!NetworkUtil.isNetworkAvailable(this)) {
                new ToastHelper(this).showRedXToast(R.string.toast_no_internet);
            } else {
                Intent intent = new Intent(this, DexWebViewActivity.class);
                intent.putExtra("TITLE", title);
                intent.putExtra("URL", ActivitiesConfig.getUserManualUrl() + localizedUrlSuffix);
                startActivity(intent);
            }
        } else if (id == R.id.help_videos) {
            startActivity(new Intent(this, HelpVideosActivity.class));
        } else if (id == R.id.help_faq) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                new ToastHelper(this).showRedXToast(R.string.toast_no_internet);
            } else {
                startActivity(new Intent(this, FAQActivity.class));
            }
        } else if (id == R.id.whats_new) {
            startActivity(new Intent(this, WhatsNewActivity.class));
        }
    }
}
