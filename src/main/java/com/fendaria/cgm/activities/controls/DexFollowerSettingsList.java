/*
 * Shows a follower's alert settings in a layout inflated into this LinearLayout. setFollower
 * writes each alert row's On/Off text into its first cell, the formatted threshold into its
 * threshold cell and the formatted delay into its delay cell. Threshold and delay cells are hidden
 * while their alert is off. setTrendAccessViewVisible separately shows or hides the trend-graph
 * cell and its border.
 */
package com.fendaria.cgm.activities.controls;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.model.Follower;

public class DexFollowerSettingsList extends LinearLayout {
    public DexFollowerSettingsList(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        inflate();
    }

    private void inflate() {
        final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view puts the layout's cells directly under it, so the findViewById
        // calls below find them.
        inflater.inflate(R.layout.dex_follower_settings_list, this, true);
    }

    /**
     * The cell and its border are toggled together; GONE also frees their space in the list.
     */
    public void setTrendAccessViewVisible(final boolean isVisible) {
        findViewById(R.id.id_trend_graph_cell).setVisibility(isVisible ? VISIBLE : GONE);
        findViewById(R.id.review_allow_trend_graph_view_border).setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setFollower(final Follower follower) {
        // Only the On/Off text of the trend-graph cell is set here; its visibility comes from
        // setTrendAccessViewVisible.
        setupEnabledCell(R.id.id_trend_graph_cell, follower.hasTrendPermission());

        final boolean isUrgentLowEnabled = follower.isUrgentLowEnabled();
        // Row 0 is urgent low and has no delay cell; row 3 is no data and has no threshold cell,
        // so its delay sits in the second cell.
        setupEnabledCell(R.id.id_cell_0_0, isUrgentLowEnabled);
        setupThresholdCell(R.id.id_cell_0_1, follower.getUrgentLowThreshold(), isUrgentLowEnabled);

        final boolean isLowEnabled = follower.isLowEnabled();
        setupEnabledCell(R.id.id_cell_1_0, isLowEnabled);
        setupThresholdCell(R.id.id_cell_1_1, follower.getLowThreshold(), isLowEnabled);
        setupDelayCell(R.id.id_cell_1_2, follower.getLowDelay(), isLowEnabled);

        final boolean isHighEnabled = follower.isHighEnabled();
        setupEnabledCell(R.id.id_cell_2_0, isHighEnabled);
        setupThresholdCell(R.id.id_cell_2_1, follower.getHighThreshold(), isHighEnabled);
        setupDelayCell(R.id.id_cell_2_2, follower.getHighDelay(), isHighEnabled);

        final boolean isNoDataEnabled = follower.isNoDataEnabled();
        setupEnabledCell(R.id.id_cell_3_0, isNoDataEnabled);
        setupDelayCell(R.id.id_cell_3_1, follower.getNoDataDelay(), isNoDataEnabled);
    }

    private void setupEnabledCell(final int viewId, final boolean isOn) {
        final DexListNavView dexListNavView = findNavViewByID(viewId);

        // The On/Off cell itself is never hidden; only the cells that depend on it are.
        final int idResource = isOn ? R.string.alert_text_on : R.string.alert_text_off;
        dexListNavView.setEndText(getContext().getString(idResource));
    }

    private void setupThresholdCell(final int viewId, final int egv, boolean isEnabled) {
        final DexListNavView dexListNavView = findNavViewByID(viewId);

        dexListNavView.setEndText(getLocalizedString(egv));

        final int visibility = isEnabled ? VISIBLE : GONE;
        dexListNavView.setVisibility(visibility);
    }

    private void setupDelayCell(final int viewId, final int delay, final boolean isEnabled) {
        final DexListNavView dexListNavView = findNavViewByID(viewId);

        dexListNavView.setEndText(getDelayString(getContext(), delay));

        final int visibility = isEnabled ? VISIBLE : GONE;
        dexListNavView.setVisibility(visibility);
    }

    @NonNull
    private String getLocalizedString(final int egv) {
        // Fills the share_mgdl format with the value and unit name from MmolUtil, so the shown
        // number follows the user's chosen unit.
        return String.format(getContext().getString(R.string.share_mgdl), MmolUtil.getLocalizedEgv(egv), MmolUtil.getLocalizedEgvUnits());
    }

    /**
     * Splits delay by 60 into hours and remainder: 90 gives both parts (1 and 30), 60 uses the
     * fixed time_60 string, 120 gives the hours form with 2, and 45 gives the minutes form; 0 also
     * falls through to the minutes form and shows 0.
     */
    public static String getDelayString(final Context context, final int delay) {
        final int hours = delay / 60;
        final int mins = delay % 60;

        if (hours != 0 && mins != 0) {
            return String.format(context.getString(R.string.dex_share_hours_and_minutes), hours, mins);
        } else if (hours != 0) {
            if (hours == 1) {
                return context.getString(R.string.time_60);
            } else {
                return String.format(context.getString(R.string.dex_share_hours), hours);
            }
        } else {
            return String.format(context.getString(R.string.dex_share_minutes), mins);
        }
    }

    /**
     * The cast fails if a requested id is not a DexListNavView in the inflated layout.
     */
    private DexListNavView findNavViewByID(final int resId) {
        return (DexListNavView)findViewById(resId);
    }
}
