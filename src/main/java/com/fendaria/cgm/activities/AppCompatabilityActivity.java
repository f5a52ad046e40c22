/*
 * Runs the startup splash screen and makes entry to the app depend on a device compatibility
 * check. Once the app reports it is initialized, or at once for an internal check, it collects app
 * and device details and confirms Google Play Services. It then either reuses the stored verdict
 * or asks the compatibility service on a worker thread, which answers through serverCallFinished.
 * Results are saved to the provider's key values and drive a message screen whose upgrade, more
 * information and continue controls depend on the validity string. Every path ends by starting the
 * setup wizard or the trend screen, or in a dialog that retries or exits the process.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.fendaria.cgm.activities.alertdialogs.AlertDialogHelper;
import com.fendaria.cgm.activities.alertdialogs.AlertDialogType;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.setupwizard.WelcomeScreen;
import com.fendaria.cgm.appcompatability.AppCompatabilityService;
import com.fendaria.cgm.appcompatability.ServerCallListener;
import com.fendaria.cgm.appcompatability.network.AppCompatabilityFailureException;
import com.fendaria.cgm.appcompatability.network.ServerUnavailableException;
import com.fendaria.cgm.appcompatability.network.ServerUnreachableException;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.GetMessageResult;
import com.fendaria.cgm.model.ValidityResult;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * First activity displayed on startup. Shows the splash screen right away.<br>
 * <br>
 * Checks Google Play Services and asks the compatibility service whether the app supports this device,
 * showing the returned message (with update, more information and continue options) when needed, then
 * moves on to the setup wizard or the trend screen.
 */
public class AppCompatabilityActivity extends AppCompatActivity implements AppInitializationMonitor.OnAppInitListener, ServerCallListener {

    /**
     * Validity values from the compatibility service. The stored validity is upper-cased with the
     * root locale before it is compared, so its stored case does not matter.
     */
    private final static String VALID_ENV = "VALIDENVIRONMENT";
    private final static String VALID_ENV_WARN = "VALIDENVIRONMENTWARN";
    private final static String UNSUPPORTED_ENV = "UNSUPPORTEDENVIRONMENT";
    private final static String INVALID_UNSUPPORTED_ENV = "INVALIDUNSUPPORTEDENVIRONMENT";

    /**
     * One day in seconds (86400), added to the current time to schedule the next server check.
     */
    private static final long SECONDS_24_HOURS = TimeUnit.DAYS.toSeconds(1);
    private static final String NULL_GUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Intent extra keys marking a launch for an internal check or a launch from the trend screen.
     */
    public static final String INTERNALCHECK = "INTERNALCHECK";
    public static final String STARTEDBYTRENDACTIVITY = "STARTEDBYTRENDACTIVITY";

    /**
     * Compare value of the current runtime info and the one saved with the last stored verdict.
     * When they differ, a new server check runs even if the next check is not yet due.
     */
    private String m_appCompatCompareString;
    private String m_previousAppCompatCompareString;
    /**
     * Set when no previous compare value was stored. Only then does stuffDefaultValues fill in
     * placeholder results.
     */
    private boolean m_isFreshInstall;

    private GetMessageResult m_getMessageResult;
    private ValidityResult m_validityResult;

    private boolean m_isInternalCheck;
    Handler m_handler;

    /**
     * Static so the retry button in the error dialog can repeat the server call with the last
     * collected info and locale.
     */
    private static String s_locale;
    private static AppRuntimeInfo s_appRuntimeInfo;
    /**
     * Set from outside through setDatabaseError. While it is true the activity only shows the SQL
     * error dialog.
     */
    private static boolean s_isDatabaseInitError;
    private boolean m_isStartedByTrendActivity;
    /**
     * When true, neither the compatibility screen nor the animated navigation runs. It is set from
     * the launch intent or from the dismiss broadcast.
     */
    boolean m_splashScreenTestMode;

    public final static String SHOW_SPLASH_SCREEN_MODE = "splash_screen_mode";
    public final static String DISMISS_SPLASH_SCREEN_EVENT = "dismiss_splash_screen";

    private Dialog m_googlePlayServicesDialog;
    /**
     * Set when an upgrade or more-information link is opened, so the next pass through
     * doAppCompatabilityLogic redisplays the screen instead of calling the server.
     */
    private boolean m_isWebPageLoaded;
    /**
     * True while the retry/exit dialog is up. Leaving the foreground during that time terminates
     * the process in onPause.
     */
    private boolean m_isWarningDialogDisplayed;

    private String m_moreInfoURL;
    private String m_appUpgradeURL;

    private BroadcastReceiver m_messageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (getIntent() != null) {
            m_splashScreenTestMode = getIntent().getBooleanExtra(SHOW_SPLASH_SCREEN_MODE, false);
        }
        TextView versionText = findViewById(R.id.splash_version);
        if (versionText != null) {
            try {
                // The version name is read from the package manager. A missing own package is
                // rethrown as an unchecked exception.
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                versionText.setText(pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        if (!ActivitiesConfig.IS_G6_OUS_ENABLED) {
            View gxWithOusMarkings = findViewById(R.id.id_ous_markings);
            gxWithOusMarkings.setVisibility(View.GONE);
        }
        RootChecker.doRootCheck();

        Intent callingIntent = this.getIntent();
        // Only the presence of each extra matters. Any value, even false, sets the flag.
        m_isInternalCheck = callingIntent.hasExtra(INTERNALCHECK);

        m_isStartedByTrendActivity = callingIntent.hasExtra(STARTEDBYTRENDACTIVITY);
        m_handler = new Handler();

        //skipped when the database failed to initialize
        if (!isDatabaseError() && (m_isInternalCheck || m_isStartedByTrendActivity)) {
            setCurrentAppInfo();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // The receiver is only created here. onResume registers it on the normal startup path and
        // onPause unregisters it. On the dismiss event it takes the test-mode flag from the event,
        // then finishes the splash screen.
        m_messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //dismiss the splash screen when the event arrives
                if (intent != null) {
                    m_splashScreenTestMode = intent.getBooleanExtra(SHOW_SPLASH_SCREEN_MODE, false);
                    finish();
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // There are three paths. A database error shows only the SQL dialog. An internal check
        // refreshes the info and runs the validity check at once. A normal start waits for
        // onAppInit from the initialization monitor.
        if (isDatabaseError()) {
            AlertDialogHelper.createAlertDialog(this, AlertDialogType.SQLError, null);
        } else if (m_isInternalCheck) {
            setCurrentAppInfo();
            serverIOTask();
        } else {
            //Register for the app initialization event through the monitor
            AppInitializationMonitor.instance().register(this);

            if (ActivitiesConnections.instance().getShareComponent().isUserLoggedIn()) {
                //Get rid of welcome title if user logged in
                TextView view = findViewById(R.id.welcome_title);
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
            LocalBroadcastManager.getInstance(this).registerReceiver(m_messageReceiver, new IntentFilter(DISMISS_SPLASH_SCREEN_EVENT));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_messageReceiver);
        if (m_isWarningDialogDisplayed) {
            // Leaving the activity while the retry/exit dialog is showing ends the whole process.
            System.exit(0);
        }
    }

    @Override
    public void onAppInit() {
        // Called by AppInitializationMonitor after the registration made in onResume. It starts
        // the compatibility flow on the normal startup path.
        doAppCompatabilityLogic();
    }

    public static void setDatabaseError(boolean isError) {
        s_isDatabaseInitError = isError;
    }

    private static boolean isDatabaseError() {
        return s_isDatabaseInitError;
    }

    /**
     * Refreshes the runtime info, then proceeds only if Play Services are available. Normally it
     * runs the validity check; after a link was opened it redisplays the compatibility screen
     * instead.
     */
    private void doAppCompatabilityLogic() {
        setCurrentAppInfo();
        if (checkGooglePlayServices()) {
            if (!m_isWebPageLoaded) {
                serverIOTask();
            }
            if (m_isWebPageLoaded) {
                // The thread only posts to m_handler, which was created on the main thread in
                // onCreate, so setupCompatabilityScreen runs on the UI thread.
                final Thread thread = new Thread(() -> {
                    if (!m_splashScreenTestMode) {
                        m_handler.post(this::setupCompatabilityScreen);
                    }
                });
                thread.start();
            }
            // Cleared on each pass, so an opened link affects one pass only.
            m_isWebPageLoaded = false;
        }
    }

    private boolean checkGooglePlayServices() {
        // The check is skipped on builds whose fingerprint contains generic_x86.
        if (!Build.FINGERPRINT.contains("generic_x86")) {
            int playServicesResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (playServicesResult != ConnectionResult.SUCCESS) {
                // The error dialog cannot be cancelled and re-runs this check when dismissed, so
                // it reappears until services become available. Returning false halts the
                // compatibility flow.
                m_googlePlayServicesDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, playServicesResult, 1);
                m_googlePlayServicesDialog.setCancelable(false);
                m_googlePlayServicesDialog.setOnDismissListener(dialog -> checkGooglePlayServices());
                m_googlePlayServicesDialog.show();
                return false;
            }
        }
        return true;
    }

    private void setCurrentAppInfo() {
        CgmService cgmContext = ActivitiesConnections.instance().getCGMProvider();
        Context androidContext = getApplicationContext();
        // Builds a fresh snapshot of app and device details on each call. setAppCompatability then
        // stores it statically and derives the compare values from it.
        AppRuntimeInfo appRuntimeInfo = new AppRuntimeInfo.Builder().build();
        appRuntimeInfo.setAppName(androidContext.getString(R.string.app_name));
        appRuntimeInfo.setAppNumber(cgmContext.getKeyValues().getSoftwareNumber());
        appRuntimeInfo.setAppVersion(AppVersion.getShortVersion());
        appRuntimeInfo.setDeviceManufacturer(Build.MANUFACTURER);
        appRuntimeInfo.setDeviceModel(Build.MODEL);
        appRuntimeInfo.setDeviceOsName(androidContext.getString(R.string.device_os_name));
        appRuntimeInfo.setDeviceOsVersion(Build.VERSION.RELEASE);
        String localeString = androidContext.getString(R.string.locked_locale);
        // A locked locale resource shorter than four characters is not used; the default locale's
        // language, such as fr, is sent instead. A value such as en-US, with five characters, is
        // kept.
        if(localeString.length() < 4){
            localeString = Locale.getDefault().getLanguage();
        }
        setAppCompatability(appRuntimeInfo, localeString);
    }

    private void showDialogWithStringThenExit(@Nullable String titleText, String contentString) {
        // Posted to the UI thread because callers run on the worker thread started in
        // getAppCompatability.
        runOnUiThread(() -> {
            m_isWarningDialogDisplayed = true;
            DexDialogBuilder builder = new DexDialogBuilder(AppCompatabilityActivity.this)
                    .setContentText(contentString);
            builder.setPositiveButton(R.string.button_text_retry, v -> {
                m_isWarningDialogDisplayed = false;
                // Retry repeats the server call with the static info and locale from the last
                // setCurrentAppInfo.
                getAppCompatability(s_appRuntimeInfo, s_locale);
            });
            builder.setNegativeButton(R.string.app_compatibility_text_exit_app, v -> System.exit(0));
            builder.setLoggingText(contentString);
            if (titleText != null) {
                builder.setTitle(titleText);
            }
            // The dialog is not shown on an activity that is finishing or already destroyed.
            if (!isFinishing() && !isDestroyed()) {
                builder.show();
            }
        });
    }

    /**
     * Decides between the stored verdict and a new server call. The check is due when the current
     * time minus the stored next-check time is positive: now 90000 and next 87400 gives 2600, so
     * the server is called. With now 80000 the difference is -7400, and unless the compare value
     * changed the stored result is used. A remaining display count above zero then shows the
     * screen again; otherwise the app moves on.
     */
    private void performAppValidity() {
        CgmService cgmContext = ActivitiesConnections.instance().getCGMProvider();
        long currentTimeSeconds = TimeBase.currentTimeSeconds();
        long nextAppCheckTimeSeconds = cgmContext.getKeyValues().getNextAppCompatibilityCheck();

        long difference = currentTimeSeconds - nextAppCheckTimeSeconds;
        if (difference <= 0 && !compatValuesChanged()) {
            if (cgmContext.getKeyValues().getAppCompatibilityCount() > 0) {
                final Thread thread = new Thread(() -> {
                    if (!m_splashScreenTestMode) {
                        m_handler.post(this::setupCompatabilityScreen);
                    }
                });
                thread.start();
            } else {
                goDirectlyToNextActivity();
            }
        } else {
            if (!m_isInternalCheck) {
                // On a normal start the server call is posted 10 ms later on m_handler. An
                // internal check starts it immediately.
                m_handler.postDelayed(() -> {
                    getAppCompatability(s_appRuntimeInfo, s_locale);
                }, 10);
            } else {
                getAppCompatability(s_appRuntimeInfo, s_locale);
            }
        }
    }

    private boolean compatValuesChanged() {
        // True when the runtime compare value differs from the stored one. On a fresh install they
        // are equal, because setAppCompatability copies the current value into the previous one.
        return !m_appCompatCompareString.contentEquals(m_previousAppCompatCompareString);
    }

    /**
     * Must run before performAppValidity, which reads both compare strings. A missing or empty
     * stored value is replaced by the current one and marks a fresh install.
     */
    private void setAppCompatability(final AppRuntimeInfo appRuntimeInfo, final String locale) {
        s_appRuntimeInfo = appRuntimeInfo;
        m_appCompatCompareString = s_appRuntimeInfo.compareValue();
        m_previousAppCompatCompareString = ActivitiesConnections.instance().getCGMProvider().getKeyValues().getPreviousAppCompatCompare();
        if ((m_previousAppCompatCompareString == null) || (m_previousAppCompatCompareString.isEmpty())) {
            m_previousAppCompatCompareString = m_appCompatCompareString;
            m_isFreshInstall = true;
        }
        s_locale = locale;
    }

    /**
     * Acts only on a fresh install. It fills the in-memory results with an
     * INVALIDUNSUPPORTEDENVIRONMENT verdict, the server error text, one maximum display and a
     * frequency of 2. Nothing here is written to the key values.
     */
    private void stuffDefaultValues() {
        if (m_isFreshInstall) {
            String errorMessage = getResources().getString(R.string.app_compatibility_text_server_error);
            this.m_validityResult = new ValidityResult();
            m_validityResult.setValidity(INVALID_UNSUPPORTED_ENV);
            m_validityResult.setMessageId(null);

            m_getMessageResult = new GetMessageResult();
            m_getMessageResult.setAppUpgradeURL(null);
            m_getMessageResult.setCulture(null);
            m_getMessageResult.setMaxMessageDisplays(1);
            m_getMessageResult.setMessageDisplayFrequency(2);
            m_getMessageResult.setMoreInfoURL(null);
            m_getMessageResult.setMessage(errorMessage);
        }
    }

    private void getAppCompatability(final AppRuntimeInfo appRuntimeInfo, final String locale) {
        final Thread thread = new Thread(() -> {
            // Read before the server call. It decides whether a failure lets the user continue or
            // blocks with a dialog.
            boolean hasCompletedInitialSetupWizard = ActivitiesConnections.instance().getCGMProvider().getKeyValues()
                    .hasCompletedInitialSetupWizard();
            try {
                // Refreshes the static info and compare values, while the call below uses the info
                // passed in. Success is reported back through serverCallFinished, since this
                // activity is the listener.
                setCurrentAppInfo();
                getAppCompatibilityService().performAppCompatibilityServerIO(appRuntimeInfo, locale, this);
            } catch (ServerUnreachableException e) {
                if (hasCompletedInitialSetupWizard) {
                    //setup already done: skip the check until tomorrow and continue
                    setNextCheckTimeToTomorrow();
                    goDirectlyToNextActivity();
                } else {
                    stuffDefaultValues();
                    //setup not done yet: stop until the server can be reached
                    String errorString = getString(R.string.dex_general_no_internet);
                    showDialogWithStringThenExit(null, errorString);
                }

            } catch (ServerUnavailableException | AppCompatabilityFailureException e) {
                if (hasCompletedInitialSetupWizard) {
                    //setup already done: skip the check until tomorrow and continue
                    setNextCheckTimeToTomorrow();
                    goDirectlyToNextActivity();
                } else {
                    stuffDefaultValues();
                    //If no compat service stop everything until we can get the service
                    String titleString = getString(R.string.dex_general_server_down_title);
                    String errorString = getString(R.string.dex_general_server_down);
                    showDialogWithStringThenExit(titleString, errorString);
                }
            }
        });
        thread.start();
    }

    /**
     * Runs on the UI thread and swaps in the compatibility layout. The verdict is read from the
     * stored key values, not from the in-memory results, so processNewAppCompatability must save
     * them first. A corrupted database skips the screen entirely.
     */
    final void setupCompatabilityScreen() {
        if (DatabaseCorruptionHandler.isDatabaseCorrupted()) {
            goDirectlyToNextActivity();
        } else {
            Resources resources = getResources();
            setContentView(R.layout.activity_application_compatability);

            //Get information from the database
            CgmService cgmContext = ActivitiesConnections.instance().getCGMProvider();
            String validity = cgmContext.getKeyValues().getAppCompatibilityValidity();
            String message = cgmContext.getKeyValues().getAppCompatibilityMessage();
            m_moreInfoURL = cgmContext.getKeyValues().getAppCompatibilityMoreInfoURL();
            m_appUpgradeURL = cgmContext.getKeyValues().getAppCompatibilityAppUpgradeURL();

            // VALIDENVIRONMENT with no message needs no screen. Otherwise, a missing message for
            // INVALIDUNSUPPORTEDENVIRONMENT gets the built-in invalid text.
            if ((validity.toUpperCase(Locale.ROOT).contentEquals(VALID_ENV)) && ((message == null) || message.isEmpty())) {
                goDirectlyToNextActivity();
            } else {
                if ((message == null) && validity.toUpperCase(Locale.ROOT).contentEquals(INVALID_UNSUPPORTED_ENV))
                    message = resources.getString(R.string.app_compatibility_text_invalid);

                TextView titleTextView = findViewById(R.id.id_navigation_title);
                if (titleTextView != null) {
                    titleTextView.setVisibility(View.VISIBLE);
                    configureButtons(validity);
                    // A warning gets the update title when an upgrade URL exists and the warning
                    // title otherwise. Either unsupported value gets the incompatible-device
                    // title. A valid verdict with a message gets the notice title. Any other
                    // validity keeps the layout's default title.
                    if (validity.toUpperCase(Locale.ROOT).contentEquals(VALID_ENV_WARN)) {
                        boolean haveUpgradeURL = (m_appUpgradeURL != null) && (!m_appUpgradeURL.isEmpty());
                        if (haveUpgradeURL)
                            titleTextView.setText(resources.getString(R.string.app_compatibility_title_update));
                        else
                            titleTextView.setText(resources.getString(R.string.app_compatibility_title_warning));
                    } else if (validity.toUpperCase(Locale.ROOT).contentEquals(UNSUPPORTED_ENV) ||
                            validity.toUpperCase(Locale.ROOT).contentEquals(INVALID_UNSUPPORTED_ENV))
                        titleTextView.setText(resources.getString(R.string.app_compatibility_title_incompatible_device));
                    else if (validity.toUpperCase(Locale.ROOT).contentEquals(VALID_ENV)) {
                        if ((message != null) && !message.isEmpty())
                            titleTextView.setText(resources.getString(R.string.app_compatibility_title_notice));
                    }

                    TextView messageTextView = findViewById(R.id.id_warning_attention_text);
                    messageTextView.setText(message);
                }
            }
        }
    }

    private void configureButtons(String validity) {
        // Every validity except INVALIDUNSUPPORTEDENVIRONMENT offers a continue button. The
        // upgrade button and more-information link appear only when their URLs are non-empty. An
        // invalid verdict with no URLs therefore leaves only the back key, which finishes the
        // activity.
        boolean haveContinueButton = !validity.toUpperCase(Locale.ROOT).contentEquals(INVALID_UNSUPPORTED_ENV);
        boolean haveMoreInfoLink = (m_moreInfoURL != null) && (!m_moreInfoURL.isEmpty());
        boolean haveUpgradeButton = (m_appUpgradeURL != null) && (!m_appUpgradeURL.isEmpty());

        if (haveUpgradeButton) {
            Button upgradeButton = findViewById(R.id.appUpgradeButton);
            upgradeButton.setVisibility(View.VISIBLE);
            upgradeButton.setOnClickListener(this::onClickUpdateApp);
        }

        if (haveMoreInfoLink) {
            TextView moreInfoTextView = findViewById(R.id.id_warning_more_information);
            moreInfoTextView.setVisibility(View.VISIBLE);
            moreInfoTextView.setOnClickListener(this::onClickMoreInformation);
        }

        if (haveContinueButton) {
            Button continueButton = findViewById(R.id.id_warning_continue_to_app);
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(this::onClickContinueToApp);
        }
    }

    public void onClickUpdateApp(View view) {
        // Opens the upgrade link in a viewing activity with a slide-in animation, marks a page as
        // loaded and closes the splash screen.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.m_appUpgradeURL));
        m_isWebPageLoaded = true;
        startActivity(i, ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_bottom, R.anim.stay_stationary).toBundle());
        finish();
    }

    public void onClickContinueToApp(View view) {
        long currentTimeSeconds = TimeBase.currentTimeSeconds();
        CgmService cgmContext = ActivitiesConnections.instance().getCGMProvider();
        // A continue press only counts once the stored next display time has passed. Then the
        // remaining display count drops by one, for example from 3 to 2. The next display time
        // moves ahead by the stored frequency, which is kept in milliseconds: 7200000 ms at time
        // 1000 s gives 8200 s.
        if (cgmContext.getKeyValues().getNextAppCompatibilityFrequency() < currentTimeSeconds) {
            int tempCount = cgmContext.getKeyValues().getAppCompatibilityCount();
            tempCount = tempCount - 1;
            cgmContext.getKeyValues().setAppCompatibilityCount(tempCount);
            long tempNextTime = currentTimeSeconds + TimeUnit.MILLISECONDS.toSeconds(cgmContext.getKeyValues().getAppCompatibilityFrequency());
            cgmContext.getKeyValues().setNextAppCompatibilityFrequency(tempNextTime);
        }
        goDirectlyToNextActivity();
    }

    private void goDirectlyToNextActivity() {
        if (m_googlePlayServicesDialog != null && !m_googlePlayServicesDialog.isShowing()) {
            m_googlePlayServicesDialog.dismiss();
        }
        // Internal checks and launches from the trend screen go straight back to TrendActivity
        // without animation, passing INTERNALCHECK on when set. A normal start animates to the
        // screen chosen by getNextActivity.
        if (m_isInternalCheck || m_isStartedByTrendActivity) {
            Bundle params = new Bundle();
            if (m_isInternalCheck) {
                params.putString(INTERNALCHECK, "true");
            }
            showIntent(TrendActivity.class, params);
        } else {
            runOnUiThread(() -> {
                navigateToNextActivity(getNextActivity());
            });
        }
    }

    private Class<? extends Activity> getNextActivity() {
        if (ActivitiesConnections.instance().getCGMProvider().getKeyValues().hasCompletedInitialSetupWizard()) {
            return TrendActivity.class;
        } else {
            return WelcomeScreen.class;
        }
    }

    private void navigateToNextActivity(Class<? extends Activity> nextActivity) {
        // In splash screen test mode no navigation happens, and the splash stays up until a
        // dismiss event arrives.
        if (!m_splashScreenTestMode) {
            animateTransitionToNextActivity(nextActivity);
        }
    }

    private void animateTransitionToNextActivity(Class<? extends Activity> nextActivity) {
        // The welcome path waits 300 ms, then animates the logo, title and background. The trend
        // path hides the title at once. In both paths only the background animation carries the
        // next activity, so the end of that animation starts it.
        if (nextActivity.equals(WelcomeScreen.class)) {
            new Handler().postDelayed(() -> {
                assignAndStartAnimation(R.id.fendaria_logo, R.anim.splash_title_up1, null);
                assignAndStartAnimation(R.id.welcome_title, R.anim.slide_out_bottom, null);
                assignAndStartAnimation(R.id.splash_background, R.anim.welcome_screen_out_bottom, WelcomeScreen.class);
            }, 300);
        } else {
            makeInvisible(R.id.welcome_title);
            assignAndStartAnimation(R.id.fendaria_logo, R.anim.slide_out_top, null);
            assignAndStartAnimation(R.id.splash_background, R.anim.welcome_screen_out_bottom, TrendActivity.class);
        }
    }

    private void assignAndStartAnimation(int viewId, int animId, final Class<? extends Activity> nextActivity) {
        View view = findViewById(viewId);

        // If the view is missing, the next activity starts at once, so navigation does not depend
        // on the layout containing that view.
        if (view == null) {
            if (nextActivity != null) {
                showIntent(nextActivity, null);
            }
            return;
        }

        Animation flipUp = AnimationUtils.loadAnimation(this, animId);
        //Following block is implemented as a listener on an animation, to start the next activity at the end
        //of the animation.
        flipUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (nextActivity != null) {
                    showIntent(nextActivity, null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // Clears any running animation before attaching and starting the new one.
        view.clearAnimation();
        view.setAnimation(flipUp);
        view.startAnimation(flipUp);
    }

    private void makeInvisible(int viewId) {
        View view = findViewById(viewId);

        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    final void showIntent(Class<? extends Activity> nextActivity, Bundle params) {
        Intent mainIntent = new Intent(this, nextActivity);
        // CLEAR_TOP removes activities above an existing instance of the target, and finishing
        // here keeps the splash screen off the back stack.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (params != null) {
            mainIntent.putExtras(params);
        }
        startActivity(mainIntent);
        finish();
    }

    public void onClickMoreInformation(View view) {
        // Like onClickUpdateApp, but opens the more-information link.
        m_isWebPageLoaded = true;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_moreInfoURL)), ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_bottom, R.anim.stay_stationary).toBundle());
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void serverCallFinished() {
        // Pushes the next server check a day ahead first, so a successful call is not repeated
        // within 24 hours unless the compare value changes.
        setNextCheckTimeToTomorrow();
        //no message from the server: continue straight to the next activity
        ValidityResult validity = getAppCompatibilityService().getValidity();
        if (validity != null && Objects.equals(validity.getMessageId(), NULL_GUID)) {
            goDirectlyToNextActivity();
        } else {
            m_validityResult = getAppCompatibilityService().getValidity();
            m_getMessageResult = getAppCompatibilityService().getMessageResult();
            processNewAppCompatability();
            // Cleared after processing, so stuffDefaultValues no longer replaces results with
            // placeholders.
            m_isFreshInstall = false;
        }
    }

    private void processNewAppCompatability() {
        // A null validity is treated as a server failure and shows the blocking retry/exit dialog.
        if (m_validityResult != null) {
            setNextCheckTimeToTomorrow();
            // Saves the new compare value, verdict, message and both URLs, and resets the display
            // count to the server's maximum.
            m_previousAppCompatCompareString = m_appCompatCompareString;

            AppSettings appCompatibilityContext = ActivitiesConnections.instance().getCGMProvider().getKeyValues();
            appCompatibilityContext.setAppCompatibilityValidity(m_validityResult.getValidity());
            appCompatibilityContext.setPreviousAppCompatCompare(m_previousAppCompatCompareString);
            appCompatibilityContext.setAppCompatibilityCount(m_getMessageResult.getMaxMessageDisplays());
            // The server frequency is in seconds and is stored as an int of milliseconds: 3600 s
            // becomes 3600000 ms. Only values up to 2147483 s fit in the int.
            appCompatibilityContext.setAppCompatibilityFrequency((int) TimeUnit.SECONDS.toMillis(m_getMessageResult.getMessageDisplayFrequency()));
            appCompatibilityContext.setAppCompatibilityMessage(m_getMessageResult.getMessage());
            appCompatibilityContext.setAppCompatibilityMoreInfoURL(m_getMessageResult.getMoreInfoURL());
            appCompatibilityContext.setAppCompatibilityAppUpgradeURL(m_getMessageResult.getAppUpgradeURL());

            final Thread thread = new Thread(() -> {
                if (!m_splashScreenTestMode) {
                    m_handler.post(this::setupCompatabilityScreen);
                }
            });
            thread.start();

        } else {
            String titleString = getString(R.string.dex_general_server_down_title);
            String errorString = getString(R.string.dex_general_server_down);
            showDialogWithStringThenExit(titleString, errorString);
        }
    }

    private void setNextCheckTimeToTomorrow() {
        // Uses the system clock in seconds, so a current time of 1000 stores 87400.
        long currentTimeSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds();
        long tomorrowTimeSeconds = currentTimeSeconds + SECONDS_24_HOURS;
        ActivitiesConnections.instance().getCGMProvider().getKeyValues().setNextAppCompatibilityCheck(tomorrowTimeSeconds);
    }

    private void serverIOTask() {
        // performAppValidity runs on the UI thread because it may post to m_handler or navigate
        // directly.
        runOnUiThread(this::performAppValidity);
    }

    private AppCompatabilityService getAppCompatibilityService() {
        return ActivitiesConnections.instance().getAppCompatibilityService();
    }
}
