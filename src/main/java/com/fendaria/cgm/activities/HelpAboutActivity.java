/*
 * Shows the app's software number and revision, and opens the legal agreements or localized web
 * pages from the About screen. The public handlers that take a View fit android:onClick attributes
 * in the layout. Each web handler appends the localized suffix to its base URL and opens
 * DexWebViewActivity through loadActivity.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendaria.cgm.activities.setupwizard.LegalAgreementsActivity;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.log.Log2;

public class HelpAboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_help_about);

        AppSettings appSettings = ActivitiesConnections.instance().getCGMProvider().getKeyValues();
        final DexListNavView softwareNumber = findViewById(R.id.help_about_software_number);
        softwareNumber.setEndText(appSettings.getSoftwareNumber());

        final DexListNavView softwareRevision = findViewById(R.id.help_about_software_revision);
        // The revision is a fixed string in code, unlike the software number, which is read from
        // settings.
        softwareRevision.setEndText("1.5.0.5");

        if (ActivitiesConfig.IS_G6_OUS_ENABLED) {
            findViewById(R.id.help_about_udi).setVisibility(View.GONE);
        }
    }

    public void onClickLegal(View v) {
        Intent intent = new Intent(HelpAboutActivity.this, LegalAgreementsActivity.class);
        intent.putExtra("shouldForceAcceptance", false);
        startActivity(intent);
    }

    public void onClickPrivacyPolicy(View v) {
        String url = ActivitiesConfig.getPrivacyPolicyUrl() + WebUrlBuilder.getLocalizedUrlSuffix();
        String title = getString(R.string.setup_wizard_privacy_policy);

        loadActivity(title, url);
        // The composed URL is logged under the tag "Test".
        Log2.i("Test", url);
    }

    public void onClickTermsOfUse(View v) {
        String url = ActivitiesConfig.getTermsOfUseUrl() + WebUrlBuilder.getLocalizedUrlSuffix();
        String title = getString(R.string.setup_wizard_terms_of_use);

        loadActivity(title, url);
        Log2.i("Test", url);
    }

    public void onClickSupportedSystems(View v) {
        String url = ActivitiesConfig.getAndroidCompatibilityUrl() + WebUrlBuilder.getLocalizedUrlSuffix();
        String title = getString(R.string.help_menu_text_70);
        loadActivity(title, url);
        Log2.i("Test", url);
    }

    /**
     * DexWebViewActivity receives the page through the TITLE and URL extras, packed together in
     * one Bundle.
     */
    private void loadActivity(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("URL", url);
        Intent intent = new Intent(this, DexWebViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
