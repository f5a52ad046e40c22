/*
 * Keeps one persistent notification showing the latest glucose reading, its trend arrow,
 * urgent-low banners and a three-hour trend graph, or a plain "app is running" notice when that
 * view cannot be shown. The constructor and each evCgmData callback call
 * drawGraphBasedOnSessionState, which refreshes m_cgmp and three status flags from the CGM service
 * and then calls drawGraph. drawGraph renders the graph offscreen into m_graphBitmap and then
 * calls updateNotification, which reads both the flags and that bitmap. That is why the refresh,
 * the drawing and the posting must happen in this order. Every post and cancel uses the same
 * notification ID, so each update replaces the one already on screen.
 */
package com.fendaria.cgm.activities.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.BitmapLeaser;
import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.provider.CgmDataListener;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.DisplayGlucose;
import com.fendaria.cgm.model.SmoothGlucose;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.EGVDisplayState;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.trendgraph.TimeScale;
import com.fendaria.trendgraph.TrendGraphRenderer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PersistentNotificationBuilder implements CgmDataListener
{
    /**
     * Shared by notify and cancel, so a new post replaces the previous notification and cancel
     * removes it.
     */
    public static final int PERSISTENT_NOTIFICATION_ID = 100;

    /**
     * 3 × 3600 = 10800 seconds, the window used to decide whether a recent reading exists.
     */
    private static final int THREE_HOURS_IN_SECONDS = 10800;
    /**
     * getEgv shows the high text for values above 400 and the low text or dashes below 40; 40 and
     * 400 themselves are shown as numbers.
     */
    private static final int MAXIMUM_EGV_DISPLAYED = 400;
    private static final int MINIMUM_EGV_DISPLAYED = 40;
    /**
     * Lower bound for the urgent-low checks. Time-loss and no-antenna states use 19 (this minus
     * one), so getEgv shows dashes and no urgent-low banner or icon appears.
     */
    private static final int MINIMUM_GLUCOSE_VALUE = 20;

    private final Context m_context;

    /**
     * Re-fetched on every refresh; later helper methods read whatever this last held.
     */
    private CgmService m_cgmp;

    private boolean m_hasValidEgvBeenReceived;
    private boolean m_hasBeenLessThanThreeHoursSinceLastEgv;
    private boolean m_persistentNotificationsAreOn;

    private TrendGraphRenderer m_trendGraphRenderer;

    /**
     * Written by drawGraph before updateNotification runs, and embedded in the expanded view by
     * getQuickGlanceNotification.
     */
    private Bitmap m_graphBitmap;

    // Cached dimensions from the display
    //
    private static int s_displayHeight = 0;
    /**
     * Static, so the pixel size is worked out once, on the first draw, and shared by all
     * instances; zero means not yet computed.
     */
    private static int s_displayWidth = 0;

    public PersistentNotificationBuilder(Context context) {
        m_context = context;
        // The constructor posts a notification straight away instead of waiting for the first data
        // callback.
        drawGraphBasedOnSessionState();
    }

    public static void destroyPersistentNotification() {
        // Static and uses the application context, so the notification can be removed without an
        // instance.
        NotificationManager notificationManager = (NotificationManager)TheApplicationContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PERSISTENT_NOTIFICATION_ID);
    }

    @Override
    public void evCgmData() {
        // Do this every time new CGM data arrives
        //
        drawGraphBasedOnSessionState();
    }

    /**
     * The three flags must be refreshed before drawGraph, because updateNotification reads them to
     * choose which notification to post.
     */
    private void drawGraphBasedOnSessionState(){
        m_cgmp = ActivitiesConnections.instance().getCGMProvider();

        // A valid reading is assumed once the initial start-up period is over.
        m_hasValidEgvBeenReceived = !m_cgmp.getKeyValues().isInitialCgmStartUpPeriod();
        m_persistentNotificationsAreOn = m_cgmp.getKeyValues().getPersistentNotification();

        SystemTime threeHoursAgo = SystemTime.getCurrentSystemTime().subtractSeconds(THREE_HOURS_IN_SECONDS);
        // True when the service returns at least one glucose value in the last three hours.
        m_hasBeenLessThanThreeHoursSinceLastEgv = !m_cgmp.getCgmDataInInterval(threeHoursAgo, SystemTime.getCurrentSystemTime()).getGlucoseValues().isEmpty();

        // Always try and draw the graph update if possible
        //
        drawGraph();
    }

    /**
     * Updates the GUI graph and other related controls.
     */
    private void drawGraph()
    {
        DisplayGlucose displayGlucoseRecord = ActivitiesConnections.instance().getCGMProvider().getCurrentDisplayGlucoseRecord();

        // Convert 192 from DIP(density independent pixels) into an
        // actual pixel dimension that can be used with this phone
        DisplayMetrics p = m_context.getResources().getDisplayMetrics();
        // With a display density of 2.0, 192 dip becomes 384 px high, so the graph is 768 × 384
        // px.
        if (s_displayWidth == 0)
        {
            s_displayHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 192, p);
            s_displayWidth = 2 * s_displayHeight;
        }

        // A new renderer is built on each draw, so settings from the previous draw are not carried
        // over.
        m_trendGraphRenderer = new TrendGraphRenderer(m_context);

        m_trendGraphRenderer.setTimeScale(TimeScale.ThreeHours);
        m_trendGraphRenderer.setShadingEnabled(true);
        m_trendGraphRenderer.setEgvShadingEnabled(false);
        m_trendGraphRenderer.setGraphDimensions(s_displayWidth, s_displayHeight);

        // Set the trend graph view's maximum top EGV.
        //
        m_trendGraphRenderer.setMaxEgv(m_cgmp.getKeyValues().getGraphHeight());

        // Set the trend graph view's current system time.  It will use this to compute X-axis
        // positions of EGV points on the graph.
        //
        m_trendGraphRenderer.setCurrentSystemTime(TimeBase.currentTimeSeconds());

        m_trendGraphRenderer.setUsesMmol(MmolUtil.usesMmol());

        m_trendGraphRenderer.setAlternativeNowText(m_context.getString(R.string.trend_graph_now));

        setTrendGraphViewAlertSettings();
        setTrendGraphViewEGVs(displayGlucoseRecord);

        // Obtain a bitmap sized for the notification graph
        m_graphBitmap = BitmapLeaser.getNotificationBitmap(s_displayWidth, s_displayHeight);

        /* Start graph with all pixels set to white */
        m_graphBitmap.eraseColor(ContextCompat.getColor(m_context, R.color.dex_white));

        // Draw the trend graph offscreen into the bitmap.
        //
        Canvas canvas = new Canvas();

        // Tell the canvas to use this bitmap, then draw into it with the trend graph renderer.
        // This bitmap now contains an image of our drawing.
        //
        canvas.setBitmap(m_graphBitmap);
        m_trendGraphRenderer.drawToCanvas(canvas);

        // The bitmap must be fully drawn before this call, because the expanded view embeds it.
        updateNotification(displayGlucoseRecord);
    }

    /**
     * Sets the alert settings on trendGraphView.  These render indicator lines
     * in associated colors on the trend graph.
     */
    private void setTrendGraphViewAlertSettings()
    {
        // Each of the three alert levels gives the renderer both an enabled flag and a threshold
        // for its indicator line.
        AlertSettings alertSettings = m_cgmp.getActiveAlertSettings();

        UserAlertProperties userHigh = alertSettings.getUserHigh();
        m_trendGraphRenderer.setUserHighEnabled(userHigh.isEnabled());
        m_trendGraphRenderer.setUserHighThreshold(userHigh.getThreshold());

        UserAlertProperties userLow = alertSettings.getUserLow();
        m_trendGraphRenderer.setUserLowEnabled(userLow.isEnabled());
        m_trendGraphRenderer.setUserLowThreshold(userLow.getThreshold());

        UserAlertProperties urgentLow = alertSettings.getUrgentLow();
        m_trendGraphRenderer.setUrgentLowEnabled(urgentLow.isEnabled());
        m_trendGraphRenderer.setUrgentLowThreshold(urgentLow.getThreshold());
    }

    /**
     * Sets the list of EGVs on trendGraphView.
     *
     * @param displayGlucoseRecord  DisplayGlucose to use to determine if there are data
     *                              on the graph.
     */
    private void setTrendGraphViewEGVs(DisplayGlucose displayGlucoseRecord)
    {
        // Cleared first, so in time loss the graph is drawn with no points at all.
        m_trendGraphRenderer.clearEgvs();

        // If we're in time loss, don't add any EGVs.
        //
        if (displayGlucoseRecord.getDisplayState() != EGVDisplayState.TimeLoss)
        {
            SystemTime now = SystemTime.getCurrentSystemTime();
            // The same three-hour span as THREE_HOURS_IN_SECONDS, here expressed in milliseconds.
            SystemTime threeHoursAgo = now.subtractMilliseconds(TimeUnit.HOURS.toMillis(3));

            List<SmoothGlucose> egvs = m_cgmp.getSmoothedCgmDataInInterval(threeHoursAgo, now, false);
            for (int i = 0; i < egvs.size(); i++)
            {
                m_trendGraphRenderer.addEgv(egvs.get(i).getSystemTime().getTimeInSeconds(), egvs.get(i).getEgvValue());
            }
        }
    }

    // Paint the notification on the screen and add picture of graph to notification
    //
    private void updateNotification(DisplayGlucose displayGlucoseRecord) {
        NotificationManager notificationManager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;
        // All three conditions are required. For example, with notifications turned on but the
        // last reading four hours old, the plain app-running notification is posted instead.
        if(m_hasValidEgvBeenReceived
                && m_hasBeenLessThanThreeHoursSinceLastEgv
                && m_persistentNotificationsAreOn) {
            notification = getQuickGlanceNotification(displayGlucoseRecord);
        }else{
            notification = getAppRunningNotification();
        }

        // Posting with the fixed ID replaces whichever notification was shown before, including
        // one of the other kind.
        notificationManager.notify(PERSISTENT_NOTIFICATION_ID, notification);

        // Logged for both kinds of notification, not only the quick-glance one.
        TechSupportLogger.logQuickGlanceNotificationUpdate(displayGlucoseRecord);
    }

    private Notification getQuickGlanceNotification(DisplayGlucose displayGlucose){

        // Condition testing we use several times
        //
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        boolean isTimeLossValue = displayGlucose.getDisplayState() == EGVDisplayState.TimeLoss;
        boolean isNoAntennaValue = displayGlucose.getDisplayState() == EGVDisplayState.NoAntenna;

        int egv;
        int predictiveEgv;
        // In these states neither value comes from the record: egv becomes 19 and the predicted
        // value is marked unavailable.
        if(isTimeLossValue || isNoAntennaValue) {
            egv = MINIMUM_GLUCOSE_VALUE - 1;
            predictiveEgv = SpecialGlucoseValues.PredictedEgvUnavailable.getValue();
        }
        else{
			egv = displayGlucose.getEgv();
            predictiveEgv = displayGlucose.getPredictiveEgv();
        }
        String units = MmolUtil.getLocalizedEgvUnits();
        TrendArrow arrow = displayGlucose.getTrendArrow();

        Notification.Builder persistentNotification = getPersistentNotificationBuilder();
        RemoteViews smallView = new RemoteViews(m_context.getPackageName(), R.layout.persistent_notification);
        // The small view passes true, so only this view can show the warning icon set in
        // setNotificationValues.
        setNotificationValues(egv, units, arrow, predictiveEgv, smallView, true);
        persistentNotification.setContent(smallView);

        // Configure persistent notification
        persistentNotification.setSmallIcon(R.drawable.ic_g6_appicon);
        persistentNotification.setOngoing(true);
        persistentNotification.setOnlyAlertOnce(true);
        persistentNotification.setPriority(Notification.PRIORITY_MAX);
        persistentNotification.setVisibility(Notification.VISIBILITY_PUBLIC);
        persistentNotification.setColor(Color.TRANSPARENT);
        persistentNotification.setCategory(Notification.CATEGORY_SYSTEM);

        // Expanded view with the trend graph
        //
        RemoteViews bigView = new RemoteViews(m_context.getPackageName(), R.layout.persistent_notification);

        // Passing false clears the warning icon, since the expanded view uses banners instead.
        setNotificationValues(egv, units, arrow, predictiveEgv, bigView, false);

        // uls notification banner section
        //
        if(cgmProvider.getActiveAlertSettings().getUrgentLowSoon().isEnabled() && !isTimeLossValue)
            displayBanner(egv, predictiveEgv, bigView);
        else {
            // When urgent-low-soon alerts are off, or in time loss, both the banner and its red
            // line are hidden.
            bigView.setViewVisibility(R.id.notification_uls_banner, View.GONE);
            bigView.setViewVisibility(R.id.red_line, View.GONE);
        }
        // Runs after displayBanner. When egv is between 20 and 55, it shows the urgent-low banner
        // and hides the urgent-low-soon banner and red line, so only one banner is visible.
        if(!isTimeLossValue)
            displayUrgentLowBanner(egv, bigView);
        // Bitmap display section
        //
        bigView.setImageViewBitmap(R.id.notification_trend_graph, m_graphBitmap);

        // Tapping on the notification opens the trend activity
        Intent notificationIntent = new Intent(m_context, TrendActivity.class);
        notificationIntent.putExtra("RecheckAppCompat", true);

        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent but replaces its extras with this
        // intent's.
        persistentNotification.setContentIntent(PendingIntent.getActivity(m_context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        persistentNotification.setWhen(TimeBase.currentTimeMilliseconds());

        Notification quickGlanceNotification = persistentNotification.build();
        // Assigned after build() so that the expanded form uses the layout holding the graph and
        // banners.
        quickGlanceNotification.bigContentView = bigView;

        return quickGlanceNotification;
    }

    /**
     * Range is 20 to 55 inclusive. The time-loss sentinel of 19 falls outside it and hides the
     * banner.
     */
    private void displayUrgentLowBanner(int egv, RemoteViews bigView){
        if(egv >= MINIMUM_GLUCOSE_VALUE && egv <= 55){
            bigView.setViewVisibility(R.id.notification_ul_banner, View.VISIBLE);
            bigView.setViewVisibility(R.id.notification_uls_banner, View.GONE);
            bigView.setViewVisibility(R.id.red_line, View.GONE);
        }else
            bigView.setViewVisibility(R.id.notification_ul_banner, View.GONE);
    }

    /**
     * When egv is 55 or lower, the urgent-low banner covers the case, so this one stays hidden.
     * For example, egv 80 with a predicted 50 shows the banner, but egv 80 with a predicted 70
     * hides it.
     */
    private void displayBanner(int egv, int predictiveEgv, RemoteViews bigView){
        if(egv <= 55){
            bigView.setViewVisibility(R.id.notification_uls_banner, View.GONE);
            bigView.setViewVisibility(R.id.red_line, View.GONE);
        }
        else{
            if(predictiveEgv >= SpecialGlucoseValues.LowestValidGlucoseValue && predictiveEgv <= 55) {
                // The banner text is filled with 55 converted to the user's units, followed by the
                // unit label.
                bigView.setTextViewText(R.id.notification_uls_banner,
                        String.format(m_context.getString(TrendActivity.getUrgentLowSoonBannerText()), MmolUtil.getLocalizedEgv(55), MmolUtil.getLocalizedEgvUnits()));
                bigView.setViewVisibility(R.id.notification_uls_banner, View.VISIBLE);
                bigView.setViewVisibility(R.id.red_line, View.VISIBLE);
            }else{
                bigView.setViewVisibility(R.id.notification_uls_banner, View.GONE);
                bigView.setViewVisibility(R.id.red_line, View.GONE);
            }
        }
    }

    /**
     * Fills the value, units, arrow and warning icon, so the small and expanded layouts show the
     * same reading.
     */
    private void setNotificationValues(int egv, String units, TrendArrow arrow, int predictiveEgv, RemoteViews quickGlance, boolean isSmallView){
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        // Set glucose value and units
        //
        quickGlance.setTextViewText(R.id.glucose_value, getEgv(egv).equals(m_context.getString(R.string.dex_common_triple_dashes)) ? " " + getEgv(egv) : getEgv(egv));
        quickGlance.setTextViewText(R.id.glucose_units, units);

        // No arrow is shown when the value reads as dashes, for example the 19 used in time loss.
        quickGlance.setImageViewResource(R.id.trend_arrow, getEgv(egv).equals(m_context.getString(R.string.dex_common_triple_dashes)) ? R.drawable.nothing : getTrendArrow(arrow, egv, predictiveEgv));

        // By default there is no warning icon; the urgent-low-soon rule below can set it only in
        // the small view.
        int uls = R.drawable.nothing;
        if(cgmProvider.getActiveAlertSettings().getUrgentLowSoon().isEnabled() && isSmallView) {
            if (predictiveEgv >= SpecialGlucoseValues.LowestValidGlucoseValue && predictiveEgv <= 55)
                uls = R.drawable.ic_warning;
        }
        // This overrides the rule above. For example, egv 50 with a predicted 48 shows the warning
        // even when urgent-low-soon alerts are off, but egv 50 with the predicted value marked
        // unavailable keeps the earlier choice.
        uls = egv >= MINIMUM_GLUCOSE_VALUE && egv <= 55 && isSmallView && (predictiveEgv != SpecialGlucoseValues.PredictedEgvUnavailable.getValue()) ? R.drawable.ic_warning : uls;
        quickGlance.setImageViewResource(R.id.urgent_low_soon, uls);
    }

    /**
     * Traced: 30 gives the low text, while 20 or 19 give dashes. 401 gives the high text, and 120
     * is formatted by MmolUtil in the user's units.
     */
    private CharSequence getEgv(int egv){
        CharSequence egvToDisplay;
        if(egv < MINIMUM_EGV_DISPLAYED){
            if(egv > MINIMUM_GLUCOSE_VALUE) {
                egvToDisplay = m_context.getString(R.string.glucose_alert_text_low);
            } else {
                egvToDisplay = m_context.getString(R.string.dex_common_triple_dashes);
            }
        } else if(egv > MAXIMUM_EGV_DISPLAYED){
            egvToDisplay = m_context.getString(R.string.glucose_alert_text_high);
        }else{
            // The dimension resource comes back in pixels, and dividing by density gives dp. For
            // example, 48 px at density 2.0 becomes 24.
            int notificationEgvTextSize = (int)(m_context.getResources().getDimension(R.dimen.persistent_notification_egv_size)/m_context.getResources().getDisplayMetrics().density);
            egvToDisplay = MmolUtil.getDisplayGlucoseEgv(egv, notificationEgvTextSize);
        }

        return egvToDisplay;
    }

    private int getTrendArrow(TrendArrow arrow, int egv, int predictiveEgv){
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        // A flat arrow is shown as 45° down when urgent-low-soon is enabled, the predicted value
        // is in range up to 55, and egv is above 55. For example, egv 70 with a predicted 50 and a
        // Flat arrow shows 45° down.
        TrendArrow trendArrow = cgmProvider.getActiveAlertSettings().getUrgentLowSoon().isEnabled() && (predictiveEgv >= SpecialGlucoseValues.LowestValidGlucoseValue && predictiveEgv <= 55) && arrow == TrendArrow.Flat && egv > 55 ? TrendArrow.FortyFiveDown : arrow;

        int arrowDirection;
        switch (trendArrow){
            case DoubleUp:
                arrowDirection = R.drawable.arrow_up_two;
                break;
            case SingleUp:
                arrowDirection = R.drawable.arrow_up_one;
                break;
            case FortyFiveUp:
                arrowDirection = R.drawable.arrow_up_forty_five;
                break;
            case Flat:
                arrowDirection = R.drawable.arrow_flat;
                break;
            case FortyFiveDown:
                arrowDirection = R.drawable.arrow_down_forty_five;
                break;
            case SingleDown:
                arrowDirection = R.drawable.arrow_down_one;
                break;
            case DoubleDown:
                arrowDirection = R.drawable.arrow_down_two;
                break;
            case None:
            case NotComputable:
            case RateOutOfRange:
                arrowDirection = R.drawable.nothing;
                break;
            default:
                // Any trend value not listed above maps to resource 0.
                arrowDirection = 0;
                break;
        }

        return arrowDirection;
    }

    // App is running notification
    //
    public static Notification getAppRunningNotification(){
        // Tapping on the notification opens the app
        Intent notificationIntent = TheApplicationContext.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(TheApplicationContext.getApplicationContext().getPackageName());

        // Opens the app's launch activity rather than the trend screen, shows no timestamp, and
        // posts at low priority.
        Notification.Builder persistentNotification = getPersistentNotificationBuilder();

        // Configure persistent notification
        persistentNotification.setSmallIcon(R.drawable.ic_g6_appicon);
        persistentNotification.setOnlyAlertOnce(true);
        persistentNotification.setContentTitle(TheApplicationContext.getApplicationContext().getString(R.string.app_is_running));
        persistentNotification.setContentText(TheApplicationContext.getApplicationContext().getString(R.string.touch_to_open));
        persistentNotification.setShowWhen(false);
        // Flags of 0 mean a matching existing PendingIntent is reused unchanged.
        persistentNotification.setContentIntent(PendingIntent.getActivity(TheApplicationContext.getApplicationContext(), 0, notificationIntent, 0));
        persistentNotification.setPriority(Notification.PRIORITY_LOW);

        return persistentNotification.build();
    }

    /**
     * On Android O and later, a notification must name a channel, so the channel ID is passed;
     * older versions use the constructor without one.
     */
    private static Notification.Builder getPersistentNotificationBuilder(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return new Notification.Builder(TheApplicationContext.getApplicationContext(), "Fendaria Persistent Notifications");
        return new Notification.Builder(TheApplicationContext.getApplicationContext());
    }
}
