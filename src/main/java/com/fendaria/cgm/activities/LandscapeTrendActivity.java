package com.fendaria.cgm.activities;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.activities.event_entry.EventTimeUtil;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.UserEventType;
import com.fendaria.cgm.provider.CgmDataListener;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.compat.days.AppCompatValidator;
import com.fendaria.trendgraph.TimeScaleView;
import com.fendaria.trendgraph.TrendGraphView;
import com.fendaria.trendgraph.TrendSample;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Full-screen landscape trend: the trend graph with its hour buttons (TrendGraphFragment in
 * landscape mode), the time axis under it, the carb, exercise and health lanes
 * (LandscapeEventsFragment) and the insulin bars (LandscapeInsulinFragment). Touching any of them
 * shows a callout for the touched time with the closest glucose reading and the events around it.
 *
 * TrendActivity opens it for result, when the phone is turned or the graph is tapped. Turning the
 * phone back to portrait or pressing back returns there; the result's BACKED_OUT_FROM_LANDSCAPE
 * extra says whether the phone was still held in landscape.
 */
public class LandscapeTrendActivity extends FragmentActivity implements SensorEventListenerImpl.OrientationChangeListener
{
    private static final String TAPPED_IN_FROM_PORTRAIT = "TAPPED_IN_FROM_PORTRAIT";
    private static final String BACKED_OUT_FROM_LANDSCAPE = "BACKED_OUT_FROM_LANDSCAPE";
    private static final long LANDSCAPE_TOAST_DURATION_IN_MILLIS = TimeUnit.SECONDS.toMillis(3);
    /**
     * Exercise can start well before the span and still reach into it, so the callout's events
     * reach back this much further than the span.
     */
    private static final long CALLOUT_EVENTS_LOOK_BACK_MILLIS = TimeUnit.HOURS.toMillis(24);
    /**
     * The callout counts events within this fraction of the span either side of the touched time.
     * With 3 hours, that is 450 s either side.
     */
    private static final int CALLOUT_WINDOW_DIVISOR = 24;

    private TrendGraphFragment m_trendGraphFragment;
    private TimeScaleView m_timeScaleView;
    private LinearLayout m_calloutView;
    private View m_calloutLine;

    /**
     * Both are set before the layout is inflated, because the lane fragments read them from their
     * onCreateView.
     */
    private boolean m_isAnyInsulinEvents;
    private boolean m_isAnyOtherEvents;
    private List<UserEvent> m_calloutEvents = new ArrayList<>();

    private SensorManager m_sensorManager;
    private Sensor m_sensorOrientation;
    private SensorEventListenerImpl m_orientationListener = new SensorEventListenerImpl(this);
    /**
     * Starts as landscape unless the graph was tapped with the phone upright. Only a turn to
     * portrait after the phone has been in landscape closes the screen.
     */
    private boolean m_isInLandscape;

    /**
     * The graph fragment refreshes itself on data updates; this refreshes everything around it.
     */
    private CgmDataListener m_refreshCallback = () -> runOnUiThread(this::refreshScreenElements);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_isInLandscape = !getIntent().getBooleanExtra(TAPPED_IN_FROM_PORTRAIT, false);

        updateEventFlags();
        setContentView(R.layout.activity_landscape_trend);

        m_trendGraphFragment = (TrendGraphFragment) getSupportFragmentManager().findFragmentById(R.id.trend_graph_fragment_landscape);
        m_timeScaleView = findViewById(R.id.time_scale_view);
        m_calloutView = findViewById(R.id.callout_view_layout);
        m_calloutLine = findViewById(R.id.callout_line);
        hideCallout();

        m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        m_sensorOrientation = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if (savedInstanceState == null)
        {
            new ToastHelper(this).showNoImageToast(R.string.dex_landscape_toast_message, LANDSCAPE_TOAST_DURATION_IN_MILLIS);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_orientationListener.setOrientation(m_isInLandscape ? SensorEventListenerImpl.Orientation.LANDSCAPE
                : SensorEventListenerImpl.Orientation.PORTRAIT);
        m_sensorManager.registerListener(m_orientationListener, m_sensorOrientation, SensorManager.SENSOR_DELAY_NORMAL);
        ActivitiesConnections.instance().getCGMProvider().registerCgmDataUpdateCallback(m_refreshCallback);
        refreshScreenElements();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m_sensorManager.unregisterListener(m_orientationListener);
        ActivitiesConnections.instance().getCGMProvider().unregisterCgmDataUpdateCallback(m_refreshCallback);
    }

    @Override
    public void onBackPressed()
    {
        returnToTrendScreen(m_isInLandscape);
    }

    /**
     * XML onClick target of the back arrow on the landscape graph.
     */
    public void onClickBack(View view)
    {
        onBackPressed();
    }

    @Override
    public void onOrientationChanged(SensorEventListenerImpl.Orientation newOrientation)
    {
        if (newOrientation == SensorEventListenerImpl.Orientation.LANDSCAPE)
        {
            m_isInLandscape = true;
        }
        else if (m_isInLandscape && !isRotationLocked())
        {
            m_isInLandscape = false;
            returnToTrendScreen(false);
        }
    }

    /**
     * The chosen span in milliseconds, from the trend hours TrendGraphFragment stores. A stored
     * value that is not one of the hour buttons counts as 12 hours, as in TrendGraphFragment.
     */
    public long getNumberOfTrendHoursInMillis()
    {
        int trendHours = ActivitiesConnections.instance().getCGMProvider().getKeyValues().getTrendHours();
        switch (trendHours)
        {
            case 1:
            case 3:
            case 6:
            case 12:
            case 24:
                return TimeUnit.HOURS.toMillis(trendHours);
            default:
                return TimeUnit.HOURS.toMillis(12);
        }
    }

    /**
     * True when an insulin dose lies within the shown span.
     */
    public boolean isAnyInsulinEvents()
    {
        return m_isAnyInsulinEvents;
    }

    /**
     * True when a carb, exercise or health event lies within the span the event lanes read.
     */
    public boolean isAnyOtherEvents()
    {
        return m_isAnyOtherEvents;
    }

    /**
     * Brings the time axis, the event lanes, the insulin bars and the callout's events up to the
     * current time and span. TrendGraphFragment calls this after each change of span.
     */
    public void refreshScreenElements()
    {
        updateEventFlags();
        hideCallout();

        if (m_timeScaleView != null && m_trendGraphFragment != null)
        {
            int trendHours = (int) TimeUnit.MILLISECONDS.toHours(getNumberOfTrendHoursInMillis());
            m_timeScaleView.setTimeScale(m_trendGraphFragment.getTimeScale(trendHours));
            m_timeScaleView.setCurrentSystemTime(TimeBase.currentTimeSeconds());
            m_timeScaleView.setAlternativeNowText(getString(R.string.trend_graph_now));
            m_timeScaleView.invalidate();
        }

        // Fragments whose views are not created yet read the new flags from their onCreateView.
        Fragment eventsFragment = getSupportFragmentManager().findFragmentById(R.id.landscape_events_fragment);
        if (eventsFragment instanceof LandscapeEventsFragment && eventsFragment.getView() != null)
        {
            ((LandscapeEventsFragment) eventsFragment).refreshUI();
        }
        Fragment insulinFragment = getSupportFragmentManager().findFragmentById(R.id.insulin_fragment_landscape);
        if (insulinFragment instanceof LandscapeInsulinFragment && insulinFragment.getView() != null)
        {
            ((LandscapeInsulinFragment) insulinFragment).refreshUI();
        }
    }

    /**
     * Shows the callout at the touched position. Down and move place it; it stays up after the
     * finger lifts until the next touch or refresh. The raw (screen) x is used, so a touch on any
     * fragment maps to the same time on the graph.
     */
    public void onScreenTouch(MotionEvent event)
    {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
        {
            showCallout(event.getRawX());
        }
    }

    private void updateEventFlags()
    {
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        SystemTime now = SystemTime.getCurrentSystemTime();
        long spanMillis = getNumberOfTrendHoursInMillis();

        m_calloutEvents = cgmProvider.getUserEvents(now.subtractMilliseconds(spanMillis + CALLOUT_EVENTS_LOOK_BACK_MILLIS), now);

        // The same windows the lane fragments query: the span for insulin, one hour more for the
        // other lanes.
        long spanStart = now.subtractMilliseconds(spanMillis).getTimeInSeconds();
        long lanesStart = now.subtractMilliseconds(spanMillis + TimeUnit.HOURS.toMillis(1)).getTimeInSeconds();
        m_isAnyInsulinEvents = false;
        m_isAnyOtherEvents = false;
        for (UserEvent userEvent : m_calloutEvents)
        {
            long eventTime = userEvent.getEventTime().getTimeInSeconds();
            if (userEvent.getEventType() == UserEventType.Insulin)
            {
                m_isAnyInsulinEvents |= eventTime >= spanStart;
            }
            else if (userEvent.getEventType() == UserEventType.Carbs
                    || userEvent.getEventType() == UserEventType.Exercise
                    || userEvent.getEventType() == UserEventType.Health)
            {
                m_isAnyOtherEvents |= eventTime >= lanesStart;
            }
        }
    }

    private void showCallout(float rawX)
    {
        if (m_calloutView == null || m_trendGraphFragment == null || m_trendGraphFragment.getTrendGraphView() == null)
        {
            return;
        }
        TrendGraphView graph = m_trendGraphFragment.getTrendGraphView();

        // Graph coordinates, kept between the left edge and "now" at the start of the right margin.
        int[] graphLocation = new int[2];
        graph.getLocationOnScreen(graphLocation);
        float graphX = Math.max(0f, Math.min(rawX - graphLocation[0], graph.getWidth() - graph.getRightMarginPX()));

        long touchedTime = graph.getSystemTimeSecondsFromX(graphX);
        TrendSample sample = graph.getClosestTrendPointFromX(graphX);

        TextView egvText = m_calloutView.findViewById(R.id.callout_egv_text);
        TextView egvUnits = m_calloutView.findViewById(R.id.callout_egv_units);
        long calloutTime = touchedTime;
        if (sample != null)
        {
            calloutTime = sample.getSystemTime();
            egvText.setText(MmolUtil.getLocalizedEgv(sample.getEgv()));
            egvText.setVisibility(View.VISIBLE);
            egvUnits.setText(MmolUtil.getLocalizedEgvUnits());
            egvUnits.setVisibility(View.VISIBLE);
        }
        else
        {
            egvText.setVisibility(View.GONE);
            egvUnits.setVisibility(View.GONE);
        }
        ((TextView) m_calloutView.findViewById(R.id.callout_time)).setText(getCalloutTimeText(calloutTime));

        resetCalloutEvents();
        int windowSeconds = (int) (TimeUnit.MILLISECONDS.toSeconds(getNumberOfTrendHoursInMillis()) / CALLOUT_WINDOW_DIVISOR);
        new CalloutViewHelper(this, m_calloutView).doEvents(m_calloutEvents, calloutTime, windowSeconds);

        m_calloutView.setVisibility(View.VISIBLE);
        placeOverTouch(m_calloutView, rawX, true);
        if (m_calloutLine != null)
        {
            m_calloutLine.setVisibility(View.VISIBLE);
            placeOverTouch(m_calloutLine, rawX, false);
        }
    }

    /**
     * Today and yesterday are named; older times get their date.
     */
    private String getCalloutTimeText(long timeSeconds)
    {
        String timeText = AppCompatValidator.formatTimeString(this, timeSeconds);
        if (EventTimeUtil.isTimeFromToday(timeSeconds))
        {
            return getString(R.string.dex_landscape_callout_today, timeText);
        }
        if (EventTimeUtil.isTimeFromToday(timeSeconds + TimeUnit.DAYS.toSeconds(1)))
        {
            return getString(R.string.dex_landscape_callout_yesterday, timeText);
        }
        return AppCompatValidator.formatDateTimeString(this, timeSeconds,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * CalloutViewHelper only ever shows parts, so every event part is hidden before each use.
     */
    private void resetCalloutEvents()
    {
        int[] eventViewIds = {
                R.id.callout_carbs_layout, R.id.callout_carbs_multiple_text, R.id.carbs_spacer,
                R.id.callout_fast_dose_layout, R.id.callout_fast_dose_multiple_text, R.id.fast_dose_spacer,
                R.id.callout_long_dose_layout, R.id.callout_long_dose_multiple_text, R.id.long_dose_spacer,
                R.id.callout_exercise_layout, R.id.callout_exercise_multiple_text,
                R.id.callout_health_layout, R.id.callout_health_multiple_text,
                R.id.callout_no_events_text
        };
        for (int id : eventViewIds)
        {
            View view = m_calloutView.findViewById(id);
            if (view != null)
            {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Centres the view on the touched x within its parent; a callout is kept inside the parent.
     */
    private void placeOverTouch(View view, float rawX, boolean keepInside)
    {
        ViewGroup parent = (ViewGroup) view.getParent();
        int[] parentLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);
        float x = rawX - parentLocation[0] - (view.getWidth() / 2f);
        if (keepInside)
        {
            x = Math.max(0f, Math.min(x, parent.getWidth() - view.getWidth()));
        }
        view.setX(x);
    }

    private void hideCallout()
    {
        if (m_calloutView != null)
        {
            m_calloutView.setVisibility(View.GONE);
        }
        if (m_calloutLine != null)
        {
            m_calloutLine.setVisibility(View.GONE);
        }
    }

    private void returnToTrendScreen(boolean backedOutInLandscape)
    {
        Intent result = new Intent();
        result.putExtra(BACKED_OUT_FROM_LANDSCAPE, backedOutInLandscape);
        setResult(RESULT_OK, result);
        finish();
    }

    private boolean isRotationLocked()
    {
        // As in TrendActivity: only a setting of 1 means auto-rotate is on.
        return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1;
    }
}
