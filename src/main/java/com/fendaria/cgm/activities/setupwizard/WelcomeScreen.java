/*
 * Shows the welcome screen and, when the positive button is tapped, decides on a background thread
 * whether the user goes to web login, the legal agreements or the setup wizard. onClickPositive
 * starts an RxJava Single that runs chooseNextScreenToShow on the io scheduler and handles the
 * chosen screen or the error on the main thread. The observer's onSuccess and onError then call
 * the show and proceed helpers. The Disposable field lets a new tap or onDestroy cancel a lookup
 * still in flight. The static simulated-new-user flag, read by isNewUser, can make the setup
 * wizard treat an existing user as new.
 */
package com.fendaria.cgm.activities.setupwizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.fendaria.WebAPI.errors.MaintenanceException;
import com.fendaria.WebAPI.errors.NetworkException;
import com.fendaria.WebAPI.errors.UnexpectedResponseException;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.ProgressBarCircularIndeterminate;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.WebLoginActivity;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.Exceptions.NullAccessTokenException;
import com.fendaria.cgm.model.enums.DataConsentStatus;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class WelcomeScreen extends Activity
{

    /**
     * Result code that onActivityResult compares against; it finishes this screen when the result
     * arrives with request code 0.
     */
    public static final int SETUP_WIZARD_COMPLETE = 3;
    private static final boolean IS_TEST_ENABLED = false;
    /**
     * 3 * 60 * 1000 = 180000 ms, so the marker file counts only if it was modified within the last
     * three minutes.
     */
    private static final int SIMULATED_NEW_USER_REBOOT_TIME = 3 * 60 * 1000;
    private static final String SIMULATED_NEW_USER_FILENAME = "NewUser.txt";
    /**
     * Static, so every instance and the static isNewUser see the same value; only
     * initSimulatedNewUser assigns it.
     */
    private static boolean s_simulatedNewUser;
    /**
     * False only when the launching intent explicitly passes NonInitial=false; onBackPressed then
     * closes the whole task instead of going back.
     */
    private boolean m_nonInitial;

    private ProgressBarCircularIndeterminate m_progressBar;
    /**
     * Subscription for the latest next-screen lookup; it is kept so a repeat tap or onDestroy can
     * dispose it.
     */
    private Disposable m_disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);
        Intent intent = getIntent();
        // The default of true means a missing extra gives normal back navigation.
        m_nonInitial = intent.getBooleanExtra("NonInitial", true);
    }

    public void onClickPositive(View view) {
        // Looked up on each tap rather than once in onCreate, because showLegalErrorPage can swap
        // the layout; setProgressBarVisibility tolerates a null result.
        m_progressBar = findViewById(R.id.progressBar);

        // Cancels any earlier lookup, so only the most recent tap's result drives navigation.
        if (m_disposable != null && !m_disposable.isDisposed()) {
            m_disposable.dispose();
        }
        // chooseNextScreenToShow runs off the main thread. Its four checked exceptions go to
        // onError through tryOnError, which does not throw if the observer is already disposed.
        m_disposable = Single.<Class<? extends Activity>>create(singleEmitter -> {
            try {
                singleEmitter.onSuccess(chooseNextScreenToShow());
            } catch (UnexpectedResponseException | NetworkException | MaintenanceException | NullAccessTokenException e) {
                singleEmitter.tryOnError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Class<? extends Activity>>() {
                    @Override public void onSuccess(Class<? extends Activity> next) {
                        setProgressBarVisibility(View.GONE);
                        // Compares classes by identity, so any class other than these three only
                        // hides the progress bar.
                        if (next == WebLoginActivity.class) {
                            showLoginScreen();
                        } else if (next == SetupWizardActivity.class) {
                            proceedToSetupWizard();
                        } else if (next == LegalAgreementsActivity.class) {
                            showLegalAgreement();
                        }
                    }

                    @Override public void onError(Throwable e) {
                        setProgressBarVisibility(View.GONE);
                        // A missing access token replaces the layout with a retry page, while
                        // network and server problems show a dialog; any other Throwable only
                        // hides the progress bar.
                        if (e instanceof NullAccessTokenException) {
                            showLegalErrorPage();
                        } else if (e instanceof UnexpectedResponseException || e instanceof NetworkException) {
                            showInternetErrorDialog(R.string.dex_general_no_internet);
                        } else if (e instanceof  MaintenanceException) {
                            showInternetErrorDialog(R.string.dex_general_server_down);
                        }
                    }
                });
    }

    private Class<? extends Activity> chooseNextScreenToShow() throws NetworkException, MaintenanceException,
            UnexpectedResponseException, NullAccessTokenException {
        boolean loggedIn = ActivitiesConnections.instance().getShareComponent().isUserLoggedIn();
        boolean loginDone = ActivitiesConnections.instance().getCGMProvider().getKeyValues().isLoginProcessDone();
        // Both the share component's login state and the stored login-done flag must be true;
        // otherwise the user is sent back to web login.
        if (!loggedIn || !loginDone) {
            return WebLoginActivity.class;
        } else {
            // Runs on the io thread, so the helper posts to the UI thread. The spinner stays up
            // only while the legal-agreement check runs, and the observer hides it again.
            setProgressBarVisibility(View.VISIBLE);
            if (!LegalAgreementsActivity.hasAcceptedLegalAgreements()) {
                return LegalAgreementsActivity.class;
            } else {
                return SetupWizardActivity.class;
            }
        }
    }

    final void showLegalAgreement() {
        Intent intent = new Intent(WelcomeScreen.this, LegalAgreementsActivity.class);
        // Asks the legal agreements screen to require acceptance.
        intent.putExtra("shouldForceAcceptance", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    final void showLoginScreen() {
        startActivity(new Intent(this, WebLoginActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    final void proceedToSetupWizard() {
        Intent setupWizardActivity = new Intent(this, SetupWizardActivity.class);

        boolean newUser = isNewUser();
        DataConsentStatus dataConsentStatus = ActivitiesConnections.instance().getCGMProvider().getKeyValues().getDataConsentStatus();
        // UpgradedUser is true only for an existing user who has not opted out of data consent.
        // For example, not new with OptedIn gives true, not new with OptedOut gives false, and any
        // new user gives false.
        setupWizardActivity.putExtra("UpgradedUser", !newUser && dataConsentStatus != DataConsentStatus.OptedOut);

        setupWizardActivity.putExtra("App", "Gemini");
        startActivity(setupWizardActivity);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Removes the welcome screen, so back from the wizard does not return here.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == SETUP_WIZARD_COMPLETE) {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // On the initial welcome, back closes every activity in the task instead of revealing what
        // lies beneath.
        if (m_nonInitial) {
            super.onBackPressed();
        } else {
            finishAffinity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending lookup from delivering to an activity that is being destroyed.
        if (m_disposable != null && !m_disposable.isDisposed()) {
            m_disposable.dispose();
        }
    }

    // Returns whether the user is new, or a new user is being simulated.
    public static boolean isNewUser() {
        // The simulated flag takes priority over the stored new-user value.
        if (s_simulatedNewUser) {
            return true;
        }
        return ActivitiesConnections.instance().getCGMProvider().getKeyValues().isNewUser();
    }

    // Simulates a new user while a recently modified NewUser.txt exists in the Downloads folder.
    private void initSimulatedNewUser() {
        // Looks for the marker file in the public Downloads directory on external storage.
        File newUserFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), SIMULATED_NEW_USER_FILENAME);
        if (!newUserFile.exists()) {
            s_simulatedNewUser = false;
        } else {
            // Example: a file modified 120000 ms ago is within 180000, so the flag is true; one
            // modified 200000 ms ago gives false.
            if (System.currentTimeMillis() - newUserFile.lastModified() > SIMULATED_NEW_USER_REBOOT_TIME) {
                s_simulatedNewUser = false;
            } else {
                s_simulatedNewUser = true;
            }
        }

        // A simulated new user has not completed the initial setup wizard.
        if (s_simulatedNewUser) {
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().setCompletedInitialSetupWizard(false);
        }
    }

    final void showLegalErrorPage() {
        // Swaps the whole layout for the error page and wires its retry button back to
        // onClickPositive, so a retry repeats the full lookup.
        setContentView(R.layout.activity_internet_error);
        ((Button) findViewById(R.id.startup_btn_retry)).setOnClickListener(this::onClickPositive);
    }

    final void showInternetErrorDialog(int textId) {
        new DexDialogBuilder(this).setContentText(textId).show();
    }

    private void setProgressBarVisibility(final int visibility) {
        // Posted to the UI thread because callers run on both the io thread and the main thread;
        // the null check covers a tap-free or swapped layout.
        runOnUiThread(() -> {
            if (m_progressBar != null) {
                m_progressBar.setVisibility(visibility);
            }
        });
    }

    /**
     * Shows a cautionary dialog only in clinical-trial mode; its OK button only logs the
     * acknowledgement.
     */
    private void showClinicalTrialDisclaimerIfNeeded() {
        // If we are not in clinical trial mode, return now
        if (!ActivitiesConnections.instance().getCGMProvider().getKeyValues().isClinicalTrialMode()) {
            return;
        }

        DexDialogBuilder dexDialogBuilder = new DexDialogBuilder(WelcomeScreen.this);
        dexDialogBuilder.setContentText("CAUTION - Investigation Device. Limited by Federal (or United States) law to Investigational use.");
        dexDialogBuilder.setPositiveButton("OK", new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        Log2.i(WelcomeScreen.this.getClass().getSimpleName(), "User acknowledged clinical trial popup");
                    }
                });
        dexDialogBuilder.show();
    }

}
