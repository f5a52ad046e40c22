/*
 * Lets the user set up alerts for an invited follower on a grid of cells where each row is one
 * alert type, holding its switch, its threshold row and its delay row. Every edit is written
 * straight into the FollowerInvitationData singleton, and reloadAlertSettings then rebuilds
 * m_currentSettings from it and repaints the row texts, so that snapshot is where the pickers take
 * their starting values. Thresholds are chosen in a single-column picker. Delays are chosen with
 * an hour picker plus one of two minute pickers, with m_currentHourValue and m_currentMinuteValue
 * carrying the time between dialog setup and save. Next opens the review screen.
 */
package com.fendaria.cgm.activities.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.DexListSwitchView;
import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.alertsettings.AlertsNumberPickerUtil;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.DexFollowerSettingsList;
import com.fendaria.cgm.model.Follower;

import java.util.ArrayList;
import java.util.List;

public class FollowerInvitationAlertSettingsActivity extends FollowerInvitationBaseActivity
{
    /**
     * m_twoHourValues serves the Low delay picker and m_sixHourValues serves High and No Data; in
     * both, entry i holds i, so the hour picker position equals the hour it stands for.
     */
    private int[] m_twoHourValues;
    private int[] m_sixHourValues;
    /**
     * m_minuteValues feeds the first minute picker for Low and High, m_noDataMinuteValues feeds
     * that picker for No Data, and m_minuteAlternateValues feeds the second minute picker, which
     * the save handler reads whenever the chosen hour is not zero.
     */
    private int[] m_minuteValues;
    private int[] m_noDataMinuteValues;
    private int[] m_minuteAlternateValues;

    /**
     * Scratch state for the delay dialog: setCurrentRepeatDefaults seeds it from m_currentSettings
     * before the dialog opens, the content setup preselects from it, and Save overwrites it with
     * the picked time.
     */
    private int m_currentHourValue = 0;
    private int m_currentMinuteValue = 0;
    /**
     * Snapshot of the invitation data, replaced by reloadAlertSettings after every change; the
     * threshold and delay pickers read their starting values from it.
     */
    private Follower m_currentSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate sets the content view, which must happen before insertNameForField and
        // the switch lookups call findViewById.
        super.onCreate(savedInstanceState);

        insertNameForField(R.id.id_followers_settings_set_text);

        // The switch callbacks are attached before reloadAlertSettings sets the checked states
        // from the stored data.
        setupSwitches();
        reloadAlertSettings();

        // These arrays are read only by the delay dialogs, which open on later clicks, so they
        // need only be set before any click arrives.
        m_twoHourValues = new int[] { 0, 1, 2 };
        m_sixHourValues = new int[] { 0, 1, 2, 3, 4, 5, 6 };
        m_minuteValues = getResources().getIntArray(R.array.time_duration_minute_values_15x5);
        m_noDataMinuteValues = getResources().getIntArray(R.array.time_duration_minute_values_30x5);
        m_minuteAlternateValues = getResources().getIntArray(R.array.time_duration_minute_values_5x5);
    }

    @Override
    protected int getContentViewID()
    {
        return R.layout.activity_follower_invitation_alert_settings;
    }

    private void setupSwitches()
    {
        // Urgent low is checked before its callback is attached; reloadAlertSettings then applies
        // the stored state, which for urgent low defaults to enabled.
        getSwitch(FollowerInvitationData.AlertType.UrgentLow).setSwitchChecked(true);
        setupSwitchCallback(FollowerInvitationData.AlertType.UrgentLow);
        setupSwitchCallback(FollowerInvitationData.AlertType.Low);
        setupSwitchCallback(FollowerInvitationData.AlertType.High);
        setupSwitchCallback(FollowerInvitationData.AlertType.NoData);
    }

    private void setupSwitchCallback(final FollowerInvitationData.AlertType alertType)
    {
        setSwitchCallback(alertType, () -> handleSwitch(alertType));
    }

    private void setSwitchCallback(FollowerInvitationData.AlertType alertType, final Runnable callback)
    {
        // The listener's arguments are dropped because handleSwitch reads the checked state back
        // from the switch itself.
        getSwitch(alertType).setSwitchCallback((switchView, isChecked) -> callback.run());
    }

    final void reloadAlertSettings()
    {
        // Rebuilds the snapshot from the singleton, so a change made through
        // FollowerInvitationData shows here only after this runs; urgent low has no delay and No
        // Data has no threshold, which is why those pairs are skipped below.
        m_currentSettings = FollowerInvitationData.getInstance().createFollower();

        setEnabled(FollowerInvitationData.AlertType.UrgentLow, m_currentSettings.isUrgentLowEnabled());
        setEnabled(FollowerInvitationData.AlertType.Low, m_currentSettings.isLowEnabled());
        setEnabled(FollowerInvitationData.AlertType.High, m_currentSettings.isHighEnabled());
        setEnabled(FollowerInvitationData.AlertType.NoData, m_currentSettings.isNoDataEnabled());

        setThreshold(FollowerInvitationData.AlertType.UrgentLow, m_currentSettings.getUrgentLowThreshold());
        setThreshold(FollowerInvitationData.AlertType.Low, m_currentSettings.getLowThreshold());
        setThreshold(FollowerInvitationData.AlertType.High, m_currentSettings.getHighThreshold());

        setDelay(FollowerInvitationData.AlertType.Low, m_currentSettings.getLowDelay());
        setDelay(FollowerInvitationData.AlertType.High, m_currentSettings.getHighDelay());
        setDelay(FollowerInvitationData.AlertType.NoData, m_currentSettings.getNoDataDelay());
    }

    private void setEnabled(FollowerInvitationData.AlertType alertType, boolean enabled)
    {
        getSwitch(alertType).setSwitchChecked(enabled);
    }

    private void setThreshold(FollowerInvitationData.AlertType alertType, int threshold)
    {
        // The threshold is stored as one integer; MmolUtil turns it and the unit label into the
        // user's units, and both fill the share_mgdl format string.
        String thresholdText = String.format(getString(R.string.share_mgdl), MmolUtil.getLocalizedEgv(threshold), MmolUtil.getLocalizedEgvUnits());
        getThresholdNav(alertType).setEndText(thresholdText);
    }

    private void setDelay(FollowerInvitationData.AlertType alertType, int delayInMinutes)
    {
        // The delay is in minutes, for example 90, and DexFollowerSettingsList turns it into the
        // row's display text.
        String delayText = DexFollowerSettingsList.getDelayString(this, delayInMinutes);
        getDelayNav(alertType).setEndText(delayText);
    }

    private DexListSwitchView getSwitch(FollowerInvitationData.AlertType alertType)
    {
        // Cell ids follow row and column: the row is the alert's position in the enum, from 0 for
        // urgent low to 3 for No Data, and column 0 holds its switch.
        int switchViewId;

        switch (alertType)
        {
            case UrgentLow:
                switchViewId = R.id.id_cell_0_0;
                break;

            case Low:
                switchViewId = R.id.id_cell_1_0;
                break;

            case High:
                switchViewId = R.id.id_cell_2_0;
                break;

            case NoData:
                switchViewId = R.id.id_cell_3_0;
                break;

            default:
                throw new IllegalArgumentException("Could not find switch for alert type: " + alertType.name());
        }

        return findViewById(switchViewId);
    }

    private DexListNavView getThresholdNav(FollowerInvitationData.AlertType alertType)
    {
        // Column 1 holds the threshold; No Data has none and throws here, so callers must not ask
        // for it.
        int navViewId;

        switch (alertType)
        {
            case UrgentLow:
                navViewId = R.id.id_cell_0_1;
                break;

            case Low:
                navViewId = R.id.id_cell_1_1;
                break;

            case High:
                navViewId = R.id.id_cell_2_1;
                break;

            default:
                throw new IllegalArgumentException("Could not find threshold nav for alert type: " + alertType.name());
        }

        return findViewById(navViewId);
    }

    private DexListNavView getDelayNav(FollowerInvitationData.AlertType alertType)
    {
        // Column 2 holds the delay for the first three rows, but No Data has no threshold column,
        // so its delay sits in column 1.
        int navViewId;

        switch (alertType)
        {
            case UrgentLow:
                navViewId = R.id.id_cell_0_2;
                break;
            case Low:
                navViewId = R.id.id_cell_1_2;
                break;
            case High:
                navViewId = R.id.id_cell_2_2;
                break;
            case NoData:
                navViewId = R.id.id_cell_3_1;
                break;
            default:
                throw new IllegalArgumentException("Could not find delay nav for alert type: " + alertType.name());
        }

        return findViewById(navViewId);
    }

    private void handleSwitch(final FollowerInvitationData.AlertType alertType)
    {
        // Reads the state from the view and writes it to the singleton, then shows or hides the
        // help text and the dependent rows, and finally reloads so that m_currentSettings and the
        // row texts match the new state.
        boolean isSwitchChecked = getSwitch(alertType).isSwitchChecked();

        FollowerInvitationData.getInstance().setAlertEnabled(alertType, isSwitchChecked);

        showHelpInfo(alertType, isSwitchChecked);

        // No Data has no threshold row, and getThresholdNav would throw for it.
        if (alertType != FollowerInvitationData.AlertType.NoData)
        {
            getThresholdNav(alertType).setVisibility(isSwitchChecked ? View.VISIBLE : View.GONE);
        }

        // Urgent low's delay row is not toggled because setAlertDelay rejects urgent low, so that
        // alert has no delay to set.
        if (alertType != FollowerInvitationData.AlertType.UrgentLow)
        {
            getDelayNav(alertType).setVisibility(isSwitchChecked ? View.VISIBLE : View.GONE);
        }

        reloadAlertSettings();
    }

    private void showHelpInfo(FollowerInvitationData.AlertType alertType, boolean isChecked)
    {
        int helpInfoViewID;
        switch (alertType)
        {
            case UrgentLow:
                helpInfoViewID = R.id.id_followers_settings_your_text0;
                break;
            case Low:
                helpInfoViewID = R.id.id_followers_settings_your_text1;
                break;
            case High:
                helpInfoViewID = R.id.id_followers_settings_your_text2;
                break;
            case NoData:
                helpInfoViewID = R.id.id_followers_settings_your_text3;
                break;
            default:
                // The four enum values are all handled above; any other type would show no help
                // text.
                return;
        }

        TextView helpInfo = findViewById(helpInfoViewID);
        helpInfo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    public void onClickNext(View view)
    {
        Intent followerInvitationReviewIntent = new Intent(this, FollowerInvitationReviewActivity.class);
        // Passes the FromTrend flag on to the review screen, defaulting to false when this screen
        // was started without it.
        followerInvitationReviewIntent.putExtra("FromTrend", getIntent().getBooleanExtra("FromTrend", false));
        startActivity(followerInvitationReviewIntent);
    }

    public void onClickUrgentLowThreshold(View view)
    {
        showThresholdPicker(FollowerInvitationData.AlertType.UrgentLow);
    }

    public void onClickLowThreshold(View view)
    {
        showThresholdPicker(FollowerInvitationData.AlertType.Low);
    }

    public void onClickHighThreshold(View view)
    {
        showThresholdPicker(FollowerInvitationData.AlertType.High);
    }

    private void showThresholdPicker(FollowerInvitationData.AlertType alertType)
    {
        int[] options;
        String currentValue;
        int title;

        switch (alertType)
        {
            case UrgentLow:
                // Both arrays hold values in the stored integer units, and the mmol array is
                // converted only for display, so the saved threshold is always the raw integer
                // from options.
                options = getResources().getIntArray(MmolUtil.usesMmol() ? R.array.share_urgent_low_threshold_mmol : R.array.share_urgent_low_threshold);
                currentValue = MmolUtil.getLocalizedEgv(m_currentSettings.getUrgentLowThreshold());
                title = R.string.share_screen_text_39;
                break;

            case Low:
                options = getResources().getIntArray(MmolUtil.usesMmol() ? R.array.share_low_threshold_mmol : R.array.share_low_threshold);
                currentValue = MmolUtil.getLocalizedEgv(m_currentSettings.getLowThreshold());
                title = R.string.share_screen_text_39;
                break;

            case High:
                options = getResources().getIntArray(MmolUtil.usesMmol() ? R.array.share_high_threshold_mmol : R.array.share_high_threshold);
                currentValue = MmolUtil.getLocalizedEgv(m_currentSettings.getHighThreshold());
                title = R.string.share_screen_text_45;
                break;

            default:
                return;
        }

        // The picker preselects the entry whose text equals currentValue, so the display strings
        // and getLocalizedEgv must format the same value the same way.
        showPickerDialog(getLocalizedThresholdStrings(options), currentValue, title, new OnPickListener()
        {
            @Override
            protected void onPick(int index)
            {
                // The display list is built from options in the same order, so the picker position
                // indexes options directly; for example, index 2 saves options[2].
                int newValue = options[index];
                FollowerInvitationData.getInstance().setAlertThreshold(alertType, newValue);
                reloadAlertSettings();
            }
        });
    }

    /**
     * In mmol mode each option is converted and printed with Double.toString; otherwise each
     * integer is printed as it is.
     */
    private List<String> getLocalizedThresholdStrings(int[] options)
    {
        List<String> strings;
        if (MmolUtil.usesMmol())
        {
            double[] mmolOptions = MmolUtil.convertMgdlArrayToMmolArray(options);
            strings = getThresholdStrings(mmolOptions);
        }
        else
        {
            strings = getThresholdStrings(options);
        }
        return strings;
    }

    private List<String> getThresholdStrings(int[] values)
    {
        List<String> strings = new ArrayList<>();
        for (int value : values)
        {
            strings.add(Integer.toString(value));
        }
        return strings;
    }

    private List<String> getThresholdStrings(double[] values)
    {
        List<String> strings = new ArrayList<>();
        for (double value : values)
        {
            strings.add(Double.toString(value));
        }
        return strings;
    }

    public void showLowDelayPicker(View view)
    {
        // Low offers 0 to 2 hours, while the High and No Data pickers below offer 0 to 6.
        showPickerDialog(FollowerInvitationData.AlertType.Low, m_twoHourValues);
    }

    public void showHighDelayPicker(View view)
    {
        showPickerDialog(FollowerInvitationData.AlertType.High, m_sixHourValues);
    }

    public void showNoDataDelayPicker(View view)
    {
        showPickerDialog(FollowerInvitationData.AlertType.NoData, m_sixHourValues);
    }

    private void showPickerDialog(final FollowerInvitationData.AlertType alertType, final int[] hourValues)
    {
        // This must run before the dialog is built, because the content setup and the save handler
        // both read m_currentHourValue and m_currentMinuteValue.
        setCurrentRepeatDefaults(alertType);

        DexDialogBuilder dialogBuilder = new DexDialogBuilder(this);
        dialogBuilder.setContentLayout(R.layout.dialog_time_duration, view ->
        {
            // No Data uses its own list for the first minute picker, and the save handler picks
            // the same list, so the chosen index maps back to the right minute value.
            int[] currentMinuteValues = m_minuteValues;
            if (alertType == FollowerInvitationData.AlertType.NoData)
            {
                currentMinuteValues = m_noDataMinuteValues;
            }

            AlertsNumberPickerUtil pickerUtil = new AlertsNumberPickerUtil();
            // The hour picker drives which minute picker applies; the last hour value and both
            // minute lists are passed to the minute setup.
            pickerUtil.configureMaster(view, R.id.hour_picker, hourValues, m_currentHourValue);
            pickerUtil.configureSlave(view, R.id.minute_picker, R.id.minute_picker2, currentMinuteValues, true, hourValues[hourValues.length - 1],
                    m_currentMinuteValue, 1, m_minuteAlternateValues);
        });

        dialogBuilder.setPositiveButton(getString(R.string.button_text_save), (view) ->
        {
            // The hour picker's position indexes hourValues directly.
            m_currentHourValue = hourValues[((NumberPicker)view.getRootView().findViewById(R.id.hour_picker)).getValue()];
            NumberPicker minutePicker = view.getRootView().findViewById(R.id.minute_picker);
            NumberPicker minutePicker2 = view.getRootView().findViewById(R.id.minute_picker2);
            // At zero hours the first minute picker applies, using the No Data list for No Data;
            // for any nonzero hour the second picker's alternate list applies, so hour 1 with a
            // selected alternate value of 30 yields 1 hour 30 minutes.
            if (m_currentHourValue == 0)
            {
                m_currentMinuteValue = alertType == FollowerInvitationData.AlertType.NoData ?
                        m_noDataMinuteValues[minutePicker.getValue()] : m_minuteValues[minutePicker.getValue()];
            }
            else
            {
                m_currentMinuteValue = m_minuteAlternateValues[minutePicker2.getValue()];
            }

            updateRepeatDuration(m_currentHourValue, m_currentMinuteValue, alertType);
        });
        // Cancel leaves the stored delay unchanged; the scratch hour and minute are seeded again
        // the next time the dialog opens.
        dialogBuilder.setNegativeButton(getString(R.string.button_text_cancel), (view) ->
        {
        });

        dialogBuilder.setLoggingText(getString(R.string.dex_alerts_for_more_than));
        dialogBuilder.setTitle(getString(R.string.dex_alerts_for_more_than));
        dialogBuilder.show();
    }

    /**
     * Splits the stored delay into hours and minutes, so 90 gives hour 1 and minute 30, and 60
     * gives hour 1 and minute 0; urgent low matches no case, so its delay stays 0 and both parts
     * stay 0.
     */
    private void setCurrentRepeatDefaults(FollowerInvitationData.AlertType alertType)
    {
        m_currentHourValue = 0;
        m_currentMinuteValue = 0;

        int delay = 0;
        switch (alertType)
        {
            case Low:
                delay = m_currentSettings.getLowDelay();
                break;

            case High:
                delay = m_currentSettings.getHighDelay();
                break;

            case NoData:
                delay = m_currentSettings.getNoDataDelay();
                break;
        }
        if (delay >= 60)
        {
            m_currentHourValue = delay / 60;
        }
        int minutes = delay % 60;
        if (minutes > 0)
        {
            m_currentMinuteValue = minutes;
        }
    }

    private void updateRepeatDuration(int numHours, int numMinutes, FollowerInvitationData.AlertType alertType)
    {
        // For example, 1 hour and 30 minutes is stored as 90, the same minute count that
        // setCurrentRepeatDefaults splits apart again.
        int repeatDuration = (numHours * 60) + numMinutes;

        FollowerInvitationData.getInstance().setAlertDelay(alertType, repeatDuration);
        reloadAlertSettings();
    }

    private void showPickerDialog(final List<String> options, String currentValue, int titleStringId, final OnPickListener onPick)
    {
        // The displayed strings map to picker positions 0 to size − 1, and Save hands the selected
        // position to onPick.
        DexDialogBuilder dialogBuilder = new DexDialogBuilder(this);
        dialogBuilder.setContentLayout(R.layout.dialog_alerts_notify_me, view ->
        {
            ((TextView)view.findViewById(R.id.units)).setText(MmolUtil.getLocalizedEgvUnits());
            final NumberPicker numberPicker = view.findViewById(R.id.number_picker);
            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(options.size() - 1);
            numberPicker.setDisplayedValues(options.toArray(new String[options.size()]));
            numberPicker.setWrapSelectorWheel(false);
            // Blocking descendant focus keeps the picker's text field from taking focus and
            // editing, so a value can only be chosen by scrolling.
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // indexOf gives -1 when no text matches, and with wrapping off NumberPicker clamps
            // that to the first entry.
            numberPicker.setValue(options.indexOf(currentValue));

            AlertsNumberPickerUtil.setDividerColor(numberPicker, R.color.dex_dark_blue);
        });
        dialogBuilder.setPositiveButton(getString(R.string.button_text_save), (view) -> onPick.onPick(((NumberPicker)view.getRootView().findViewById(R.id.number_picker)).getValue()));
        dialogBuilder.setNegativeButton(getString(R.string.button_text_cancel), (view) ->
        {
        });

        // The title and the logging text come from the same string resource.
        dialogBuilder.setLoggingText(getString(titleStringId));
        dialogBuilder.setTitle(getString(titleStringId));
        dialogBuilder.show();
    }

    // Called with the index of the value chosen in the threshold picker.
    private abstract class OnPickListener
    {
        /**
         * Receives a picker position, not a value; each implementation looks the value up in its
         * own options array.
         */
        protected abstract void onPick(int index);
    }
}
