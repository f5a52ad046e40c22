/*
 * Builds the settings menu screen. onCreate wires each list row to the screen it opens and fills
 * the subtexts that come from the CGM provider. onResume reads consent, share, health-app and
 * notification state again and refreshes the rows that depend on it. All row clicks go through
 * addOnClick, where a null target class marks the two rows with custom behavior: the authorization
 * web page and the stop-sensor dialog. Stopping a session needs confirmation in a dialog;
 * stopSensorSession then updates the provider and settings and hands off to the sensor removal
 * screen.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;

import com.fendaria.WebAPI.oauth.AccessToken;
import com.fendaria.WebAPI.legal.LegalAgreementsClient;
import com.fendaria.cgm.activities.alertsettings.AlertsActivity;
import com.fendaria.cgm.activities.controls.DexBackButtonToolbar;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.data_consent.ConsentToUseShareActivity;
import com.fendaria.cgm.activities.data_consent.DataConsentActivity;
import com.fendaria.cgm.activities.data_consent.OptedInViaWebMonitor;
import com.fendaria.cgm.activities.share.RemoteMonitoringTutorialActivity;
import com.fendaria.cgm.activities.share.ShareMainActivity;
import com.fendaria.cgm.activities.shealth.SHealthConnectionHandler;
import com.fendaria.cgm.activities.shealth.SHealthHelper;
import com.fendaria.cgm.activities.support.ContactFendariaActivity;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.compat.days.AppCompatValidator;

import java.util.concurrent.TimeUnit;

/**
 * Implements the web opt-in callback so the consent row and the share status can change while the
 * menu is open.
 */
public class MenuActivity extends Activity implements OptedInViaWebMonitor.OptedInViaWebListener {
    /**
     * Extra key set to true when DataConsentActivity is opened from this menu's consent row.
     */
    public static final String FROM_SETTINGS_CONSENT_BUTTON = "fromSettingsConsentButton";
    /**
     * Read from settings on each resume and set to OptedIn by onOptInViaWeb. It decides whether
     * the consent row shows and what it says, the share status text, and where the share row
     * leads.
     */
    private DataConsentStatus m_consentStatus;
    /**
     * Holds the most recently renewed access token; it is written on the background thread started
     * from the authorization row.
     */
    private String m_accessToken;
    /**
     * Cached on each resume so getShareTextID can pick the expired-account text.
     */
    private boolean m_hasUamExpired;
    /**
     * Field initializer, so the client is taken from the shared connections when the activity
     * object is built, before onCreate runs.
     */
    private LegalAgreementsClient m_fendariaLegalServices = ActivitiesConnections.instance().getFendariaLegalServices();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        DexBackButtonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTransationAnimation(0, R.anim.full_fade_out);

        // The toolbar doubles as a hidden long-press trigger for a debug screen, when that screen
        // exists in the build.
        addDebugGestureRecognizerToView(toolbar);

        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();

        // Rows given a class open that activity with a slide transition; see addOnClick.
        addOnClick(R.id.id_cell_0_0, AlertsActivity.class);
        addOnClick(R.id.id_cell_0_5, SettingsTransmitterActivity.class);
        addOnClick(R.id.id_cell_3_0, HelpAboutActivity.class);
        addOnClick(R.id.id_cell_3_1, AccountEditActivity.class);
        addOnClick(R.id.id_cell_3_2, ContactFendariaActivity.class);
        addOnClick(R.id.id_cell_3_3, HelpActivity.class);

        // The authorization row is shown only with the pro flag. Its null class routes the click
        // to the token refresh and web view branch in addOnClick.
        if (ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
            findViewById(R.id.id_cell_3_4).setVisibility(View.VISIBLE);
            addOnClick(R.id.id_cell_3_4, null);
        }
        else {
            findViewById(R.id.id_cell_3_4).setVisibility(View.GONE);
        }

        addOnClick(R.id.id_cell_0_1, SettingsGraphHeightActivity.class);
        addOnClick(R.id.id_cell_0_6, HealthAppsActivity.class);

        // This intent is never started; it only builds an extras bundle carrying FromTrend=true,
        // which addOnClick copies into the intent it creates on click.
        Intent meterEntryIntent = new Intent(MenuActivity.this, MeterEntryActivity.class);
        meterEntryIntent.putExtra("FromTrend", true);

        addOnClick(R.id.id_cell_0_7, MeterEntryActivity.class, meterEntryIntent.getExtras());

        // Null class: a click on the stop-sensor row falls through to showStopSensorDialog.
        addOnClick(R.id.id_cell_4_0, null);
        // Dims the row when no session has started. The click stays wired, and
        // showStopSensorDialog returns early in that case.
        configureStopSensorOption();
        addOnClick(R.id.id_cell_0_4, PersistentNotificationSettingsActivity.class);
        setSubtext(R.id.id_cell_0_4, getString(cgmProvider.getKeyValues().getPersistentNotification() ? R.string.alert_text_on : R.string.alert_text_off));
        setSubtext(R.id.id_cell_0_5, cgmProvider.getTransmitterInfo().getTransmitterId().toString());
        // The insertion, expiry and last-calibration subtexts are computed only here, not again in
        // onResume.
        setSubtext(R.id.id_cell_0_2, getInsertionTimeString());
        setSubtext(R.id.id_cell_0_8, getSensorExpiryTimeString());
        setSubtext(R.id.id_cell_0_3, getLastCalibrationString());
    }

    /**
     * Schedules a delayed runnable on touch down and cancels it on touch up, so only a press held
     * for the whole delay fires it. The Handler is created on the UI thread, so the runnable runs
     * there too.
     */
    private void addDebugGestureRecognizerToView(View view) {
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    // Looked up by name so this class needs no compile-time reference to the debug
                    // screen.
                    Class bulkLoggingActivity = Class.forName("com.fendaria.cgm.debug_menu.DebugMenuActivity");
                    Intent intent = new Intent(MenuActivity.this, bulkLoggingActivity);
                    startActivity(intent);
                }
                catch (ClassNotFoundException e) {
                    // Debug menu is not present in this build; nothing to do.
                }
            }
        };

        // Holding the toolbar for two seconds opens the debug menu.
        view.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            // Returning true for the down event keeps the following events of the gesture coming
            // to this listener, including the up that cancels the timer.
            if (action == MotionEvent.ACTION_DOWN) {
                handler.postDelayed(r, TimeUnit.SECONDS.toMillis(2));
                return true;
            }
            else if (action == MotionEvent.ACTION_UP) {
                // Released before the delay ran out, so the pending debug launch is dropped.
                handler.removeCallbacks(r);
            }
            // Any other event is passed to performClick, which runs the view's click handling and
            // accessibility event.
            return v.performClick();
        });
    }

    /**
     * Sets the stop-sensor row to a quarter opacity when the provider has no insertion time, and
     * to full opacity otherwise. stopSensorSession calls it again after a stop.
     */
    private void configureStopSensorOption() {
        boolean sensorNeverInserted = ActivitiesConnections.instance().getCGMProvider().getSensorInsertionTime() == SystemTime.Unknown;
        if (sensorNeverInserted) {
            findViewById(R.id.id_cell_4_0).setAlpha(0.25f);
        }
        else {
            findViewById(R.id.id_cell_4_0).setAlpha(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered on each resume, so onOptInViaWeb can fire while this screen
        // is shown.
        OptedInViaWebMonitor.instance().registerListener(this);

        // Both fields must be set before setUpDataConsentButton and refreshShareStatusText, which
        // read them.
        m_hasUamExpired = ActivitiesConnections.instance().getCGMProvider().getKeyValues().hasRefreshTokenExpired();
        m_consentStatus = ActivitiesConnections.instance().getCGMProvider().getKeyValues().getDataConsentStatus();
        setUpDataConsentButton();
        refreshShareStatusText();

        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        // Each resume overwrites the stored health-apps status with NEITHER_SHARING or
        // SHEALTH_SHARING. This must happen before getHealthAppsStatusString reads the status
        // below.
        if (SHealthHelper.instance().isConnectedToSHealth() && SHealthHelper.instance().arePermissionsAcquired(SHealthConnectionHandler.SHealthPermissionType.GLUCOSE)) {
            cgmProvider.getKeyValues().setHealthAppsConnectionStatus(HealthAppsActivity.SHEALTH_SHARING);
        }
        else {
            cgmProvider.getKeyValues().setHealthAppsConnectionStatus(HealthAppsActivity.NEITHER_SHARING);
        }

        setGraphHeightSubText();
        setSubtext(R.id.id_cell_0_4, getString(cgmProvider.getKeyValues().getPersistentNotification() ? R.string.alert_text_on : R.string.alert_text_off));
        setSubtext(R.id.id_cell_0_6, getHealthAppsStatusString());

        // The stop-sensor row styling is applied again on each resume; the end text is added only
        // with the pro flag.
        DexListNavView stopSensor = findViewById(R.id.id_cell_4_0);

        if (ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
            stopSensor.setEndText(getString(R.string.dex_settings_stop_session_text));
        }
        stopSensor.setTitleTextColor(R.color.dex_dark_blue);
        stopSensor.setTitleTextSize(14);

        ((DexListNavView) findViewById(R.id.id_cell_0_7)).setStartImageSize(22, 15);
    }

    /**
     * Used by onResume and onOptInViaWeb. The text comes from getShareTextID and the current
     * consent field.
     */
    private void refreshShareStatusText() {
        ((DexListNavView) findViewById(R.id.menu_share)).setEndText(getString(getShareTextID()));
    }

    /**
     * Hides the consent row when consent does not apply. Otherwise it opens DataConsentActivity
     * with FROM_SETTINGS_CONSENT_BUTTON set, and shows declined for OptedOut and accepted for any
     * other status.
     */
    private void setUpDataConsentButton() {
        if (m_consentStatus == DataConsentStatus.NonApplicable) {
            findViewById(R.id.id_cell_3_5).setVisibility(View.GONE);
            return;
        }
        Bundle activityInfoBundle = new Bundle();
        activityInfoBundle.putBoolean(FROM_SETTINGS_CONSENT_BUTTON, true);
        addOnClick(R.id.id_cell_3_5, DataConsentActivity.class, activityInfoBundle);
        setSubtext(R.id.id_cell_3_5, getString(m_consentStatus == DataConsentStatus.OptedOut ? R.string.declined : R.string.accepted));
    }

    /**
     * Checks run in fixed priority and the first match wins: tutorial not finished, consent
     * declined, share disabled, no active followers, expired account, no internet, server
     * unavailable, doze on, else on. Example: with share enabled, followers present, no internet
     * and doze on, the result is the no-internet text, because that check comes first.
     */
    private int getShareTextID() {
        boolean hasViewedShareTutorial = ActivitiesConnections.instance().getCGMProvider().getKeyValues().hasCompletedShareTutorial();

        int shareTextID;
        if (!hasViewedShareTutorial) {
            shareTextID = R.string.share_status_off; // If the patient has never viewed the share tutorial.
        }
        else if (m_consentStatus == DataConsentStatus.OptedOut) {
            shareTextID = R.string.share_status_data_consent_required;
        }
        else if (!ActivitiesConnections.instance().getCGMProvider().getKeyValues().getShareEnabled()) {
            shareTextID = R.string.share_status_off;
        }
        else {
            // The share service is consulted only once the tutorial is done, consent is not
            // declined and sharing is enabled.
            ShareService shareService = ActivitiesConnections.instance().getShareComponent();
            if (!shareService.hasActiveFollowers()) {
                shareTextID = R.string.share_status_no_active_followers;
            }
            else if (m_hasUamExpired) {
                shareTextID = R.string.share_screen_text_74;
            }
            else if (!shareService.getInternetStatus()) {
                shareTextID = R.string.share_status_no_internet;
            }
            else if (!shareService.getServerStatus()) {
                shareTextID = R.string.share_status_server_unavailable;
            }
            else if (ShareMainActivity.isDozeEnabled()) {
                shareTextID = R.string.share_status_doze_enabled;
            }
            else {
                shareTextID = R.string.share_status_on;
            }
        }

        return shareTextID;
    }

    /**
     * Graph height is stored in mg/dL and converted for display. Example: 400 with mmol units
     * gives 400 / 18.02 = 22.197, rounded half up to 22.2.
     */
    private void setGraphHeightSubText() {
        int graphHeightMgdl = ActivitiesConnections.instance().getCGMProvider().getKeyValues().getGraphHeight();
        setSubtext(R.id.id_cell_0_1, String.format(getString(R.string.share_mgdl), MmolUtil.getLocalizedEgv(graphHeightMgdl), MmolUtil.getLocalizedEgvUnits()));
    }

    /**
     * Falls back to a default text when there is no calibration or its timestamp is unknown.
     */
    private String getLastCalibrationString() {
        String lastCalibrationString;
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        Meter lastCalibration = cgmProvider.getLastCalibration();
        if ((lastCalibration != null) && (lastCalibration.getMeterTimeStamp() != SystemTime.Unknown)) {
            lastCalibrationString = formattedDateTimeValue(cgmProvider.getLastCalibration().getMeterTimeStamp());
        }
        else {
            lastCalibrationString = getString(R.string.dex_settings_last_calibration_default_text);
        }
        return lastCalibrationString;
    }

    /**
     * Maps the stored health-app status to the row subtext. onResume writes that status just
     * before calling this method.
     */
    private String getHealthAppsStatusString()  {
        // FIRST_RUN and NEITHER_SHARING both mean no app is sharing. Any other value throws, and
        // that failure surfaces from onResume.
        switch (ActivitiesConnections.instance().getCGMProvider().getKeyValues().getHealthAppsConnectionStatus()) {
            case HealthAppsActivity.FIRST_RUN:
            case HealthAppsActivity.NEITHER_SHARING:
                return getString(R.string.no_apps_sharing);
            case HealthAppsActivity.SHEALTH_SHARING:
                return getString(R.string.shealth_sharing);
            case HealthAppsActivity.GFIT_SHARING:
                return getString(R.string.gfit_sharing);
            default:
                throw new IllegalStateException("Somehow, Health apps status returned an invalid number. This should never happen.");
        }
    }
    
    /**
     * Shows the insertion date and time, or a fallback string when no insertion time is known.
     */
    private String getInsertionTimeString() {
        String insertionTimeString;
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();

        if (cgmProvider.getSensorInsertionTime() != SystemTime.Unknown) {
            insertionTimeString = formattedDateTimeValue(cgmProvider.getSensorInsertionTime());
        }
        else {
            insertionTimeString = getString(R.string.help_menu_text_31);
        }
        return insertionTimeString;
    }

    private String getSensorExpiryTimeString() {
        String sensorExpiryTimeString;
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();

        if (cgmProvider.getSensorInsertionTime() != SystemTime.Unknown) {
            // Session length in days is converted to seconds and added to the insertion time.
            // Example: 10 days gives 10 * 24 * 60 * 60 = 864000 seconds.
            long secondsInSensorLife = cgmProvider.getTransmitterInfo().getSessionTimeDays() * 24 * 60 * 60;
            long sensorExpiryTimeInSeconds = cgmProvider.getSensorInsertionTime().getTimeInSeconds() + secondsInSensorLife;
            SystemTime sensorExpiryTime = new SystemTime(sensorExpiryTimeInSeconds);
            sensorExpiryTimeString = formattedDateTimeValue(sensorExpiryTime);
        }
        else {
            sensorExpiryTimeString = getString(R.string.help_menu_text_31);
        }
        return sensorExpiryTimeString;
    }

    /**
     * Joins the locale-formatted date and time of the same epoch-second value with a space.
     */
    private String formattedDateTimeValue(SystemTime systemTime) {
        String dateString = AppCompatValidator.formatDateString(this, systemTime.getTimeInSeconds());
        String timeString = AppCompatValidator.formatTimeString(this, systemTime.getTimeInSeconds());
        return dateString + " " + timeString;
    }

    private void addOnClick(final int resourceID, final Class<? extends Activity> intentClass) {
        addOnClick(resourceID, intentClass, null);
    }

    /**
     * A null class marks a row with custom handling: the authorization row (id_cell_3_4) opens a
     * web view, and any other null row is treated as stop-sensor. With a class, the contact row
     * shows a dialog instead when IS_G6_OUS_ENABLED is set; every other row opens its activity
     * with the given extras.
     */
    private void addOnClick(final int resourceID, final Class<? extends Activity> intentClass, Bundle activityInfoBundle) {
        findViewById(resourceID).setOnClickListener(v -> {
            if (intentClass == null) {
                if (resourceID == R.id.id_cell_3_4) {
                    // Runs off the UI thread so the click does not block on renewal; the web view
                    // is started at once, without waiting for the refresh to finish.
                    new Thread(() -> refreshAccessTokenIfNeeded()).start();
                    String onDuoPage = WebUrlBuilder.getOnDuoPermissionsUrl();

                    Intent intent = new Intent(getApplicationContext(), OnDuoWebViewActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("TITLE", this.getString(R.string.dex_general_app_authorization));
                    extras.putString("URL", onDuoPage);
                    extras.putBoolean("OnDuo", false);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
                else {
                    showStopSensorDialog();
                }
            }
            else {
                if (resourceID == R.id.id_cell_3_2 && ActivitiesConfig.IS_G6_OUS_ENABLED) {
                    launchSupportDialog();
                    // Tells the bulk data service about the support contact after the dialog is
                    // shown.
                    ActivitiesConnections.instance().getBulkDataService().onContactTechSupport();
                } else {
                    Intent intent = new Intent(MenuActivity.this, intentClass);
                    if (activityInfoBundle != null) {
                        intent.putExtras(activityInfoBundle);
                    }
                    startActivity(intent);
                    // Must follow startActivity directly for the slide animation to apply to this
                    // transition.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
    }

    /**
     * Fetched fresh from the provider on each call, not cached.
     */
    private AppSettings getKeyValue() {
        return ActivitiesConnections.instance().getCGMProvider().getKeyValues();
    }

    /**
     * Runs on a background thread. It returns early while the stored token is still valid.
     * Otherwise it trades the refresh token for a new access token and stores the token and its
     * expiry, or sets the refresh-token-expired flag when renewal returns null.
     */
    private void refreshAccessTokenIfNeeded() {
        if (AccessTokenUtil.isAccessTokenStillValid(getKeyValue().getAccessToken())) {
            return;
        }

        AccessToken newToken = m_fendariaLegalServices.getRenewedAccessToken(getKeyValue().getRefreshToken());
        if (newToken != null) {
            m_accessToken = newToken.getAccessToken();
            long expiryTime = newToken.getExpiryTime();
            getKeyValue().setAccessToken(m_accessToken);
            getKeyValue().setAccessTokenExpiryTime(expiryTime);
        }
        else {
            getKeyValue().setRefreshTokenExpired(true);
        }
    }

    private void launchSupportDialog() {
        DexDialogBuilder dialog = new DexDialogBuilder(this)
                .setContentLayout(R.layout.dialog_contact_fendaria)
                .setCancelable()
                .setLoggingText(getString(R.string.help_menu_text_contact_fendaria));
        dialog.show();
    }

    /**
     * Asks for confirmation in three HTML-formatted paragraphs. Only the destructive positive
     * button stops the session; cancel does nothing.
     */
    private void showStopSensorDialog() {
        boolean sensorNeverInserted = ActivitiesConnections.instance().getCGMProvider().getSensorInsertionTime() == SystemTime.Unknown;
        if (sensorNeverInserted) {
            // Do not show the Stop Sensor dialog if there has never been a sensor session
            return;
        }
        DexDialogBuilder dexDialogBuilder = new DexDialogBuilder(this)
                .setContentTexts(new Spanned[]{getSpannedText(R.string.main_screen_text_30),
                                                getSpannedText(R.string.sensor_cannot_be_restarted_message),
                                                getSpannedText(R.string.main_screen_text_31)})
                .setPositiveButton(R.string.main_screen_text_34, (v) -> stopSensorSession())
                .setPositiveButtonIsDestructive()
                .setNegativeButton(R.string.button_text_cancel, (v) -> {})
                .setLoggingText(getString(R.string.main_screen_text_29))
                .setTitle(R.string.main_screen_text_29);
        dexDialogBuilder.show();
    }

    /**
     * Stops the session at the current time and updates the row's opacity. With the pro flag it
     * records the stop time, then resets the completed-sensor-code-entry flag. It then opens the
     * removal screen and finishes, so this menu is dropped from the back stack.
     */
    private void stopSensorSession() {
        SystemTime stopSessionTime = new SystemTime(TimeBase.currentTimeSeconds());
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        cgmProvider.stopSensor(stopSessionTime);
        configureStopSensorOption();

        if (ActivitiesConfig.IS_FENDARIA_PRO_ENABLED) {
            cgmProvider.getKeyValues().setSessionStoppedTimeInSeconds(SystemTime.getCurrentSystemTime().getTimeInSeconds());
        }
        cgmProvider.getKeyValues().setCompletedSensorCodeEntry(false);
        Intent intent = new Intent(this, SensorRemovalActivity.class);
        // The extra is the string "false", not a boolean, so the receiver has to read it as a
        // string.
        intent.putExtra("LAUNCHED_FROM_HELP", "false");
        startActivity(intent);
        finish();
    }

    /**
     * The view with this ID must be a DexListNavView; otherwise the assignment throws a
     * ClassCastException.
     */
    private void setSubtext(int resourceID, String subtext) {
        DexListNavView view = findViewById(resourceID);
        view.setEndText(subtext);
    }

    /**
     * Users who finished the tutorial but declined consent go to the consent screen. Everyone else
     * goes to the tutorial, including users who never finished it.
     */
    public void onClickShare(View v) {
        Intent intent;
        if (m_consentStatus == DataConsentStatus.OptedOut && ActivitiesConnections.instance().getCGMProvider().getKeyValues().hasCompletedShareTutorial()) {
            intent = new Intent(this, ConsentToUseShareActivity.class);
        }
        else {
            intent = new Intent(this, RemoteMonitoringTutorialActivity.class);
        }

        startActivity(intent);
    }

    /**
     * From API 24 on, uses the overload that takes flags, passing 0, the legacy mode; older
     * versions use the one-argument form.
     */
    private Spanned getSpannedText(int resourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(getString(resourceId), 0);
        }
        else {
            return Html.fromHtml(getString(resourceId));
        }
    }

    @Override
    public void onDestroy() {
        OptedInViaWebMonitor.instance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onOptInViaWeb() {
        runOnUiThread(() -> {
            m_consentStatus = DataConsentStatus.OptedIn;
            setUpDataConsentButton();
            refreshShareStatusText();
        });
    }
}
