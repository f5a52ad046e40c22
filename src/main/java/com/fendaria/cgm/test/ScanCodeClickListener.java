/*
 * Sends a view's click straight to SetupWizardActivity.onClickScanCode, passing along the clicked
 * view. The constructor is private, so instances come only from create.
 */
package com.fendaria.cgm.test;

import android.view.View;

import com.fendaria.cgm.activities.setupwizard.SetupWizardActivity;

final class ScanCodeClickListener implements View.OnClickListener {
    private final SetupWizardActivity activity;

    private ScanCodeClickListener(SetupWizardActivity activity) {
        this.activity = activity;
    }

    static View.OnClickListener create(SetupWizardActivity activity) {
        return new ScanCodeClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        activity.onClickScanCode(view);
    }
}
