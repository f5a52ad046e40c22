/*
 * Runs the setup flow as one activity that shows one fragment at a time in a container, walking an
 * ordered list of screen names. One of three static lists is chosen per launch from intent extras
 * and ActivitiesConfig flags. m_currentScreen is a cursor into that list: the click handlers move
 * it forward and onBackPressed moves it back. Each forward step through changeFragment pushes one
 * back-stack entry, so the cursor, the page number and the stack have to move together. Handlers
 * save alert thresholds, hold the sensor code and transmitter ID in fields, turn on Bluetooth and
 * start video activities. At the end the held values go to the CGM provider, control passes to the
 * trend screen or back to the caller, and time spent in the wizard is kept in app settings across
 * pauses.
 */
package com.fendaria.cgm.activities.setupwizard;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DexWebViewFragment;
import com.fendaria.cgm.activities.NetworkUtil;
import com.fendaria.cgm.activities.PageNumberObject;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SettingsUpdatedEventHandler;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.activities.VideoViewActivity;
import com.fendaria.cgm.activities.WebUrlBuilder;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.SensorCode;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.cgm.time.SystemTime;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SetupWizardActivity extends FragmentActivity implements SetupWizardFragment.SetupWizardFragmentHolder {
    /**
     * Request codes for startActivityForResult. onActivityResult tells the results apart by these
     * distinct values, so a new code must not reuse one of them.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int OVERVIEW_VIDEO_COMPLETE = 2;
    private static final int TREATMENT_DECISION_VIDEO_COMPLETE = 3;
    private static final int SENSOR_INSERTION_VIDEO_COMPLETE = 4;
    /**
     * Invalid manual sensor code entries above this count switch the error dialog to offer going
     * on without a code. The test is attempts > 2, so the third failure is the first to offer it.
     */
    private static final int MAX_SCAN_ATTMEPTS = 2;
    /**
     * Static, so the count outlives an instance and is shared with any caller of the public static
     * accessors. changeFragment resets it on TRANSMITTER_INTRO and SENSOR_VIDEO, and cancel and
     * skipping the code also reset it.
     */
    private static int s_numberOfScanAttempts;
    /**
     * Static copy of the UpgradedUser intent extra, rewritten on every onCreate. getSetupWizard
     * and isNewUser read it.
     */
    private static boolean s_isUpgradedUserWizard;
    /**
     * The three screen orders are static and filled only while empty, so each is built once per
     * process from the ActivitiesConfig flags and reused by later instances. A screen's index in
     * the active list plus one is its page number.
     */
    private static final ArrayList<SetupWizardScreenNames> INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST = new ArrayList<>();
    private static final ArrayList<SetupWizardScreenNames> UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST = new ArrayList<>();
    private static final ArrayList<SetupWizardScreenNames> LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST = new ArrayList<>();
    /**
     * Persistent key-value settings from the CGM provider, assigned in onCreate. Every method that
     * reads or writes wizard progress goes through it, so none of them may run before onCreate.
     */
    private AppSettings m_keyValueAccessor;
    /**
     * The fragment now shown. changeFragment replaces it, and so does setCurrentFragment when a
     * fragment reports itself. Several handlers cast it to SetupWizardFragment or
     * BarcodeSetupWizardFragment, so each may run only while a fragment of that type is showing.
     */
    private Fragment m_currentSetupWizardFragment;
    /**
     * Set when the safety statement opens. onBackPressed uses it while m_inWebView is true.
     */
    private DexWebViewFragment m_currentWebViewFragment;
    private PageNumberObject m_pageNumber;
    /**
     * Localized suffix appended to every video and web URL built here.
     */
    private String m_urlSuffix;
    /**
     * True when the intent carries NonInitial. It selects the logged-in list and changes how
     * completion and back from the first screen behave.
     */
    private boolean m_isNonInitialWizard;
    private boolean m_inWebView;
    /**
     * Read once in onCreate. proceedToTrend marks completion and logs the duration only while this
     * is false.
     */
    private boolean m_hasCompletedWizard;
    /**
     * While true, changeFragment commits with zero-duration animations. It is set around the
     * multi-screen jumps so only the last step of a jump animates.
     */
    private boolean m_skippingScreens;
    /**
     * Guards against repeated taps on the Bluetooth button. It is cleared before a request and set
     * again when the success toast ends, when Bluetooth is missing, or 1500 ms after a refusal.
     */
    private boolean m_bluetoothButtonFree = true;
    /**
     * Seconds at the last onResume. onPause and proceedToTrend measure the current session from
     * this value.
     */
    private long m_timerStart;
    /**
     * Seconds at which a camera screen opened. onClickPositive on PHOTO_SN logs the time since
     * then as the scan duration.
     */
    private long m_cameraTimer;
    /**
     * Running total of seconds spent in the wizard. It is loaded from settings on resume and
     * written back on pause.
     */
    private int m_secondsSpent;
    /**
     * 1-based position of m_currentScreen in the active list, shown by setCurrentFragment.
     * onBackPressed adjusts it by hand to match how many screens it steps back.
     */
    private int m_currentPage;
    /**
     * Set when the camera was opened from the invalid-code retry on manual entry. Fragments read
     * it through isChosenToReachSensorCodeEntryForRetryScreen.
     */
    private boolean m_choseToReachSensorCodeEntryForRetryScreen;
    /**
     * Picks the camera fragment or the manual entry layout for PHOTO_SN and PHOTO_SENSOR_CODE in
     * changeFragment. The common back step clears it.
     */
    boolean m_choseToScanBarcode;
    /**
     * True when the code camera was opened from the error dialog on the manual entry screen.
     * onBackPressed then returns to manual entry on the same screen instead of stepping back.
     */
    boolean m_choseToScanSensorCodeFromManualEntryScreen;
    /**
     * Cursor into the active list. It must be updated before changeFragment, which builds the
     * screen from it.
     */
    SetupWizardScreenNames m_currentScreen;
    /**
     * Handle for the background work in proceedToTrend. onDestroy disposes it so
     * completeSetupWizard does not run after the activity is gone.
     */
    private Disposable m_disposable;
    /**
     * Values collected on the entry screens. They stay here until saveSensorAndTransmitterData
     * hands them to the CGM provider at the end, and a null value is not written.
     */
    private TransmitterId m_transmitterId;
    private SensorCode m_sensorCode;

    /**
     * Public and static so other wizard classes share the one counter that
     * validateUserEnteredSensorCodeValue compares with MAX_SCAN_ATTMEPTS.
     */
    public static void resetNumberOfScanAttempts() {
        s_numberOfScanAttempts = 0;
    }
    public static void incrementNumberOfScanAttempts() {
        s_numberOfScanAttempts++;
    }
    public static int getNumberOfScanAttempts() {return s_numberOfScanAttempts;}

    /**
     * Read from persistent settings, not a field, so a skip recorded earlier decides how far
     * onBackPressed jumps back from TRANSMITTER_INTRO.
     */
    private boolean getUserSkippedSensorCodeEntry() {
        return m_keyValueAccessor.getUserSkippedSensorCodeEntry();
    }

    /**
     * Writes both flags. The skip flag takes value, and sensor code entry is marked completed for
     * either value, including the false written after backing over the skipped screens.
     */
    final void setUserSkippedSensorCodeEntry(boolean value) {
        m_keyValueAccessor.setUserSkippedSensorCodeEntry(value);
        m_keyValueAccessor.setCompletedSensorCodeEntry(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_wizard);
        // Settings must be fetched before any flag below is read.
        m_keyValueAccessor = ActivitiesConnections.instance().getCGMProvider().getKeyValues();
        // After the first instance in the process each populate call does nothing, because of its
        // isEmpty guard.
        populateInitialUserArrayList();
        populateUpgradedUserArrayList();
        populateLoggedInUserArrayList();

        m_urlSuffix = WebUrlBuilder.getLocalizedUrlSuffix();
        // Both extras default to false, so a plain launch runs the initial or upgraded choice in
        // getSetupWizard with the initial list as the result.
        m_isNonInitialWizard = getIntent().getBooleanExtra("NonInitial", false);
        s_isUpgradedUserWizard = getIntent().getBooleanExtra("UpgradedUser", false);

        ViewPager viewPager = new ViewPager(this);
        // retain loaded views
        viewPager.setOffscreenPageLimit(2);

        // Plays the slide-in from the right on entry; finish plays the reverse.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // remove any fragments restored from a previous instance
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        Bundle bundle = new Bundle();
        // The starting screen matches the head of the list for each configuration. The pro flag
        // drops OVERVIEW_VIDEO, which leaves SAFETY_TRUST_BODY first when the OUS flag is off.
        if (ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
            m_currentScreen = SetupWizardScreenNames.SAFETY_TRUST_BODY;
            bundle.putInt("LAYOUT", R.layout.setup_wizard_safety_trust_body);
        } else {
            m_currentScreen = SetupWizardScreenNames.OVERVIEW_VIDEO;
            bundle.putInt("LAYOUT", R.layout.setup_wizard_overview_video);
        }
        m_currentSetupWizardFragment = new SetupWizardFragment();
        // The page is the index plus one, so OVERVIEW_VIDEO at index 0 gives page 1. If the screen
        // is not in the active list, indexOf gives -1 and the page becomes 0.
        m_currentPage = getSetupWizard().indexOf(m_currentScreen) + 1;
        bundle.putString("SCREEN_NAME", "InitialSetupWizard."+ m_currentScreen);
        m_currentSetupWizardFragment.setArguments(bundle);

        // The first fragment is added without addToBackStack, so it stays under every entry that
        // changeFragment later pushes.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.startup_wizard_fragment_container, m_currentSetupWizardFragment)
                .commit();

        m_hasCompletedWizard = m_keyValueAccessor.hasCompletedInitialSetupWizard();
        // The page count is the size of the active list, for example 22 screens for the initial
        // list with both flags off.
        m_pageNumber = new PageNumberObject(this, getSetupWizard().size());

        // For the initial wizard, an already completed run returns early. When that run comes from
        // login, it also opens the trend screen and finishes. Only a first run that is not yet
        // completed logs the install event.
        if (!m_isNonInitialWizard) {
            if (m_hasCompletedWizard) {
                String entryFrom = getIntent().getStringExtra("entryFrom");
                if(entryFrom != null && entryFrom.contentEquals("login")) {
                    Intent intent = new Intent(this, TrendActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
                return;
            }

            ActivitiesConnections.instance().getBusinessAnalytics().logApplicationInstalled();
        }
    }

    /**
     * Builds the first-time order. With both flags off it holds 22 screens, from OVERVIEW_VIDEO to
     * SENSOR_VIDEO. The pro flag removes the videos and the sensor code screens and ends with
     * NON_ADJNUCTIVE_VIDEO instead. The OUS flag removes the trust, number-arrow and meter
     * screens.
     */
    private void populateInitialUserArrayList() {
        if (INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.isEmpty()) {
            if (!ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.OVERVIEW_VIDEO);
            }

            if (!ActivitiesConfig.IS_G6_OUS_ENABLED) {
                INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SAFETY_TRUST_BODY);

                if (!ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                    INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SAFETY_NUMBER_ARROW);
                    INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.TREATMENT_DECISION_USE_METER);
                }
            }

            if (!ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.TREATMENT_DECISION_VIDEO);
            }

            INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SAFETY_MRI);
            INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.ALERTS_INTRO);
            INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.URGENT_LOW);
            INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.URGENT_LOW_SOON);
            INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.LOW_ALERT);
            INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.HIGH_ALERT);
            INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SOUND_SETTINGS);
            INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.DO_NOT_DISTURB);

            // The three sensor code screens stay together, just before TRANSMITTER_INTRO.
            // onClickDontHaveSensorCode and onBackPressed step over them by fixed counts that
            // depend on this layout.
            if (!ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SENSOR_CODE_INTRO);
                INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.PHOTO_OR_ENTER_SENSOR_CODE);
                INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.PHOTO_SENSOR_CODE);
            }

            INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.TRANSMITTER_INTRO);
            INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.TRANSMITTER_BLUETOOTH);
            INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.BLUETOOTH_ON);
            INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.PHOTO_OR_ENTER_SN);
            INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.PHOTO_SN);

            if (ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.NON_ADJNUCTIVE_VIDEO);
            } else {
                INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SENSOR_VIDEO);
            }
        }
    }

    /**
     * Same frame as the initial list, but the alert screens give way to the two import screens,
     * WHATS_NEW when pro is off, and only URGENT_LOW_SOON among the alerts.
     */
    private void populateUpgradedUserArrayList() {
        if (UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.isEmpty()) {
            if (!ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.OVERVIEW_VIDEO);
            }

            if (!ActivitiesConfig.IS_G6_OUS_ENABLED) {
                UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SAFETY_TRUST_BODY);

                if (!ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                    UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SAFETY_NUMBER_ARROW);
                    UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.TREATMENT_DECISION_USE_METER);
                }
            }

            if (!ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.TREATMENT_DECISION_VIDEO);
            }

            UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SAFETY_MRI);
            UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.IMPORT_SETTINGS1);
            UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.IMPORT_SETTINGS2);

            if (!ActivitiesConfig.IS_FENDARIA_PRO_ENABLED){
                UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.WHATS_NEW);
            }
            UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.URGENT_LOW_SOON);
            UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SOUND_SETTINGS);
            UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.DO_NOT_DISTURB);

            if (!ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SENSOR_CODE_INTRO);
                UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.PHOTO_OR_ENTER_SENSOR_CODE);
                UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.PHOTO_SENSOR_CODE);
            }

            UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.TRANSMITTER_INTRO);
            UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.TRANSMITTER_BLUETOOTH);
            UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.BLUETOOTH_ON);
            UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.PHOTO_OR_ENTER_SN);
            UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.PHOTO_SN);

            if (ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.NON_ADJNUCTIVE_VIDEO);
            } else {
                UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SENSOR_VIDEO);
            }
        }
    }

    /**
     * Shortest order: it has no alert-threshold, sensor code or transmitter ID entry screens, and
     * goes from SAFETY_MRI through the sound and Bluetooth screens to the final video.
     */
    private void populateLoggedInUserArrayList() {
        if(LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.isEmpty()) {
            if(!ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.OVERVIEW_VIDEO);
            }

            if(!ActivitiesConfig.IS_G6_OUS_ENABLED) {
                LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SAFETY_TRUST_BODY);

                if(!ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                    LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SAFETY_NUMBER_ARROW);
                    LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.TREATMENT_DECISION_USE_METER);
                }
            }
            if(!ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.TREATMENT_DECISION_VIDEO);
            }

            LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SAFETY_MRI);
            LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SOUND_SETTINGS);
            LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.DO_NOT_DISTURB);
            LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.TRANSMITTER_INTRO);
            LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.TRANSMITTER_BLUETOOTH);
            LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.BLUETOOTH_ON);

            if(ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.NON_ADJNUCTIVE_VIDEO);
            } else {
                LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST.add(SetupWizardScreenNames.SENSOR_VIDEO);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the session clock and reloads the saved total, so time spent outside the
        // activity between pause and resume is not counted.
        m_timerStart = SystemTime.getCurrentSystemTime().getTimeInSeconds();
        m_secondsSpent = m_keyValueAccessor.setupWizardTimeSpent();
    }

    @Override
    protected void onPause() {
        // Adds this session's seconds to the total and saves it. Example: a saved total of 120,
        // resumed at 1000 and paused at 1045, gives 165.
        long sessionTime = SystemTime.getCurrentSystemTime().getTimeInSeconds() - m_timerStart;
        m_secondsSpent += sessionTime;
        m_keyValueAccessor.setSetupWizardTimeSpent(m_secondsSpent);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the pending completion work if proceedToTrend started it.
        if (m_disposable != null) {
            m_disposable.dispose();
        }
    }

    /**
     * currentScreen must be in the active list. The result is the entry one index further on, or
     * null for the last entry.
     */
    final SetupWizardScreenNames getNextScreen(SetupWizardScreenNames currentScreen) {
        List<SetupWizardScreenNames> currentSetupWizard = getSetupWizard();
        // If currentScreen is not in the list, indexOf is -1, so i + 1 is 0 and the first entry is
        // returned.
        int i = currentSetupWizard.indexOf(currentScreen);

        if (i + 1 >= currentSetupWizard.size()) {
            return null;
        }

        return currentSetupWizard.get(i + 1);
    }

    /**
     * Lets hosted fragments see whether the code screen was reached through the retry path.
     */
    public boolean isChosenToReachSensorCodeEntryForRetryScreen() {
        return m_choseToReachSensorCodeEntryForRetryScreen;
    }

    final void setChoseToReachSensorCodeEntryForRetryScreen(boolean choseToReachSensorCodeEntryForRetryScreen) {
        m_choseToReachSensorCodeEntryForRetryScreen = choseToReachSensorCodeEntryForRetryScreen;
    }
    /**
     * Mirror of getNextScreen that returns null at index 0. Back navigation relies on the previous
     * list entry being the screen under the top back-stack entry.
     */
    private SetupWizardScreenNames getPreviousScreen(SetupWizardScreenNames currentScreen) {
        List<SetupWizardScreenNames> currentSetupWizard = getSetupWizard();
        int i = currentSetupWizard.indexOf(currentScreen);

        if (i == 0) {
            return null;
        }

        return currentSetupWizard.get(i - 1);
    }

    /**
     * The logged-in list takes priority. The upgraded list is used only with the pro flag off, so
     * a pro upgraded user gets the initial list. Example: NonInitial false, UpgradedUser true and
     * pro off give the upgraded list.
     */
    private List<SetupWizardScreenNames> getSetupWizard() {
        if(m_isNonInitialWizard) {
            return LOGGED_IN_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST;
        }

        return s_isUpgradedUserWizard && !ActivitiesConfig.IS_FENDARIA_PRO_ENABLED ? UPGRADED_USER_SETUP_WIZARD_SCREENS_ARRAY_LIST
                : INITIAL_SETUP_WIZARD_SCREENS_ARRAY_LIST;
    }

    /**
     * Builds the fragment for m_currentScreen and replaces the container with it, pushing exactly
     * one back-stack entry per call. Back navigation pops one entry per screen it steps over, so
     * each move of the cursor has to be paired with one call here.
     */
    final void changeFragment () {
        SetupWizardScreenNames screenName = m_currentScreen;
        Bundle bundle = new Bundle();
        boolean isSensorCodeFragment = false;

        // Most screens are a generic SetupWizardFragment told which layout to inflate through the
        // LAYOUT argument. A screen with no case gets a bundle without LAYOUT.
        switch (screenName) {
            case ALERTS_INTRO:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_6_alerts_intro);
                break;
            case LOW_ALERT:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_7_low_alert);
                break;
            case HIGH_ALERT:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_8_high_alert);
                break;
            case URGENT_LOW_SOON:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_18_urgent_low_soon);
                break;
            case SOUND_SETTINGS:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_alert_sounds_info);
                break;
            case DO_NOT_DISTURB:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_do_not_disturb_notice);
                break;
            case BLUETOOTH_ON:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_15_bluetooth_on);
                break;
            case TRANSMITTER_BLUETOOTH:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_14_transmitter_bluetooth);
                break;
            case TRANSMITTER_INTRO:
                // Entering the transmitter section starts the attempt count from zero;
                // SENSOR_VIDEO below does the same.
                resetNumberOfScanAttempts();
                bundle.putInt("LAYOUT", R.layout.setup_wizard_13_transmitter_intro);
                break;
            case IMPORT_SETTINGS1:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_import_settings1);
                break;
            case IMPORT_SETTINGS2:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_import_settings2);
                break;
            case WHATS_NEW:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_whats_new_gemini);
                break;
            case SENSOR_VIDEO:
                resetNumberOfScanAttempts();
                bundle.putInt("LAYOUT", R.layout.sensor_insertion_video);
                break;
            case NON_ADJNUCTIVE_VIDEO:
                bundle.putInt("LAYOUT", R.layout.tx_pair_succcesful);
                break;
            case PHOTO_OR_ENTER_SN:
                if (ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
                    bundle.putInt("LAYOUT", R.layout.setup_wizard_scan_or_enter_sn_g6pro);
                }
                else {
                    bundle.putInt("LAYOUT", R.layout.setup_wizard_scan_or_enter_sn);
                }
                break;
            // In scan mode no LAYOUT is set. The camera fragment is chosen further down, and the
            // timer feeds the scan duration logged when leaving PHOTO_SN.
            case PHOTO_SN:
                if (m_choseToScanBarcode) {
                    m_cameraTimer = SystemTime.getCurrentSystemTime().getTimeInSeconds();
                    isSensorCodeFragment = true;
                } else {
                    bundle.putInt("LAYOUT", R.layout.activity_transmitter_sn_entry);
                }

                break;
            case URGENT_LOW:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_urgent_low);
                break;
            case OVERVIEW_VIDEO:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_overview_video);
                break;
            case SAFETY_TRUST_BODY:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_safety_trust_body);
                break;
            case SAFETY_NUMBER_ARROW:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_safety_number_arrow);
                break;
            case TREATMENT_DECISION_USE_METER:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_treatment_decision_meter);
                break;
            case TREATMENT_DECISION_VIDEO:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_treatment_decision_video);
                break;
            case SAFETY_MRI:
                bundle.putInt("LAYOUT", R.layout.setup_wizard_5_mri);
                break;
            case SENSOR_CODE_INTRO:
                bundle.putInt("LAYOUT", R.layout.sensor_code_intro);
                break;
            case PHOTO_SENSOR_CODE:
                if (m_choseToScanBarcode) {
                    // Closes the keyboard left open by manual entry before the camera screen
                    // appears.
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        hideKeyboard(focusedView);
                    }
                    m_cameraTimer = SystemTime.getCurrentSystemTime().getTimeInSeconds();
                    isSensorCodeFragment = true;
                } else {
                    bundle.putInt("LAYOUT", R.layout.sensor_code_entry);
                }

                break;
            case PHOTO_OR_ENTER_SENSOR_CODE:
                bundle.putInt("LAYOUT", R.layout.scan_or_enter_sensor_code);
                break;
        }

        // The page and analytics name are set before commit, so setCurrentFragment shows the new
        // page when the fragment reports itself.
        m_currentPage = getSetupWizard().indexOf(m_currentScreen) + 1;
        bundle.putString("SCREEN_NAME", "InitialSetupWizard."+ m_currentScreen);

        // PHOTO_SN scans with BarcodeSetupWizardFragment and PHOTO_SENSOR_CODE with
        // SensorCodeSetupWizardFragment; every other case gets the generic fragment.
        if(isSensorCodeFragment) {
            if(m_currentScreen == SetupWizardScreenNames.PHOTO_SN) {
                m_currentSetupWizardFragment = new BarcodeSetupWizardFragment();
            } else {
                m_currentSetupWizardFragment = new SensorCodeSetupWizardFragment();
            }
        }
        else {
            m_currentSetupWizardFragment = new SetupWizardFragment();
        }

        m_currentSetupWizardFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Zero animations while a jump is in progress keep intermediate screens from flashing. The
        // four ids set the enter, exit, pop-enter and pop-exit animations.
        if (isRunningTest() || m_skippingScreens) {
            transaction.setCustomAnimations(0, 0, 0, 0);
        } else {
            transaction.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
        }

        transaction.replace(R.id.startup_wizard_fragment_container, m_currentSetupWizardFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Returns false, so changeFragment drops animations only while m_skippingScreens is set.
     */
    private static boolean isRunningTest() {
        synchronized (SetupWizardActivity.class) {
            return false;
        }
    }

    /**
     * Advances one screen and shows it. Leaving the scan-or-enter code screen forward clears the
     * skipped and completed flags, so the code has to be supplied again. Leaving PHOTO_SN after
     * scanning logs the seconds since the camera opened: opened at 500 and left at 532 logs 32.
     */
    @Override
    public void onClickPositive(View view) {
        if (m_currentScreen == SetupWizardScreenNames.PHOTO_OR_ENTER_SENSOR_CODE) {
            m_keyValueAccessor.setUserSkippedSensorCodeEntry(false);
            m_keyValueAccessor.setCompletedSensorCodeEntry(false);
        }

        if (m_currentScreen == SetupWizardScreenNames.PHOTO_SN && m_choseToScanBarcode) {
            long scanDuration = SystemTime.getCurrentSystemTime().getTimeInSeconds() - m_cameraTimer;
            ActivitiesConnections.instance().getBusinessAnalytics().logBarcodeScanningDuration(scanDuration);
        }

        m_currentScreen = getNextScreen(m_currentScreen);

        changeFragment();
    }

    /**
     * Secondary button, whose meaning depends on the screen. On the videos it continues; on the
     * alert and Bluetooth screens it opens learn-more dialogs; on the code screens it advances or
     * leaves scan mode. Other screens do nothing.
     */
    @Override
    @SuppressLint("StringFormatInvalid")
    public void onClickNegative(View view) {
        // Text inserted into the learn-more dialogs, picked by the OUS flag.
        String userGuide = ActivitiesConfig.IS_G6_OUS_ENABLED ? getString(R.string.product_instructions_text) : getString(R.string.user_guide_text);

        switch (m_currentScreen) {
            // On the video screens the negative button continues. At the last screen getNextScreen
            // gives null and nothing changes.
            case OVERVIEW_VIDEO:
            case TREATMENT_DECISION_VIDEO:
            case SENSOR_VIDEO:
                TechSupportLogger.logButtonTap("Continue");
                SetupWizardScreenNames nextScreen = getNextScreen(m_currentScreen);
                if (nextScreen != null) {
                    m_currentScreen = nextScreen;
                    changeFragment();
                }
                break;
            // Only a learn-more dialog is shown and the screen stays put; return here and break on
            // HIGH_ALERT end the same way.
            case LOW_ALERT:
                new DexDialogBuilder(this)
                        .setContentText(String.format(getString(R.string.setup_wizard_will_alert_below), userGuide))
                        .setLoggingText(getString(R.string.setup_wizard_learn_more))
                        .show();
                return;
            case HIGH_ALERT:
                new DexDialogBuilder(this)
                        .setContentText(String.format(getString(R.string.setup_wizard_will_alert_above), userGuide))
                        .setLoggingText(getString(R.string.setup_wizard_learn_more))
                        .show();
                break;
            case TRANSMITTER_BLUETOOTH:
                // getDistanceFromTransmitter yields a string resource id, which is resolved here
                // and formatted into the second line of the dialog.
                int distanceFromTransmitter = ActivitiesConfig.getDistanceFromTransmitter();
                DexDialogBuilder builder = new DexDialogBuilder(this);
                builder.setContentTexts(new Spanned[]{getSpannedText(R.string.setup_wizard_bluetooth_dont_1),
                        Html.fromHtml(getString(R.string.setup_wizard_bluetooth_dont_2, getString(distanceFromTransmitter))),
                        Html.fromHtml(getString(R.string.setup_wizard_bluetooth_dont_M))});

                builder.setLoggingText(getString(R.string.setup_wizard_learn_more));
                builder.setTitle(R.string.setup_wizard_bluetooth);
                builder.show();
                break;
            // Advances without clearing the code flags, unlike onClickPositive. The next screen's
            // layout depends on whatever m_choseToScanBarcode already holds.
            case PHOTO_OR_ENTER_SENSOR_CODE:
                m_currentScreen = getNextScreen(m_currentScreen);
                changeFragment();
                break;
            // Leaves scan mode by backing out of PHOTO_SENSOR_CODE and coming forward again with
            // m_choseToScanBarcode false, so the screen reappears as manual entry. If the camera
            // was opened from manual entry, onBackPressed keeps the cursor on PHOTO_SENSOR_CODE
            // and the forward step moves on to the following screen.
            case PHOTO_SENSOR_CODE:
                onBackPressed();
                onClickEnterManually(view);
                break;
        }
    }

    /**
     * With no adapter the screen is passed. With the adapter off, the system enable prompt opens
     * and onActivityResult continues. With it already on, success is shown at once.
     */
    public void onClickTurnOnBluetooth(View view) {
        if (m_bluetoothButtonFree) {
            m_bluetoothButtonFree = false;
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                handleNoBluetoothSupport();
            } else {
                // There is Bluetooth support
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    // BT enabled
                    handleBluetoothOn();
                }
            }
        }
    }

    /**
     * Stores a fixed SensorCode, then steps the cursor three times with one changeFragment each,
     * animating only the last step. Example: from SENSOR_CODE_INTRO in the initial list it passes
     * PHOTO_OR_ENTER_SENSOR_CODE and PHOTO_SENSOR_CODE and lands on TRANSMITTER_INTRO. The three
     * back-stack entries are what onBackPressed pops when the skip flag is set.
     */
    public void onClickDontHaveSensorCode(@SuppressWarnings("UnusedParameters") View view) {
        // set default sensor code
        ActivitiesConnections.instance().getCGMProvider().setSensorCode(new SensorCode("0000"));
        m_skippingScreens = true;
        for (int i = 0; i < 3 ; i++) {
            m_currentScreen = getNextScreen(m_currentScreen);
            if (i > 1)
            {
                m_skippingScreens = false;
            }
            changeFragment();
        }
        // The skip flag set here is what onBackPressed reads at TRANSMITTER_INTRO.
        setUserSkippedSensorCodeEntry(true);
    }

    /**
     * Skip from the camera screen: stores the fixed code, drops scan mode so later rebuilds use
     * manual entry, records the skip and advances one screen.
     */
    public void onClickDontHaveSensorCodeScanningScreen() {
        ActivitiesConnections.instance().getCGMProvider().setSensorCode(new SensorCode("0000"));
        m_choseToScanBarcode = false;

        setUserSkippedSensorCodeEntry(true);
        m_currentScreen = getNextScreen(m_currentScreen);
        changeFragment();
    }

    /**
     * Shows success. When the toast goes, it asks the current fragment for coarse location and
     * frees the button, so the fragment must be a SetupWizardFragment at that time.
     */
    private void handleBluetoothOn() {
        ToastHelper toast = new ToastHelper(this);
        toast.setOnToastDisappeared(() -> {
            ((SetupWizardFragment) m_currentSetupWizardFragment).handleAccessCoarseLocation();
            m_bluetoothButtonFree = true;
        });

        toast.showGreenCheckToast(R.string.setup_wizard_bluetooth_on);
    }

    /**
     * No Bluetooth hardware: moves past the screen as a positive tap would, then frees the button.
     */
    private void handleNoBluetoothSupport() {
        onClickPositive(null);
        m_bluetoothButtonFree = true;
    }

    @Override
    public void onActivityResult(
            final int requestCode,
            int resultCode,
            final Intent data) {
        // For REQUEST_ENABLE_BT, RESULT_OK continues as if Bluetooth was already on. Any other
        // result shows an error and frees the button after 1500 ms, so taps during the toast are
        // ignored.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    // Bluetooth is on!
                    handleBluetoothOn();
                } else {
                    // Bluetooth was not enabled; free the button again after a delay
                    ToastHelper toastHelper = new ToastHelper(this);
                    toastHelper.showRedXToast(R.string.setup_wizard_bluetooth_must_be);
                    Handler h = new Handler();
                    h.postDelayed(() -> {
                        m_bluetoothButtonFree = true;
                    }, 1500);
                }
                break;
            // The video request codes mark their video as seen for any result code.
            case OVERVIEW_VIDEO_COMPLETE:
                m_keyValueAccessor.setHasOverviewVideoBeenSeen(true);
                break;
            case TREATMENT_DECISION_VIDEO_COMPLETE:
                m_keyValueAccessor.setHasTreatmentDecisionVideoBeenSeen(true);
                break;
            case SENSOR_INSERTION_VIDEO_COMPLETE:
                m_keyValueAccessor.setHasSensorInsertionVideoBeenSeen(true);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks whether the sensor is in. Yes stores the confirmation and calls onClickSkipVideo again,
     * which now passes its check and finishes through proceedToTrend. No leaves the screen
     * unchanged.
     */
    private void showInsertSensorDialog() {
        DexDialogBuilder builder = new DexDialogBuilder(this);
        builder.setTitle(R.string.setup_wizard_sensor_transmitter)
                .setContentTexts(new int[]{R.string.setup_wizard_insert_sensor_dialog_text1, R.string.setup_wizard_insert_sensor_dialog_text2 })
                .setPositiveButton(R.string.setup_wizard_dialog_button_yes, view ->{

                    m_keyValueAccessor.setUserConfirmedFirstSensorEntry(true);
                    onClickSkipVideo(null);

                })
                .setNegativeButton(R.string.setup_wizard_dialog_button_no, view ->{
                    // Do nothing.
                })
                .show();
    }

    /**
     * An unconfirmed user gets the dialog, whose Yes path finishes through proceedToTrend. A
     * confirmed user saves and finishes here on the calling thread, without the duration logging
     * done in proceedToTrend.
     */
    @Override
    public void onClickCompleteSetup(View v) {
        if (!m_keyValueAccessor.hasUserConfirmedFirstSensorEntry()) {
            showInsertSensorDialog();
        } else {
            saveSensorAndTransmitterData();
            completeSetupWizard();
        }
    }

    /**
     * The three video starters share one shape. Each requires a network, appends the localized
     * suffix to the URL and starts VideoViewActivity with a request code that onActivityResult
     * maps to a seen flag. Without a network only a toast is shown.
     */
    @Override
    public void onClickStartVideo(View view) {
        if (NetworkUtil.isNetworkAvailable(SetupWizardActivity.this)) {
            TechSupportLogger.logButtonTap("Start");
            Intent intent = new Intent(SetupWizardActivity.this, VideoViewActivity.class);
            intent.putExtra("videoURL", ActivitiesConfig.getSensorInsertionVideoUrl() + m_urlSuffix);
            intent.putExtra("videoTitle", getString(R.string.setup_wizard_sensor_transmitter));
            startActivityForResult(intent, SENSOR_INSERTION_VIDEO_COMPLETE);
        } else {
            new ToastHelper(SetupWizardActivity.this).showRedXToast(R.string.toast_no_internet);
        }
    }

    /**
     * Uses TREATMENT_DECISION_VIDEO_COMPLETE, so returning marks the treatment decision video as
     * seen.
     */
    @Override
    public void onClickStartTreatmentDecisionsVideo(View view) {
        if (NetworkUtil.isNetworkAvailable(SetupWizardActivity.this)) {
            TechSupportLogger.logButtonTap("Start");
            Intent intent = new Intent(SetupWizardActivity.this, VideoViewActivity.class);
            intent.putExtra("videoURL", ActivitiesConfig.getNonadjunctiveVideoUrl() + m_urlSuffix);
            intent.putExtra("videoTitle", getString(R.string.treatment_title));
            startActivityForResult(intent, TREATMENT_DECISION_VIDEO_COMPLETE);
        } else {
            new ToastHelper(SetupWizardActivity.this).showRedXToast(R.string.toast_no_internet);
        }
    }

    /**
     * Uses OVERVIEW_VIDEO_COMPLETE, so returning marks the overview video as seen.
     */
    @Override
    public void onClickStartOverviewVideo(View view) {
        if (NetworkUtil.isNetworkAvailable(SetupWizardActivity.this)) {
            TechSupportLogger.logButtonTap("Start");
            Intent intent = new Intent(SetupWizardActivity.this, VideoViewActivity.class);
            intent.putExtra("videoURL", ActivitiesConfig.getOverviewVideoUrl() + m_urlSuffix);
            intent.putExtra("videoTitle", getString(R.string.help_menu_text_overview));
            startActivityForResult(intent, OVERVIEW_VIDEO_COMPLETE);
        } else {
            new ToastHelper(SetupWizardActivity.this).showRedXToast(R.string.toast_no_internet);
        }
    }

    @Override
    public boolean isNewUser() {
        return !s_isUpgradedUserWizard && !m_isNonInitialWizard;
    }

    /**
     * Wraps the text without checking it. On the manual path validateUserEnteredTransmitterId runs
     * before this is reached.
     */
    public void setTransmitterId(String transmitterId) {
        m_transmitterId = new TransmitterId(transmitterId);
    }

    /**
     * Wraps the text without checking it. On the manual path validateUserEnteredSensorCodeValue
     * runs before this is reached.
     */
    public void setSensorCode(String sensorCode) {
        m_sensorCode = new SensorCode(sensorCode);
    }

    /**
     * Same confirmation gate as onClickCompleteSetup. Once confirmed, it finishes through the
     * background path.
     */
    @Override
    public void onClickSkipVideo(View view) {
        if (!m_keyValueAccessor.hasUserConfirmedFirstSensorEntry()) {
            showInsertSensorDialog();
        } else {
            proceedToTrend();
        }
    }

    /**
     * Runs the settings and provider writes on an io thread, then runs completeSetupWizard on the
     * main thread when they finish. The first completion marks the wizard done and logs the saved
     * total plus the time since the last onResume: 165 loaded, resumed at 1200 and finished at
     * 1300 logs 265.
     */
    private void proceedToTrend() {
        m_disposable = Completable.create((CompletableEmitter emitter) -> {
            if(!m_hasCompletedWizard) {
                m_keyValueAccessor.setCompletedInitialSetupWizard(true);
                long sessionTime = SystemTime.getCurrentSystemTime().getTimeInSeconds() - m_timerStart;
                m_secondsSpent += sessionTime;
                ActivitiesConnections.instance().getBusinessAnalytics().logSetupWizardDuration(m_secondsSpent);
            }

            saveSensorAndTransmitterData();
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::completeSetupWizard);
    }

    /**
     * Pushes only the values that were entered; a null field is skipped.
     */
    private void saveSensorAndTransmitterData() {
        if (m_transmitterId != null) {
            ActivitiesConnections.instance().getCGMProvider().setTransmitterId(m_transmitterId);
        }

        if (m_sensorCode != null) {
            ActivitiesConnections.instance().getCGMProvider().setSensorCode(m_sensorCode);
        }
    }

    /**
     * A logged-in run returns SETUP_WIZARD_COMPLETE to the caller and finishes. Other runs clear
     * the task, open the trend screen and mark the wizard complete again.
     */
    private void completeSetupWizard() {
        if (m_isNonInitialWizard) {
            setResult(WelcomeScreen.SETUP_WIZARD_COMPLETE, new Intent(getApplicationContext(), WelcomeScreen.class));
            finish();
        } else {
            Intent intent = new Intent(SetupWizardActivity.this, TrendActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            m_keyValueAccessor.setCompletedInitialSetupWizard(true);
        }
    }

    /**
     * Opens the safety statement web page over the wizard. It goes on the back stack like a screen
     * but moves neither the cursor nor the page. m_inWebView sends back presses to the web history
     * first.
     */
    public void onClickFullSafetyStatement(View view) {
        DexWebViewFragment fragment  = new DexWebViewFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", getResources().getString(R.string.setup_wizard_safety));
        args.putString("URL", ActivitiesConfig.getSafetyStatementUrl() + m_urlSuffix);
        args.putString("SCREEN_NAME", "InitialSetupWizard.SafetyStatement");
        fragment.setArguments(args);
        m_currentWebViewFragment = fragment;
        replaceWebView();
    }

    /**
     * Moves the cursor one step here, and onClickPositive moves it again, so one screen is passed
     * over. Example: from SOUND_SETTINGS in the initial list it lands on SENSOR_CODE_INTRO.
     */
    public void onSkipNextFragment(View view) {
        m_currentScreen = getNextScreen(m_currentScreen);
        onClickPositive(null);
    }

    /**
     * Same transaction shape as changeFragment but always animated, and it sets m_inWebView after
     * the commit.
     */
    private void replaceWebView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);

        transaction.replace(R.id.startup_wizard_fragment_container, m_currentWebViewFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        m_inWebView = true;
    }

    /**
     * The picker value is an index into the current fragment's threshold array, so value 3 picks
     * getThresholdValues()[3]. A copy of the user low alert from alert settings 0, with the new
     * threshold, is written back. Listeners are notified and the wizard advances.
     */
    public void onSaveLow(View view) {
        NumberPicker numberPicker = findViewById(R.id.number_picker);
        int threshold = getAlertThresholdValue(numberPicker.getValue());

        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();
        UserAlertProperties lowAlert = cgmService.getAlertSettings(0).getUserLow();
        cgmService.updateAlertSettings(new UserAlertProperties.Builder(lowAlert)
                .setThreshold(threshold).build());

        SettingsUpdatedEventHandler.onSettingsUpdated();
        onClickPositive(null);
    }

    /**
     * Same as onSaveLow for the high alert. It then passes to the share component whether alert
     * schedule 1 exists and is enabled; a null schedule counts as disabled.
     */
    public void onSaveHigh(View view) {
        NumberPicker numberPicker = findViewById(R.id.number_picker);
        int threshold = getAlertThresholdValue(numberPicker.getValue());

        CgmService cgmService= ActivitiesConnections.instance().getCGMProvider();
        UserAlertProperties highAlert = cgmService.getAlertSettings(0).getUserHigh();
        cgmService.updateAlertSettings(new UserAlertProperties.Builder(highAlert)
                .setThreshold(threshold).build());

        SettingsUpdatedEventHandler.onSettingsUpdated();

        DexAlertSchedule highAlertSchedule = ActivitiesConnections.instance().getCGMProvider().getAlertSchedule(1);
        boolean highAlertEnabled = highAlertSchedule != null && highAlertSchedule.isAlertScheduleEnabled();

        ActivitiesConnections.instance().getShareComponent().saveAlertSettings(highAlertEnabled);

        onClickPositive(null);
    }

    /**
     * Requires the current fragment to be a SetupWizardFragment and the picker value to be within
     * its array.
     */
    private int getAlertThresholdValue (int numberPickerValue) {
        return ((SetupWizardFragment) m_currentSetupWizardFragment).getThresholdValues()[numberPickerValue];
    }

    /**
     * Manual path: clears scan mode before advancing, so changeFragment picks the entry layout.
     */
    public void onClickEnterManually(View view) {
        m_choseToScanBarcode = false;
        onClickPositive(view);
    }

    /**
     * Scan path: sets scan mode and clears both retry markers, so back from the camera steps back
     * normally.
     */
    public void onClickScanCode(View view) {
        m_choseToScanBarcode = true;
        m_choseToScanSensorCodeFromManualEntryScreen = false;
        setChoseToReachSensorCodeEntryForRetryScreen(false);
        onClickPositive(view);
    }

    public void onClickGoBack(View view) {
        onBackPressed();
    }

    /**
     * Leaving an entry screen clears the attempt count, so the skip offer again needs three new
     * failures.
     */
    public void onClickCancel(View view) {
        resetNumberOfScanAttempts();
        hideKeyboard(view);
        onBackPressed();
    }

    /**
     * Reads the typed ID from the current fragment and asks for confirmation before validating it.
     */
    public void onClickSaveSN(View view) {
        String text = ((SetupWizardFragment) m_currentSetupWizardFragment).getEnteredText();
        confirmUserEnteredValidTransmitterId(text);
    }

    /**
     * Reads the typed code from the current fragment, asks for confirmation and hides the keyboard
     * while the dialog shows.
     */
    public void onClickSaveSensorCode(View view) {
        String enteredCode = ((SetupWizardFragment) m_currentSetupWizardFragment).getEnteredText();
        confirmValidateAndSaveSensorCodeEntry(enteredCode);
        hideKeyboard(view);
    }

    /**
     * Shows the typed code for confirmation. On confirm, a valid code is logged, kept in
     * m_sensorCode and marked completed, and the wizard advances. An invalid code keeps the
     * screen; validation has already shown its error dialog, and the keyboard reopens on the code
     * field. Cancel only reopens the keyboard.
     */
    private void confirmValidateAndSaveSensorCodeEntry(String enteredText) {
        runOnUiThread(() -> new DexDialogBuilder(this)
                .setTitle(getString(R.string.sensor_code_entry_confirm_title))
                .setContentText(enteredText)
                .setPositiveButton(R.string.button_text_confirm, positiveClickAction -> {
                    if (validateUserEnteredSensorCodeValue(enteredText)) {
                        TechSupportLogger.logSensorCodeManualEntry(enteredText);
                        setSensorCode(enteredText);
                        m_keyValueAccessor.setCompletedSensorCodeEntry(true);

                        ToastHelper toast = new ToastHelper(this);
                        toast.showGreenCheckToast(R.string.setup_wizard_barcode_scan_success);
                        onClickPositive(positiveClickAction);
                    } else {
                        View enterSensorCode = getCurrentFocus().getRootView().findViewById(R.id.id_enter_sensor_code);
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(enterSensorCode, InputMethodManager.SHOW_IMPLICIT);
                    }
                })
                .setNegativeButton(R.string.button_text_cancel, negativeClickAction ->{
                    ((SetupWizardFragment) m_currentSetupWizardFragment).showKeyboard();
                })
                .show());
    }

    /**
     * Confirmation for the transmitter ID. Only a valid ID is kept and advances the wizard; an
     * invalid one leads to showTransmitterErrorDialog.
     */
    private void confirmUserEnteredValidTransmitterId(final String enteredText) {
        new DexDialogBuilder(this)
                .setTitle(getString(R.string.sensor_code_entry_confirm_title))
                .setContentText(enteredText)
                .setPositiveButton(R.string.button_text_confirm, positiveClickAction -> {
                    if (validateUserEnteredTransmitterId(enteredText)) {
                        saveTransmitterId(enteredText);
                        onClickPositive(positiveClickAction);
                        hideKeyboard(getCurrentFocus());
                    }
                })
                .setNegativeButton(R.string.button_text_cancel, (View view) -> {})
                .show();
    }

    private void saveTransmitterId(String enteredText) {
        setTransmitterId(enteredText);
        ToastHelper toast = new ToastHelper(this);
        toast.showGreenCheckToast(R.string.setup_wizard_barcode_scan_success);
    }

    /**
     * Counts each invalid code and builds the error dialog. The first and second failures give
     * counts 1 and 2, which are not above MAX_SCAN_ATTMEPTS, so the neutral button offers another
     * photo. The third gives 3 and offers going on without a code. A valid code returns true with
     * no dialog.
     */
    private boolean validateUserEnteredSensorCodeValue(final String enteredText) {
        if (!SensorCode.isValidSensorCode(enteredText)) {
            incrementNumberOfScanAttempts();
            boolean shouldShowContinueWithoutSensorCodeOption = getNumberOfScanAttempts() > MAX_SCAN_ATTMEPTS;

            @StringRes int continueWithoutSensorCodeButtonTextId = shouldShowContinueWithoutSensorCodeOption
                    ? R.string.sensor_code_no_code : R.string.setup_wizard_take_photo_repeat_gemini;
            @StringRes int dialogContentId = shouldShowContinueWithoutSensorCodeOption
                    ? R.string.enter_sensor_code_invalid_entry_body_2
                    : R.string.enter_sensor_code_invalid_entry_body_1;

            DexDialogBuilder builder = new DexDialogBuilder(this);
            builder.setTitle(R.string.enter_sensor_code_invalid_entry_title)
                .setContentText(dialogContentId)
                .setPositiveButton(R.string.sensor_code_take_photo_enter_manually, positiveClickAction -> {
                    ((SetupWizardFragment) m_currentSetupWizardFragment).showKeyboard();
                })
                .setNeutralButton(continueWithoutSensorCodeButtonTextId, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The button text id doubles as the mode flag, since it was fixed when the
                        // dialog was built.
                        if (continueWithoutSensorCodeButtonTextId == R.string.sensor_code_no_code) {
                            skipSensorCodeEntry();
                        } else {
                            // Retries by camera on the same screen. changeFragment runs without
                            // moving the cursor, so PHOTO_SENSOR_CODE is rebuilt in scan mode on a
                            // new back-stack entry, and the markers let onBackPressed return to
                            // manual entry.
                            m_choseToScanBarcode = true;
                            m_choseToScanSensorCodeFromManualEntryScreen = true;
                            setChoseToReachSensorCodeEntryForRetryScreen(true);
                            changeFragment();
                        }
                    }

                    // Moves to the screen after code entry, resetting the count and recording the
                    // skip.
                    private void skipSensorCodeEntry() {
                        resetNumberOfScanAttempts();
                        m_currentScreen = getNextScreen(m_currentScreen);
                        changeFragment();
                        setUserSkippedSensorCodeEntry(true);
                        hideKeyboard(getCurrentFocus());
                    }
                });


            builder.show();
            return false;
        }

        return true;
    }

    /**
     * Whether the ID is valid depends on its text and on the first character that ActivitiesConfig
     * allows.
     */
    private boolean validateUserEnteredTransmitterId(final String enteredText) {
        if (!TransmitterId.isTransmitterIdValid(enteredText, ActivitiesConfig.getValidFirstTxIdChar())){
            showTransmitterErrorDialog();
            return false;
        }

        return true;
    }

    /**
     * A null view is ignored, so callers may pass getCurrentFocus directly.
     */
    public void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The first button runs no action. The other moves the cursor back to PHOTO_OR_ENTER_SN, hides
     * the keyboard and calls onClickScanCode, which advances to PHOTO_SN in scan mode and opens
     * the camera fragment.
     */
    private void showTransmitterErrorDialog() {
        runOnUiThread(() -> new DexDialogBuilder(this)
                .setTitle(R.string.enter_transmitter_code_invalid_entry_title)
                .setContentText(R.string.enter_transmitter_code_invalid_entry_body)
                .setPositiveButton(R.string.sensor_code_take_photo_enter_manually, positiveClickAction -> {})
                .setNeutralButton(R.string.setup_wizard_take_photo_repeat_gemini, neutralClickAction -> {
                    m_currentScreen = SetupWizardScreenNames.PHOTO_OR_ENTER_SN;
                    View fragmentView = m_currentSetupWizardFragment.getView();
                    if (fragmentView != null) {
                        EditText transmitterTextView = fragmentView.findViewById(R.id.id_enter_transmitter_sn_enter);
                        hideKeyboard(transmitterTextView);
                    }
                    onClickScanCode(fragmentView);
                })
                .show());
    }
    /**
     * Keeps the cursor, the page number and the back stack in step. Each branch pops as many
     * entries as changeFragment pushed for the screens it steps over.
     */
    @Override
    public void onBackPressed() {
        if(m_inWebView) {
            // In the web view, back walks the page history first. The web fragment is popped only
            // at the start of its history, and cursor and page stay as they are.
            if (m_currentWebViewFragment.canGoBack()) {
                m_currentWebViewFragment.goBack();
            } else {
                m_inWebView = false;
                super.onBackPressed();
            }
        } else {
            // The default is one page back. The branches below add or remove decrements to match
            // the screens they pass over.
            m_currentPage--;

            // Back from OVERVIEW_VIDEO leaves the wizard. A logged-in run returns to what lies
            // beneath it, a first run goes to the welcome screen, and in both cases the activity
            // finishes.
            if (m_currentScreen == SetupWizardScreenNames.OVERVIEW_VIDEO) {
                if (m_isNonInitialWizard) {
                    super.onBackPressed(); // returns to whatever is under this activity
                } else {
                    Intent intent = new Intent(this, WelcomeScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                return;
            }

            // Dismisses the camera fragment's snackbar so it does not stay over the previous
            // screen.
            if(m_currentScreen == SetupWizardScreenNames.PHOTO_SN && m_choseToScanBarcode) {
                BarcodeSetupWizardFragment barcodeFragment = (BarcodeSetupWizardFragment) m_currentSetupWizardFragment;
                if (barcodeFragment.m_snackbar != null && barcodeFragment.m_snackbar.isShown()) {
                    barcodeFragment.m_snackbar.dismiss();
                }
            }

            // The entry screens may leave the keyboard open, so it is closed before leaving them.
            if(m_currentScreen == SetupWizardScreenNames.PHOTO_SN ||
                    m_currentScreen == SetupWizardScreenNames.PHOTO_SENSOR_CODE ||
                    m_currentScreen == SetupWizardScreenNames.PHOTO_OR_ENTER_SN) {
                hideKeyboard(getCurrentFocus());
            }

            // The camera was opened from the manual entry retry. The page and manual mode are
            // restored, and one entry is popped back to manual entry on the same screen without
            // moving the cursor.
            if(m_currentScreen == SetupWizardScreenNames.PHOTO_SENSOR_CODE &&
                    m_choseToScanSensorCodeFromManualEntryScreen == true) {
                m_currentPage++;
                m_choseToScanSensorCodeFromManualEntryScreen = false;
                setChoseToReachSensorCodeEntryForRetryScreen(true);
                m_choseToScanBarcode = false;
                super.onBackPressed();
                return;
            }

            // Dismisses the Bluetooth screen's snackbar before leaving it.
            if(m_currentScreen == SetupWizardScreenNames.BLUETOOTH_ON) {
                SetupWizardFragment activity = (SetupWizardFragment) m_currentSetupWizardFragment;
                if (activity.m_snackbar != null && activity.m_snackbar.isShown()) {
                    activity.m_snackbar.dismiss();
                }
            }

            // Not skipped: back steps over two screens and lands on PHOTO_OR_ENTER_SENSOR_CODE.
            // Example in the initial list: page 17 at TRANSMITTER_INTRO drops by one above and one
            // here to 15, the cursor moves twice and two entries are popped.
            if(m_currentScreen == SetupWizardScreenNames.TRANSMITTER_INTRO
                    && ! getUserSkippedSensorCodeEntry() && !m_isNonInitialWizard) {
                m_currentPage--;
                for (int i = 0; i < 2; i++) {
                    m_currentScreen = getPreviousScreen(m_currentScreen);
                    super.onBackPressed();
                }
                return;
            } else if(m_currentScreen == SetupWizardScreenNames.TRANSMITTER_INTRO
                    && getUserSkippedSensorCodeEntry()) {
                // Skipped: undoes the three-screen jump of onClickDontHaveSensorCode. Page 17
                // drops once above and twice in the loop (not when i is 0) to 14,
                // SENSOR_CODE_INTRO, with three pops. The skip flag is then cleared.
                m_skippingScreens = true;
                for (int i = 0; i < 3; i++){
                    m_currentScreen = getPreviousScreen(m_currentScreen);
                    if (i > 1)
                    {
                        m_skippingScreens = false;
                    }
                    if (i != 0) {
                        m_currentPage--;
                    }

                    super.onBackPressed();
                }
                setUserSkippedSensorCodeEntry(false);
                return;
            }
            else if(m_currentScreen == SetupWizardScreenNames.SENSOR_VIDEO && !m_isNonInitialWizard) {
                // From SENSOR_VIDEO two screens are stepped back, one here and one in the common
                // code below. Example: page 22 drops to 21 above and 20 here, the cursor goes to
                // PHOTO_SN and then PHOTO_OR_ENTER_SN, and two entries are popped.
                m_skippingScreens = true;
                m_currentPage--;
                m_currentScreen = getPreviousScreen(m_currentScreen);
                super.onBackPressed();
                m_skippingScreens = false;
                hideKeyboard(getCurrentFocus());
            }

            // Common single step: the previous screen, back to manual mode, and one entry popped.
            m_currentScreen = getPreviousScreen(m_currentScreen);

            m_choseToScanBarcode = false;
            super.onBackPressed();
        }
    }

    /**
     * Every finish, including the ones from onBackPressed and completeSetupWizard, plays the
     * slide-out-right exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Permission results go to whichever fragment is current, such as the coarse location request
     * from handleBluetoothOn.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        m_currentSetupWizardFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stores the cursor as its enum ordinal, so reordering SetupWizardScreenNames changes the
     * numbers stored.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("screen_num", m_currentScreen.ordinal());
    }

    /**
     * The hosted fragment calls this for itself. The page text comes from m_currentPage, which the
     * caller sets before the fragment appears.
     */
    @Override
    public void setCurrentFragment(Fragment currentFragment) {
        m_currentSetupWizardFragment = currentFragment;
        m_pageNumber.setCurrentPageNumberText(m_currentPage);
    }

    /**
     * On N and later the string is formatted with one argument of 0 before HTML parsing; older
     * versions parse the raw string.
     */
    private Spanned getSpannedText(int textId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(getString(textId, 0));
        } else {
            return Html.fromHtml(getString(textId));
        }
    }

    /**
     * Screen identifiers. The flow order comes from the three lists, not from this declaration
     * order, but onSaveInstanceState stores the ordinals.
     */
    enum SetupWizardScreenNames {
        ALERTS_INTRO, URGENT_LOW, LOW_ALERT, HIGH_ALERT,
        IMPORT_SETTINGS1, IMPORT_SETTINGS2, WHATS_NEW, URGENT_LOW_SOON,
        PHOTO_OR_ENTER_SN, PHOTO_SN, OVERVIEW_VIDEO, SAFETY_TRUST_BODY, SAFETY_NUMBER_ARROW, TREATMENT_DECISION_USE_METER, TREATMENT_DECISION_VIDEO, SAFETY_MRI, SOUND_SETTINGS, DO_NOT_DISTURB, SENSOR_CODE_INTRO, PHOTO_OR_ENTER_SENSOR_CODE, PHOTO_SENSOR_CODE, TRANSMITTER_INTRO, TRANSMITTER_BLUETOOTH, BLUETOOTH_ON, SENSOR_VIDEO, NON_ADJNUCTIVE_VIDEO
    }
}
