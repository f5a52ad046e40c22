/*
 * Shows the current glucose reading screen and keeps it in step with the CGM provider from
 * ActivitiesConnections: each data update re-runs refreshUi, which resizes the glucose cards,
 * switches the urgent-low banners and refreshes the toolbar calibrate and share icons. onResume
 * registers the data callback and starts a two-second loop that redraws the alert-sound icon from
 * the Do Not Disturb filter, stream volume and alert schedule; onPause removes both. An
 * accelerometer listener reports orientation changes, and a landscape turn opens
 * LandscapeTrendActivity after a 450 ms delay; onActivityResult re-registers the listener when it
 * returns. Work that reads settings or service status runs on the io scheduler, and its results
 * are applied on the main thread through one CompositeDisposable that onDestroy disposes.
 */
package com.fendaria.cgm.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.fendaria.cgm.activities.alertdialogs.DialogCreator;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.data_consent.DataConsentActivity;
import com.fendaria.cgm.activities.data_consent.OptedInViaWebMonitor;
import com.fendaria.cgm.activities.event_entry.EventHistoryActivity;
import com.fendaria.cgm.activities.share.RemoteMonitoringTutorialActivity;
import com.fendaria.cgm.activities.share.ShareMainActivity;
import com.fendaria.cgm.activities.shealth.SHealthHelper;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.provider.CgmDataListener;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.model.DisplayGlucose;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.model.enums.EGVDisplayState;
import com.fendaria.cgm.share.ShareService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This activity displays the current glucose value received from the transmitter.
 * It also sets up the click handlers for the various menu options available to the user.
 */
public class TrendActivity extends FragmentActivity implements SensorEventListenerImpl.OrientationChangeListener,
        OptedInViaWebMonitor.OptedInViaWebListener
{
    /**
     * Window within which the post-alert glucose changes are logged: 50 minutes, which is 3000
     * seconds.
     */
    private static final long TEN_READINGS_SECONDS = TimeUnit.MINUTES.toSeconds(50);
    /**
     * Both baseline heights use 0 to mean "not captured yet", and displayStatusMessage fills them
     * on its first run from the current layout params.
     */
    private int m_originalViewHeight = 0;
    private int m_originalLayoutHeight = 0;
    /**
     * True only between onResume and onPause; onOrientationChanged ignores sensor events while it
     * is false.
     */
    private boolean m_isTrendActivityInFront;
    private boolean m_internalCheckOccurred;
    /**
     * Set true on each resume and false when the user leaves through the calibrate, share or
     * app-compatibility paths; it is saved and restored with the instance state.
     */
    private boolean m_stayedOnTrendScreen;
    private Toolbar m_toolbar;
    private CompositeDisposable m_compositeDisposable;

    private ViewGroup.LayoutParams m_viewParams;
    private ViewGroup.LayoutParams m_layoutParams;

    private LinearLayout m_cgmCircleLayout;
    private CardView m_magGlassCardView;
    private CardView m_trendGraphCardView;

    public static final String FROM_TREND = "FromTrend";

    private Handler m_orientationHandler;
    private SensorManager m_sensorManager;
    /**
     * Reports portrait or landscape back to this activity through onOrientationChanged.
     */
    private SensorEventListenerImpl m_orientationListener = new SensorEventListenerImpl(this);
    private Sensor m_sensorOrientation;
    private boolean m_inPortrait;

    private ImageView m_alertSoundStatusView;
    /**
     * Gates refreshAlertSoundStatus, so the icon and tooltip are not updated while
     * refreshAlertSoundVisibility has hidden the icon.
     */
    private boolean  m_alertSoundIconVisible = true;
    /**
     * Starts at -1, which is never a drawable id, so the first refreshAlertSoundStatus always sets
     * the image, description and tooltip text.
     */
    private int m_currentImageId = -1;
    Handler m_soundIconRefreshHandler = new Handler(Looper.getMainLooper());
    private TextView m_tooltipTextView;
    View m_alertSoundTooltipView;

    /**
     * Registered with the provider in onResume and removed in onPause, so data updates redraw the
     * screen and feed analytics only while the activity is resumed.
     */
    private CgmDataListener m_refreshCallback = () -> {
        refreshUi();
        performFlurryWork();
    };

    private LegalAgreementsPopupHandler m_legalAgreementsPopupHandler = new LegalAgreementsPopupHandler(this);

    /**
     * Refreshes the alert-sound icon now and then reposts itself, which gives a loop every two
     * seconds; onPause stops it by clearing all callbacks on m_soundIconRefreshHandler.
     */
    Runnable m_refreshAlertSoundIcon = new Runnable()
    {
        @Override
        public void run()
        {
            refreshAlertSoundStatus();

            // Polling is needed because volume, Do Not Disturb and schedule changes do not arrive
            // through the CGM data callback.
            m_soundIconRefreshHandler.postDelayed(m_refreshAlertSoundIcon, TimeUnit.SECONDS.toMillis(2));
        }
    };

    private View.OnClickListener m_alertStatusListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // A tap on the sound icon only shows the tooltip; the tooltip's own touch listener
            // hides it again.
            m_alertSoundTooltipView.setVisibility(VISIBLE);
        }
    };

    private View.OnTouchListener m_alertStatusTooltipListener = new View.OnTouchListener()
    {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event)
        {
            // Hides on the first finger-down and consumes the event, so the tap that closes the
            // tooltip does not reach views underneath; other actions return false and pass
            // through.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                m_alertSoundTooltipView.setVisibility(GONE);
                m_alertSoundTooltipView.setOnClickListener(null);
                return true;
            }

            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_view_trend);
        initializeViews();

        m_compositeDisposable = new CompositeDisposable();

        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        // Clears the dialog flag that onOrientationChanged checks, so a value left from an earlier
        // session does not block the automatic landscape switch.
        cgmProvider.getKeyValues().setDialogDisplayed(false);
        SHealthHelper.instance().initialize(this, cgmProvider);

        // The intent extra is the first source; a restored bundle overrides it, so a recreated
        // activity keeps the value it held before.
        m_internalCheckOccurred = getIntent().hasExtra("INTERNALCHECK");
        if (savedInstanceState != null)
        {
            m_internalCheckOccurred = savedInstanceState.getBoolean("m_internalCheckOccurred");
            m_stayedOnTrendScreen = savedInstanceState.getBoolean("m_stayedOnTrendScreen");
        }

        // Must run before onResume, which registers m_orientationListener with m_sensorManager and
        // m_sensorOrientation set up here.
        setUpOrientation();

        m_alertSoundStatusView = findViewById(R.id.alertSoundStatus);
        m_alertSoundTooltipView = findViewById(R.id.alert_sound_icon_tooltip);
        m_alertSoundTooltipView.setOnTouchListener(m_alertStatusTooltipListener);
        m_tooltipTextView = findViewById(R.id.alert_sound_tooltip_text);

        m_alertSoundStatusView.setOnClickListener(m_alertStatusListener);
        // The tooltip starts hidden and only appears after a tap on the sound icon.
        m_alertSoundTooltipView.setVisibility(GONE);

        // When the launching intent asks for it, the consent-declined alert is shown once at
        // creation, not on each resume.
        boolean shouldDisplayConsentAlert = getIntent().getBooleanExtra("ShouldDisplayConsentAlert", false);
        if (shouldDisplayConsentAlert) {
            DialogCreator.createDialogForAlert(this, AlertKind.ConsentDeclinedViaWeb, AlertLifecycleCallbacks.onAlertAcknowledged(AlertKind.ConsentDeclinedViaWeb));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The opt-in listener triggers refreshUi, so a consent change made on the web is reflected
        // immediately.
        OptedInViaWebMonitor.instance().registerListener(this);
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        cgmProvider.startServices();
        // The callback is registered before the direct refreshUi so that any update after this
        // point also redraws the screen.
        cgmProvider.registerCgmDataUpdateCallback(m_refreshCallback);
        refreshUi();
        // Coming back to the foreground counts as staying on the trend screen, even after an
        // earlier navigation cleared the flag.
        m_stayedOnTrendScreen = true;

        m_legalAgreementsPopupHandler.displayUpdatedLegalAgreementsPopupIfNeeded();

        // Set before the sensor listener is registered so that the first orientation event is
        // already accepted.
        m_isTrendActivityInFront = true;

        // Re-registered on each resume because onStop and the landscape launch both unregister it.
        m_sensorManager.registerListener(m_orientationListener, m_sensorOrientation,
            SensorManager.SENSOR_DELAY_NORMAL);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        m_magGlassCardView.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_white));
        m_trendGraphCardView.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_white));

        CardView eventsCard = findViewById(R.id.events_card);
        eventsCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.dex_white));
        eventsCard.setOnClickListener(v -> startActivity(new Intent(this, EventHistoryActivity.class)));

        // Starts the two-second polling loop; the direct run also gives an immediate first
        // refresh.
        m_refreshAlertSoundIcon.run();
    }

    public static boolean isInNewUserStartUpPeriod()
    {
        return ActivitiesConnections.instance().getCGMProvider().getKeyValues().isInitialCgmStartUpPeriod();
    }

    /**
     * Runs once from onCreate, after setContentView, because every lookup here needs the inflated
     * layout.
     */
    private void initializeViews() {
        initializeCalibrationTooltip();

        m_toolbar =  findViewById(R.id.toolbar_trend);
        m_toolbar.inflateMenu(R.menu.menu_trendscreen);
        m_toolbar.hideOverflowMenu();
        Menu menu = m_toolbar.getMenu();
        MenuItem menuSettings = menu.findItem(R.id.id_home_menu);
        // The menu items use custom action views, so click listeners go on those views instead of
        // through onOptionsItemSelected.
        menuSettings.getActionView().setOnClickListener(this::onClickSettings);
        MenuItem menuCalibrate = menu.findItem(R.id.id_home_calibrate);
        menuCalibrate.getActionView().setOnClickListener(this::onClickMeter);

        m_cgmCircleLayout = findViewById(R.id.cgmCircleLayout);

        m_magGlassCardView = findViewById(R.id.mag_glass_card);
        m_trendGraphCardView = findViewById(R.id.trend_graph_card);
    }

    private void displayStatusMessage() {
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        DisplayGlucose dg = cgmProvider.getCurrentDisplayGlucoseRecord();

        m_layoutParams = m_cgmCircleLayout.getLayoutParams();
        // The first call records the layout's height as the baseline; later calls keep it, so
        // repeated resizing never compounds.
        m_originalLayoutHeight = (m_originalLayoutHeight == 0) ? m_layoutParams.height : m_originalLayoutHeight;

        m_viewParams = m_magGlassCardView.getLayoutParams();
        // On screens of 300 dpi or less the trend graph card is made 25 px shorter once, and the
        // magnifier baseline is taken 30 px below its layout height.
        if(isLowDensity()){
            CardView trendCardView = m_trendGraphCardView;
            if (m_originalViewHeight == 0) {
                // Guarded by the 0 sentinel so the 25 px are taken off only on the first call and
                // not on every refresh.
                trendCardView.getLayoutParams().height = trendCardView.getLayoutParams().height - 25;
            }
            m_originalViewHeight = (m_originalViewHeight == 0) ? (m_viewParams.height - 30) : m_originalViewHeight;
        } else {
            m_originalViewHeight = (m_originalViewHeight == 0) ? m_viewParams.height : m_originalViewHeight;
        }

        // During transmitter pairing the magnifier card grows by a quarter of its baseline; every
        // other state restores the baseline sizes.
        if (dg.getDisplayState() == EGVDisplayState.TransmitterPairing)
        {
            sizeCgmIobCardView(0.250f);
        }
        else
        {
            sizeCgmIobCardToDefaults();
        }
    }

    /**
     * densityDpi is the screen's dots per inch; the 300 cutoff includes 300 itself.
     */
    private boolean isLowDensity() {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.densityDpi <= 300;
    }

    private void sizeCgmIobCardToDefaults()
    {
        // Uses the smaller of the two baselines for the circle layout, e.g. layout 500 and view
        // 420 gives 420.
        m_layoutParams.height = m_originalLayoutHeight < m_originalViewHeight ? m_originalLayoutHeight : m_originalViewHeight;
        m_cgmCircleLayout.setLayoutParams(m_layoutParams);

        m_viewParams.height = m_originalViewHeight;
        m_magGlassCardView.setLayoutParams(m_viewParams);
    }

    private void sizeCgmIobCardView(float displayPercent)
    {
        // For MATCH_PARENT the card baseline is used, so the layout gets an explicit height.
        m_originalLayoutHeight = (m_originalLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) ? m_originalViewHeight : m_originalLayoutHeight;
        m_layoutParams.height = m_originalLayoutHeight;
        m_cgmCircleLayout.setLayoutParams(m_layoutParams);

        // Grows the card by the given fraction of its baseline, truncated to an int: a 400 px
        // baseline with 0.25 becomes 400 + 100 = 500 px.
        m_viewParams.height = m_originalViewHeight + (int)((float)m_originalViewHeight * displayPercent);
        m_magGlassCardView.setLayoutParams(m_viewParams);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Clearing every callback stops the self-reposting sound-icon loop that onResume started.
        m_soundIconRefreshHandler.removeCallbacksAndMessages(null);
        ActivitiesConnections.instance().getCGMProvider().unregisterCgmDataUpdateCallback(m_refreshCallback);
        ActivitiesConnections.instance().getCGMProvider().unregisterCgmDataUpdateCallback(m_refreshCallback);
        // From here on, orientation events are ignored until the next onResume.
        m_isTrendActivityInFront = false;
    }

    /**
     * Shows the sound icon only while a sensor session is active; otherwise the icon is made
     * invisible, which keeps its layout space, and its tooltip is removed.
     */
    private void refreshAlertSoundVisibility()
    {
        if (isSensorSessionActive())
        {
            m_alertSoundStatusView.setVisibility(VISIBLE);
            m_alertSoundIconVisible = true;
        }
        else
        {
            m_alertSoundStatusView.setVisibility(INVISIBLE);
            m_alertSoundTooltipView.setVisibility(GONE);
            m_alertSoundIconVisible = false;
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    private boolean isSensorSessionActive()
    {
        // Derives the session state from the display state of the current glucose record.
        DisplayGlucose dg = ActivitiesConnections.instance().getCGMProvider().getCurrentDisplayGlucoseRecord();

        EGVDisplayState state = dg.getDisplayState();
        // These nine states mean there is no usable session: no transmitter, pairing, failure,
        // sensor removed, warm-up or aberration; every other state counts as active.
        if (state == EGVDisplayState.None
            || state == EGVDisplayState.PairNewTransmitter
            || state == EGVDisplayState.TransmitterPairing
            || state == EGVDisplayState.TransmitterNotFound
            || state == EGVDisplayState.TransmitterFailed
            || state == EGVDisplayState.SensorRemoved
            || state == EGVDisplayState.StartUpPeriod
            || state == EGVDisplayState.AberrationDetected
            || state == EGVDisplayState.CountsAberration)
        {
            return false;
        }

        return true;
    }

    @VisibleForTesting
    final void refreshAlertSoundStatus()
    {
        // When refreshAlertSoundVisibility has hidden the icon, the two-second loop does nothing.
        if (!m_alertSoundIconVisible)
        {
            return;
        }

        int newImageId = getAlertImageID();
        int tooltipId = getAlertTooltipID();

        // The image and tooltip text are replaced only when the drawable changes; the string ids
        // come from the same conditions as the drawable, so they change together.
        if (newImageId != m_currentImageId)
        {
            m_alertSoundStatusView.setImageResource(newImageId);
            m_alertSoundStatusView.setContentDescription(getString(tooltipId));
            m_tooltipTextView.setText(tooltipId);
            m_currentImageId = newImageId;
        }

        // The tooltip is pushed down when either urgent-low banner is visible, so it sits below
        // the banner instead of over it.
        boolean displayingAlertBanner = findViewById(R.id.urgent_low_soon_banner_layout).getVisibility() == VISIBLE ||
            findViewById(R.id.urgent_low_banner_layout).getVisibility() == VISIBLE;
        // 51 dp with a banner showing and 20 dp without, converted to pixels for the margin.
        int topMargin = DPPXConverter.getPXFromDP(displayingAlertBanner ? 51 : 20);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)m_tooltipTextView.getLayoutParams();
        lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, lp.bottomMargin);
    }

    /**
     * Precedence is total silence first, then muted without always-sound, then sound; the last two
     * each split on whether the alert schedule is active. getAlertTooltipID follows the same tree
     * for the matching text.
     */
    private int getAlertImageID()
    {
        if (isTotalSilenceOn())
        {
            return R.drawable.ic_alerts_total_silence;
        }
        else if (isPhoneMuted() && !isAlwaysSoundOn())
        {
            // Example: volume 0, always-sound off and schedule index 1 gives the scheduled
            // no-sound drawable.
            if (isAlertScheduleActive())
            {
                return R.drawable.ic_alerts_scheduled_no_sound;
            }
            else
            {
                return R.drawable.ic_alerts_no_sound;
            }
        }
        else
        {
            if (isAlertScheduleActive())
            {
                return R.drawable.ic_alerts_scheduled_sound;
            }
            else
            {
                return R.drawable.ic_alerts_sound;
            }
        }
    }

    /**
     * Mirrors getAlertImageID branch for branch so that the tooltip text and content description
     * match the icon that is shown.
     */
    private int getAlertTooltipID()
    {
        if (isTotalSilenceOn())
        {
            return R.string.alert_total_silence;
        }
        else if (isPhoneMuted() && !isAlwaysSoundOn())
        {
            if (isAlertScheduleActive())
            {
                return R.string.alert_scheduled_no_sound;
            }
            else
            {
                return R.string.alert_no_sound;
            }
        }
        else
        {
            if (isAlertScheduleActive())
            {
                return R.string.alert_scheduled_sound;
            }
            else
            {
                return R.string.alert_sound;
            }
        }
    }

    /**
     * Compares the active schedule's index with 1; any other index counts as no active schedule.
     */
    private boolean isAlertScheduleActive()
    {
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        return cgmProvider.getActiveAlertSchedule().getAlertScheduleIndex() == 1;
    }

    private boolean isAlwaysSoundOn()
    {
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        return cgmProvider.getActiveAlertSchedule().isAlwaysSoundEnabled();
    }

    /**
     * True only for the Do Not Disturb filter that blocks all interruptions; priority and
     * alarms-only filters give false.
     */
    private boolean isTotalSilenceOn()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int interruptionFilter = notificationManager.getCurrentInterruptionFilter();
        return interruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE;
    }

    /**
     * A volume of exactly 0 on the stream chosen by getStreamVolume counts as muted.
     */
    private boolean isPhoneMuted()
    {
        return getStreamVolume() == 0;
    }

    private int getStreamVolume()
    {
        AudioManager manager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // During a phone or VoIP call the voice-call stream's volume is checked; at all other
        // times the music stream is used.
        if (manager.getMode() == AudioManager.MODE_IN_CALL || manager.getMode() == AudioManager.MODE_IN_COMMUNICATION)
        {
            return manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        }
        else
        {
            return manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops accelerometer updates while the activity is not visible; onResume registers the
        // listener again.
        m_sensorManager.unregisterListener(m_orientationListener);
    }

    @Override
    public void onDestroy()
    {
        // Disposing cancels every pending io-scheduler subscription, so none of them can touch
        // views after the activity is gone.
        m_compositeDisposable.dispose();
        OptedInViaWebMonitor.instance().onDestroy();
        super.onDestroy();
    }

    public void onClickSettings(View view)
    {
        Intent myIntent = new Intent(this, MenuActivity.class);
        startActivity(myIntent);
    }

    public void onClickMeter(View view)
    {
        // Opening the meter screen also ends the first-calibration hint and clears its stored
        // flag.
        disableCalibrationTooltip();
        m_stayedOnTrendScreen = false;
        Intent myIntent = new Intent(this, MeterEntryActivity.class);
        myIntent.putExtra(FROM_TREND, true);
        startActivity(myIntent);
    }

    public void onClickShare(View view)
    {
        m_stayedOnTrendScreen = false;

        // Users who opted out of data consent after finishing the share tutorial get a dialog that
        // leads to the consent screen; everyone else goes to the remote monitoring tutorial.
        if (ActivitiesConnections.instance().getCGMProvider().getKeyValues().getDataConsentStatus() == DataConsentStatus.OptedOut &&
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().hasCompletedShareTutorial())
        {
            new DexDialogBuilder(this)
                .setTitle(R.string.share_status_data_consent_required)
                .setContentTexts(new int[] { R.string.share_disabled_explanation })
                .setPositiveButton(R.string.setup_wizard_i_understand, (View v) -> {
                    Intent myIntent = new Intent(this, DataConsentActivity.class);
                    myIntent.putExtra(FROM_TREND, true);
                    startActivity(myIntent);
                })
                .show();
        }
        else
        {
            Intent myIntent = new Intent(this, RemoteMonitoringTutorialActivity.class);
            myIntent.putExtra(FROM_TREND, true);
            startActivity(myIntent);
        }
    }

    /**
     * Runs after each data update. It tracks signal loss through a stored start time, logs share
     * backfill counts, and logs glucose changes after an alert.
     */
    private void performFlurryWork()
    {
        AppSettings keyValues = ActivitiesConnections.instance().getCGMProvider().getKeyValues();

        // A positive value is the epoch-millisecond time at which the glucose value was first seen
        // as -1, which marks lost signal.
        if (keyValues.getFlurryOutOfRange() > 0)
        {
            // When a real value is back, the loss duration is logged in seconds and the start time
            // is reset, e.g. 90 000 ms of loss is logged as 90.
            if (ActivitiesConnections.instance().getCGMProvider().getCurrentDisplayGlucoseRecord().getEgv() != -1)
            {
                // The duration of the signal loss.
                Long duration =  (System.currentTimeMillis() - keyValues.getFlurryOutOfRange()) / 1000;

                ActivitiesConnections.instance().getBusinessAnalytics().logSignalLossDuration(duration);
                keyValues.setFlurryOutOfRange(0);
            }
        }
        else if (ActivitiesConnections.instance().getCGMProvider().getCurrentDisplayGlucoseRecord().getEgv() == -1)
        {
            // The first update with no glucose value stores the current time; later updates leave
            // it alone because the stored value is then positive.
            keyValues.setFlurryOutOfRange(System.currentTimeMillis());
        }

        // Counts of 0 or 1 are not logged and are left as they are; larger counts are logged and
        // reset to 0.
        if (keyValues.getFlurryShareBackfill() > 1)
        {
            ActivitiesConnections.instance().getBusinessAnalytics().logShareBackfill(keyValues.getFlurryShareBackfill());
            keyValues.setFlurryShareBackfill(0);
        }

        if (keyValues.getFlurryAlertStartTime() != 0)
        {
            // Seconds since the alert started; only spans under 3000 seconds are logged, and in
            // that case the start time is cleared.
            Long timeSpan = (System.currentTimeMillis() - keyValues.getFlurryAlertStartTime()) / 1000;
            if (timeSpan < TEN_READINGS_SECONDS)
            {
                String alertType = keyValues.getFlurryAlertType();
                int initialEGV = keyValues.getFlurryAlertEGV(0);
                List<Integer> egvs = new ArrayList<>();
                // Collects the ten stored values at indexes 0 through 9; index 0 is also passed on
                // its own as the starting value.
                for (int i = 0; i < 10; i++)
                {
                    egvs.add(keyValues.getFlurryAlertEGV(i));
                }

                ActivitiesConnections.instance().getBusinessAnalytics().logGlucoseLevelChangesAfterAnAlert(alertType, initialEGV, egvs);
                keyValues.setFlurryAlertStartTime(0);
            }
        }
    }

    private void refreshUi()
    {
        // The compatibility check runs on an io thread and its result is handled on the main
        // thread. True opens the compatibility screen; otherwise a missing coarse-location
        // permission opens the permission check screen.
        m_compositeDisposable.add(getAppCompatObservable().observeOn(AndroidSchedulers.mainThread()).doOnNext((Boolean shouldStartActivity) -> {
            if (shouldStartActivity)
            {
                startAppCompatibilityActivity();
            }
            else if (checkCallingOrSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                startActivity(new Intent(this, PermissionCheckActivity.class));
            }
        }).subscribe());

        // Both icon refreshes are asynchronous, so they may finish after the layout work below.
        refreshMeterEntryIconIfNecessary();
        refreshShareIcon();

        // runOnUiThread runs at once when already on the main thread and posts otherwise, so the
        // view work below always happens on the main thread.
        runOnUiThread(() -> {
            CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();

            displayStatusMessage();

            // With urgent-low-soon disabled in the alert settings, its banner, text and red line
            // are all hidden no matter what the readings are.
            if (cgmProvider.getActiveAlertSettings().getUrgentLowSoon().isEnabled())
            {
                displayUrgentLowSoonBannerIfNeeded(cgmProvider.getCurrentDisplayGlucoseRecord().getEgv(),
                    cgmProvider.getCurrentDisplayGlucoseRecord().getPredictiveEgv());
            }
            else
            {
                View bannerLayout = findViewById(R.id.urgent_low_soon_banner_layout);
                TextView bannerText = findViewById(R.id.urgent_low_soon_banner);
                View bannerLine = findViewById(R.id.red_banner_line);

                bannerLayout.setVisibility(GONE);
                bannerText.setVisibility(GONE);
                bannerLine.setVisibility(GONE);
            }

            // Runs after the urgent-low-soon banner on purpose: when the urgent-low banner shows,
            // it hides the soon banner's text and red line.
            displayUrgentLowBanner();

            // The no-alerts banner is shown only during the sensor start-up period.
            if (cgmProvider.getCurrentDisplayGlucoseRecord().getDisplayState() == EGVDisplayState.StartUpPeriod)
            {
                displayNoAlertsBanner(true);
            }
            else
            {
                displayNoAlertsBanner(false);
            }

            refreshAlertSoundVisibility();
        });
    }

    private void refreshMeterEntryIconIfNecessary() {
        // Shows the calibrate item only when the app is not in auto-calibration and transmitter
        // details are available; the check runs off the main thread.
        Single<Boolean> calMenuItemSetting = Single.create(emitter -> {
            CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
            emitter.onSuccess(!cgmProvider.getKeyValues().isAppInAutoCal() && cgmProvider.getTransmitterInfo().isDetailsAvailable());
        });

        // Menu and icon changes run on the main thread after the io-thread check completes.
        m_compositeDisposable.add(calMenuItemSetting
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Boolean shouldDisplayMenuItem) -> {
                MenuItem calMenuItem = m_toolbar.getMenu().findItem(R.id.id_home_calibrate);
                if (shouldDisplayMenuItem) {
                    calMenuItem.setVisible(true);
                    refreshMeterEntryIcon();
                } else {
                    calMenuItem.setVisible(false);
                }
            }));
    }

    private void refreshShareIcon() {
        // The share icon id is worked out on an io thread and set on the main thread.
        m_compositeDisposable.add(Single.<Integer>create(emitter -> emitter.onSuccess(getShareIconID()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Integer shareIconID) -> {
                    ImageView shareImage =  findViewById(R.id.id_home_share);
                    shareImage.setImageResource(shareIconID);
                }));
    }

    /**
     * Before the share tutorial is done the plain icon is always used; after it, any failing
     * status gives the error badge.
     */
    private int getShareIconID() {
        if (!ActivitiesConnections.instance().getCGMProvider().getKeyValues().hasCompletedShareTutorial()) {
            return R.drawable.ic_share_icon;
        }

        ShareService shareService = ActivitiesConnections.instance().getShareComponent();

        // The badge appears when phone, internet or server status is false, when doze is enabled,
        // or when data consent is OptedOut.
        boolean displayErrorBadge = !(shareService.getPhoneStatus() && shareService.getInternetStatus() &&
            shareService.getServerStatus() && !ShareMainActivity.isDozeEnabled() &&
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().getDataConsentStatus() !=
            DataConsentStatus.OptedOut);

        return displayErrorBadge ? R.drawable.ic_share_error_badge : R.drawable.ic_share_icon;
    }

    private Observable<Boolean> getAppCompatObservable() {
        // Emits exactly one value and then completes; subscribeOn moves the check onto the io
        // scheduler.
        return Observable.create((ObservableEmitter<Boolean> emitter) -> {
            emitter.onNext(checkAppCompatibilityStatus());
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    private boolean checkAppCompatibilityStatus() {
        // An explicit recheck request in the launching intent forces the compatibility screen
        // without checking the schedule.
        if (getIntent().hasExtra("RecheckAppCompat"))
        {
            return true;
        }

        Long currentTime = TimeBase.currentTimeSeconds();
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        // The timed check is skipped when an internal check has already taken place.
        if (!m_internalCheckOccurred)
        {
            // The check is due only when the stored next-check time, in seconds, is before now and
            // a network is available.
            if ((cgmProvider.getKeyValues().getNextAppCompatibilityCheck() < currentTime) && NetworkUtil.isNetworkAvailable(this))
            {
                return true;
            }
            m_internalCheckOccurred = false;
        }
        return false;
    }

    private void startAppCompatibilityActivity() {
        Intent appCompatActivityIntent = new Intent(this, AppCompatabilityActivity.class);
        // NEW_TASK together with CLEAR_TOP, followed by finish(), leaves the compatibility screen
        // in front without this activity behind it.
        appCompatActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle appCompatBundle = new Bundle();
        appCompatBundle.putString("STARTEDBYTRENDACTIVITY", "true");
        appCompatActivityIntent.putExtras(appCompatBundle);
        m_stayedOnTrendScreen = false;
        startActivity(appCompatActivityIntent);
        finish();
    }

    /**
     * Shows the no-alerts banner when startup is true and removes it from the layout when it is
     * false.
     */
    private void displayNoAlertsBanner(boolean startup) {
        View noAlertsLayout = findViewById(R.id.no_alerts_banner_layout);

        if (startup) {
            noAlertsLayout.setVisibility(VISIBLE);
        } else {
            noAlertsLayout.setVisibility(GONE);
        }
    }

    private void displayUrgentLowBanner()
    {
        View trendView = findViewById(R.id.urgent_low_banner_layout);

        int currentEgv = ActivitiesConnections.instance().getCGMProvider().getCurrentDisplayGlucoseRecord().getEgv();
        // Shows the urgent-low banner for readings from 20 to 55 inclusive, e.g. 40 shows it while
        // 56 or -1 does not.
        if (currentEgv >= 20 && currentEgv <= 55) {
            trendView.setVisibility(VISIBLE);
            // The urgent-low banner takes priority over the urgent-low-soon text and line that
            // refreshUi may have just shown.
            findViewById(R.id.urgent_low_soon_banner).setVisibility(GONE);
            findViewById(R.id.red_banner_line).setVisibility(GONE);
        } else {
            trendView.setVisibility(GONE);
        }
    }

    private void displayUrgentLowSoonBannerIfNeeded(int currentEgv, int predictiveEGV) {
        final int alertLevel = 55;
        View trendView = findViewById(R.id.urgent_low_soon_banner_layout);
        TextView resultView = findViewById(R.id.urgent_low_soon_banner);
        View redBar = findViewById(R.id.red_banner_line);

        // A reading at or below the alert level of 55 is already urgent low, so the soon banner is
        // hidden.
        if (currentEgv <= alertLevel) {
            trendView.setVisibility(GONE);
            resultView.setVisibility(GONE);
            redBar.setVisibility(GONE);
            return;
        }

        // The prediction must fall in 39 to 55 inclusive: a current reading of 70 with a
        // prediction of 45 shows the banner, while a prediction of 30 or 60 hides it.
        if (predictiveEGV < alertLevel - 16 || predictiveEGV > alertLevel) {
            trendView.setVisibility(GONE);
            resultView.setVisibility(GONE);
            redBar.setVisibility(GONE);
            return;
        }

        // If the predictiveEGV is w/in range, then the alert is on and we are
        // going to display it here.
        trendView.setVisibility(VISIBLE);
        resultView.setVisibility(VISIBLE);
        redBar.setVisibility(VISIBLE);

        int res = getUrgentLowSoonBannerText();
        // The chosen format string is filled with the alert level of 55 and its units, both
        // localized by MmolUtil.
        String alertString = String.format(getString(res), MmolUtil.getLocalizedEgv(alertLevel), MmolUtil.getLocalizedEgvUnits());

        resultView.setText(alertString);
    }

    /**
     * Chooses the banner text from how long the urgent-low-soon condition has lasted, counted in
     * seconds from the stored start time.
     */
    public static int getUrgentLowSoonBannerText() {
        long currentTime = SystemTime.getCurrentSystemTime().getTimeInSeconds();
        Long starTime = ActivitiesConnections.instance().getCGMProvider().getKeyValues().getUrgentLowSoonStartTime();

        int res;
        // With no recorded start time, the first banner text is used.
        if (starTime == null)
        {
            return R.string.main_screen_error_urgent_low_soon_banner1;
        }

        long timeSpan = currentTime - starTime;
        // Seconds left in a 30-minute window: a start 10 minutes ago gives 1800 - 600 = 1200.
        long diff = TimeUnit.MINUTES.toSeconds(30) - timeSpan;

        // Over 900 seconds left, i.e. less than 15 minutes elapsed, selects the first text; 1200
        // gives the first, and a start 20 minutes ago (600 left) gives the second.
        if (diff > TimeUnit.MINUTES.toSeconds(15)) {
            res = R.string.main_screen_error_urgent_low_soon_banner1;
        } else {
            res = R.string.main_screen_error_urgent_low_soon_banner2;
        }
        return res;
    }

    private void refreshMeterEntryIcon()
    {
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        EGVDisplayState state = cgmProvider.getCurrentDisplayGlucoseRecord().getDisplayState();
        MenuItem calItem = m_toolbar.getMenu().findItem(R.id.id_home_calibrate);
        ImageView image = calItem.getActionView().findViewById(R.id.calibrate_image);

        // Sets the calibrate badge and its spoken description from the display state; every state
        // not listed gets the plain icon.
        switch (state)
        {
            case FingerStickRequest:
                image.setImageDrawable(getDrawable(R.drawable.ic_calibrate_badge_1));
                image.setContentDescription(getString(R.string.notification_message_calibration_requested));
                break;

            case DualBloodDrop:
                image.setImageDrawable(getDrawable(R.drawable.ic_calibrate_badge_2));
                image.setContentDescription(getString(R.string.notification_message_first_of_two_cals));
                // The second-of-two badge also brings up the first-calibration hint when that flag
                // is still set.
                refreshCalibrationTooltip();
                break;

            case OneOfTwoDrops:
                image.setImageDrawable(getDrawable(R.drawable.ic_calibrate_badge_1));
                image.setContentDescription(getString(R.string.notification_message_second_of_two_cals));
                // Once the first of two entries is done, any open dual-entry alert dialog is
                // cancelled.
                DialogCreator.cancelDialogForAlert(AlertKind.DualBloodDrop);
                break;

            default:
                image.setImageDrawable(getDrawable(R.drawable.ic_calibrate_no_badge));
                image.setContentDescription(getString(R.string.main_screen_text_38));
                break;
        }
    }

    private void initializeCalibrationTooltip()
    {
        // During first calibration the hint starts hidden and is armed to clear itself when
        // touched.
        if (ActivitiesConnections.instance().getCGMProvider().getKeyValues().isFirstCalibration()) {
            findViewById(R.id.first_calibration_tooltip).setVisibility(GONE);
            // Returns false so that the touch still reaches other handlers after the hint is
            // dismissed.
            findViewById(R.id.first_calibration_tooltip).setOnTouchListener((view, event) -> {
                disableCalibrationTooltip();
                return false;
            });
        }
    }

    /**
     * Shows the hint only while the first-calibration flag is set; disableCalibrationTooltip
     * clears that flag.
     */
    private void refreshCalibrationTooltip()
    {
        if (ActivitiesConnections.instance().getCGMProvider().getKeyValues().isFirstCalibration()) {
            findViewById(R.id.first_calibration_tooltip).setVisibility(VISIBLE);
        }
    }

    private void disableCalibrationTooltip()
    {
        findViewById(R.id.first_calibration_tooltip).setVisibility(GONE);
        AppSettings keyValues = ActivitiesConnections.instance().getCGMProvider().getKeyValues();
        // Clearing the stored flag keeps the hint from coming back in later sessions.
        keyValues.setFirstCalibration(false);
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceStateBundle)
    {
        // These keys match the ones read in onCreate, so a recreated activity restores both flags.
        saveInstanceStateBundle.putBoolean("m_internalCheckOccurred", m_internalCheckOccurred);
        saveInstanceStateBundle.putBoolean("m_stayedOnTrendScreen", m_stayedOnTrendScreen);
        super.onSaveInstanceState(saveInstanceStateBundle);
    }

    private boolean isRotationLocked()
    {
        // The auto-rotate setting counts as locked unless it is exactly 1; a missing setting
        // defaults to 0 and so counts as locked.
        return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1;
    }

    public void onClickFullscreen()
    {
        // Stopping the sensor and any pending delayed launch first means only this tap opens the
        // landscape screen.
        m_sensorManager.unregisterListener(m_orientationListener);
        m_orientationHandler.removeCallbacksAndMessages(null);
        launchLandscapeActivity();
    }

    //========================================================
    //||                                                    ||
    //||  All code below this point pertains to the egv     ||
    //||  orientation code for becoming full screen         ||
    //||                                                    ||
    //========================================================

    private void setUpOrientation()
    {
        // The handler runs on the main looper, so the delayed landscape launch runs on the UI
        // thread.
        m_orientationHandler = new Handler(getMainLooper());
        m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The accelerometer serves as the orientation source, and SensorEventListenerImpl turns
        // its readings into portrait or landscape.
        m_sensorOrientation = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        m_sensorManager.registerListener(m_orientationListener, m_sensorOrientation, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void launchLandscapeActivity()
    {
        Intent landscapeIntent = new Intent(this, LandscapeTrendActivity.class);

        // Tells the landscape screen whether the last known orientation was portrait.
        if (m_inPortrait)
        {
            landscapeIntent.putExtra("TAPPED_IN_FROM_PORTRAIT", true);
        }
        else
        {
            landscapeIntent.putExtra("TAPPED_IN_FROM_PORTRAIT", false);
        }

        // Request code 1 is the one onActivityResult checks to restart orientation handling.
        startActivityForResult(landscapeIntent, 1);
    }

    /**
     * Called after child activity of this call finishes
     * in order for the sensoreventlistener to start back up
     * and the bizlogic to function from the initial portrait view with regards to auto landscape rotation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The sensor listener is re-registered for any result with this request code, but the
        // orientation is only reset when the result is RESULT_OK.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Setting the listener's orientation to match where the user left off prevents an
                // immediate relaunch when the first new reading arrives.
                if (data.getBooleanExtra("BACKED_OUT_FROM_LANDSCAPE", false)) {
                    m_orientationListener.setOrientation(SensorEventListenerImpl.Orientation.LANDSCAPE);
                    m_inPortrait = false;
                } else {
                    m_orientationListener.setOrientation(SensorEventListenerImpl.Orientation.PORTRAIT);
                    m_inPortrait = true;
                }
            }
            m_sensorManager.registerListener(m_orientationListener, m_sensorOrientation, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Launches the landscape trend view shortly after the device is turned to landscape,
     * unless rotation is locked, a dialog or alert is showing, or a new user is still in the
     * start up period without any event in the last 24 hours.
     */
    @Override
    public void onOrientationChanged(SensorEventListenerImpl.Orientation newOrientation) {
        // Events are dropped while the activity is not resumed or while an alert dialog is active.
        if (!m_isTrendActivityInFront || isActiveAlertShowing()) {
            return;
        }

        // New users in the start-up period only get the automatic switch once they have at least
        // one event in the last 24 hours.
        if (isInNewUserStartUpPeriod() && !isAnyEventIn24Hours()) {
            return;
        }

        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        AppSettings keyValues = cgmProvider.getKeyValues();
        // Nothing happens while auto-rotate is off or while the dialog flag is set.
        if (!isRotationLocked() && (!keyValues.getDialogDisplayed())) {
            if (newOrientation == SensorEventListenerImpl.Orientation.PORTRAIT) {
                m_inPortrait = true;
                // Turning back to portrait cancels any landscape launch still waiting on the
                // handler.
                m_orientationHandler.removeCallbacksAndMessages(null);
            } else if (newOrientation == SensorEventListenerImpl.Orientation.LANDSCAPE) {
                m_inPortrait = false;
                m_orientationHandler.removeCallbacksAndMessages(null);
                // The 450 ms delay lets a brief tilt that returns to portrait cancel the launch;
                // clearing old callbacks first means only one launch is ever pending.
                m_orientationHandler.postDelayed(() -> {
                    m_sensorManager.unregisterListener(m_orientationListener);
                    m_orientationHandler.removeCallbacksAndMessages(null);
                    launchLandscapeActivity();
                }, 450);
            }
        }
    }

    private boolean isActiveAlertShowing()
    {
        return DialogCreator.areAlertsActive();
    }

    protected static boolean isAnyEventIn24Hours() {
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        // Asks the provider for user events between 24 hours ago and now; any non-empty result
        // counts.
        return !cgmProvider.getUserEvents(SystemTime.getCurrentSystemTime().subtractMilliseconds(TimeUnit.HOURS.toMillis(24)), SystemTime.getCurrentSystemTime()).isEmpty();
    }

    /**
     * Called by OptedInViaWebMonitor, which onResume registers this activity with, to redraw the
     * screen after a web opt-in.
     */
    @Override
    public void onOptInViaWeb() {
        refreshUi();
    }
}
