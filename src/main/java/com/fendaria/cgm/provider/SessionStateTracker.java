/*
 * Tracks the sensor session by combining the user's start and stop actions with the session start
 * time the transmitter reports, and turns each change into alerts and session log records. The
 * constructor rebuilds state from the latest SensorSession record in the data layer. startSensor
 * and stopSensor move the tracker into display-driven states. checkForSessionChanges then takes
 * each transmitter report and hands it to a per-state handler that may join, confirm, replace or
 * end the session, writing a SensorSession through the CgmDataManager's DAL for each transition.
 * Expiry checks compare the session age with warning thresholds derived from the transmitter's
 * session length in days, and raise each warning once, guarded by flags that are cleared when a
 * new session begins.
 */
package com.fendaria.cgm.provider;

import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.CalibrationType;
import com.fendaria.cgm.model.enums.SensorCalibrationState;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.cgm.transmitter.mediator.CommandResponses;
import com.fendaria.cgm.transmitter.mediator.StartSessionResult;
import com.fendaria.cgm.transmitter.mediator.StopSessionResult;
import com.fendaria.g6.region3.mmol.R;

import java.util.ArrayList;

public class SessionStateTracker {
    public static final int actionBarDivider = R.attr.actionBarDivider;
    public static final int actionBarItemBackground = R.attr.actionBarItemBackground;
    public static final int actionBarPopupTheme = R.attr.actionBarPopupTheme;
    public static final int actionBarSize = R.attr.actionBarSize;
    public static final int actionBarSplitStyle = R.attr.actionBarSplitStyle;
    public static final int actionBarStyle = R.attr.actionBarStyle;
    public static final int actionBarTabBarStyle = R.attr.actionBarTabBarStyle;
    public static final int actionBarTabStyle = R.attr.actionBarTabStyle;
    public static final int actionBarTabTextStyle = R.attr.actionBarTabTextStyle;
    public static final int actionBarTheme = R.attr.actionBarTheme;
    public static final int actionBarWidgetTheme = R.attr.actionBarWidgetTheme;
    public static final int actionButtonStyle = R.attr.actionButtonStyle;
    public static final int actionDropDownStyle = R.attr.actionDropDownStyle;
    public static final int actionLayout = R.attr.actionLayout;
    public static final int actionMenuTextAppearance = R.attr.actionMenuTextAppearance;
    public static final int actionMenuTextColor = R.attr.actionMenuTextColor;
    public static final int actionModeBackground = R.attr.actionModeBackground;
    public static final int actionModeCloseButtonStyle = R.attr.actionModeCloseButtonStyle;
    public static final int actionModeCloseDrawable = R.attr.actionModeCloseDrawable;
    public static final int actionModeCopyDrawable = R.attr.actionModeCopyDrawable;
    public static final int actionModeCutDrawable = R.attr.actionModeCutDrawable;
    public static final int actionModeFindDrawable = R.attr.actionModeFindDrawable;
    public static final int actionModePasteDrawable = R.attr.actionModePasteDrawable;
    public static final int actionModePopupWindowStyle = R.attr.actionModePopupWindowStyle;
    public static final int actionModeSelectAllDrawable = R.attr.actionModeSelectAllDrawable;
    public static final int actionModeShareDrawable = R.attr.actionModeShareDrawable;
    public static final int actionModeSplitBackground = R.attr.actionModeSplitBackground;
    public static final int actionModeStyle = R.attr.actionModeStyle;
    public static final int actionModeWebSearchDrawable = R.attr.actionModeWebSearchDrawable;
    public static final int actionOverflowButtonStyle = R.attr.actionOverflowButtonStyle;
    public static final int actionOverflowMenuStyle = R.attr.actionOverflowMenuStyle;
    public static final int actionProviderClass = R.attr.actionProviderClass;
    public static final int actionViewClass = R.attr.actionViewClass;
    public static final int activityChooserViewStyle = R.attr.activityChooserViewStyle;
    public static final int alertDialogButtonGroupStyle = R.attr.alertDialogButtonGroupStyle;
    public static final int alertDialogCenterButtons = R.attr.alertDialogCenterButtons;
    public static final int alertDialogStyle = R.attr.alertDialogStyle;
    public static final int alertDialogTheme = R.attr.alertDialogTheme;
    public static final int allowStacking = R.attr.allowStacking;
    public static final int alpha = R.attr.alpha;
    public static final int alphabeticModifiers = R.attr.alphabeticModifiers;
    public static final int arrowHeadLength = R.attr.arrowHeadLength;
    public static final int arrowShaftLength = R.attr.arrowShaftLength;
    public static final int autoCompleteTextViewStyle = R.attr.autoCompleteTextViewStyle;
    public static final int autoSizeMaxTextSize = R.attr.autoSizeMaxTextSize;
    public static final int autoSizeMinTextSize = R.attr.autoSizeMinTextSize;
    public static final int autoSizePresetSizes = R.attr.autoSizePresetSizes;
    public static final int autoSizeStepGranularity = R.attr.autoSizeStepGranularity;
    public static final int autoSizeTextType = R.attr.autoSizeTextType;
    public static final int background = R.attr.background;
    public static final int backgroundSplit = R.attr.backgroundSplit;
    public static final int backgroundStacked = R.attr.backgroundStacked;
    public static final int backgroundTint = R.attr.backgroundTint;
    public static final int backgroundTintMode = R.attr.backgroundTintMode;
    public static final int barLength = R.attr.barLength;
    public static final int borderlessButtonStyle = R.attr.borderlessButtonStyle;
    public static final int buttonBarButtonStyle = R.attr.buttonBarButtonStyle;
    public static final int buttonBarNegativeButtonStyle = R.attr.buttonBarNegativeButtonStyle;
    public static final int buttonBarNeutralButtonStyle = R.attr.buttonBarNeutralButtonStyle;
    public static final int buttonBarPositiveButtonStyle = R.attr.buttonBarPositiveButtonStyle;
    public static final int buttonBarStyle = R.attr.buttonBarStyle;
    public static final int buttonGravity = R.attr.buttonGravity;
    public static final int buttonIconDimen = R.attr.buttonIconDimen;
    public static final int buttonPanelSideLayout = R.attr.buttonPanelSideLayout;
    public static final int buttonStyle = R.attr.buttonStyle;
    public static final int buttonStyleSmall = R.attr.buttonStyleSmall;
    public static final int buttonTint = R.attr.buttonTint;
    public static final int buttonTintMode = R.attr.buttonTintMode;
    public static final int checkboxStyle = R.attr.checkboxStyle;
    public static final int checkedTextViewStyle = R.attr.checkedTextViewStyle;
    public static final int closeIcon = R.attr.closeIcon;
    public static final int closeItemLayout = R.attr.closeItemLayout;
    public static final int collapseContentDescription = R.attr.collapseContentDescription;
    public static final int collapseIcon = R.attr.collapseIcon;
    public static final int color = R.attr.color;
    public static final int colorAccent = R.attr.colorAccent;
    public static final int colorBackgroundFloating = R.attr.colorBackgroundFloating;
    public static final int colorButtonNormal = R.attr.colorButtonNormal;
    public static final int colorControlActivated = R.attr.colorControlActivated;
    public static final int colorControlHighlight = R.attr.colorControlHighlight;
    public static final int colorControlNormal = R.attr.colorControlNormal;
    public static final int colorError = R.attr.colorError;
    public static final int colorPrimary = R.attr.colorPrimary;
    public static final int colorPrimaryDark = R.attr.colorPrimaryDark;
    public static final int colorSwitchThumbNormal = R.attr.colorSwitchThumbNormal;
    public static final int commitIcon = R.attr.commitIcon;
    public static final int contentDescription = R.attr.contentDescription;
    public static final int contentInsetEnd = R.attr.contentInsetEnd;
    public static final int contentInsetEndWithActions = R.attr.contentInsetEndWithActions;
    public static final int contentInsetLeft = R.attr.contentInsetLeft;
    public static final int contentInsetRight = R.attr.contentInsetRight;
    public static final int contentInsetStart = R.attr.contentInsetStart;
    public static final int contentInsetStartWithNavigation = R.attr.contentInsetStartWithNavigation;
    public static final int controlBackground = R.attr.controlBackground;
    public static final int coordinatorLayoutStyle = R.attr.coordinatorLayoutStyle;
    public static final int cpbStyle;
    public static final int cpb_color = R.attr.cpb_color;
    public static final int cpb_colors = R.attr.cpb_colors;
    public static final int cpb_max_sweep_angle = R.attr.cpb_max_sweep_angle;
    public static final int cpb_min_sweep_angle = R.attr.cpb_min_sweep_angle;
    public static final int cpb_rotation_speed = R.attr.cpb_rotation_speed;
    public static final int cpb_stroke_width = R.attr.cpb_stroke_width;
    public static final int cpb_sweep_speed = R.attr.cpb_sweep_speed;
    public static final int cpb_use_gradient = R.attr.cpb_use_gradient;
    public static final int customNavigationLayout = R.attr.customNavigationLayout;
    public static final int defaultQueryHint = R.attr.defaultQueryHint;
    public static final int dialogPreferredPadding = R.attr.dialogPreferredPadding;
    public static final int dialogTheme = R.attr.dialogTheme;
    public static final int displayOptions = R.attr.displayOptions;
    public static final int divider = R.attr.divider;
    public static final int dividerHorizontal = R.attr.dividerHorizontal;
    public static final int dividerPadding = R.attr.dividerPadding;
    public static final int dividerVertical = R.attr.dividerVertical;
    public static final int drawableSize = R.attr.drawableSize;
    public static final int drawerArrowStyle = R.attr.drawerArrowStyle;
    public static final int dropDownListViewStyle = R.attr.dropDownListViewStyle;
    public static final int dropdownListPreferredItemHeight = R.attr.dropdownListPreferredItemHeight;
    public static final int editTextBackground = R.attr.editTextBackground;
    public static final int editTextColor = R.attr.editTextColor;
    public static final int editTextStyle = R.attr.editTextStyle;
    public static final int elevation = R.attr.elevation;
    public static final int expandActivityOverflowButtonDrawable = R.attr.expandActivityOverflowButtonDrawable;
    public static final int font = R.attr.font;
    public static final int fontFamily = R.attr.fontFamily;
    public static final int fontProviderAuthority = R.attr.fontProviderAuthority;
    public static final int fontProviderCerts = R.attr.fontProviderCerts;
    public static final int fontProviderFetchStrategy = R.attr.fontProviderFetchStrategy;
    public static final int fontProviderFetchTimeout = R.attr.fontProviderFetchTimeout;
    public static final int fontProviderPackage = R.attr.fontProviderPackage;
    public static final int fontProviderQuery = R.attr.fontProviderQuery;
    public static final int fontStyle = R.attr.fontStyle;
    public static final int fontWeight = R.attr.fontWeight;
    public static final int gapBetweenBars = R.attr.gapBetweenBars;
    public static final int goIcon = R.attr.goIcon;
    public static final int height = R.attr.height;
    public static final int hideOnContentScroll = R.attr.hideOnContentScroll;
    public static final int homeAsUpIndicator = R.attr.homeAsUpIndicator;
    public static final int homeLayout = R.attr.homeLayout;
    public static final int icon = R.attr.icon;
    public static final int iconTint = R.attr.iconTint;
    public static final int iconTintMode = R.attr.iconTintMode;
    public static final int iconifiedByDefault = R.attr.iconifiedByDefault;
    public static final int imageButtonStyle = R.attr.imageButtonStyle;
    public static final int indeterminateProgressStyle = R.attr.indeterminateProgressStyle;
    public static final int initialActivityCount = R.attr.initialActivityCount;
    public static final int isLightTheme = R.attr.isLightTheme;
    public static final int itemPadding = R.attr.itemPadding;
    public static final int keylines = R.attr.keylines;
    public static final int layout = R.attr.layout;
    public static final int layout_anchor = R.attr.layout_anchor;
    public static final int layout_anchorGravity = R.attr.layout_anchorGravity;
    public static final int layout_behavior = R.attr.layout_behavior;
    public static final int layout_dodgeInsetEdges = R.attr.layout_dodgeInsetEdges;
    public static final int layout_insetEdge = R.attr.layout_insetEdge;
    public static final int layout_keyline = R.attr.layout_keyline;
    public static final int listChoiceBackgroundIndicator = R.attr.listChoiceBackgroundIndicator;
    public static final int listDividerAlertDialog = R.attr.listDividerAlertDialog;
    public static final int listItemLayout = R.attr.listItemLayout;
    public static final int listLayout = R.attr.listLayout;
    public static final int listMenuViewStyle = R.attr.listMenuViewStyle;
    public static final int listPopupWindowStyle = R.attr.listPopupWindowStyle;
    public static final int listPreferredItemHeight = R.attr.listPreferredItemHeight;
    public static final int listPreferredItemHeightLarge = R.attr.listPreferredItemHeightLarge;
    public static final int listPreferredItemHeightSmall = R.attr.listPreferredItemHeightSmall;
    public static final int listPreferredItemPaddingLeft = R.attr.listPreferredItemPaddingLeft;
    public static final int listPreferredItemPaddingRight = R.attr.listPreferredItemPaddingRight;
    public static final int logo = R.attr.logo;
    public static final int logoDescription = R.attr.logoDescription;
    public static final int maxButtonHeight = R.attr.maxButtonHeight;
    public static final int measureWithLargestChild = R.attr.measureWithLargestChild;
    public static final int multiChoiceItemLayout = R.attr.multiChoiceItemLayout;
    public static final int navigationContentDescription = R.attr.navigationContentDescription;
    public static final int navigationIcon = R.attr.navigationIcon;
    public static final int navigationMode = R.attr.navigationMode;
    public static final int numericModifiers = R.attr.numericModifiers;
    public static final int overlapAnchor = R.attr.overlapAnchor;
    public static final int paddingBottomNoButtons = R.attr.paddingBottomNoButtons;
    public static final int paddingEnd = R.attr.paddingEnd;
    public static final int paddingStart = R.attr.paddingStart;
    public static final int paddingTopNoTitle = R.attr.paddingTopNoTitle;
    public static final int panelBackground = R.attr.panelBackground;
    public static final int panelMenuListTheme = R.attr.panelMenuListTheme;
    public static final int panelMenuListWidth = R.attr.panelMenuListWidth;
    public static final int popupMenuStyle = R.attr.popupMenuStyle;
    public static final int popupTheme = R.attr.popupTheme;
    public static final int popupWindowStyle = R.attr.popupWindowStyle;
    public static final int preserveIconSpacing = R.attr.preserveIconSpacing;
    public static final int progressBarPadding = R.attr.progressBarPadding;
    public static final int progressBarStyle = R.attr.progressBarStyle;
    public static final int queryBackground = R.attr.queryBackground;
    public static final int queryHint = R.attr.queryHint;
    public static final int radioButtonStyle = R.attr.radioButtonStyle;
    public static final int ratingBarStyle = R.attr.ratingBarStyle;
    public static final int ratingBarStyleIndicator = R.attr.ratingBarStyleIndicator;
    public static final int ratingBarStyleSmall = R.attr.ratingBarStyleSmall;
    /**
     * Session length in seconds. checkForSessionExpiryAlerts writes it just before the three
     * warning handlers read it to compute the expiration time, so those handlers rely on being
     * called only from there. It is static, so all instances share the last value written.
     */
    private static long s_timeSinceInsertionForSessionExpiration;
    public static final int searchHintIcon = R.attr.searchHintIcon;
    public static final int searchIcon = R.attr.searchIcon;
    public static final int searchViewStyle = R.attr.searchViewStyle;
    public static final int seekBarStyle = R.attr.seekBarStyle;
    public static final int selectableItemBackground = R.attr.selectableItemBackground;
    public static final int selectableItemBackgroundBorderless = R.attr.selectableItemBackgroundBorderless;
    public static final int showAsAction = R.attr.showAsAction;
    public static final int showDividers = R.attr.showDividers;
    public static final int showText = R.attr.showText;
    public static final int showTitle = R.attr.showTitle;
    public static final int singleChoiceItemLayout = R.attr.singleChoiceItemLayout;
    public static final int spinBars = R.attr.spinBars;
    public static final int spinnerDropDownItemStyle = R.attr.spinnerDropDownItemStyle;
    public static final int spinnerStyle = R.attr.spinnerStyle;
    public static final int splitTrack = R.attr.splitTrack;
    public static final int srcCompat = R.attr.srcCompat;
    public static final int state_above_anchor = R.attr.state_above_anchor;
    public static final int statusBarBackground = R.attr.statusBarBackground;
    public static final int subMenuArrow = R.attr.subMenuArrow;
    public static final int submitBackground = R.attr.submitBackground;
    public static final int subtitle = R.attr.subtitle;
    public static final int subtitleTextAppearance = R.attr.subtitleTextAppearance;
    public static final int subtitleTextColor = R.attr.subtitleTextColor;
    public static final int subtitleTextStyle = R.attr.subtitleTextStyle;
    public static final int suggestionRowLayout = R.attr.suggestionRowLayout;
    public static final int switchMinWidth = R.attr.switchMinWidth;
    public static final int switchPadding = R.attr.switchPadding;
    public static final int switchStyle = R.attr.switchStyle;
    public static final int switchTextAppearance = R.attr.switchTextAppearance;
    public static final int textAllCaps = R.attr.textAllCaps;
    public static final int textAppearanceLargePopupMenu = R.attr.textAppearanceLargePopupMenu;
    public static final int textAppearanceListItem = R.attr.textAppearanceListItem;
    public static final int textAppearanceListItemSecondary = R.attr.textAppearanceListItemSecondary;
    public static final int textAppearanceListItemSmall = R.attr.textAppearanceListItemSmall;
    public static final int textAppearancePopupMenuHeader = R.attr.textAppearancePopupMenuHeader;
    public static final int textAppearanceSearchResultSubtitle = R.attr.textAppearanceSearchResultSubtitle;
    public static final int textAppearanceSearchResultTitle = R.attr.textAppearanceSearchResultTitle;
    public static final int textAppearanceSmallPopupMenu = R.attr.textAppearanceSmallPopupMenu;
    public static final int textColorAlertDialogListItem = R.attr.textColorAlertDialogListItem;
    public static final int textColorSearchUrl = R.attr.textColorSearchUrl;
    public static final int theme = R.attr.theme;
    public static final int thickness = R.attr.thickness;
    public static final int thumbTextPadding = R.attr.thumbTextPadding;
    public static final int thumbTint = R.attr.thumbTint;
    public static final int thumbTintMode = R.attr.thumbTintMode;
    public static final int tickMark = R.attr.tickMark;
    public static final int tickMarkTint = R.attr.tickMarkTint;
    public static final int tickMarkTintMode = R.attr.tickMarkTintMode;
    public static final int tint = R.attr.tint;
    public static final int tintMode = R.attr.tintMode;
    public static final int title = R.attr.title;
    public static final int titleMargin = R.attr.titleMargin;
    public static final int titleMarginBottom = R.attr.titleMarginBottom;
    public static final int titleMarginEnd = R.attr.titleMarginEnd;
    public static final int titleMarginStart = R.attr.titleMarginStart;
    public static final int titleMarginTop = R.attr.titleMarginTop;
    public static final int titleMargins = R.attr.titleMargins;
    public static final int titleTextAppearance = R.attr.titleTextAppearance;
    public static final int titleTextColor = R.attr.titleTextColor;
    public static final int titleTextStyle = R.attr.titleTextStyle;
    public static final int toolbarNavigationButtonStyle = R.attr.toolbarNavigationButtonStyle;
    public static final int toolbarStyle = R.attr.toolbarStyle;
    public static final int tooltipForegroundColor = R.attr.tooltipForegroundColor;
    public static final int tooltipFrameBackground = R.attr.tooltipFrameBackground;
    public static final int tooltipText = R.attr.tooltipText;
    public static final int track = R.attr.track;
    public static final int trackTint = R.attr.trackTint;
    public static final int trackTintMode = R.attr.trackTintMode;
    public static final int viewInflaterClass = R.attr.viewInflaterClass;
    public static final int voiceIcon = R.attr.voiceIcon;
    public static final int windowActionBar = R.attr.windowActionBar;
    public static final int windowActionBarOverlay = R.attr.windowActionBarOverlay;
    public static final int windowActionModeOverlay = R.attr.windowActionModeOverlay;
    public static final int windowFixedHeightMajor = R.attr.windowFixedHeightMajor;
    public static final int windowFixedHeightMinor = R.attr.windowFixedHeightMinor;
    public static final int windowFixedWidthMajor = R.attr.windowFixedWidthMajor;
    public static final int windowFixedWidthMinor = R.attr.windowFixedWidthMinor;
    public static final int windowMinWidthMajor = R.attr.windowMinWidthMajor;
    public static final int windowMinWidthMinor = R.attr.windowMinWidthMinor;
    public static final int windowNoTitle = R.attr.windowNoTitle;
    /**
     * Set once a shutoff or failure alert has been raised. Only resetAllExpiryAlerts and
     * initializeToDefaultValues clear it, so while it stays set a repeated stopped report cannot
     * raise a second alert.
     */
    private boolean m_expirySignaled;
    /**
     * These three flags, one per pre-expiry warning (six hours, two hours, thirty minutes), make
     * each warning fire at most once per session.
     */
    private boolean m_firstWarningSignaled;
    private boolean m_secondWarningSignaled;
    private boolean m_thirdWarningSignaled;
    /**
     * Session start time entered by the user. getSessionStartTime uses it only while no confirmed
     * transmitter signature exists; it is SystemTime.Unknown whenever the session is tracked on or
     * absent from the transmitter.
     */
    private SystemTime m_startSensorTimeFromUser;
    /**
     * Current tracking state. checkForSessionChanges switches on it to choose the handler, and
     * isSessionStarted treats SessionStartedOnDisplay and TrackingSessionOnTransmitter as running.
     */
    private SessionState m_sessionState;
    /**
     * Reused output buffer. Each check clears it and returns the same list object, so a caller
     * must consume the returned Iterable before the next check call empties it.
     */
    private ArrayList<AlertInstanceInformation> m_alerts;
    /**
     * Supplies the DAL for session records, the key-value settings (auto-cal, sensor-code flags,
     * stop time) and the transmitter id and session length.
     */
    private CgmDataManager m_cgmp;
    /**
     * Pairs the transmitter's session start time with the matching system time. Every transition
     * into TrackingSessionOnTransmitter sets it, and the tracking handler compares incoming
     * signatures against its transmitter time. It is null in the other states, except after
     * stopSensor, which leaves it unchanged.
     */
    private TransmitterTimeMapping m_sessionSignature;

    static {
        cpbStyle = R.attr.cpbStyle;
    }

    /**
     * Restores tracking from the most recent session record, so a restarted app resumes the same
     * state without waiting for the transmitter.
     */
    public SessionStateTracker(CgmDataManager m_cgmp) {
        // initializeToDefaultValues below replaces this start time with SystemTime.Unknown, and
        // the state with NotTrackingASession, before any record is read.
        this.m_startSensorTimeFromUser = new SystemTime(4294967295L);
        this.m_sessionState = SessionState.NotTrackingASession;
        this.m_alerts = new ArrayList<>();

        // This runs before m_cgmp is assigned; it only touches this object's own session fields
        // and flags, so the order does not matter.
        initializeToDefaultValues();
        this.m_cgmp = m_cgmp;

        SensorSession latestSessionRecord = this.m_cgmp.getDal().getLatestSessionRecord();
        if (latestSessionRecord == null) {
            // With no record at all, the defaults stand: not tracking, no signature, unknown start
            // time.
            return;
        }

        if (latestSessionRecord.isSessionStarted()) {
            //Most recent session record indicates active session; therefore the session
            //was started either on the display or on the Tx.

            if (latestSessionRecord.getLogType() == SessionLogType.CGMSessionStartedOnDisplay) {
                //Most recent session record was for session started on display.
                this.m_startSensorTimeFromUser = latestSessionRecord.getSystemTimeStamp();
                this.m_sessionState = SessionState.SessionStartedOnDisplay;
                // No signature yet, because the transmitter has not confirmed the start.
                // getSessionStartTime therefore falls back to the restored user start time.
                this.m_sessionSignature = null;
            } else {
                //Most recent session record was for session started on a Tx. Therefore we assume
                //the session is being tracked.
                this.m_startSensorTimeFromUser = SystemTime.Unknown; //Not valid for tracking session on Tx.
                this.m_sessionState = SessionState.TrackingSessionOnTransmitter;
                // Restoring the signature lets the next transmitter report be compared against it,
                // so the same session is recognised and is not logged as a new join.
                this.m_sessionSignature = latestSessionRecord.getSessionSignatureAsSyncTime();
            }
        } else {
            //Most recent session record indicates no session is active; therefore the session
            //was either never started or was stopped on the display or on the Tx.
            this.m_startSensorTimeFromUser = SystemTime.Unknown;
            this.m_sessionSignature = null;
            // Only a display-side stop is kept as SessionStoppedOnDisplay, so the next transmitter
            // report can still log the stop command's response. Any other inactive record maps to
            // NotTrackingASession.
            this.m_sessionState = (latestSessionRecord.getLogType() == SessionLogType.CGMSessionStoppedOnDisplay) ? SessionState.SessionStoppedOnDisplay : SessionState.NotTrackingASession;
        }
    }

    /**
     * A different transmitter cannot continue the old session, so tracking and all expiry flags
     * are reset. m_alerts and m_cgmp are left as they are.
     */
    public final void onTransmitterIdChanged() {
        initializeToDefaultValues();
    }

    /**
     * Shared by the constructor and onTransmitterIdChanged. It clears the session fields and all
     * four alert flags, but not the alert list.
     */
    private void initializeToDefaultValues() {
        this.m_startSensorTimeFromUser = SystemTime.Unknown;
        this.m_sessionSignature = null;
        this.m_sessionState = SessionState.NotTrackingASession;
        this.m_firstWarningSignaled = false;
        this.m_secondWarningSignaled = false;
        this.m_thirdWarningSignaled = false;
        this.m_expirySignaled = false;
    }

    /**
     * Package-private; the returned enum is the live state, not a snapshot object.
     */
    final SessionState getSessionState() {
        return this.m_sessionState;
    }

    /**
     * A signature counts only when its transmitter time is known; then its mapped system time wins
     * over the user's entry. For example, a user entry of 1000 s with a confirmed signature mapped
     * to 1030 s returns 1030 s. It returns SystemTime.Unknown when neither source is set.
     */
    public final SystemTime getSessionStartTime() {
        if (this.m_sessionSignature != null && !this.m_sessionSignature.getTransmitterTime().equals(TransmitterTime.Unknown)) {
            return this.m_sessionSignature.getSystemTime();
        } else {
            return this.m_startSensorTimeFromUser;
        }
    }

    public final TransmitterTimeMapping getSessionSignature() {
        return this.m_sessionSignature;
    }

    /**
     * True both before the transmitter confirms a display-started session and while a transmitter
     * session is tracked.
     */
    public final boolean isSessionStarted() {
        return (this.m_sessionState == SessionState.SessionStartedOnDisplay || this.m_sessionState == SessionState.TrackingSessionOnTransmitter);
    }

    /**
     * True only in the window between startSensor and the first transmitter report that confirms,
     * replaces or rejects the start.
     */
    public final boolean isSessionStartedOnlyOnTheReceiver() {
        return this.m_sessionState == SessionState.SessionStartedOnDisplay;
    }

    /**
     * Session age is the current TimeBase seconds minus the start seconds; for example, a start at
     * 1000 s with the clock at 4600 s gives 3600. Callers must first check isSessionStarted,
     * because an unknown start time throws IllegalStateException instead of producing a huge age.
     */
    private long secondsSinceInsertion() {
        long timeSinceInsertionInSeconds = getSessionStartTime().getTimeInSeconds();
        if (timeSinceInsertionInSeconds == SystemTime.Unknown.getTimeInSeconds()) {
            throw new IllegalStateException("secondsSinceInsertion called while not tracking a session");
        }
        long currentTimeInSeconds = TimeBase.currentTimeSeconds();
        return (currentTimeInSeconds - timeSinceInsertionInSeconds);
    }

    // Clears the session signature and stops tracking the session.
    public final Iterable<AlertInstanceInformation> handleTransmitterFailed() {
        this.m_sessionSignature = null;
        this.m_sessionState = SessionState.NotTrackingASession;
        resetAllExpiryAlerts();

        // A fresh empty list is returned, not m_alerts, so alerts already gathered in m_alerts are
        // neither cleared nor returned. m_startSensorTimeFromUser is also kept.
        return new ArrayList<>();
    }

    /**
     * Records a user-initiated start. The session stays unconfirmed until checkForSessionChanges
     * sees the transmitter's signature.
     */
    public final void startSensor(SystemTime startTime) {
        this.m_sessionState = SessionState.SessionStartedOnDisplay;
        this.m_sessionSignature = null;
        this.m_startSensorTimeFromUser = startTime;
        // The log record carries the current clock time, not startTime, so it marks when the start
        // was requested. Calibration is written as Unknown.
        logStartSessionOnDisplay(new SystemTime(TimeBase.currentTimeSeconds()));
        // Clearing the flags lets the new session raise its own six-hour, two-hour, thirty-minute
        // and shutoff alerts.
        resetAllExpiryAlerts();
    }

    /**
     * Called at every session start, join or replacement, and on stop or transmitter failure, so
     * alert flags never carry over from one session to the next.
     */
    private void resetAllExpiryAlerts() {
        this.m_firstWarningSignaled = false;
        this.m_secondWarningSignaled = false;
        this.m_thirdWarningSignaled = false;
        this.m_expirySignaled = false;
    }

    /**
     * Only the state moves; m_sessionSignature is left as is. The next checkForSessionChanges in
     * SessionStoppedOnDisplay either clears it (transmitter also stopped) or replaces it
     * (transmitter still running).
     */
    public final void stopSensor(SystemTime stopTime) {
        this.m_sessionState = SessionState.SessionStoppedOnDisplay;

        resetAllExpiryAlerts();

        logStopSessionOnDisplay(stopTime);
    }

    /**
     * Used when no transmitter report arrived. The expiry check runs on the local clock alone,
     * without touching the session state, and produces alerts only while isSessionStarted is true.
     */
    public final Iterable<AlertInstanceInformation> checkForSessionExpiryAlertsOnBleTimeOut() {
        this.m_alerts.clear();

        checkForSessionExpiryAlerts();

        return this.m_alerts;
    }

    /**
     * Main entry for each transmitter report. It clears the alert buffer, logs responses to older
     * session commands, then lets the state-specific handler update the state, log records and
     * collect alerts.
     */
    public final Iterable<AlertInstanceInformation> checkForSessionChanges(
            TransmitterTime sessionSignature,
            TransmitterTimeMapping timeFromTxToMobile,
            AlgorithmState algorithmState,
            CommandResponses responses) {
        this.m_alerts.clear();
        // Older start and stop responses are written before the handler logs the latest one, so
        // records reach the DAL in command order.
        logResponsesToOlderCommands(responses);

        switch (this.m_sessionState) {
            case SessionStartedOnDisplay:
                checkForSessionChangesWhileInSessionStartedOnDisplay(
                        timeFromTxToMobile, sessionSignature, algorithmState, responses
                );
                break;
            case TrackingSessionOnTransmitter:
                checkForSessionChangesWhileTrackingSessionOnTransmitter(
                        timeFromTxToMobile, sessionSignature, algorithmState
                );
                break;
            case SessionStoppedOnDisplay:
                checkForSessionChangesWhileSessionStoppedOnDisplay(
                        timeFromTxToMobile, sessionSignature, responses
                );
                break;
            case NotTrackingASession:
                checkForSessionChangesWhileNotTrackingASession(timeFromTxToMobile, sessionSignature);
                break;
            default:
                // Reached only by a SessionState value that has no case above; the state and
                // signature are put in the message.
                throw new IllegalStateException("Unexpected session state: " + this.m_sessionState + " sessionSignature = " + sessionSignature);
        }

        // The same list object is returned each time, so its contents are valid only until the
        // next check.
        return this.m_alerts;
    }

    /**
     * A stopped signature is ignored here. Any other signature means a session is running that
     * this app did not start, so it is adopted and logged as joined.
     */
    private void checkForSessionChangesWhileNotTrackingASession(
            TransmitterTimeMapping timeFromTxToMobile, TransmitterTime sessionSignature
    ) {
        // Do not treat transmitter report of stopping session as if we started a session
        if (sessionSignatureIndicatesStopped(sessionSignature)) {
            // With no running session on either side there is nothing to record and no alert.
            return;
        }

        // Track the found session
        this.m_sessionState = SessionState.TrackingSessionOnTransmitter;
        // The mapping pairs the transmitter's session start time with the system time that
        // timeFromTxToMobile converts it to, and later feeds getSessionStartTime.
        this.m_sessionSignature = new TransmitterTimeMapping(
                TransmitterTimeMapping.convertSystemTime(
                        timeFromTxToMobile,
                        sessionSignature
                ), sessionSignature
        );

        // The joined alert tells the user a session was picked up from the transmitter; the
        // matching CGMSessionJoinedOnTx record is written at the same time.
        generateJoinedSessionAlertAndLogJoinedNewSession(timeFromTxToMobile, this.m_sessionSignature.getTransmitterTime());
        resetAllExpiryAlerts();
    }

    /**
     * If the transmitter agrees the session is stopped, tracking ends and the stop command's
     * response is logged. If the transmitter still runs a session, the app joins it instead.
     */
    private void checkForSessionChangesWhileSessionStoppedOnDisplay(
            TransmitterTimeMapping timeFromTxToMobile, TransmitterTime sessionSignature, CommandResponses responses
    ) {
        if (sessionSignatureIndicatesStopped(sessionSignature)) {
            this.m_sessionState = SessionState.NotTrackingASession;
            this.m_sessionSignature = null;

            // Logging happens only on this branch, so the display-side stop is recorded together
            // with the transmitter's response once the two agree.
            logStopSessionCommandResponse(timeFromTxToMobile, responses);
        } else {
            // A session is still running despite the display stop, for example when the stop never
            // reached the transmitter or a new session was started elsewhere; the app follows the
            // transmitter.
            this.m_sessionState = SessionState.TrackingSessionOnTransmitter;
            this.m_sessionSignature = TransmitterTimeMapping.create(timeFromTxToMobile, sessionSignature);

            generateJoinedSessionAlertAndLogJoinedNewSession(timeFromTxToMobile, this.m_sessionSignature.getTransmitterTime());
            resetAllExpiryAlerts();
        }
    }

    /**
     * Compares each report with the tracked signature. A stopped report ends the session, an equal
     * start time means the same session (only expiry checks run), and a different start time means
     * the transmitter began a new one.
     */
    private void checkForSessionChangesWhileTrackingSessionOnTransmitter(
            TransmitterTimeMapping timeFromTxToMobile, TransmitterTime sessionSignature, AlgorithmState algorithmState
    ) {
        if (sessionSignatureIndicatesStopped(sessionSignature)) {
            this.m_sessionState = SessionState.NotTrackingASession;
            this.m_sessionSignature = null;

            // The stop record is written before the shutoff or failure alert is raised, and the
            // sensor-code entry flags are cleared so the next session asks again.
            logSessionStoppedOnTransmitter(timeFromTxToMobile);
            handleSessionExpiredOrFailedEvent(algorithmState);
            resetSensorCodeEntryCompletedStatus();
        } else if (sessionSignature.getTimeInSeconds() == this.m_sessionSignature.getTransmitterTime().getTimeInSeconds()) {
            // If same session, check for expiry alerts
            checkForSessionExpiryAlerts();
        } else {
            // New session was found (different start time)
            this.m_sessionState = SessionState.TrackingSessionOnTransmitter;
            // The signature is replaced before logging, so the joined record carries the new
            // session's transmitter time.
            this.m_sessionSignature = TransmitterTimeMapping.create(timeFromTxToMobile, sessionSignature);

            // The old session has ended, so a stopped record is written first and the joined
            // record follows it. The flags are then reset so the new session's warnings can fire.
            logSessionStoppedOnTransmitter(timeFromTxToMobile);
            generateJoinedSessionAlertAndLogJoinedNewSession(timeFromTxToMobile, this.m_sessionSignature.getTransmitterTime());
            resetAllExpiryAlerts();
        }
    }

    /**
     * Clears both the completed and the skipped sensor-code entry flags in the key-value store. It
     * is called only when a tracked transmitter session stops.
     */
    private void resetSensorCodeEntryCompletedStatus() {
        this.m_cgmp.getKeyValues().setCompletedSensorCodeEntry(false);
        this.m_cgmp.getKeyValues().setUserSkippedSensorCodeEntry(false);
    }

    /**
     * Both a missing signature and TransmitterTime.Unknown mean the transmitter has no running
     * session.
     */
    private boolean sessionSignatureIndicatesStopped(TransmitterTime sessionSignature) {
        return sessionSignature == null || sessionSignature.equals(TransmitterTime.Unknown);
    }

    /**
     * Resolves a display-started session once the transmitter reports. No session means the start
     * failed; a start time equal to the user's entered time means this display's start took
     * effect; any other start time means another session is adopted.
     */
    private void checkForSessionChangesWhileInSessionStartedOnDisplay(
            TransmitterTimeMapping timeFromTxToMobile, TransmitterTime sessionSignature,
            AlgorithmState algorithmState, CommandResponses responses
    ) {
        // The user's system start time is translated into transmitter time with the report's
        // mapping, so it can be compared with the transmitter's session signature in the same time
        // base.
        TransmitterTime timeFromStartedOnDisplayToTransmitten = TransmitterTimeMapping.convertTransmitterTime(
                timeFromTxToMobile,
                this.m_startSensorTimeFromUser
        );

        // If transmitter reports no running session
        if (sessionSignatureIndicatesStopped(sessionSignature)) {
            this.m_sessionState = SessionState.NotTrackingASession;
            this.m_sessionSignature = null;

            logStartSessionFailed(
                    timeFromTxToMobile,
                    getStartCommandResponse(responses)
            );

            // A failed start is treated like an expiry or failure, so the alert depends on the
            // algorithm state and, through m_expirySignaled, is raised at most once.
            handleSessionExpiredOrFailedEvent(algorithmState);

        // If transmitter reports session that was initiated here
        } else if (sessionSignature.getTimeInSeconds() == timeFromStartedOnDisplayToTransmitten.getTimeInSeconds()) {
            this.m_sessionState = SessionState.TrackingSessionOnTransmitter;
            this.m_sessionSignature = TransmitterTimeMapping.create(timeFromTxToMobile, sessionSignature);

            // No alert here, because the user started this session; only a
            // CGMSessionStartedOnTxFromThisDisplay record is written.
            logSessionStartedFromThis(timeFromTxToMobile, sessionSignature);
            resetAllExpiryAlerts();

        // If transmitter reports session that was initiated elsewhere (take the transmitter's session)
        } else {
            this.m_sessionState = SessionState.TrackingSessionOnTransmitter;
            this.m_sessionSignature = TransmitterTimeMapping.create(timeFromTxToMobile, sessionSignature);

            // The transmitter's own session wins over the user's requested start, and the user is
            // told through the joined alert.
            generateJoinedSessionAlertAndLogJoinedNewSession(timeFromTxToMobile, this.m_sessionSignature.getTransmitterTime());
            resetAllExpiryAlerts();
        }
    }

    /**
     * Takes the response of the first StartSensor command in the list. Unlike
     * logStopSessionCommandResponse, it does not look for the last one.
     */
    private SessionLogType getStartCommandResponse(CommandResponses commandResults) {
        for (CgmCommand command : commandResults.getCommandRequests()) {
            if (command.getCommandType() == CgmCommand.CommandType.StartSensor) {
                StartSessionResult startResult = commandResults.getStartSession(command);
                return startResult.getStartSessionResponseCode();
            }
        }

        // CGMSessionTableNone is logged when the report carries no start command, so the failed
        // start is still recorded.
        return SessionLogType.CGMSessionTableNone; // No start command found
    }

    /**
     * The record has an unknown transmitter time because no session was started; logType carries
     * the transmitter's start response code. Calibration mode is taken from the current app
     * setting.
     */
    private void logStartSessionFailed(TransmitterTimeMapping startRequestTime, SessionLogType logType) {
        SensorSession sensorSession = new SensorSession(
                this.m_cgmp.getTransmitterInfo().getTransmitterId(),
                startRequestTime,
                TransmitterTime.Unknown,
                logType,
                getSensorCalibrationState(this.m_cgmp.getKeyValues().isAppInAutoCal())
        );

        this.m_cgmp.getDal().writeSessionRecord(sensorSession);
    }

    /**
     * Records that the transmitter confirmed the session this display started; sessionSignature is
     * the confirmed transmitter start time.
     */
    private void logSessionStartedFromThis(TransmitterTimeMapping timeFromTxToMobile, TransmitterTime sessionSignature) {
        SensorSession sensorSession = new SensorSession(
                this.m_cgmp.getTransmitterInfo().getTransmitterId(),
                timeFromTxToMobile,
                sessionSignature,
                SessionLogType.CGMSessionStartedOnTxFromThisDisplay,
                getSensorCalibrationState(this.m_cgmp.getKeyValues().isAppInAutoCal())
        );

        this.m_cgmp.getDal().writeSessionRecord(sensorSession);
    }

    /**
     * Thresholds are offsets from session start. For a 10-day session: length 864000 s, six-hour
     * warning 842400, two-hour 856800, thirty-minute 862200, expiry cutoff 863970. Only the
     * highest threshold reached is handled per call, so a first check at 860000 s raises only the
     * two-hour warning, and the six-hour flag stays unset.
     */
    private void checkForSessionExpiryAlerts() {
        int sessionLength = this.m_cgmp.getTransmitterInfo().getSessionTimeDays();
        int sessionLengthSeconds = sessionLength * 24 * 3600;
        // This must be written before any handler runs, because each handler adds it to the start
        // time to show the expiration moment.
        s_timeSinceInsertionForSessionExpiration = sessionLengthSeconds;
        long expirySeconds = sessionLengthSeconds - 30;
        long sixHourWarningSeconds = (sessionLength - 1) * 24 * 3600 + (18 * 3600);
        long twoHourWarningSeconds = sixHourWarningSeconds + (4 * 3600);
        long thirtyMinuteWarningSeconds = twoHourWarningSeconds + (90 * 60);

        // This check keeps secondsSinceInsertion from throwing when no session is running.
        if (!isSessionStarted()) {
            return;
        }

        long sessionAge = secondsSinceInsertion();

        // Within the last 30 seconds, or past expiry, no warning is raised; the shutoff alert
        // comes from handleSessionExpiredOrFailedEvent when the transmitter reports the stop.
        if (sessionAge >= expirySeconds) {
            return;
        }

        // The highest threshold is tested first, so an age past several thresholds is handled by
        // the latest warning only.
        if (sessionAge >= thirtyMinuteWarningSeconds) {
            handleThirtyMinuteToExpiryEvent();
        } else if (sessionAge >= twoHourWarningSeconds) {
            handleTwoHoursToExpiryEvent();
        } else if (sessionAge >= sixHourWarningSeconds) {
            handleSixHoursToExpiryEvent();
        }
    }

    /**
     * Raises PreSensorExpirationFirst once, with the expiration time set to start time plus the
     * session length; later calls in the same window add nothing.
     */
    private void handleSixHoursToExpiryEvent() {
        if (!this.m_firstWarningSignaled) {
            SystemTime expirationTime = getSessionStartTime().addSeconds(s_timeSinceInsertionForSessionExpiration);
            AlertInstanceInformation alert = AlertInstanceInformation.createSensorExpirationAlert(AlertKind.PreSensorExpirationFirst, expirationTime);
            this.m_alerts.add(alert);

            this.m_firstWarningSignaled = true;
        }
    }

    /**
     * Same pattern as the six-hour handler, using PreSensorExpirationSecond and its own flag.
     */
    private void handleTwoHoursToExpiryEvent() {
        if (!this.m_secondWarningSignaled) {
            SystemTime expirationTime = getSessionStartTime().addSeconds(s_timeSinceInsertionForSessionExpiration);
            AlertInstanceInformation alert = AlertInstanceInformation.createSensorExpirationAlert(AlertKind.PreSensorExpirationSecond, expirationTime);
            this.m_alerts.add(alert);

            this.m_secondWarningSignaled = true;
        }
    }

    /**
     * Same pattern, using PreSensorExpirationFinal and the third flag.
     */
    private void handleThirtyMinuteToExpiryEvent() {
        if (!this.m_thirdWarningSignaled) {
            SystemTime expirationTime = getSessionStartTime().addSeconds(s_timeSinceInsertionForSessionExpiration);
            AlertInstanceInformation alert = AlertInstanceInformation.createSensorExpirationAlert(AlertKind.PreSensorExpirationFinal, expirationTime);
            this.m_alerts.add(alert);

            this.m_thirdWarningSignaled = true;
        }
    }

    /**
     * Picks a single alert for a session that ended or failed to start, based on the transmitter's
     * algorithm state. The flag makes a second stopped report in the same session add nothing.
     */
    private void handleSessionExpiredOrFailedEvent(AlgorithmState algorithmState) {
        if (!this.m_expirySignaled) {
            this.m_expirySignaled = true;
            AlertInstanceInformation amAlert = null;

            switch (algorithmState) {
                case SensorFailedDueToCountsAberration:
                case SensorFailedDueToHighCountsAberration:
                case SensorFailedDueToLowCountsAberration:
                case SensorFailedDueToResidualAberration:
                case SensorFailedDueToProgressiveSensorDecline:
                case SessionFailedDueToTransmitterError:
                    // For these sensor and transmitter failures the alert is SensorFailed. When
                    // the pro settings are enabled, the stop time is also stored in the key-value
                    // store.
                    amAlert = new AlertInstanceInformation(AlertKind.SensorFailed);
                    if (this.m_cgmp.getKeyValues().isFendariaProSettingsEnabled()) {
                        this.m_cgmp.getKeyValues().setSessionStoppedTimeInSeconds(SystemTime.getCurrentSystemTime().getTimeInSeconds());
                    }
                    this.m_alerts.add(amAlert);
                    break;

                // A restart-caused failure gets its own alert kind, and no stop time is stored.
                case SensorFailedDueToRestart:
                    amAlert = new AlertInstanceInformation(AlertKind.SensorFailedDueToRestart);
                    this.m_alerts.add(amAlert);
                    break;

                // Every other algorithm state, including a normal end of session, counts as
                // SensorShutoff and stores the stop time the same way as a failure.
                default:
                    amAlert = new AlertInstanceInformation(AlertKind.SensorShutoff);
                    if (this.m_cgmp.getKeyValues().isFendariaProSettingsEnabled()) {
                        this.m_cgmp.getKeyValues().setSessionStoppedTimeInSeconds(SystemTime.getCurrentSystemTime().getTimeInSeconds());
                    }
                    this.m_alerts.add(amAlert);
                    break;
            }
        }
    }

    /**
     * Records that the transmitter no longer runs the tracked session; the transmitter time is
     * Unknown because no stop time is known here.
     */
    private void logSessionStoppedOnTransmitter(TransmitterTimeMapping timeFromTxToMobile) {
        SensorSession sensorSession = new SensorSession(
                this.m_cgmp.getTransmitterId(),
                timeFromTxToMobile,
                TransmitterTime.Unknown,
                SessionLogType.CGMSessionAlreadyStoppedOnTx,
                getSensorCalibrationState(this.m_cgmp.getKeyValues().isAppInAutoCal())
        );

        this.m_cgmp.getDal().writeSessionRecord(sensorSession);
    }

    /**
     * Always adds the JoinedSessionOnTransmitter alert and writes a CGMSessionJoinedOnTx record
     * with the new session's transmitter start time, so the alert and the log stay in step.
     */
    private void generateJoinedSessionAlertAndLogJoinedNewSession(
            TransmitterTimeMapping timeFromTxToMobile, TransmitterTime newSessionTransmitterTime
    ) {
        AlertInstanceInformation alert = new AlertInstanceInformation(AlertKind.JoinedSessionOnTransmitter);
        this.m_alerts.add(alert);

        SensorSession sensorSession = new SensorSession(
                this.m_cgmp.getTransmitterId(),
                timeFromTxToMobile,
                newSessionTransmitterTime,
                SessionLogType.CGMSessionJoinedOnTx,
                getSensorCalibrationState(this.m_cgmp.getKeyValues().isAppInAutoCal())
        );

        this.m_cgmp.getDal().writeSessionRecord(sensorSession);
    }

    /**
     * The last StartSensor or StopSensor command in the list is looked at; the ones before it are
     * logged by logResponsesToOlderCommands. If it is not a StopSensor, the record falls back to
     * CGMSessionStoppedOnTxFromThisDisplay with the same fixed transmitter time used elsewhere.
     */
    private void logStopSessionCommandResponse(TransmitterTimeMapping stopRequestTime, CommandResponses responses) {
        // Ends up holding the last StartSensor or StopSensor command in request order, or null
        // when there is none.
        CgmCommand latestSessionCommand = null;

        for (CgmCommand command : responses.getCommandRequests()) {
            if (command.getCommandType() == CgmCommand.CommandType.StartSensor ||
                    command.getCommandType() == CgmCommand.CommandType.StopSensor) {
                latestSessionCommand = command;
            }
        }

        SessionLogType sensorSessionLog = SessionLogType.CGMSessionStoppedOnTxFromThisDisplay;
        TransmitterTime receivedTxTime = TransmitterTime.Unknown;

        // Only a StopSensor as the latest session command supplies a response code and stop time;
        // otherwise the defaults set above are logged.
        if (latestSessionCommand != null && latestSessionCommand.getCommandType() == CgmCommand.CommandType.StopSensor) {
            StopSessionResult stopResult = responses.getStopSession(latestSessionCommand);
            sensorSessionLog = stopResult.getStopSessionResponseCode();
            receivedTxTime = stopResult.getSensorStopTime();
        }

        SensorSession sensorSession = new SensorSession(
                this.m_cgmp.getTransmitterId(),
                stopRequestTime,
                receivedTxTime,
                sensorSessionLog,
                getSensorCalibrationState(this.m_cgmp.getKeyValues().isAppInAutoCal())
        );

        this.m_cgmp.getDal().writeSessionRecord(sensorSession);
    }

    /**
     * Has no transmitter time, because the transmitter has not yet acknowledged the start;
     * calibration is left as Unknown.
     */
    private void logStartSessionOnDisplay(SystemTime startTime) {
        SensorSession sensorSession = new SensorSession(
                this.m_cgmp.getTransmitterId(),
                startTime,
                SessionLogType.CGMSessionStartedOnDisplay,
                SensorCalibrationState.Unknown
        );
        this.m_cgmp.getDal().writeSessionRecord(sensorSession);
    }

    /**
     * Uses the caller's stop time and the current auto-cal setting; the transmitter's response is
     * logged later by logStopSessionCommandResponse.
     */
    private void logStopSessionOnDisplay(SystemTime stopTime) {
        SensorSession sensorSession = new SensorSession(
                this.m_cgmp.getTransmitterId(),
                stopTime,
                SessionLogType.CGMSessionStoppedOnDisplay,
                getSensorCalibrationState(this.m_cgmp.getKeyValues().isAppInAutoCal())
        );
        this.m_cgmp.getDal().writeSessionRecord(sensorSession);
    }

    //
    // Walk through recent session command and session responses, storing any results we might have missed
    //
    private void logResponsesToOlderCommands(CommandResponses results) {
        //
        // Create a list of only the commands of interest - Starts or Stops
        //
        ArrayList<CgmCommand> sessionCommandsFound = new ArrayList<>();
        // Only session commands matter; other command types in the report are skipped.
        for (CgmCommand command : results.getCommandRequests()) {
            if (command.getCommandType() == CgmCommand.CommandType.StartSensor ||
                    command.getCommandType() == CgmCommand.CommandType.StopSensor) {
                sessionCommandsFound.add(command);
            }
        }
        //
        // Log responses to all but the most recent session command
        //
        int sessionCommandsFoundLength = sessionCommandsFound.size();
        // The loop bound skips the latest session command, which the state handler logs. For
        // example, commands [Start, Stop, Start] log the first two here; with zero or one session
        // command the loop does not run.
        for (int i = 0; i < sessionCommandsFoundLength - 1; i++) {

            CgmCommand currentCommand = sessionCommandsFound.get(i);
            if (currentCommand.getCommandType() == CgmCommand.CommandType.StopSensor) {
                // Stop records keep the command's own request time, an unknown transmitter time
                // and an Unknown calibration state.
                StopSessionResult stopSession = results.getStopSession(currentCommand);
                SensorSession sensorSession = new SensorSession(
                        this.m_cgmp.getTransmitterId(),
                        stopSession.getRequestTime(),
                        TransmitterTime.Unknown,
                        stopSession.getStopSessionResponseCode(),
                        SensorCalibrationState.Unknown
                );
                this.m_cgmp.getDal().writeSessionRecord(sensorSession);
            }
            if (currentCommand.getCommandType() == CgmCommand.CommandType.StartSensor) {
                StartSessionResult startSession = results.getStartSession(currentCommand);
                // Start records take the calibration mode from the command's CalibrationType
                // rather than the current app setting, so the record reflects how that start was
                // requested.
                SensorSession sensorSession = new SensorSession(
                        this.m_cgmp.getTransmitterId(),
                        startSession.getRequestTime(),
                        TransmitterTime.Unknown,
                        startSession.getStartSessionResponseCode(),
                        getSensorCalibrationState(startSession.getCalibrationType() == CalibrationType.AutomaticCalibration)
                );
                this.m_cgmp.getDal().writeSessionRecord(sensorSession);
            }
        }
    }

    /**
     * true maps to SensorCodeCalMode and false to OncePerDayCalMode; every session record except
     * the display start and older stop responses uses this mapping.
     */
    private SensorCalibrationState getSensorCalibrationState(boolean isAppInAutoCal) {
        return isAppInAutoCal ? SensorCalibrationState.SensorCodeCalMode : SensorCalibrationState.OncePerDayCalMode;
    }

    /**
     * Leaves every instance field at its Java default (null or false), since the constructor that
     * sets them is not called.
     */
    public SessionStateTracker() {}
}
