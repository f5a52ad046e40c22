package com.fendaria.trendgraph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;

import com.fendaria.cgm.transmitter.mediator.BleScanner;
import com.fendaria.cgm.transmitter.mediator.ConnectionSession;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Draws a glucose trend graph onto a Canvas. Configure it with the setters and setGraphDimensions,
 * add readings with addEgv, then call drawToCanvas. The two static fields below are shared by
 * every instance and are replaced by each constructor call.
 */
public final class TrendGraphRenderer
{
    /**************************************************************************
     * Member variables
     *************************************************************************/

    private static final String ALERT_LINE_TEXT_HIGH = "high";
    private static final String ALERT_LINE_TEXT_LOW = "low";
    private static final int LEFT_MARGIN = 0;
    /**
     * Compared against an EGV index (0 to 288) in drawTime, not against pixels. Labels at index
     * 240 or beyond are skipped, which keeps the last sixth of the axis free for the "now" label.
     */
    private static final int RIGHT_MARGIN = 240;
    private static final int MAX_HOURS = 24;
    private static final int MAX_MINUTES = 60;
    /**
     * Number of index slots across the graph width, with index 288 at the right edge.
     * drawLineGraph and drawSpecificDay advance one slot per 5 minutes, so 288 slots span 24 hours
     * there.
     */
    private static final int MAX_NUMBER_OF_EGV = 288;

    // Circle radius used to render EGV points
    private static final float CIRCLE_RADIUS = getPXFromDP(2.5f);

    // Width padding for point-to-point line render
    private static final float SHADE_PADDING = getPXFromDP(1.25f);

    private static final float ALERT_LINE_TEXT_WIDTH_PADDING = getPXFromDP(5.0f);
    private static final float ALERT_LINE_TEXT_HIGH_HEIGHT_PADDING = getPXFromDP(7.0f);
    private static final float ALERT_LINE_TEXT_LOW_HEIGHT_PADDING = getPXFromDP(5.0f);

    // Tick padding for DateTime axis
    private static final float SINGLE_TICK_BUFFER = getPXFromDP(3.5f);
    private static final float DOUBLE_TICK_BUFFER = getPXFromDP(8.0f);

    // Shared tick rendering constants
    private static final int AXIS_TICK_MARK_LENGTH = ConnectionSession.getPXFromDP(5);
    /**
     * Integer division, so a 14 px length gives a 4 px width.
     */
    private static final int AXIS_TICK_MARK_WIDTH = AXIS_TICK_MARK_LENGTH / 3;

    /**
     * Added to the top edge and taken from the usable height in calculateYCoordinateFromEgv.
     */
    private float m_tickWidth = getPXFromDP(1.5f); // Width in 1.5p

    /**
     * These defaults match TimeScale.ThreeHours, so they agree with m_timeScale even if
     * setTimeScale is never called.
     */
    private int m_timeScaleHours = 3;

    private long m_majorTickInterval = TimeUnit.HOURS.toMinutes(1);

    private boolean m_timeScaleThreeHours = false;

    // Users can give us any EGV range
    private boolean yAxisStartsAtZero = true;

    private boolean m_usesMmol = false;

    /**
     * Determines if shading is to be enabled.
     *
     * Initialized to {@code false}. Must call {@link #enableShowShading(boolean)} to enable shading before drawn to the
     * Canvas if desired.
     */
    private boolean m_showShading = false;

    /**
     * Determines if alert lines need to be recolored based on their status and position in the graph.
     */
    private boolean m_recolorAlertLines = false;

    /**
     * Determines if a line graph should be drawn instead of data points.
     */
    private boolean m_drawLineGraph = false;

    /**
     * Determines if the alert line text for high and low should be drawn.
     */
    private boolean m_drawAlertLineText = false;

    /**
     * Determines is Today is drawn.
     */
    private boolean m_drawToday = false;

    /**
     * Determines if Yesterday is drawn.
     */
    private boolean m_drawYesterday = false;

    /**
     * Determines id Two Days Ago is drawn.
     */
    private boolean m_drawTwoDaysAgo = false;

    /**
     * Canvas currently being drawn to. Set in {@link #drawToCanvas(Canvas)}.
     */
    private Canvas m_canvas;

    /**
     * Height of the canvas.
     */
    private int m_height;

    /**
     * Width of the canvas.
     */
    private int m_width;

    /**
     * Width of the egv scale, separated from the graph. Calculated in the constructor and set.
     */
    private float m_egvScaleWidth;

    /**
     * Height of the egv scale axis labels. Calculated in the constructor and set.
     */
    private float m_axisLabelHeight;

    /**
     * Width of the graph, separated from the y axis label. Calculated on size changed.
     */
    private float m_graphWidth;

    /**
     * EGV value that corresponds to the high urgent alert threshold/line as entered by a user.
     *
     * Must be set externally using {@link #setUserHighThreshold(int)} before drawn to the Canvas.
     */
    private int m_userHighThreshold = -1;

    /**
     * Boolean to indicate if the user has set a high threshold.
     *
     * Must be set externally using {@link #setUserHighEnabled(boolean)} before drawn to the Canvas.
     */
    private boolean m_isUserHighEnabled = false;

    /**
     * EGV value that corresponds to the low alert threshold/line as entered by a user.
     *
     * Must be set externally using {@link #setUserLowThreshold(int)} before drawn to the Canvas.
     */
    private int m_userLowThreshold = -1;

    /**
     * Boolean to expose if the user has set a low threshold.
     *
     * Must externally use {@link #setUserLowEnabled(boolean)} to set when the user has set a low threshold.
     */
    private boolean m_isUserLowEnabled = false;

    /**
     * Boolean to expose whether Urgent Low is enabled.  This will be used to determine if the lower turned on bound
     * should be set to this or low threshold.
     */
    private boolean m_isUrgentLowEnabled = false;

    /**
     * EGV value that corresponds to the urgent low alert threshold/line.
     */
    private int m_urgentLowThreshold = -1;

    /**
     * EGV value that corresponds to the maximum or highest value defined on the axis used for the Y axis range
     */
    private int m_maxEgv;

    /**
     * EGV value that corresponds to the start point for the y axis range
     */
    private int m_yAxisEgvStartPoint;

    /**
     * Vertical pixel coordinate for where evgs should begin to be drawn. In essence, the top edge of the graph (y=0).
     * Calculated on size changed.
     */
    private float m_topOfGraph;

    /**
     * Vertical pixel coordinate for where the bottom of the graph should be drawn. Calculated on size changed.
     */
    private float m_bottomOfGraphMeasurement;

    /**
     * Vertical pixel coordinate for where the bottom of the graph should be drawn. Calculated on size changed.
     */
    private float m_bottomOfGraphVisual;

    /**
     * Horizontal pixel coordinate for where egv labels should be drawn. Calculated on size changed.
     */
    private float m_egvAxisX;

    /**
     * Radius of graph corner(s) in pixels.  This value is calculated from the graph height.
     */
    private float m_cornerRadius;

    /**
     * Enum that corresponds to the time scale of the graph, entered by the user.
     *
     * Initialized to {@link TimeScale#ThreeHours}. Must call {@link #setTimeScale(TimeScale)} to set time scale before
     * drawn to the Canvas if desired.
     */
    private TimeScale m_timeScale = TimeScale.ThreeHours;

    /**
     * Boolean to expose if the user wants y axis, alert level, or egv shading to be used.
     *
     * Initialized to {@code true}. Must call {@link #setShadingEnabled(boolean)} to disable shading
     * before drawn to the Canvas.
     */
    private boolean m_shadingEnabled = true;

    /**
     * Boolean to expose if the user wants y axis, alert level, or egv shading to be used.
     *
     * Initialized to {@code true}. Must call {@link #setEgvShadingEnabled(boolean)} to disable egv shading
     * before drawn to the Canvas.
     */
    private boolean m_egvShadingEnabled = true;

    /**
     * Collection to store all EGV points to draw on the graph.
     */
    private ArrayList<TrendPoint> m_egvRenderPairs;

    /**
     *  flag to indicate if {@link #m_egvRenderPairs} list has been sorted in ascending order by time.
     */
    private boolean m_egvRenderPairsSorted = false;

    /**
     * System time in seconds that indicates the 0 mark of the x axis and start point of the time scale range
     */
    private long m_currentUtcTime;

    /**
     * Boolean to expose if the developer wants time axis to be shown.
     *
     * Initialized to {@code true}. Must call {@link #setDrawTimeAxis(boolean)} to disable time axis
     * before drawn to the Canvas.
     */
    private boolean m_hasTimeAxis = true;

    /**
     * Boolean to expose if the developer wants y axis to be shown.
     *
     * Initialized to {@code true}. Must call {@link #setDrawYAxis(boolean)} to disable y axis
     * before drawn to the Canvas.
     */
    private boolean m_hasYAxis = true;

    /**
     * String to expose if the developer wants to provide an alternative 'Now' message
     */
    private String m_alternativeNowText = null;

    /**
     * The time in seconds until a trend point is considered stale
     */
    private int m_timeUntilStale = (int) TimeUnit.MINUTES.toSeconds(10) + 30;

    /**
     * Render color paints for all graph elements
     */
    private TrendPaints m_paintColors;

    /**
     * Render renderer for normal EGV value
     */
    private CircleRenderer m_egvNormalRenderer;

    /**
     * Render renderer for EGV In Range value
     */
    private CircleRenderer m_egvNormalShadedRenderer;

    /**
     * Render renderer for high EGV value
     */
    private CircleRenderer m_egvHighRenderer;

    /**
     * Render renderer for low EGV value
     */
    private CircleRenderer m_egvLowRenderer;

    /**
     * Render renderer for latest EGV value that is not stale
     */
    private HaloCircleRenderer m_egvLatestRenderer;

    private Path m_path;
    private RectF m_rect;
    private Paint m_lineColor;
    /**
     * Static, and overwritten for every point in drawEGVPoints. A renderer must not keep this
     * reference past its render call.
     */
    private static TrendSample s_trendPoint;
    /**
     * Static. Each constructor rebuilds it with the default locale of that moment, so all
     * instances format with the most recent one.
     */
    private static DecimalFormat s_decimalFormat;
    private Rect m_bounds;
    /**
     * Window sizes, in readings counted back from the end of the sorted list: 2016 = 7 × 288, 576
     * = 2 × 288, 864 = 3 × 288.
     */
    private static final int MAX_EGV_ONE_WEEK = 2016;
    private static final int MAX_EGV_TODAY = 288;
    private static final int MAX_EGV_YESTERDAY = 576;
    private static final int MAX_EGV_TWO_DAYS_AGO = 864;
    /**
     * Reused across draws. Every user sets the time zone and time before reading fields.
     */
    private Calendar m_calendar;
    private Calendar m_previousCalendar;
    private Calendar m_windowStartCalendar;
    private Calendar m_windowEndCalendar;
    /**
     * 360 s. A longer gap breaks the bands in shadeHighs and shadeLows and inserts empty slots in
     * drawSpecificDay. A today point younger than this gets the ring.
     */
    private static long SIX_MINUTES = TimeUnit.MINUTES.toSeconds(6);
    /**
     * Working copy rebuilt by drawLineGraph and drawSpecificDay. It holds null entries where
     * readings are missing.
     */
    private List<TrendPoint> m_dummyList = new ArrayList<>();
    /**
     * Weekday buckets, filled by sortWeek and emptied by clearWeekLineGraph after each draw.
     */
    private List<TrendPoint> m_sunday = new ArrayList<>();
    private List<TrendPoint> m_monday = new ArrayList<>();
    private List<TrendPoint> m_tuesday = new ArrayList<>();
    private List<TrendPoint> m_wednesday = new ArrayList<>();
    private List<TrendPoint> m_thursday = new ArrayList<>();
    private List<TrendPoint> m_friday = new ArrayList<>();
    private List<TrendPoint> m_saturday = new ArrayList<>();
    /**
     * Filled by sortToday, sortYesterday and sortTwoDaysAgo, which only append. drawAlertLevels
     * clears them after drawing, so a later draw doesn't duplicate points.
     */
    private List<TrendPoint> m_today = new ArrayList<>();
    private List<TrendPoint> m_yesterday = new ArrayList<>();
    private List<TrendPoint> m_two_days_ago = new ArrayList<>();
    /**
     * Only measured for its width, which sets the horizontal offsets of the day-view labels.
     */
    private static final String TODAY_BUFFER = "BU";
    /**
     * Nine labels at 3-hour steps over one day, with midnight at both ends. Indices 0, 4 and 8 get
     * special placement in addTimeToGraph.
     */
    private List<String> m_todayIncrements = Arrays.asList("12", "3", "6", "9", "12PM", "3", "6", "9", "12");
    private static final int FIRST_TODAY_INCREMENT = 0;
    private static final int MID_TODAY_INCREMENT = 4;
    private static final int LAST_TODAY_INCREMENT = 8;

    /**
     * Application context.
     */
    private Context m_context;

    /**************************************************************************
     * Constructor
     *************************************************************************/

    /**
     * Trend graph renderer constructor.
     *
     * @param context Context
     */
    public TrendGraphRenderer(Context context)
    {
        // Keeps the application context, so the renderer doesn't hold the caller's context (for
        // example an Activity) alive.
        this.m_context = context.getApplicationContext();

        m_paintColors = new TrendPaints(this.m_context);
        Paint axisPaint = m_paintColors.getAxisTextPaint();
        Paint.FontMetrics metrics = axisPaint.getFontMetrics();

        String maxValueLabel = "400";
        // The right margin is the measured width of "400" plus 10 dp.
        m_egvScaleWidth = axisPaint.measureText(maxValueLabel) + getPXFromDP(10.0f);
        // Full line height (space above the baseline plus descent), truncated to whole pixels. It
        // is used for the time-axis band and for the top inset.
        m_axisLabelHeight = (int) (-metrics.top + metrics.bottom);

        m_egvNormalRenderer = new CircleRenderer(m_paintColors.getAxisPaint());
        m_egvNormalShadedRenderer = new CircleRenderer(m_paintColors.getEgvDotInRangePaint());
        m_egvHighRenderer = new CircleRenderer(m_paintColors.getEgvDotHighPaint());
        m_egvLowRenderer = new CircleRenderer(m_paintColors.getEgvDotLowPaint());
        m_egvLatestRenderer = new HaloCircleRenderer(m_paintColors.getEgvDotInRangePaint(), m_paintColors.getWhitePaintAlias());


        m_egvRenderPairs = new ArrayList<>();

        m_path = new Path();
        m_rect = new RectF();
        m_lineColor = new Paint();
        s_trendPoint = new TrendSample();
        m_bounds = new Rect();

        m_calendar = Calendar.getInstance();
        m_previousCalendar = Calendar.getInstance();
        m_windowStartCalendar = Calendar.getInstance();
        m_windowEndCalendar = Calendar.getInstance();

        setLocalDecimalFormat();
    }

    private void setLocalDecimalFormat()
    {
        // "#0" prints whole numbers with at least one digit, so 10.0 shows as "10". The default
        // locale's symbols choose the digits.
        s_decimalFormat = new DecimalFormat("#0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
    }

    /*************************************************************************
     * Private Methods
     ************************************************************************/

    /**
     * Draws TrendGraph to provided canvas. Does not update size or rebuild drawn points. Call #setGraphDimensions and
     * #addEgv prior to calling draw to update.
     */
    public final void drawToCanvas(Canvas _canvas)
    {
        m_canvas = _canvas;

        // Must run first. The binary search, the isLast check, the previous-point tests in shading
        // and the day filters all read the list as ascending by time.
        sortEgvs();

        // Background first; every later layer paints over it.
        buildBaseImage();

        // Produces the shading, the alert lines and, in the day views, that day's points, so all
        // of these sit under the time labels.
        drawAlertLevels();

        addTimeToGraph();

        // Line graph, day view and plain points are exclusive. In a day view the points were
        // already drawn inside drawAlertLevels.
        if (getDrawLineGraph())
        {
            sortWeek();
        }

        else if (!getDrawToday() && !getDrawYesterday() && !getDrawTwoDaysAgo())
        {
            drawEGVPoints();
        }

        // Drawn last so the labels sit on top.
        if (getDrawAlertLineText() && validateDrawAlertLineText())
        {
            drawAlertLineText();
        }
    }

    private static double convertMgdlToMmol(int mgdl)
    {
        // Divides by 18.02 and rounds half up to one decimal: 180 gives 9.989, shown as 10.0; 36
        // gives 2.0; 252 gives 14.0.
        return new BigDecimal(mgdl / 18.02).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Converts density independent pixels to pixels.
     *
     * @param dp value in dp
     * @return value in pixels
     */
    static float getPXFromDP(float dp)
    {
        // Uses the system display metrics, so the result follows the device density and not any
        // particular context.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    // region DrawToCanvas

    private void sortEgvs()
    {
        // Sorts once per batch of addEgv calls, since addEgv clears the flag. The rest of the
        // class treats this order as ascending by time.
        if (!m_egvRenderPairsSorted)
        {
            Collections.sort(m_egvRenderPairs);
            m_egvRenderPairsSorted = true;
        }
    }

    private void buildBaseImage()
    {
        float height = m_topOfGraph;
        m_rect.top = height;
        m_rect.left = LEFT_MARGIN;
        m_rect.right = LEFT_MARGIN + m_graphWidth;
        m_rect.bottom = m_bottomOfGraphVisual;

        m_egvAxisX = LEFT_MARGIN + m_graphWidth;
        // The white rounded rectangle covers only the graph area. The scale margin on the right
        // stays unpainted.
        m_canvas.drawRoundRect(m_rect, m_cornerRadius, m_cornerRadius, m_paintColors.getWhitePaint());

        addEGVScale();
    }

    private void addEGVScale()
    {
        if (m_usesMmol)
        {
            addMmolEgvScale();
        }
        else
        {
            addMgdlEgvScale();
        }
    }

    private void addMmolEgvScale()
    {
        final int LOW_VALUE = 36;

        // Ticks at 2, 6, 10 and 14 mmol/L
        drawYAxisLabelAndTickmark(LOW_VALUE);
        drawYAxisLabelAndTickmark(108);
        drawYAxisLabelAndTickmark(180);
        drawYAxisLabelAndTickmark(252);

        // Extra ticks only for a maximum of exactly 300 or 400: 289 shows as 16, 325 as 18 and 396
        // as 22. Any other maximum gets none.
        if (m_maxEgv == 300)
        {
            drawYAxisLabelAndTickmark(289);
        }
        else if (m_maxEgv == 400)
        {
            drawYAxisLabelAndTickmark(325);
            drawYAxisLabelAndTickmark(396);
        }
    }

    private void addMgdlEgvScale()
    {
        drawYAxisLabelAndTickmark(40);
        drawYAxisLabelAndTickmark(100);
        drawYAxisLabelAndTickmark(200);
        drawYAxisLabelAndTickmark(300);

        // The 400 label appears only when the scale extends past 300.
        if (m_maxEgv > 300)
        {
            drawYAxisLabelAndTickmark(400);
        }
    }

    private void drawYAxisLabelAndTickmark(int egv)
    {
        drawYAxisLabel(egv);
        drawYAxisTickMark(egv);
    }

    private void drawYAxisLabel(int egv)
    {
        if (m_hasYAxis)
        {
            Paint axisPaint = m_paintColors.getAxisTextPaint();

            Paint.FontMetrics metrics = axisPaint.getFontMetrics();
            int textHeight = (int) (-metrics.top + metrics.bottom);
            // Adding a quarter of the line height to the baseline roughly centers the label on its
            // tick. For example, a 40 px line moves the text down 10 px.
            int textOffset = (int) (textHeight / 4.0f);

            String egvLabel = getLocalizedLabel(egv);
            // Labels start 7 dp right of index 288, the graph's right edge, inside the scale
            // margin.
            m_canvas.drawText(egvLabel, getXCoordinateFromIndex(MAX_NUMBER_OF_EGV) + getPXFromDP(7.0f), getYCoordinateFromEGV(egv) + textOffset, axisPaint);
        }
    }

    private String getLocalizedLabel(int egv)
    {
        if (m_usesMmol)
        {
            return s_decimalFormat.format(convertMgdlToMmol(egv));
        }
        return Integer.toString(egv);
    }

    private void drawYAxisTickMark(int egv)
    {
        // The tick starts at the graph's right edge and extends right into the scale.
        float x = getXCoordinateFromIndex(MAX_NUMBER_OF_EGV);
        float y = getYCoordinateFromEGV(egv);

        m_canvas.drawRect(x,
                          y,
                          x + AXIS_TICK_MARK_LENGTH,
                          y + AXIS_TICK_MARK_WIDTH,
                          m_paintColors.getAxisPaint());
    }

    private int egvX(int i)
    {
        // Same mapping as getXCoordinateFromIndex, truncated to int. With a width of 1000, index
        // 144 gives 500.
        return LEFT_MARGIN +
               (int) (m_graphWidth / (float) MAX_NUMBER_OF_EGV * (float) i);
    }

    private void drawTime(int egvIndex, int currentTime, boolean isPM)
    {
        String text = getTimeText(currentTime, isPM);

        Paint axisPaint = m_paintColors.getAxisTextPaint();
        int textWidth = (int) axisPaint.measureText(text);

        // Centers the label on its tick.
        int x = getXCoordinateFromIndex(egvIndex) - (textWidth / 2);

        // Skips labels that would start at or left of the left edge. Also skips index 240 and
        // beyond, so they stay clear of the "now" label at the right edge.
        if (x > LEFT_MARGIN && egvIndex < RIGHT_MARGIN)
        {
            m_canvas.drawText(text, x, m_bottomOfGraphVisual + m_axisLabelHeight, m_paintColors.getAxisTextPaint());
            drawTimeTick(egvIndex);
        }
    }

    private void drawTimeText(int egvIndex, String time)
    {
        Paint axisPaint = m_paintColors.getAxisTextPaint();
        int textWidth = (int) axisPaint.measureText(time);

        int x = getXCoordinateFromIndex(egvIndex) - (textWidth / 2);

        // Only the left edge is checked, which lets this draw the label at index 288.
        if (x > LEFT_MARGIN)
        {
            m_canvas.drawText(time, x, m_bottomOfGraphVisual + m_axisLabelHeight, m_paintColors.getAxisTextPaint());
            drawTimeTick(egvIndex);
        }
    }

    private void drawTimeTick(int egvIndex)
    {
        // The tick hangs below the graph, AXIS_TICK_MARK_LENGTH long.
        m_canvas.drawRect(egvX(egvIndex),
                          m_bottomOfGraphVisual, egvX(egvIndex) + AXIS_TICK_MARK_WIDTH,
                          m_bottomOfGraphVisual + AXIS_TICK_MARK_LENGTH, m_paintColors.getAxisPaint());
    }

    private String getTimeText(int timeInMinutes, boolean addPmAmToString)
    {
        String outputPattern;
        // Follows the device's 12/24-hour setting.
        boolean is24Hour = DateFormat.is24HourFormat(m_context);

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // The argument is minutes since the epoch, shown in the default time zone.
        cal.setTimeInMillis(TimeUnit.MINUTES.toMillis(timeInMinutes));
        Date date = cal.getTime();

        if (is24Hour)
        {
            outputPattern = "HH";
        }
        else
        {
            // Calendar.HOUR is 0 at both 12 AM and 12 PM, so both get the AM/PM suffix. drawTime
            // always passes true, so axis labels carry it anyway.
            boolean isMidnight = (cal.get(Calendar.HOUR) == 0);
            outputPattern = "h";
            if (addPmAmToString || isMidnight)
            {
                outputPattern += " a";
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat(outputPattern, Locale.getDefault());

        return sdf.format(date);
    }

    /**
     * Sets the tick interval depending on the Time Scale being used. It also decides the correct time scale hours as integer.
     */
    private void setTickIntervalAndTimeScale()
    {
        // Reset before the checks. A scale not matched below leaves the interval at
        // Integer.MAX_VALUE. Current minute counts are far smaller, so the modulo test in
        // addTimeToGraph never hits zero and no ticks are drawn. m_timeScaleHours then keeps its
        // earlier value.
        m_majorTickInterval = Integer.MAX_VALUE;
        m_timeScaleThreeHours = false;
        if (m_timeScale == TimeScale.OneHour)
        {
            m_majorTickInterval = 15;
            m_timeScaleHours = 1;
        }
        else if (m_timeScale == TimeScale.ThreeHours)
        {
            m_majorTickInterval = TimeUnit.HOURS.toMinutes(1);
            m_timeScaleThreeHours = true;
            m_timeScaleHours = 3;
        }
        else if (m_timeScale == TimeScale.SixHours)
        {
            m_majorTickInterval = TimeUnit.HOURS.toMinutes(2);
            m_timeScaleHours = 6;
        }
        else if (m_timeScale == TimeScale.TwelveHours)
        {
            m_majorTickInterval = TimeUnit.HOURS.toMinutes(4);
            m_timeScaleHours = 12;
        }
        else if (m_timeScale == TimeScale.TwentyFourHours)
        {
            m_majorTickInterval = TimeUnit.HOURS.toMinutes(6);
            m_timeScaleHours = 24;
        }
        else if (m_timeScale == TimeScale.Today)
        {
            m_majorTickInterval = TimeUnit.HOURS.toMinutes(3);
            // These hour counts drive the time-to-x mapping. For example, 168 hours over 1680 px
            // is 360 s per pixel.
            m_timeScaleHours = 25;
        }
        else if (m_timeScale == TimeScale.Yesterday)
        {
            m_majorTickInterval = TimeUnit.HOURS.toMinutes(3);
            m_timeScaleHours = 48;
        }
        else if (m_timeScale == TimeScale.TwoDaysAgo)
        {
            m_majorTickInterval = TimeUnit.HOURS.toMinutes(3);
            m_timeScaleHours = 72;
        }
        else if (m_timeScale == TimeScale.OneWeek)
        {
            m_majorTickInterval = TimeUnit.HOURS.toMinutes(3);
            m_timeScaleHours = 168;
        }
    }

    private void addTimeToGraph()
    {
        if (!m_hasTimeAxis)
        {
            return;
        }

        //
        // Grab the current system time and calculate the end time as "now - graph time range"
        //

        int currentTimeInMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
        // The walk below runs from now back to this value inclusive, so a 3-hour scale visits 181
        // minutes. The epoch minute count fits easily in an int.
        int endTimeInMinutes = currentTimeInMinutes - (int) TimeUnit.HOURS.toMinutes(m_timeScaleHours);

        // Calculate how much "EGV index space" each minute of the time range takes up
        double numIndexesPerMinute = MAX_NUMBER_OF_EGV / (double) TimeUnit.HOURS.toMinutes(m_timeScaleHours);

        // Indexes per minute is 288 / 180 = 1.6 on a 3-hour scale, so a tick 90 minutes back lands
        // at index 288 − 144 = 144.
        int egvIndex;
        String time;

        if (m_timeScale == TimeScale.Today || m_timeScale == TimeScale.Yesterday || m_timeScale == TimeScale.TwoDaysAgo)
        {
            // The full and half widths of the buffer text shift labels right of their nominal
            // position.
            int bufferLength = (int) m_paintColors.getAxisTextPaint().measureText(TODAY_BUFFER);
            int bufferWidth = bufferLength / 2;
            // Spacing is the width divided by the label count of 9. For example, 900 px gives 100
            // px between labels.
            float numTicks = m_graphWidth / m_todayIncrements.size();

            // Draw First Increment, 12am/12pm
            m_canvas.drawText(m_todayIncrements.get(0), LEFT_MARGIN, m_bottomOfGraphVisual + m_axisLabelHeight, m_paintColors.getAxisTextPaint());
            m_canvas.drawRect(LEFT_MARGIN, m_bottomOfGraphVisual, LEFT_MARGIN + AXIS_TICK_MARK_WIDTH, m_bottomOfGraphVisual + AXIS_TICK_MARK_LENGTH, m_paintColors.getAxisTextPaint());

            // Draw Last Increment, 12am/12pm
            drawTimeText(MAX_NUMBER_OF_EGV, m_todayIncrements.get(LAST_TODAY_INCREMENT));

            for (int i = 1; i < m_todayIncrements.size() - 1; i++)
            {
                float x = LEFT_MARGIN + (numTicks * i);

                // Draw Middle Increment, 12pm
                if (i == MID_TODAY_INCREMENT)
                {
                    m_canvas.drawText(m_todayIncrements.get(i), x, m_bottomOfGraphVisual + m_axisLabelHeight, m_paintColors.getAxisTextPaint());
                    // The midday label is wider, so its tick sits further right, using
                    // DOUBLE_TICK_BUFFER.
                    m_canvas.drawRect((x + bufferWidth + DOUBLE_TICK_BUFFER), m_bottomOfGraphVisual, (x + bufferWidth + DOUBLE_TICK_BUFFER + AXIS_TICK_MARK_WIDTH), m_bottomOfGraphVisual + AXIS_TICK_MARK_LENGTH, m_paintColors.getAxisTextPaint());
                }

                // Draw Increments After Middle Increment
                else if (i > 4)
                {
                    // Labels after midday shift by the full buffer width; those before shift by
                    // half.
                    m_canvas.drawText(m_todayIncrements.get(i), x + bufferLength, m_bottomOfGraphVisual + m_axisLabelHeight, m_paintColors.getAxisTextPaint());
                    m_canvas.drawRect((x + bufferLength + SINGLE_TICK_BUFFER), m_bottomOfGraphVisual, (x + bufferLength + SINGLE_TICK_BUFFER + AXIS_TICK_MARK_WIDTH), m_bottomOfGraphVisual + AXIS_TICK_MARK_LENGTH, m_paintColors.getAxisTextPaint());
                }

                // Draw Increments Before Middle Increment
                else
                {
                    m_canvas.drawText(m_todayIncrements.get(i), x + bufferWidth, m_bottomOfGraphVisual + m_axisLabelHeight, m_paintColors.getAxisTextPaint());
                    m_canvas.drawRect((x + bufferWidth + SINGLE_TICK_BUFFER), m_bottomOfGraphVisual, (x + bufferWidth + SINGLE_TICK_BUFFER + AXIS_TICK_MARK_WIDTH), m_bottomOfGraphVisual + AXIS_TICK_MARK_LENGTH, m_paintColors.getAxisTextPaint());
                }
            }
        }

        else
        {
            int hoursPlotted = 0;
            // Ticks fall where the epoch minute count is a multiple of the interval. These are UTC
            // boundaries, which differ from local hour marks in zones with a part-hour offset.
            for (int currentTime = currentTimeInMinutes; currentTime >= endTimeInMinutes; currentTime--)
            {
                // Convert the number of minutes 'currentTime' is from now into index space
                int minutesFromEnd = currentTimeInMinutes - currentTime;
                egvIndex = MAX_NUMBER_OF_EGV - (int) (minutesFromEnd * numIndexesPerMinute);

                if (currentTime % m_majorTickInterval == 0)
                {
                    // The alternative text, when set, replaces the resource string. The "now"
                    // label is redrawn at the same right-edge spot on every tick.
                    time = (m_alternativeNowText != null) ? m_alternativeNowText : m_context.getString(BleScanner.time_now);
                    drawTimeText(MAX_NUMBER_OF_EGV, time);

                    drawTime(egvIndex, currentTime, true);

                    hoursPlotted++;

                    // The inclusive range holds four hour marks when now falls exactly on the
                    // hour; this stops after three.
                    if (hoursPlotted == 3 && m_timeScaleThreeHours)
                    {
                        // Stop plotting if 3 hour time scale has plotted 3 hours
                        break;
                    }
                }
            }
        }
    }

    /**
     * Draws Alert Levels based on User High and Low Levels.
     */
    private void drawAlertLevels()
    {
        // Zone shading first, so per-point bands and alert lines draw over it.
        shadeAlertLevelsIfNeeded();

        // Per-point bands only in point mode.
        if (getShowShading() && !getDrawLineGraph())
        {
            shadeHighs();
            shadeLows();
        }

        if (getDrawToday())
        {
            // When several flags are set, Today wins, then Yesterday, then Two Days Ago.
            sortToday();

            drawSpecificDay(m_today, true); // Draw Today Data

            // Alert lines after the day's points, so the lines sit over the dots.
            drawAlertLines();

            // sortToday appends, so the list is emptied after each draw.
            m_today.clear();
        }

        else if (getDrawYesterday())
        {
            sortYesterday();

            drawSpecificDay(m_yesterday, false); // Draw Yesterday Data

            drawAlertLines();

            m_yesterday.clear();
        }

        else if (getDrawTwoDaysAgo())
        {
            sortTwoDaysAgo();

            drawSpecificDay(m_two_days_ago, false); // Draw Two Days Ago Data

            drawAlertLines();

            m_two_days_ago.clear();
        }

        else
        {
            drawAlertLines();
        }
    }

    private void drawAlertLines()
    {
        if (getDrawLineGraph())
        {
            return;
        }

        drawHighAlertLineIfNeeded();

        drawLowAlertLine();
    }

    private boolean validateDrawAlertLineText()
    {
        // Mirrors the conditions under which drawHighAlertLineIfNeeded and drawLowAlertLine draw,
        // so text only appears beside lines that exist.
        if(getDrawLineGraph())
        {
            return false;
        }
        if (!m_isUserHighEnabled)
        {
            return false;
        }
        if (!m_isUserLowEnabled && !m_isUrgentLowEnabled)
        {
            return false;
        }
        return !(m_maxEgv < m_userHighThreshold);
    }

    private void drawAlertLineText()
    {

        float highHeight = getYCoordinateFromEGV(m_userHighThreshold);
        float lowHeight = getYCoordinateFromEGV(getBottomLine());

        // 4 and 3 are the lengths of "high" and "low".
        m_paintColors.getAlertLineTextHighPaint().getTextBounds(ALERT_LINE_TEXT_HIGH, 0, 4, m_bounds);
        // Right-aligned inside the graph with padding. The high text goes above its line and the
        // low text below.
        m_canvas.drawText(ALERT_LINE_TEXT_HIGH, m_graphWidth - (m_bounds.width() + ALERT_LINE_TEXT_WIDTH_PADDING), highHeight - ALERT_LINE_TEXT_HIGH_HEIGHT_PADDING, m_paintColors.getAlertLineTextHighPaint());

        m_paintColors.getAlertLineTextHighPaint().getTextBounds(ALERT_LINE_TEXT_LOW, 0, 3, m_bounds);
        m_canvas.drawText(ALERT_LINE_TEXT_LOW, m_graphWidth - (m_bounds.width() + ALERT_LINE_TEXT_WIDTH_PADDING), lowHeight + m_bounds.height() + ALERT_LINE_TEXT_LOW_HEIGHT_PADDING, m_paintColors.getAlertLineTextLowPaint());
    }

    private void drawHighAlertLineIfNeeded()
    {
        if (!m_isUserHighEnabled)
        {
            return;
        }

        // A threshold above the scale maximum would be clamped to the top, so no line is drawn.
        boolean doesNotSurpassHighAlert = (m_maxEgv < m_userHighThreshold);
        if (doesNotSurpassHighAlert)
        {
            return;
        }

        float height = getYCoordinateFromEGV(m_userHighThreshold);
        if (getRecolorAlertLines())
        {
            drawHighLine(height);
        }

        else
        {
            drawLine(height);
        }
    }

    private void drawLowAlertLine()
    {
        if (!m_isUserLowEnabled && !m_isUrgentLowEnabled)
        {
            return;
        }

        float height = getYCoordinateFromEGV(getBottomLine());
        if (getRecolorAlertLines())
        {
            drawLowLine(height);
        }

        else
        {
            drawLine(height);
        }
    }

    private void drawLine(float h)
    {
        // A 3 dp band centered on h. The recolored variants below draw a 1.5 dp band starting at
        // h.
        m_rect.top = h - getPXFromDP(1.5f);
        m_rect.left = getXCoordinateFromIndex(0);
        m_rect.right = getCoordinateOfRightEdgeOfGraph();
        m_rect.bottom = h + getPXFromDP(1.5f);

        m_canvas.drawRect(m_rect, m_paintColors.getWhitePaint());
    }

    private void drawHighLine(float h)
    {
        m_rect.top = h;
        m_rect.left = getXCoordinateFromIndex(0);
        m_rect.right = getCoordinateOfRightEdgeOfGraph();
        m_rect.bottom = h + getPXFromDP(1.5f);
        m_canvas.drawRect(m_rect, m_paintColors.getHighLineRecolorPaint());
    }

    private void drawLowLine(float h)
    {
        m_rect.top = h;
        m_rect.left = getXCoordinateFromIndex(0);
        m_rect.right = getCoordinateOfRightEdgeOfGraph();
        m_rect.bottom = h + getPXFromDP(1.5f);
        m_canvas.drawRect(m_rect, m_paintColors.getLowLineRecolorPaint());
    }

    private void shadeAlertLevelsIfNeeded()
    {
        if (!m_shadingEnabled)
        {
            return;
        }

        // Low System Shade
        if (m_isUrgentLowEnabled || m_isUserLowEnabled)
        {
            // Low zone, from the bottom line down to the visual bottom.
            shadeArea(getYCoordinateFromEGV(getBottomLine()), m_bottomOfGraphVisual, m_paintColors.getLowPaint());
        }

        // High System Shade
        if (m_isUserHighEnabled && m_maxEgv >= m_userHighThreshold)
        {
            // Covers everything above the bottom line. The in-range band drawn below paints over
            // its lower part, leaving only the area above the high threshold.
            shadeArea(m_topOfGraph, getYCoordinateFromEGV(getBottomLine()), m_paintColors.getHighPaint());
        }

        // Threshold disabled shade
        if (!m_isUserHighEnabled)
        {
            // Same span as the high zone, drawn with the no-threshold paint when high is off.
            shadeArea(m_topOfGraph, getYCoordinateFromEGV(getBottomLine()), m_paintColors.getNoThresholdPaint());
        }

        if (getDrawLineGraph())
        {
            // If the scale maximum is below the high threshold, the whole area above the bottom
            // line is in range. shadeArea then gives it rounded top corners; otherwise the top
            // edge is inside the graph and a plain rectangle is used.
            boolean isGreen = m_maxEgv < m_userHighThreshold;
            float topStartPoint = isGreen ? m_topOfGraph : getYCoordinateFromEGV(m_userHighThreshold);

            if (isGreen)
            {
                shadeArea(topStartPoint, getYCoordinateFromEGV(getBottomLine()), m_paintColors.getInRangePaint());
            }

            else
            {
                m_rect.top = topStartPoint;
                m_rect.bottom = getYCoordinateFromEGV(getBottomLine());
                m_rect.left = LEFT_MARGIN;
                m_rect.right = getCoordinateOfRightEdgeOfGraph();
                m_canvas.drawRect(m_rect, m_paintColors.getInRangePaint());
            }
        }

        else
        {
            // Same split as the line-graph case above, using the point-mode in-range paint.
            boolean isGreen = m_maxEgv < m_userHighThreshold;
            float topStartPoint = isGreen ? m_topOfGraph : getYCoordinateFromEGV(m_userHighThreshold);

            if (isGreen)
            {
                shadeArea(topStartPoint, getYCoordinateFromEGV(getBottomLine()), m_paintColors.getInRangePaint());
            }

            else
            {
                m_rect.top = topStartPoint;
                m_rect.bottom = getYCoordinateFromEGV(getBottomLine());
                m_rect.left = LEFT_MARGIN;
                m_rect.right = getCoordinateOfRightEdgeOfGraph();
                m_canvas.drawRect(m_rect, m_paintColors.getInRangePaint());
            }
        }
    }

    private void shadeArea(float top, float bottom, Paint paint)
    {
        m_rect.top = top;
        m_rect.left = LEFT_MARGIN;
        m_rect.right = getCoordinateOfRightEdgeOfGraph();
        m_rect.bottom = bottom;
        // Rounded to match the background. A 15 dp square strip then squares off the corners on
        // the bottom-line side: above the line for most paints, below it for the low paint. The
        // paint is compared with equals against m_paintColors' low paint.
        m_canvas.drawRoundRect(m_rect, m_cornerRadius, m_cornerRadius, paint);

        float rectHeight = getPXFromDP(15.0f);

        m_rect.left = LEFT_MARGIN;
        m_rect.right = getCoordinateOfRightEdgeOfGraph();
        if (!paint.equals(m_paintColors.getLowPaint()))
        {
            m_rect.bottom = getYCoordinateFromEGV(getBottomLine());
            m_rect.top = m_rect.bottom - rectHeight;
        }

        else
        {
            m_rect.top = getYCoordinateFromEGV(getBottomLine());
            m_rect.bottom = m_rect.top + rectHeight;
        }

        m_canvas.drawRect(m_rect, paint);
    }

    private float getCoordinateOfRightEdgeOfGraph()
    {
        return m_egvAxisX;
    }

    /**
     * Retrieves the bottom line. This function will return the first of urgent low or low thresholds that are turned on.
     *
     * @return The low threshold or urgent low, whichever is turned on. If neither is turned on, it will return -1 as its default value.
     */
    private int getBottomLine()
    {
        // User low wins over urgent low when both are on, because it is assigned last. Returns -1
        // when neither is on.
        int bottomLineThreshold = -1;
        bottomLineThreshold = m_isUrgentLowEnabled ? m_urgentLowThreshold : bottomLineThreshold;
        bottomLineThreshold = m_isUserLowEnabled ? m_userLowThreshold : bottomLineThreshold;
        return bottomLineThreshold;
    }

    /**
     * Draw data points on the graph
     */
    private void drawEGVPoints()
    {
        if (m_egvRenderPairs.isEmpty())
        {
            return;
        }

        for (int index = 0; index < m_egvRenderPairs.size(); index++)
        {
            // isLast marks the newest reading after sorting. It is decided before the range check,
            // so if the newest reading is off-graph no point gets the latest style.
            boolean isLast = (index == (m_egvRenderPairs.size() - 1));
            TrendPoint point = m_egvRenderPairs.get(index);

            // Calculate x based on point time and the current time at the right edge of the graph
            float x = getXCoordinateFromTime(m_currentUtcTime, point.getTime());

            // Check if x is in drawable range
            if (x >= 0 && x <= m_graphWidth)
            {
                float y = getYCoordinateFromEGV(point.getEgv());

                // The shared static sample is overwritten for each point.
                s_trendPoint.setUpTrendPoint(x, y, point.getTime(), point.getEgv());

                PointRenderer renderer = getEGVDotColor(s_trendPoint, isLast);
                // A per-point renderer receives the default renderer as its first argument.
                // Without one, the default renders with null.
                if (point.getRenderer() != null)
                {
                    point.getRenderer().render(renderer, m_canvas, x, y, CIRCLE_RADIUS);
                }

                else
                {
                    renderer.render(null, m_canvas, x, y, CIRCLE_RADIUS);
                }
            }
        }
    }

    /**
     * Translate the EGV value to the y location.
     *
     * @param value Generated, calculated, or estimated glucose value to be translated to screen pixels.
     * @return float screen pixel location.
     */
    private float getYCoordinateFromEGV(int value)
    {
        // Once a start point is set, values at or below it are pinned to the visual bottom instead
        // of running below it.
        if (!yAxisStartsAtZero && value <= m_yAxisEgvStartPoint)
        {
            return m_bottomOfGraphVisual;
        }

        return calculateYCoordinateFromEgv(value);
    }

    /**
     * @param value egv value to be calculated into y coordinate
     * @return y coordinate of an egv value
     */
    private float calculateYCoordinateFromEgv(int value)
    {
        int adjustedValue = value;
        if (adjustedValue > m_maxEgv)
        {
            adjustedValue = m_maxEgv;
        }

        // For example, top 10, bottom 410 and m_tickWidth 3 give 398.
        float maxHeight = m_bottomOfGraphMeasurement - m_topOfGraph - m_tickWidth + 1;

        // The divisor is m_maxEgv plus the pixel value of 7.5 dp, so m_maxEgv sits slightly below
        // the top. With 398, a maximum of 400 and 7.5 dp = 15 px, 200 maps to 398 − 398/415·200 +
        // 13 ≈ 219.2. 0 maps to 411, one pixel below the bottom.
        return maxHeight - ((maxHeight / (m_maxEgv + getPXFromDP(7.5f))) * adjustedValue) + m_topOfGraph + m_tickWidth;
    }

    private float getCoordsForBottomOfGraphVisual(int value)
    {
        // Calls the calculation directly. getYCoordinateFromEGV would return m_bottomOfGraphVisual
        // for the start point, and that is the value being computed here.
        return calculateYCoordinateFromEgv(value);
    }

    private int getXCoordinateFromIndex(int index)
    {
        return LEFT_MARGIN + (int) (m_graphWidth / (float) MAX_NUMBER_OF_EGV * (float) index);
    }

    /**
     * Translates time to graph position
     *
     * @param currentTimeInSeconds
     *            Current time in (system time) seconds
     * @param pointTime
     *            Time of point in (system time) seconds
     * @return Translated x coordinate
     */
    public final int getXCoordinateFromTime(long currentTimeInSeconds, long pointTime)
    {
        // For example, 3 hours (10800 s) over 1080 px is 10 s per pixel, so a point 1800 s old
        // lands at 1080 − 180 = 900. Points older than the scale give negative x; points after the
        // current time exceed the width; callers drop both.
        float secondsPerWidth = TimeUnit.HOURS.toSeconds(m_timeScaleHours) / m_graphWidth;

        // Important that the difference is between currentTime - pointTime such that that number is the max
        // and the whole equation returns it vs 0
        return (int) (m_graphWidth - ((currentTimeInSeconds - pointTime) / secondsPerWidth));
    }

    public final long getCurrentTime()
    {
        return m_currentUtcTime;
    }

    /**
     * Translates x coordinate to time
     *
     * @param x
     *            X coordinate
     * @return Timestamp (in system time seconds)
     */
    public final long getSystemTimeInSecondsFromXCoordinate(float x)
    {
        // Inverse of getXCoordinateFromTime. On the same graph, x = 900 gives the current time −
        // 1800.
        float secondsPerWidth = TimeUnit.HOURS.toSeconds(m_timeScaleHours) / m_graphWidth;

        // Number of (system time) seconds that the given x coordinate represents
        float xOffSetToTimeInUtcSeconds = (m_graphWidth - x) * secondsPerWidth;

        return m_currentUtcTime - (long) xOffSetToTimeInUtcSeconds;
    }

    /**
     * Retrieves a TrendSample object with the closest (by time) trend point to the given x coordinate that is on the
     * graph canvas.
     *
     * @param x X coordinate
     * @return closest trend point to given x coordinate that exists
     */
    public final TrendSample getClosestTrendPointFromXCoordinate(float x)
    {
        // Relies on m_egvRenderPairs being ascending by time, which drawToCanvas ensures through
        // sortEgvs.
        long timestamp = getSystemTimeInSecondsFromXCoordinate(x);

        TrendPoint pair = getClosestEGVBinarySearch(timestamp, m_egvRenderPairs);

        if (pair != null)
        {
            // Builds a new sample on each call. Returns null only when there are no readings.
            return new TrendSample(getXCoordinateFromTime(m_currentUtcTime, pair.getTime()), getYCoordinateFromEGV(pair.getEgv()), pair.getTime(), pair.getEgv());
        }

        return null;
    }

    /**
     * Get the color renderer for the passed in point.
     *
     * @param value
     *            TrendSample
     * @param isLatest
     *            boolean if is the latest point
     * @return Renderer for the point
     */
    private PointRenderer getEGVDotColor(TrendSample value, boolean isLatest)
    {
        // Latest trend point
        if (isLatest && !isLatestEgvStale(value.getSystemTime()))
        {
            // Checked first, so a fresh newest point takes this style whatever the shading or
            // thresholds.
            return m_egvLatestRenderer;
        }

        // No system shading
        if(!m_shadingEnabled)
        {
            return m_egvNormalRenderer;
        }

        // Full color for all points
        if(!m_egvShadingEnabled)
        {
            return m_egvNormalShadedRenderer;
        }

        // Low EGV
        if (value.getEgv() <= getBottomLine())
        {
            // A bottom line of -1, meaning no low is enabled, never matches a non-negative value.
            return m_egvLowRenderer;
        }

        // If no highs and lows defined, always draw normal
        if(!m_isUserLowEnabled && !m_isUserHighEnabled)
        {
            return m_egvNormalRenderer;
        }

        // In range
        if (value.getEgv() > getBottomLine() && value.getEgv() < m_userHighThreshold)
        {
            // Both ends are exclusive, so a value equal to the high threshold falls through to
            // high.
            return m_egvNormalShadedRenderer;
        }

        // High
        return m_egvHighRenderer;
    }

    /**
     * Determines if the latest point is stale or not
     *
     * @param latestTime The time of the latest point
     * @return boolean if the point is stale
     */
    private boolean isLatestEgvStale(long latestTime)
    {
        // With the default of 630 s and a current time of 10000, a point at 9370 or earlier is
        // stale; the boundary itself counts as stale.
        long diff = m_currentUtcTime - m_timeUntilStale;
        return latestTime <= diff;
    }

    /**
     * Give graph attributes a sense of the particular sizing that it is being drawn to
     *
     * @param w
     *            Width of the trendGraph specific for this render
     * @param h
     *            Height of the trendgraph specific for this render
     */
    public final void setGraphDimensions(int w, int h)
    {
        // To be set if/when size changes
        m_width = w;
        // Stored so setDrawYAxis can recompute the layout with the last size.
        m_height = h;

        // w = Container Width
        m_graphWidth = m_hasYAxis ? w - m_egvScaleWidth : w;
        //setup corner radius based on size fraction.
        m_cornerRadius = ((float) h / getPXFromDP(400.0f)) * getPXFromDP(15.0f);
        //calculate topOfGraph
        m_topOfGraph = (int) (m_axisLabelHeight / 2.0);

        //Determines where the bottom of the graph should be located
        float bottomOfGraphMeasurement = h;

        // m_topOfGraph above leaves half a label height for the topmost y label. The corner radius
        // scales as 15 dp per 400 dp of height, so 800 dp gives 30 dp. Label height is reserved
        // below only when the time axis is shown; 4 dp more is always removed.
        if (m_hasTimeAxis)
        {
            bottomOfGraphMeasurement -= m_axisLabelHeight;
        }

        bottomOfGraphMeasurement -= getPXFromDP(4.0f);

        m_bottomOfGraphMeasurement = bottomOfGraphMeasurement;

        // Reads m_maxEgv and m_yAxisEgvStartPoint, so set them before calling. Changing them later
        // doesn't move the bottom until this runs again.
        m_bottomOfGraphVisual = yAxisStartsAtZero ? m_bottomOfGraphMeasurement : getCoordsForBottomOfGraphVisual(m_yAxisEgvStartPoint);

    }

    public final void setCurrentSystemTime(long currentTimeInSeconds)
    {
        m_currentUtcTime = currentTimeInSeconds;
    }

    /**
     * Set time scale
     *
     * @param timeScale timeScale
     */
    public final void setTimeScale(TimeScale timeScale)
    {
        m_timeScale = timeScale;
        // Interval and hour count are derived here, not at draw time.
        setTickIntervalAndTimeScale();
    }

    /**
     * Set none y axis, alert level, or egv shading
     *
     * @param enabled boolean value to enable and disable shading.
     */
    public final void setShadingEnabled(boolean enabled)
    {
        m_shadingEnabled = enabled;
    }

    /**
     * Control if the point should be drawn in the lighter shaded point.
     *
     * @param enabled boolean value to enable or disable egv point shading.
     */
    public final void setEgvShadingEnabled(boolean enabled)
    {
        m_egvShadingEnabled = enabled;
    }

    /**
     * Should be used to show given graph values in Mmol format.
     *
     * @param usesMmol boolean to determine if mmol values should be used.
     */
    public final void setUsesMmol(boolean usesMmol)
    {
        m_usesMmol = usesMmol;
    }

    /**
     * The largest value to be drawn on the graph, which in turn determines the egv scale (range).
     *
     * @param maxEgv maxEgv
     */
    public final void setMaxEgv(int maxEgv)
    {
        m_maxEgv = maxEgv;
    }

    /**
     * User high threshold
     *
     * @param userHighThreshold
     *            User (or any) high threshold to set
     */
    public final void setUserHighThreshold(int userHighThreshold)
    {
        m_userHighThreshold = userHighThreshold;
    }

    /**
     * Boolean to know if a user has set a high alert
     *
     * @param isUserHighEnabled
     *            Is the user high true or false
     */
    public final void setUserHighEnabled(boolean isUserHighEnabled)
    {
        m_isUserHighEnabled = isUserHighEnabled;
    }

    /**
     * User low threshold
     *
     * @param userLowThreshold
     *            User low or any low value
     */
    public final void setUserLowThreshold(int userLowThreshold)
    {
        m_userLowThreshold = userLowThreshold;
    }

    /**
     * Boolean to expose if a user has set a low
     *
     * @param isUserLowEnabled
     *            Is the user low true or false
     */
    public final void setUserLowEnabled(boolean isUserLowEnabled)
    {
        m_isUserLowEnabled = isUserLowEnabled;
    }

    public final void setUrgentLowEnabled(boolean isUrgentLowEnabled)
    {
        m_isUrgentLowEnabled = isUrgentLowEnabled;
    }

    public final void setUrgentLowThreshold(int urgentLowThreshold)
    {
        m_urgentLowThreshold = urgentLowThreshold;
    }

    public final void setDrawTimeAxis(boolean shouldDraw)
    {
        m_hasTimeAxis = shouldDraw;
    }

    public final void setEgvYaxisStartPoint(int value)
    {
        m_yAxisEgvStartPoint = value;
        // One-way: nothing in this class sets yAxisStartsAtZero back to true. Call before
        // setGraphDimensions so the visual bottom uses the start point.
        yAxisStartsAtZero = false;
    }

    public final void setDrawYAxis(boolean shouldDraw)
    {
        m_hasYAxis = shouldDraw;

        // Update scale
        setGraphDimensions(m_width, m_height);
    }

    public final void setAlternativeNowText(String nowText)
    {
        m_alternativeNowText = nowText;
    }

    /**
     * Sets the time until a trend point is considered stale.
     *
     * @param time The number of seconds until a point is stale
     */
    public final void setTimeUntilStale(int time)
    {
        // In seconds. A point exactly this old counts as stale.
        m_timeUntilStale = time;
    }

    /**
     * Removes all data from the graph.
     */
    public final void clearEgvs()
    {
        // The sorted flag is left as is; an empty list needs no sort.
        m_egvRenderPairs.clear();
    }

    public final void addEgv(long time, int value)
    {
        addEgv(time, value, null);
    }

    /**
     * Adds new data to the graph. Data is drawn on the next draw.
     *
     * @param time
     *            The number of seconds in system time the new point occurred
     * @param value
     *            The value of the trend point
     * @param renderer
     *            Optional renderer for the point
     */
    public final void addEgv(long time, int value, PointRenderer renderer)
    {
        TrendPoint renderPair = new TrendPoint(time, value, renderer);
        m_egvRenderPairs.add(renderPair);
        // Duplicates and out-of-order times are accepted. Sorting waits for the next draw.
        m_egvRenderPairsSorted = false;
    }

    /**
     * @return Width of margin needed on the right side of the graph
     */
    public final float getRightMarginPX()
    {
        // Returns the scale width even when the y axis is hidden.
        return m_egvScaleWidth;
    }

    /**
     * Binary search to find TrendPoint by time in system seconds
     * @param systemTimeInSeconds time to search
     * @param arrayList the list to be searched through
     * @return TrendPoint from given list that is closest to the given time, else null
     */
    @Nullable
    private TrendPoint getClosestEGVBinarySearch(long systemTimeInSeconds, ArrayList<TrendPoint> arrayList)
    {
        // Keeps the closest of the probed entries and returns at once on an exact match. An empty
        // list gives high = -1, so the loop never runs and null is returned.
        int low = 0;
        int high = arrayList.size() - 1;
        long minDiff = Long.MAX_VALUE;
        int closestPoint = -1;

        while (high >= low)
        {
            int mid = (low + high) / 2;

            long diff = Math.abs(arrayList.get(mid).getTime() - systemTimeInSeconds);

            if (diff < minDiff)
            {
                closestPoint = mid;
                minDiff = diff;
            }

            if (arrayList.get(mid).getTime() == systemTimeInSeconds)
            {
                return arrayList.get(mid);
            }

            if (arrayList.get(mid).getTime() < systemTimeInSeconds)
            {
                low = mid + 1;
            }

            if (arrayList.get(mid).getTime() > systemTimeInSeconds)
            {
                high = mid - 1;
            }
        }

        if (closestPoint != -1)
        {
            return arrayList.get(closestPoint);
        }

        return null;
    }

    private void shadeHighs()
    {
        if (m_egvRenderPairs.isEmpty())
        {
            return;
        }

        for (int i = 0; i < m_egvRenderPairs.size(); i++)
        {
            // Reset path
            m_path.reset();

            // Get current point
            TrendPoint point = m_egvRenderPairs.get(i);

            // Calculate x based on point time and the current time at the right edge of the graph
            float currentXCoordinate = getXCoordinateFromTime(m_currentUtcTime, point.getTime());

            // Check if x is in drawable range
            if (currentXCoordinate < 0 || currentXCoordinate > m_graphWidth)
            {
                continue;
            }

            // Check if y is above threshold
            float currentYCoordinate = getYCoordinateFromEGV(point.getEgv());
            // y grows downward, so a point above the high line has the smaller y.
            if (currentYCoordinate > getYCoordinateFromEGV(m_userHighThreshold))
            {
                continue;
            }

            // Start point
            if (i == 0)
            {
                // The first reading's band extends from x = 0. SHADE_PADDING carries the band edge
                // past the dot's center.
                m_path.moveTo(0, getYCoordinateFromEGV(m_userHighThreshold));
                m_path.lineTo(currentXCoordinate, getYCoordinateFromEGV(m_userHighThreshold));
                m_path.lineTo(currentXCoordinate, currentYCoordinate - SHADE_PADDING);
                m_path.lineTo(0, currentYCoordinate - SHADE_PADDING);
                m_path.close();
                m_canvas.drawPath(m_path, m_paintColors.getHighShadingPaint());
            }

            else
            {
                // Get previous point
                TrendPoint prev = m_egvRenderPairs.get(i - 1);

                // Calculate prev point x-y coordinates
                float prevXCoordinate = getXCoordinateFromTime(m_currentUtcTime, prev.getTime());

                // Check if there is a gap between points of more than 6 minutes
                boolean thresholdCrossed = (point.getTime() - prev.getTime()) > SIX_MINUTES;

                // No band is drawn from a previous reading below the line or across a gap over 6
                // minutes, so shading never bridges missing data.
                if (getYCoordinateFromEGV(prev.getEgv()) > getYCoordinateFromEGV(m_userHighThreshold) || thresholdCrossed)
                {
                    continue;
                }

                // Create a continuous line between two consecutive points in range whose time gap is at most 6 minutes
                m_path.moveTo(prevXCoordinate, getYCoordinateFromEGV(m_userHighThreshold));
                m_path.lineTo(currentXCoordinate, getYCoordinateFromEGV(m_userHighThreshold));
                m_path.lineTo(currentXCoordinate, currentYCoordinate - SHADE_PADDING);
                m_path.lineTo(prevXCoordinate, getYCoordinateFromEGV(prev.getEgv()) - SHADE_PADDING);
                m_path.close();

                // Draw to canvas
                m_canvas.drawPath(m_path, m_paintColors.getHighShadingPaint());
            }
        }
    }

    private void shadeLows()
    {
        if (m_egvRenderPairs.isEmpty())
        {
            return;
        }

        for (int i = 0; i < m_egvRenderPairs.size(); i++)
        {
            // Reset path
            m_path.reset();

            // Get current point
            TrendPoint point = m_egvRenderPairs.get(i);

            // Calculate x based on point time and the current time at the right edge of the graph
            float currentXCoordinate = getXCoordinateFromTime(m_currentUtcTime, point.getTime());

            // Check if x is in drawable range
            if (currentXCoordinate <= 0 || currentXCoordinate > m_graphWidth)
            {
                // Unlike shadeHighs, x = 0 itself is excluded here.
                continue;
            }

            // Check if y is below the bottom line threshold
            float currentYCoordinate = getYCoordinateFromEGV(point.getEgv());
            if (currentYCoordinate < getYCoordinateFromEGV(getBottomLine()))
            {
                continue;
            }

            // Start point
            if (i == 0)
            {
                m_path.moveTo(0, getYCoordinateFromEGV(getBottomLine()));
                m_path.lineTo(currentXCoordinate, getYCoordinateFromEGV(getBottomLine()));
                m_path.lineTo(currentXCoordinate, currentYCoordinate + SHADE_PADDING);
                m_path.lineTo(0, currentYCoordinate + SHADE_PADDING);
                m_path.close();
                m_canvas.drawPath(m_path, m_paintColors.getLowShadingPaint());
            }

            else
            {
                // Get previous point
                TrendPoint prev = m_egvRenderPairs.get(i - 1);

                // Calculate prev point x-y coordinates
                float prevXCoordinate = getXCoordinateFromTime(m_currentUtcTime, prev.getTime());

                // Check if there is a gap between points of more than 6 minutes
                boolean thresholdCrossed = (point.getTime() - prev.getTime()) > SIX_MINUTES;

                if (getYCoordinateFromEGV(prev.getEgv()) < getYCoordinateFromEGV(getBottomLine()) || thresholdCrossed)
                {
                    continue;
                }

                // Create a continuous line between two consecutive points in range whose time gap is at most 6 minutes
                m_path.moveTo(prevXCoordinate, getYCoordinateFromEGV(getBottomLine()));
                m_path.lineTo(currentXCoordinate, getYCoordinateFromEGV(getBottomLine()));
                m_path.lineTo(currentXCoordinate, currentYCoordinate + SHADE_PADDING);
                m_path.lineTo(prevXCoordinate, getYCoordinateFromEGV(prev.getEgv()) + SHADE_PADDING);
                m_path.close();

                // Draw to canvas
                m_canvas.drawPath(m_path, m_paintColors.getLowShadingPaint());
            }
        }
    }

    /** Setters and getters for drawing options **/

    public final void enableShowShading(boolean enabled)
    {
        m_showShading = enabled;
    }

    public final boolean getShowShading()
    {
        return m_showShading;
    }

    public final void enableRecolorAlertLines(boolean enabled)
    {
        m_recolorAlertLines = enabled;
    }

    public final boolean getRecolorAlertLines()
    {
        return m_recolorAlertLines;
    }

    public final void enableDrawLineGraph(boolean enabled)
    {
        m_drawLineGraph = enabled;
    }

    public final boolean getDrawLineGraph()
    {
        return m_drawLineGraph;
    }

    public final void enableDrawAlertLineText(boolean enabled)
    {
        m_drawAlertLineText = enabled;
    }

    public final boolean getDrawAlertLineText()
    {
        return m_drawAlertLineText;
    }

    public final void enableDrawToday()
    {
        m_drawToday = true;
    }

    public final void disableDrawToday()
    {
        m_drawToday = false;
    }

    public final boolean getDrawToday()
    {
        return m_drawToday;
    }

    public final void enableDrawYesterday()
    {
        m_drawYesterday = true;
    }

    public final void disableDrawYesterday()
    {
        m_drawYesterday = false;
    }

    public final boolean getDrawYesterday()
    {
        return m_drawYesterday;
    }

    public final void enableDrawTwoDaysAgo()
    {
        m_drawTwoDaysAgo = true;
    }

    public final void disableDrawTwoDaysAgo()
    {
        m_drawTwoDaysAgo = false;
    }

    public final boolean getDrawTwoDaysAgo()
    {
        return m_drawTwoDaysAgo;
    }

    /** Line graph (line connecting every sensor value for a week) **/

    private void sortWeek()
    {
        if (m_egvRenderPairs.isEmpty())
        {
            return;
        }

        TrendPoint lastPoint = m_egvRenderPairs.get(m_egvRenderPairs.size() - 1);

        // Get Today's Date
        Calendar today = Calendar.getInstance();
        today.setTimeZone(TimeZone.getDefault());
        today.setTimeInMillis(System.currentTimeMillis());

        m_calendar.setTimeZone(TimeZone.getDefault());
        m_calendar.setTimeInMillis(lastPoint.getTime() * 1000);

        // Nothing is bucketed unless the newest reading is from today by the device clock. The
        // buckets are still drawn and cleared.
        if (isDateSame(today, m_calendar))
        {
            // Net −6 days, then midnight. The window is the newest reading's day plus the six days
            // before it.
            m_calendar.add(Calendar.DAY_OF_YEAR, -7);
            m_calendar.add(Calendar.DAY_OF_MONTH, 1);
            m_calendar.set(Calendar.HOUR_OF_DAY, 0);
            m_calendar.set(Calendar.MINUTE, 0);
            m_calendar.set(Calendar.SECOND, 0);
            m_calendar.set(Calendar.MILLISECOND, 0);

            int startingPoint = 0;

            if (m_egvRenderPairs.size() >= MAX_EGV_ONE_WEEK)
            {
                // Scans only the newest 2016 readings. For example, 2500 readings start at index
                // 484.
                startingPoint = Math.abs(MAX_EGV_ONE_WEEK - m_egvRenderPairs.size());
            }

            for (int i = startingPoint; i < m_egvRenderPairs.size(); i++)
            {
                TrendPoint point = m_egvRenderPairs.get(i);
                m_previousCalendar.setTimeZone(TimeZone.getDefault());
                m_previousCalendar.setTimeInMillis(point.getTime() * 1000);

                if (m_previousCalendar.getTimeInMillis() >= m_calendar.getTimeInMillis())
                {
                    sortDay(m_previousCalendar, point);
                }
            }
        }

        drawWeekLineGraph();

        // sortDay appends, so the buckets are emptied on every draw.
        clearWeekLineGraph();
    }

    private void sortDay(Calendar calendar, TrendPoint point)
    {
        // Weekday in the time zone the caller set on the calendar.
        int calendarDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        switch (calendarDayOfWeek)
        {
            case Calendar.SUNDAY:
            {
                m_sunday.add(point);
                break;
            }

            case Calendar.MONDAY:
            {
                m_monday.add(point);
                break;
            }

            case Calendar.TUESDAY:
            {
                m_tuesday.add(point);
                break;
            }

            case Calendar.WEDNESDAY:
            {
                m_wednesday.add(point);
                break;
            }

            case Calendar.THURSDAY:
            {
                m_thursday.add(point);
                break;
            }

            case Calendar.FRIDAY:
            {
                m_friday.add(point);
                break;
            }

            case Calendar.SATURDAY:
            {
                m_saturday.add(point);
                break;
            }
            default:
            {
                Log.e("Sort", "Unable to identify day of week");
            }
        }
    }

    private Paint getLineColor(int calendarDayOfWeek)
    {
        switch (calendarDayOfWeek)
        {
            case Calendar.SUNDAY:
            {
                m_lineColor = m_paintColors.getSundayLinePaint();
                break;
            }
            case Calendar.MONDAY:
            {
                m_lineColor = m_paintColors.getMondayLinePaint();
                break;
            }
            case Calendar.TUESDAY:
            {
                m_lineColor = m_paintColors.getTuesdayLinePaint();
                break;
            }
            case Calendar.WEDNESDAY:
            {
                m_lineColor = m_paintColors.getWednesdayLinePaint();
                break;
            }
            case Calendar.THURSDAY:
            {
                m_lineColor = m_paintColors.getThursdayLinePaint();
                break;
            }
            case Calendar.FRIDAY:
            {
                m_lineColor = m_paintColors.getFridayLinePaint();
                break;
            }
            case Calendar.SATURDAY:
            {
                m_lineColor = m_paintColors.getSaturdayLinePaint();
                break;
            }
            default:
            {
                Log.e("Error", "Unable to identify day of week");
            }
        }
        // For an unmatched weekday, logs and returns the previously stored paint.
        return m_lineColor;
    }

    private void drawLineGraph(List<TrendPoint> sensorValues, int dayOfWeek)
    {
        if (sensorValues == null || sensorValues.isEmpty())
        {
            return;
        }

        TrendPoint start = sensorValues.get(0);
        m_calendar.setTimeZone(TimeZone.getDefault());
        m_calendar.setTimeInMillis(start.getTime() * 1000);

        int hours = m_calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = m_calendar.get(Calendar.MINUTE);

        float graphIncrement = (m_graphWidth / MAX_HOURS);
        // Starting x comes from the first reading's local time of day, with graphIncrement = width
        // / 24. For example, width 960 at 13:30 gives 40·13 + 40/60·30 = 540.
        float startingX = (graphIncrement * hours) + (graphIncrement / MAX_MINUTES) * minutes;

        m_dummyList.clear();
        m_dummyList.addAll(sensorValues);

        float currentX, currentY, previousX, previousY;

        int dummyListSize = m_dummyList.size();

        long THIRTY_MINUTES = TimeUnit.MINUTES.toSeconds(30);
        long FIVE_MINUTES = TimeUnit.MINUTES.toSeconds(5);

        // Inserts grow the list in place, so later iterations visit the new entries. Null entries
        // are skipped.
        for (int i = 0; i < dummyListSize - 2; i++)
        {
            TrendPoint currentPoint = m_dummyList.get(i);
            TrendPoint nextPoint = m_dummyList.get(i + 1);

            if (currentPoint == null || nextPoint == null)
            {
                continue;
            }

            else if (nextPoint.getTime() - currentPoint.getTime() > THIRTY_MINUTES)
            {
                // A gap over 30 minutes becomes null slots, one per missing 5-minute step. For
                // example, 45 min (2700 s) gives 2700/300 − 1 = 8, so the next reading keeps its
                // time-based slot and the line breaks.
                int gaps = (int) ((nextPoint.getTime() - currentPoint.getTime()) / FIVE_MINUTES) - 1;
                for (int j = 0; j < gaps; j++)
                {
                    m_dummyList.add(i + 1, null);
                }
                dummyListSize += gaps;
            }

            else if (nextPoint.getTime() - currentPoint.getTime() > FIVE_MINUTES && nextPoint.getTime() - currentPoint.getTime() < THIRTY_MINUTES)
            {
                // Gaps strictly between 5 and 30 minutes get stepped values; exactly 30 minutes
                // matches neither branch. For example, 15 minutes from 100 to 130 gives 2 slots
                // with an integer step of 15, inserting 115 and 130 before the 130 reading.
                // Inserted points take the next reading's time and renderer.
                int timeDifference = (int) ((nextPoint.getTime() - currentPoint.getTime()) / FIVE_MINUTES) - 1;
                int decrementValue = 0;
                int additive = 0;
                TrendPoint point;

                if (timeDifference == 0)
                {
                    decrementValue = 0;
                }

                else
                {
                    decrementValue = Math.abs(currentPoint.getEgv() - nextPoint.getEgv()) / timeDifference;
                }

                for (int j = 0; j < timeDifference; j++)
                {
                    // Current point's EGV is less than next point's EGV
                    if (currentPoint.getEgv() < nextPoint.getEgv())
                    {
                        additive += decrementValue;
                        point = new TrendPoint(m_dummyList.get(i + 1).getTime(), currentPoint.getEgv() + additive, m_dummyList.get(i + 1).getRenderer());
                        m_dummyList.add(i + 1 + j, point);
                    }

                    // Current point's EGV is greater than next point's EGV
                    else if (currentPoint.getEgv() > nextPoint.getEgv())
                    {
                        additive += decrementValue;
                        point = new TrendPoint(m_dummyList.get(i + 1).getTime(), currentPoint.getEgv() - additive, m_dummyList.get(i + 1).getRenderer());
                        m_dummyList.add(i + 1 + j, point);
                    }

                    // Current point's EGV is equal to next point's EGV
                    else
                    {
                        point = new TrendPoint(m_dummyList.get(i + 1).getTime(), currentPoint.getEgv(), m_dummyList.get(i + 1).getRenderer());
                        m_dummyList.add(i + 1, point);
                    }
                }
                dummyListSize += timeDifference;
            }
        }

        // Walks from the end, joining each reading to its predecessor; a null on either side
        // leaves a gap. Slot j is at j × width/288 + startingX, 5 minutes after slot j−1 on a
        // 24-hour axis.
        for (int j = m_dummyList.size() - 1; j > 0; j--)
        {
            if (m_dummyList.get(j) == null)
            {
                continue;
            }

            currentX = (m_graphWidth / (float) MAX_NUMBER_OF_EGV) * j + startingX;
            currentY = getYCoordinateFromEGV(m_dummyList.get(j).getEgv());

            // Only connect points on the graph that have a previous point
            if ((currentX > 0 && currentX <= m_graphWidth) && (m_dummyList.get(j - 1) != null))
            {
                TrendPoint previousPoint = m_dummyList.get(j - 1);

                previousX = (m_graphWidth / (float) MAX_NUMBER_OF_EGV) * (j - 1) + startingX;
                previousY = getYCoordinateFromEGV(previousPoint.getEgv());

                m_canvas.drawLine(currentX, currentY, previousX, previousY, getLineColor(dayOfWeek));
            }
        }
    }

    private void drawWeekLineGraph()
    {
        drawLineGraph(m_sunday, Calendar.SUNDAY);
        drawLineGraph(m_monday, Calendar.MONDAY);
        drawLineGraph(m_tuesday, Calendar.TUESDAY);
        drawLineGraph(m_wednesday, Calendar.WEDNESDAY);
        drawLineGraph(m_thursday, Calendar.THURSDAY);
        drawLineGraph(m_friday, Calendar.FRIDAY);
        drawLineGraph(m_saturday, Calendar.SATURDAY);
    }

    private void clearWeekLineGraph()
    {
        m_sunday.clear();
        m_monday.clear();
        m_tuesday.clear();
        m_wednesday.clear();
        m_thursday.clear();
        m_friday.clear();
        m_saturday.clear();
    }

    /***************************************************************************************************************************************************
     *                                                          Today Time Scale
     **************************************************************************************************************************************************/

    private void sortToday()
    {
        if (m_egvRenderPairs.isEmpty())
        {
            return;
        }

        TrendPoint lastPoint = m_egvRenderPairs.get(m_egvRenderPairs.size() - 1);

        // Get Today's Date
        Calendar today = Calendar.getInstance();
        today.setTimeZone(TimeZone.getDefault());
        today.setTimeInMillis(System.currentTimeMillis());

        m_calendar.setTimeZone(TimeZone.getDefault());
        m_calendar.setTimeInMillis(lastPoint.getTime() * 1000);
        // Midnight of the newest reading's day; isDateSame then requires that day to be today.
        m_calendar.set(Calendar.HOUR_OF_DAY, 0);
        m_calendar.set(Calendar.MINUTE, 0);
        m_calendar.set(Calendar.SECOND, 0);
        m_calendar.set(Calendar.MILLISECOND, 0);

        if (isDateSame(today, m_calendar))
        {
            int startingPoint = 0;

            if (m_egvRenderPairs.size() >= MAX_EGV_TODAY)
            {
                // Only the newest 288 readings are scanned.
                startingPoint = Math.abs(MAX_EGV_TODAY - m_egvRenderPairs.size());
            }

            for (int i = startingPoint; i < m_egvRenderPairs.size(); i++)
            {
                TrendPoint point = m_egvRenderPairs.get(i);
                m_previousCalendar.setTimeZone(TimeZone.getDefault());
                m_previousCalendar.setTimeInMillis(point.getTime() * 1000);

                if (m_previousCalendar.getTimeInMillis() >= m_calendar.getTimeInMillis())
                {
                    m_today.add(point);
                }
            }
        }
    }

    private void sortYesterday()
    {
        if (m_egvRenderPairs.isEmpty())
        {
            return;
        }

        TrendPoint lastPoint = m_egvRenderPairs.get(m_egvRenderPairs.size() - 1);

        // Get Today's Date
        Calendar today = Calendar.getInstance();
        today.setTimeZone(TimeZone.getDefault());
        today.setTimeInMillis(System.currentTimeMillis());

        m_calendar.setTimeZone(TimeZone.getDefault());
        m_calendar.setTimeInMillis(lastPoint.getTime() * 1000);

        if (isDateSame(today, m_calendar))
        {
            m_windowStartCalendar.setTimeZone(TimeZone.getDefault());
            m_windowStartCalendar.setTimeInMillis(lastPoint.getTime() * 1000);
            // The window runs from midnight of the previous day to midnight of the newest
            // reading's day. Both ends are inclusive, so a reading exactly at midnight also passes
            // sortToday's test.
            m_windowStartCalendar.add(Calendar.DAY_OF_MONTH, -1);
            m_windowStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
            m_windowStartCalendar.set(Calendar.MINUTE, 0);
            m_windowStartCalendar.set(Calendar.SECOND, 0);
            m_windowStartCalendar.set(Calendar.MILLISECOND, 0);

            m_windowEndCalendar.setTimeZone(TimeZone.getDefault());
            m_windowEndCalendar.setTimeInMillis(lastPoint.getTime() * 1000);
            m_windowEndCalendar.set(Calendar.HOUR_OF_DAY, 0);
            m_windowEndCalendar.set(Calendar.MINUTE, 0);
            m_windowEndCalendar.set(Calendar.SECOND, 0);
            m_windowEndCalendar.set(Calendar.MILLISECOND, 0);

            int startingPoint = 0;

            if (m_egvRenderPairs.size() >= MAX_EGV_YESTERDAY)
            {
                startingPoint = Math.abs(MAX_EGV_YESTERDAY - m_egvRenderPairs.size());
            }

            for (int i = startingPoint; i < m_egvRenderPairs.size(); i++)
            {
                TrendPoint point = m_egvRenderPairs.get(i);
                m_previousCalendar.setTimeZone(TimeZone.getDefault());
                m_previousCalendar.setTimeInMillis(point.getTime() * 1000);

                if (m_previousCalendar.getTimeInMillis() >= m_windowStartCalendar.getTimeInMillis() && m_previousCalendar.getTimeInMillis() <= m_windowEndCalendar.getTimeInMillis())
                {
                    m_yesterday.add(point);
                }
            }
        }
    }

    private void sortTwoDaysAgo()
    {
        if (m_egvRenderPairs.isEmpty())
        {
            return;
        }

        TrendPoint lastPoint = m_egvRenderPairs.get(m_egvRenderPairs.size() - 1);

        // Get Today's Date
        Calendar today = Calendar.getInstance();
        today.setTimeZone(TimeZone.getDefault());
        today.setTimeInMillis(System.currentTimeMillis());

        m_calendar.setTimeZone(TimeZone.getDefault());
        m_calendar.setTimeInMillis(lastPoint.getTime() * 1000);

        if (isDateSame(today, m_calendar))
        {
            m_windowStartCalendar.setTimeZone(TimeZone.getDefault());
            m_windowStartCalendar.setTimeInMillis(lastPoint.getTime() * 1000);
            // Same scheme as sortYesterday, shifted one day back: from two days before to one day
            // before.
            m_windowStartCalendar.add(Calendar.DAY_OF_MONTH, -2);
            m_windowStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
            m_windowStartCalendar.set(Calendar.MINUTE, 0);
            m_windowStartCalendar.set(Calendar.SECOND, 0);
            m_windowStartCalendar.set(Calendar.MILLISECOND, 0);

            m_windowEndCalendar.setTimeZone(TimeZone.getDefault());
            m_windowEndCalendar.setTimeInMillis(lastPoint.getTime() * 1000);
            m_windowEndCalendar.add(Calendar.DAY_OF_MONTH, -1);
            m_windowEndCalendar.set(Calendar.HOUR_OF_DAY, 0);
            m_windowEndCalendar.set(Calendar.MINUTE, 0);
            m_windowEndCalendar.set(Calendar.SECOND, 0);
            m_windowEndCalendar.set(Calendar.MILLISECOND, 0);

            int startingPoint = 0;

            if (m_egvRenderPairs.size() >= MAX_EGV_TWO_DAYS_AGO)
            {
                startingPoint = Math.abs(MAX_EGV_TWO_DAYS_AGO - m_egvRenderPairs.size());
            }

            for (int i = startingPoint; i < m_egvRenderPairs.size(); i++)
            {
                TrendPoint point = m_egvRenderPairs.get(i);
                m_previousCalendar.setTimeZone(TimeZone.getDefault());
                m_previousCalendar.setTimeInMillis(point.getTime() * 1000);

                if (m_previousCalendar.getTimeInMillis() >= m_windowStartCalendar.getTimeInMillis() && m_previousCalendar.getTimeInMillis() <= m_windowEndCalendar.getTimeInMillis())
                {
                    m_two_days_ago.add(point);
                }
            }
        }
    }

    private void drawSpecificDay(List<TrendPoint> sensorValues, boolean isToday)
    {
        if (sensorValues == null || sensorValues.isEmpty())
        {
            return;
        }

        TrendPoint start = sensorValues.get(0);
        m_calendar.setTimeZone(TimeZone.getDefault());
        m_calendar.setTimeInMillis(start.getTime() * 1000);

        int hours = m_calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = m_calendar.get(Calendar.MINUTE);

        float graphIncrement = (m_graphWidth / MAX_HOURS);
        float startingX = (graphIncrement * hours) + (graphIncrement / MAX_MINUTES) * minutes;

        m_dummyList.clear();
        m_dummyList.addAll(sensorValues);

        int dummyListSize = m_dummyList.size();

        long FIVE_MINUTES = TimeUnit.MINUTES.toSeconds(5);


        for (int i = 0; i < dummyListSize - 2; i++)
        {
            TrendPoint currentPoint = m_dummyList.get(i);
            TrendPoint nextPoint = m_dummyList.get(i + 1);

            // A gap over 6 minutes becomes diff/300 − 1 null slots. For example, 20 minutes (1200
            // s) gives 3.
            if (currentPoint != null && nextPoint != null && nextPoint.getTime() - currentPoint.getTime() > SIX_MINUTES)
            {
                int gaps = (int) ((nextPoint.getTime() - currentPoint.getTime()) / FIVE_MINUTES) - 1;
                for (int j = 0; j < gaps; j++)
                {
                    m_dummyList.add(i + 1, null);
                }
                dummyListSize += gaps;
            }
        }

        // Shading first, from the same null-padded list, so the bands line up with the dots drawn
        // next.
        shadeSpecificDay(m_dummyList);

        float currentX;

        for (int i = 0; i < m_dummyList.size(); i++)
        {
            if (m_dummyList.get(i) == null)
            {
                continue;
            }

            currentX = (m_graphWidth / (float) MAX_NUMBER_OF_EGV) * i + startingX;

            if (currentX >= 0 && currentX <= m_graphWidth)
            {
                float currentY = getYCoordinateFromEGV(m_dummyList.get(i).getEgv());
                // Draw the circles for every data point normally
                if (!isToday || (i != m_dummyList.size() - 1))
                {
                    // The low test comes first, so low wins if the bands overlap. A y at or below
                    // the bottom line's y on screen means the value is at or under it.
                    if ((m_isUserLowEnabled || m_isUrgentLowEnabled) && (currentY >= getYCoordinateFromEGV(getBottomLine())))
                    {
                        m_canvas.drawCircle(currentX, currentY, CIRCLE_RADIUS, m_paintColors.getLowRangeDotPaint());
                    }

                    else if (m_isUserHighEnabled && (currentY <= getYCoordinateFromEGV(m_userHighThreshold)))
                    {
                        m_canvas.drawCircle(currentX, currentY, CIRCLE_RADIUS, m_paintColors.getHighRangeDotPaint());
                    }

                    else
                    {
                        m_canvas.drawCircle(currentX, currentY, CIRCLE_RADIUS, m_paintColors.getTargetRangeDotPaint());
                    }
                }

                // Draw the circle around the filled circle for the latest point if in the last 6 minutes
                else
                {
                    // Today's newest point is timed against the device clock, not
                    // m_currentUtcTime. If it is 6 minutes old or more, it isn't drawn at all.
                    Calendar currentTime = Calendar.getInstance();
                    currentTime.setTimeZone(TimeZone.getDefault());
                    currentTime.setTimeInMillis(System.currentTimeMillis());

                    long diff = (currentTime.getTimeInMillis() - (((long) m_dummyList.get(i).getTime()) * 1000)) / 1000;

                    if (diff < SIX_MINUTES)
                    {
                        // The outer disc is 1.75 dp larger and the white disc 0.25 dp smaller than
                        // a normal dot, leaving a ring.
                        m_canvas.drawCircle(currentX, currentY, CIRCLE_RADIUS + getPXFromDP(1.75f), m_paintColors.getEgvDotInRangePaint());
                        m_canvas.drawCircle(currentX, currentY, CIRCLE_RADIUS - getPXFromDP(0.25f), m_paintColors.getWhitePaintAlias());
                    }

                }
            }
        }
    }

    private void shadeSpecificDay(List<TrendPoint> sensorValues)
    {
        if (sensorValues == null || sensorValues.isEmpty())
        {
            return;
        }

        TrendPoint start = sensorValues.get(0);
        m_calendar.setTimeZone(TimeZone.getDefault());
        m_calendar.setTimeInMillis(start.getTime() * 1000);

        int hours = m_calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = m_calendar.get(Calendar.MINUTE);

        float graphIncrement = (m_graphWidth / MAX_HOURS);
        float startingX = (graphIncrement * hours) + (graphIncrement / MAX_MINUTES) * minutes;

        for (int i = 0; i < sensorValues.size(); i++)
        {
            m_path.reset();

            TrendPoint currentPoint = sensorValues.get(i);

            if (currentPoint == null)
            {
                continue;
            }

            // Same slot formula as drawSpecificDay, so bands match the dots.
            float currentX = (m_graphWidth / (float) MAX_NUMBER_OF_EGV) * i + startingX;

            if (currentX < 0 || currentX > m_graphWidth)
            {
                continue;
            }

            float currentY = getYCoordinateFromEGV(sensorValues.get(i).getEgv());

            // Handle High Shading
            if ((currentY <= getYCoordinateFromEGV(m_userHighThreshold)))
            {
                // Start point
                if (i == 0)
                {
                    m_path.moveTo(startingX, getYCoordinateFromEGV(m_userHighThreshold));
                    m_path.lineTo(currentX, getYCoordinateFromEGV(m_userHighThreshold));
                    m_path.lineTo(currentX, currentY);
                    m_path.lineTo(startingX, currentY);
                    m_path.close();
                    m_canvas.drawPath(m_path, m_paintColors.getHighShadingPaint());
                }

                else
                {
                    int index = i - 1;
                    TrendPoint prevPoint = sensorValues.get(index);

                    if (prevPoint == null)
                    {
                        continue;
                    }

                    float x = (m_graphWidth / (float) MAX_NUMBER_OF_EGV) * index + startingX;

                    // No band from a previous entry that is below the high line.
                    if (getYCoordinateFromEGV(prevPoint.getEgv()) > getYCoordinateFromEGV(m_userHighThreshold))
                    {
                        continue;
                    }

                    m_path.moveTo(x, getYCoordinateFromEGV(m_userHighThreshold));
                    m_path.lineTo(currentX, getYCoordinateFromEGV(m_userHighThreshold));
                    m_path.lineTo(currentX, currentY);
                    m_path.lineTo(x, getYCoordinateFromEGV(prevPoint.getEgv()));
                    m_path.close();
                    m_canvas.drawPath(m_path, m_paintColors.getHighShadingPaint());
                }
            }

            // Handle Low Shading
            else if ((currentY >= getYCoordinateFromEGV(getBottomLine())))
            {
                // Start point
                if (i == 0)
                {
                    m_path.moveTo(startingX, getYCoordinateFromEGV(getBottomLine()));
                    m_path.lineTo(currentX, getYCoordinateFromEGV(getBottomLine()));
                    m_path.lineTo(currentX, currentY);
                    m_path.lineTo(startingX, currentY);
                    m_path.close();
                    m_canvas.drawPath(m_path, m_paintColors.getLowShadingPaint());
                }

                else
                {
                    int index = i - 1;
                    TrendPoint prevPoint = sensorValues.get(index);

                    if (prevPoint == null)
                    {
                        continue;
                    }

                    float x = (m_graphWidth / (float) MAX_NUMBER_OF_EGV) * index + startingX;

                    // No band from a previous entry that is above the bottom line.
                    if (getYCoordinateFromEGV(prevPoint.getEgv()) < getYCoordinateFromEGV(getBottomLine()))
                    {
                        continue;
                    }

                    m_path.moveTo(x, getYCoordinateFromEGV(getBottomLine()));
                    m_path.lineTo(currentX, getYCoordinateFromEGV(getBottomLine()));
                    m_path.lineTo(currentX, currentY);
                    m_path.lineTo(x, getYCoordinateFromEGV(prevPoint.getEgv()));
                    m_path.close();
                    m_canvas.drawPath(m_path, m_paintColors.getLowShadingPaint());
                }
            }
        }
    }

    private boolean isDateSame(Calendar c1, Calendar c2)
    {
        // Each calendar's fields are read in its own time zone.
        boolean year = c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
        boolean month = c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
        boolean day = c1.get(Calendar.DATE) == c2.get(Calendar.DATE);

        return year && month && day;
    }
}
