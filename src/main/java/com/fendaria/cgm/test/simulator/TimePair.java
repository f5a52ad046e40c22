/*
 * Holds one moment as two clocks in seconds: the system time and the transmitter time. No method
 * changes the fields after construction. addSeconds returns a new pair moved forward on both
 * clocks, so the difference between them, reported by getTxTimeOffset, stays fixed as simulated
 * time advances.
 */
package com.fendaria.cgm.test.simulator;

import com.fendaria.g6.region3.mmol.R;

public class TimePair
{
	public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
	public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
	public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
	public static final int abc_action_mode_done = R.string.abc_action_mode_done;
	public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
	public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
	public static final int abc_capital_off = R.string.abc_capital_off;
	public static final int abc_capital_on = R.string.abc_capital_on;
	public static final int abc_font_family_body_1_material = R.string.abc_font_family_body_1_material;
	public static final int abc_font_family_body_2_material = R.string.abc_font_family_body_2_material;
	public static final int abc_font_family_button_material = R.string.abc_font_family_button_material;
	public static final int abc_font_family_caption_material = R.string.abc_font_family_caption_material;
	public static final int abc_font_family_display_1_material = R.string.abc_font_family_display_1_material;
	public static final int abc_font_family_display_2_material = R.string.abc_font_family_display_2_material;
	public static final int abc_font_family_display_3_material = R.string.abc_font_family_display_3_material;
	public static final int abc_font_family_display_4_material = R.string.abc_font_family_display_4_material;
	public static final int abc_font_family_headline_material = R.string.abc_font_family_headline_material;
	public static final int abc_font_family_menu_material = R.string.abc_font_family_menu_material;
	public static final int abc_font_family_subhead_material = R.string.abc_font_family_subhead_material;
	public static final int abc_font_family_title_material = R.string.abc_font_family_title_material;
	public static final int abc_search_hint = R.string.abc_search_hint;
	public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
	public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
	public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
	public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
	public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
	public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
	public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
	public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
	public static final int app_name = R.string.app_name;
	public static final int cpb_default_rotation_speed = R.string.cpb_default_rotation_speed;
	public static final int cpb_default_sweep_speed = R.string.cpb_default_sweep_speed;
	public static final int cpb_default_use_gradient = R.string.cpb_default_use_gradient;
	public static final int search_menu_title = R.string.search_menu_title;
	public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

	/**
	 * Both values are counts in seconds, and the two clocks differ only by the offset set at
	 * construction.
	 */
	private long m_systemTimeSeconds;
	private long m_txTimeSeconds;

	public TimePair(long systemTimeSeconds, long txTimeSeconds)
	{
		m_systemTimeSeconds = systemTimeSeconds;
		m_txTimeSeconds = txTimeSeconds;
	}

	/**
	 * Leaves both times at 0, which gives an offset of 0.
	 */
	public TimePair()
	{
	}

	public final long getSystemTime()
	{
		return m_systemTimeSeconds;
	}

	public final long getTxTime()
	{
		return m_txTimeSeconds;
	}

	/**
	 * Shifts both clocks by the same amount and returns a new pair, leaving this one unchanged.
	 * For example, (1000, 400).addSeconds(60) gives (1060, 460). A negative argument moves both
	 * clocks back.
	 */
	public final TimePair addSeconds(long seconds)
	{
		return new TimePair(m_systemTimeSeconds + seconds, m_txTimeSeconds + seconds);
	}

	/**
	 * System time minus tx time. For (1000, 400) this is 600, and it stays 600 after any
	 * addSeconds. The result is negative when the tx clock is ahead.
	 */
	public final long getTxTimeOffset()
	{
		return m_systemTimeSeconds - m_txTimeSeconds;
	}
}
