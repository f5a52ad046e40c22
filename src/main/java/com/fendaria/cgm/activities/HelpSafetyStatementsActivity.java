/*
 * Opens the CGM or Share safety statement in the in-app web view, building each page's address
 * from its base URL plus the localized suffix. Both handlers check for a network first and show a
 * no-internet toast when none is available. loadActivity passes the title and URL to
 * DexWebViewActivity as the TITLE and URL extras.
 */
package com.fendaria.cgm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fendaria.cgm.activities.controls.ToastHelper;

public class HelpSafetyStatementsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_help_safety_statements);
    }

    /**
     * Handlers that take a View fit android:onClick attributes in the layout.
     */
    public void onClickCGMSafetyStatement(View v) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            String title = getResources().getString(R.string.help_menu_text_47);
            String suffix = WebUrlBuilder.getLocalizedUrlSuffix();
            String url = ActivitiesConfig.getSafetyStatementUrl() + suffix;

            loadActivity(title, url);
        } else {
            new ToastHelper(this).showRedXToast(R.string.toast_no_internet);
        }
    }

    public void onClickShareSafetyStatement(View v) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            String title = getResources().getString(R.string.help_menu_text_46);
            String suffix = WebUrlBuilder.getLocalizedUrlSuffix();
            String url = ActivitiesConfig.getShareSafetyStatementUrl() + suffix;
            loadActivity(title, url);
        } else {
            new ToastHelper(this).showRedXToast(R.string.toast_no_internet);
        }
    }

    private void loadActivity(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("URL", url);
        Intent intent = new Intent(this, DexWebViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
