/*
 * Receives the result of WebLoginActivity's background login on the main thread and drives the
 * activity's UI from it. A success hides the progress layout, shows a confirmation toast and saves
 * two share settings at once, but navigates only after the toast has disappeared. An error hides
 * the progress layout and picks the failure dialog that matches the exception's group.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.view.View;

import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.activities.data_consent.DataConsentActivity;
import com.fendaria.cgm.activities.setupwizard.LegalAgreementsActivity;
import com.fendaria.cgm.activities.setupwizard.SetupWizardActivity;

import io.reactivex.observers.ResourceSingleObserver;

class LoginObserver extends ResourceSingleObserver<Class<? extends Activity>> {
    final WebLoginActivity activity;

    LoginObserver(WebLoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess(Class<? extends Activity> activityClass) {
        activity.m_progressBar.setVisibility(View.GONE);
        ToastHelper toastHelper = new ToastHelper(activity);
        // Each screen class maps to one show method. The DataConsentActivity branch returns early,
        // and TrendActivity matches none of the later checks, so at most one navigation happens.
        toastHelper.setOnToastDisappeared(() -> {
            if (activityClass == TrendActivity.class) {
                activity.showTrendActivity();
            }

            if (activityClass == DataConsentActivity.class) {
                activity.showDataConsentActivity();
                return;
            }

            if (activityClass == LegalAgreementsActivity.class) {
                activity.showLegalAgreement();
            } else if (activityClass == SetupWizardActivity.class) {
                activity.showSetUpWizard();
            }
        });
        toastHelper.showGreenCheckToast();
        // Saved right away, before the toast callback navigates away.
        ActivitiesConnections.instance().getShareComponent().saveAlertSettings(false);
        ActivitiesConnections.instance().getShareComponent().saveGraphHeightSetting();
    }

    @Override
    public void onError(Throwable throwable) {
        activity.m_progressBar.setVisibility(View.GONE);

        // An error that falls in neither group only hides the progress layout and shows no dialog.
        if (WebLoginActivity.isLoginFailedException(throwable)) {
            activity.showLoginFailedDialog(throwable);
        } else if (WebLoginActivity.isFailedToCheckLegalAgreementsException(throwable)) {
            activity.showLegalAgreementsFailedDialog(throwable);
        }
    }
}
