/*
 * Bundles the inputs for one backfill decision: an ordered list of stored glucose records, the
 * earliest transmitter time a backfill may start from, and the longest backfill span in seconds.
 * The static create method fills the list from the database for a window ending at the current
 * system time and puts older sequence-1 records for the given transmitter ahead of it before
 * building the object. The getters then hand the three values back unchanged. The class also
 * exposes a block of public int constants, each holding the matching R.color resource identifier.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.g6.region3.mmol.R;

import java.util.List;

public class BackfillCriteria
{
    /**
     * Each constant from here to the end of the block holds the identifier of the R.color resource
     * with the same name, read from the imported R class when this class is initialised.
     */
    public static final int abc_background_cache_hint_selector_material_dark = R.color.abc_background_cache_hint_selector_material_dark;
    public static final int abc_background_cache_hint_selector_material_light = R.color.abc_background_cache_hint_selector_material_light;
    public static final int abc_btn_colored_borderless_text_material = R.color.abc_btn_colored_borderless_text_material;
    public static final int abc_btn_colored_text_material = R.color.abc_btn_colored_text_material;
    public static final int abc_color_highlight_material = R.color.abc_color_highlight_material;
    public static final int abc_hint_foreground_material_dark = R.color.abc_hint_foreground_material_dark;
    public static final int abc_hint_foreground_material_light = R.color.abc_hint_foreground_material_light;
    public static final int abc_input_method_navigation_guard = R.color.abc_input_method_navigation_guard;
    public static final int abc_primary_text_disable_only_material_dark = R.color.abc_primary_text_disable_only_material_dark;
    public static final int abc_primary_text_disable_only_material_light = R.color.abc_primary_text_disable_only_material_light;
    public static final int abc_primary_text_material_dark = R.color.abc_primary_text_material_dark;
    public static final int abc_primary_text_material_light = R.color.abc_primary_text_material_light;
    public static final int abc_search_url_text = R.color.abc_search_url_text;
    public static final int abc_search_url_text_normal = R.color.abc_search_url_text_normal;
    public static final int abc_search_url_text_pressed = R.color.abc_search_url_text_pressed;
    public static final int abc_search_url_text_selected = R.color.abc_search_url_text_selected;
    public static final int abc_secondary_text_material_dark = R.color.abc_secondary_text_material_dark;
    public static final int abc_secondary_text_material_light = R.color.abc_secondary_text_material_light;
    public static final int abc_tint_btn_checkable = R.color.abc_tint_btn_checkable;
    public static final int abc_tint_default = R.color.abc_tint_default;
    public static final int abc_tint_edittext = R.color.abc_tint_edittext;
    public static final int abc_tint_seek_thumb = R.color.abc_tint_seek_thumb;
    public static final int abc_tint_spinner = R.color.abc_tint_spinner;
    public static final int abc_tint_switch_track = R.color.abc_tint_switch_track;
    public static final int accent_material_dark = R.color.accent_material_dark;
    public static final int accent_material_light = R.color.accent_material_light;
    public static final int background_floating_material_dark = R.color.background_floating_material_dark;
    public static final int background_floating_material_light = R.color.background_floating_material_light;
    public static final int background_material_dark = R.color.background_material_dark;
    public static final int background_material_light = R.color.background_material_light;
    public static final int bright_foreground_disabled_material_dark = R.color.bright_foreground_disabled_material_dark;
    public static final int bright_foreground_disabled_material_light = R.color.bright_foreground_disabled_material_light;
    public static final int bright_foreground_inverse_material_dark = R.color.bright_foreground_inverse_material_dark;
    public static final int bright_foreground_inverse_material_light = R.color.bright_foreground_inverse_material_light;
    public static final int bright_foreground_material_dark = R.color.bright_foreground_material_dark;
    public static final int bright_foreground_material_light = R.color.bright_foreground_material_light;
    public static final int button_material_dark = R.color.button_material_dark;
    public static final int button_material_light = R.color.button_material_light;
    /**
     * Declared as a blank final with no initializer, so Java requires exactly one assignment
     * during class initialisation; that assignment is made in the static block below.
     */
    public static final int dex_event_header_text_color;
    public static final int dim_foreground_disabled_material_dark = R.color.dim_foreground_disabled_material_dark;
    public static final int dim_foreground_disabled_material_light = R.color.dim_foreground_disabled_material_light;
    public static final int dim_foreground_material_dark = R.color.dim_foreground_material_dark;
    public static final int dim_foreground_material_light = R.color.dim_foreground_material_light;
    public static final int error_color_material = R.color.error_color_material;
    public static final int foreground_material_dark = R.color.foreground_material_dark;
    public static final int foreground_material_light = R.color.foreground_material_light;
    public static final int highlighted_text_material_dark = R.color.highlighted_text_material_dark;
    public static final int highlighted_text_material_light = R.color.highlighted_text_material_light;
    public static final int material_blue_grey_800 = R.color.material_blue_grey_800;
    public static final int material_blue_grey_900 = R.color.material_blue_grey_900;
    public static final int material_blue_grey_950 = R.color.material_blue_grey_950;
    public static final int material_deep_teal_200 = R.color.material_deep_teal_200;
    public static final int material_deep_teal_500 = R.color.material_deep_teal_500;
    public static final int material_grey_100 = R.color.material_grey_100;
    public static final int material_grey_300 = R.color.material_grey_300;
    public static final int material_grey_50 = R.color.material_grey_50;
    public static final int material_grey_600 = R.color.material_grey_600;
    public static final int material_grey_800 = R.color.material_grey_800;
    public static final int material_grey_850 = R.color.material_grey_850;
    public static final int material_grey_900 = R.color.material_grey_900;
    public static final int notification_action_color_filter = R.color.notification_action_color_filter;
    public static final int notification_icon_bg_color = R.color.notification_icon_bg_color;
    public static final int primary_dark_material_dark = R.color.primary_dark_material_dark;
    public static final int primary_dark_material_light = R.color.primary_dark_material_light;
    public static final int primary_material_dark = R.color.primary_material_dark;
    public static final int primary_material_light = R.color.primary_material_light;
    public static final int primary_text_default_material_dark = R.color.primary_text_default_material_dark;
    public static final int primary_text_default_material_light = R.color.primary_text_default_material_light;
    public static final int primary_text_disabled_material_dark = R.color.primary_text_disabled_material_dark;
    public static final int primary_text_disabled_material_light = R.color.primary_text_disabled_material_light;
    public static final int ripple_material_dark = R.color.ripple_material_dark;
    public static final int ripple_material_light = R.color.ripple_material_light;
    public static final int secondary_text_default_material_dark = R.color.secondary_text_default_material_dark;
    public static final int secondary_text_default_material_light = R.color.secondary_text_default_material_light;
    public static final int secondary_text_disabled_material_dark = R.color.secondary_text_disabled_material_dark;
    public static final int secondary_text_disabled_material_light = R.color.secondary_text_disabled_material_light;
    public static final int switch_thumb_disabled_material_dark = R.color.switch_thumb_disabled_material_dark;
    public static final int switch_thumb_disabled_material_light = R.color.switch_thumb_disabled_material_light;
    public static final int switch_thumb_material_dark = R.color.switch_thumb_material_dark;
    public static final int switch_thumb_material_light = R.color.switch_thumb_material_light;
    public static final int switch_thumb_normal_material_dark = R.color.switch_thumb_normal_material_dark;
    public static final int switch_thumb_normal_material_light = R.color.switch_thumb_normal_material_light;
    public static final int tooltip_background_dark = R.color.tooltip_background_dark;
    public static final int tooltip_background_light = R.color.tooltip_background_light;

    /**
     * Runs once at class initialisation, after the field initializers above it in text order, and
     * gives the blank final its only value; without it the class would not compile.
     */
    static
    {
        dex_event_header_text_color = R.color.dex_event_header_text_color;
    }

    /**
     * Leaves all three fields at their defaults, so the getters on such an instance return null,
     * null and 0, and no setter exists to change them.
     */
    public BackfillCriteria()
    {

    }

    /**
     * Example: with maxDurationSeconds 3600 the main query covers the hour before now, and the
     * second query begins one second before that hour's start and reaches back toward
     * SystemTime.Min. startTime is kept unchanged as the minimum start time, and
     * maxDurationSeconds serves as both the window length and the maximum backfill span.
     */
    public static BackfillCriteria create(CgmDatabase db, TransmitterId txId, TransmitterTime startTime, long maxDurationSeconds)
    {
        // The clock is read once so that both queries measure from the same instant.
        SystemTime now = SystemTime.getCurrentSystemTime();
        SystemTime windowStart = now.subtractSeconds(maxDurationSeconds);
        List<Glucose> records = db.getGlucoseRecords(windowStart, now);

        // Prepend the earlier record with sequence number 1 from before the window.
        List<Glucose> priorRecords = db.getGlucoseRecordsWithSequenceNumber(windowStart.subtractSeconds(1), SystemTime.Min, txId, 1);

        // Index 0 puts the earlier records in front, keeping the newest entries at the end of the
        // list, where BackfillRangeScanner takes the last element as the latest record; addAll
        // needs the list returned by getGlucoseRecords to be modifiable.
        records.addAll(0, priorRecords);

        return new BackfillCriteria(records, startTime, maxDurationSeconds);
    }

    /**
     * Stores the list by reference without copying it, so later changes to the caller's list show
     * through getRecords.
     */
    public BackfillCriteria(List<Glucose> records, TransmitterTime minStartTime, long maxBackfillSeconds)
    {
        m_records = records;
        m_minStartTime = minStartTime;
        m_maxBackfillSeconds = maxBackfillSeconds;
    }

    /**
     * Ordered list the backfill range is computed from; BackfillStep copies it before appending
     * the live reading, so this list is left as it was.
     */
    private List<Glucose> m_records;
    /**
     * Lower bound in transmitter time that BackfillStep passes on to calculateRange.
     */
    private TransmitterTime m_minStartTime;
    /**
     * Longest span in seconds a backfill may cover; create sets it to the same value it uses as
     * the database window length.
     */
    private long m_maxBackfillSeconds;

    /**
     * Returns the stored list itself, not a copy.
     */
    public final List<Glucose> getRecords()
    {
        return m_records;
    }

    public final TransmitterTime getMinStartTime()
    {
        return m_minStartTime;
    }

    public final long getMaxBackfillSeconds()
    {
        return m_maxBackfillSeconds;
    }
}
