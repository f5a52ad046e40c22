/*
 * Drives the alert settings screens through Robolectric as a user would, building each screen from
 * the intent the previous tap started, and checks results by reading the settings back from the
 * CGM provider. alerts() gives each test a set-up app on the alerts overview. click, next and
 * press tap a view, a wizard Next or a dialog button, and pick and setTime set pickers by their
 * shown text or time. Static dialog and corruption state is reset after every test.
 */
package com.fendaria.cgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.DatabaseCorruptionHandler;
import com.fendaria.cgm.activities.MenuActivity;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.alertdialogs.DialogCreator;
import com.fendaria.cgm.activities.alertdialogs.DialogDemoActivity;
import com.fendaria.cgm.activities.alertsettings.AlertsActivity;
import com.fendaria.cgm.activities.alertsettings.UserLowAlertSettingsActivity;
import com.fendaria.cgm.activities.alertsettings.alertschedule.AlertScheduleEditDaysActivity;
import com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard.AlertScheduleAlwaysSoundActivity;
import com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard.AlertScheduleNameActivity;
import com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard.AlertScheduleSetHighGlucoseActivity;
import com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard.AlertScheduleSetLowGlucoseActivity;
import com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard.AlertScheduleSetScheduleDaysActivity;
import com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard.AlertScheduleStartTimeActivity;
import com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard.AlertScheduleStopTimeActivity;
import com.fendaria.cgm.activities.alertsettings.alertschedule.setupwizard.AlertScheduleSummaryActivity;
import com.fendaria.cgm.activities.notifications.NotificationDemoActivity;
import com.fendaria.cgm.activities.notifications.ResumingActivity;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.platform_database.database.CgmDatabaseComponent;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The alert settings screens as the settings menu opens them (the alerts overview, a per-alert
 * editor, the schedule wizard and its edit screens), the debug demo screens, and the database
 * error dialog a failing write brings up.
 */
public class AlertSettingsTest extends StartedApp
{
    /**
     * Runs after each test, failed ones included; the flag is set by its field name through
     * reflection, so renaming that field breaks this reset only at run time.
     */
    @After
    public void clearDialogs()
    {
        // the process ends: the static corruption flag and stored alert dialogs go with it
        ReflectionHelpers.setStaticField(DatabaseCorruptionHandler.class, "s_isDatabaseCorrupted", false);
        // Drops the alert dialogs DialogCreator keeps, so none carries into the next test.
        DialogCreator.clearAlerts();
    }

    @Test
    public void lowAlertEditorSavesThresholdAndOffThenResetRestoresDefaults() throws Exception
    {
        AlertsActivity alerts = alerts();
        // Cell 0_2 opens the low alert editor; click returns the start its tap made and open
        // builds that activity.
        UserLowAlertSettingsActivity low = open(UserLowAlertSettingsActivity.class, click(alerts, R.id.id_cell_0_2));
        CgmService provider = ActivitiesConnections.instance().getCGMProvider();

        click(low, R.id.id_notify_me_below_cell);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker shows mmol/L while the setting is kept in mg/dL: 3.7 × 18 = 66.6, stored as
        // 67.
        pick(picker.findViewById(R.id.number_picker), "3.7");
        // press idles the main looper after the click, so the save has run before the read.
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // Set 0 is the one this editor writes; the wizard test writes set 1.
        assertEquals(67, provider.getAlertSettings(0).getUserLow().getThreshold());
        // One tap turns the low alert off; the reset below turns it back on.
        click(low, R.id.id_low_alert_cell);
        assertFalse(provider.getAlertSettings(0).getUserLow().isEnabled());

        // The overview built earlier is still usable for its reset row, which asks for
        // confirmation in a dialog.
        click(alerts, R.id.id_alerts_reset_alert_settings);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Polled, not asserted at once, so the check does not rely on the reset finishing within
        // press's single idle.
        await(() -> provider.getAlertSettings(0).getUserLow().isEnabled());
        // Compared with the model's default, so changing that default does not break the test.
        assertEquals(UserAlertProperties.getDefaultUserAlert(AlertKind.UserSelectLowGlucose).getThreshold(), provider.getAlertSettings(0).getUserLow().getThreshold());
    }

    @Test
    public void soundListPreviewsTheTappedSoundAndSaveStoresIt() throws Exception
    {
        // A thread-safe list, as players may be added off the test thread while await reads them.
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AlertsActivity alerts = alerts();
        UserLowAlertSettingsActivity low = open(UserLowAlertSettingsActivity.class, click(alerts, R.id.id_cell_0_2));

        click(low, R.id.id_sound_cell);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView sounds = picker.findViewById(R.id.soundsList);
        // Rows become child views only once populated, and getChildAt needs them.
        shadowOf(sounds).populateItems();
        for (AlertSound sound : new AlertSound[] {AlertSound.Beep, AlertSound.Dinging})
        {
            // Found by file name, so list order does not matter; an absent name gives -1 and no
            // row.
            int row = ((ArrayAdapter<String>) sounds.getAdapter()).getPosition(sound.getAlertSoundFileName());
            // The second tap replaces the first choice, so Dinging is what saving stores.
            sounds.performItemClick(sounds.getChildAt(row), row, row);
        }
        // the preview plays on the media handler's own thread
        await(() -> players.stream().anyMatch(MediaPlayer::isPlaying));
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(AlertSound.Dinging, ActivitiesConnections.instance().getCGMProvider().getAlertSettings(0).getUserLow().getAlertSound());
    }

    @Test
    public void scheduleWizardRefusesAnEmptyNameSavesScheduleOneAndTheDaysScreenChangesIt() throws Exception
    {
        AlertsActivity alerts = alerts();
        // Cell 1_0 starts the schedule wizard at its name step.
        AlertScheduleNameActivity name = open(AlertScheduleNameActivity.class, click(alerts, R.id.id_cell_1_0));
        name.findViewById(R.id.actualPositive).performClick();
        // No start: the empty name kept the wizard on this step.
        assertNull(shadowOf(name).getNextStartedActivity());
        // the user types a name, by which time Next takes taps again (it ignores them for a moment after one)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) name.findViewById(R.id.id_schedule_name_enter)).setText("Night");

        // Each step is built from the start its Next made.
        AlertScheduleStartTimeActivity start = open(AlertScheduleStartTimeActivity.class, next(name, AlertScheduleStartTimeActivity.class));
        // 22:00 here and 06:30 below: the schedule runs across midnight.
        setTime(start, R.id.id_start_time_picker, 22, 0);
        AlertScheduleStopTimeActivity stop = open(AlertScheduleStopTimeActivity.class, next(start, AlertScheduleStopTimeActivity.class));
        setTime(stop, R.id.id_stop_time_picker, 6, 30);
        AlertScheduleSetScheduleDaysActivity days = open(AlertScheduleSetScheduleDaysActivity.class, next(stop, AlertScheduleSetScheduleDaysActivity.class));
        // Cells 0_0 and 0_6 are Sunday and Saturday, the first and last entries checked below.
        click(days, R.id.id_cell_0_0);
        click(days, R.id.id_cell_0_6);
        AlertScheduleSetLowGlucoseActivity low = open(AlertScheduleSetLowGlucoseActivity.class, next(days, AlertScheduleSetLowGlucoseActivity.class));
        // Stored in mg/dL: 3.9 × 18 = 70.2 gives 70, and 11.1 × 18 = 199.8 gives 200.
        pick(low.findViewById(R.id.number_picker), "3.9");
        AlertScheduleSetHighGlucoseActivity high = open(AlertScheduleSetHighGlucoseActivity.class, next(low, AlertScheduleSetHighGlucoseActivity.class));
        pick(high.findViewById(R.id.number_picker), "11.1");
        AlertScheduleAlwaysSoundActivity sound = open(AlertScheduleAlwaysSoundActivity.class, next(high, AlertScheduleAlwaysSoundActivity.class));
        AlertScheduleSummaryActivity summary = open(AlertScheduleSummaryActivity.class, next(sound, AlertScheduleSummaryActivity.class));
        // Saving returns to the overview, built next so the days editor can be opened from it.
        summary.findViewById(R.id.actualPositive).performClick();
        alerts = open(AlertsActivity.class, nextStarted(AlertsActivity.class));

        CgmService provider = ActivitiesConnections.instance().getCGMProvider();
        DexAlertSchedule schedule = provider.getAlertSchedule(1);
        assertEquals("Night", schedule.getScheduleName());
        assertTrue(schedule.isAlertScheduleEnabled());
        // Seconds after midnight: 22:00 is 79200 and 06:30 is 23400, so an overnight schedule ends
        // below its start.
        assertEquals(22 * 3600, schedule.getStartTime());
        assertEquals(6 * 3600 + 30 * 60, schedule.getEndTime());
        assertEquals("[true, false, false, false, false, false, true]", days(schedule));
        assertEquals(70, provider.getAlertSettings(1).getUserLow().getThreshold());
        assertEquals(200, provider.getAlertSettings(1).getUserHigh().getThreshold());

        // Cell 1_4 opens the days editor for this schedule; its cell 0_1 is Monday.
        AlertScheduleEditDaysActivity edit = open(AlertScheduleEditDaysActivity.class, click(alerts, R.id.id_cell_1_4));
        click(edit, R.id.id_cell_0_1);
        // Leaving with back keeps the change.
        edit.onBackPressed();
        assertEquals("[true, true, false, false, false, false, true]", days(provider.getAlertSchedule(1)));
    }

    @Test
    public void demoScreensOpenAndTheirRowsShowADialogAndPostANotification() throws Exception
    {
        CgmApplication app = startApp();
        Activity notifications = open(NotificationDemoActivity.class, new Intent(app, NotificationDemoActivity.class));
        // The first row schedules a demo notification, announced by a toast five seconds ahead.
        firstRow(notifications, R.id.notification_list, R.id.notification_list_item).performClick();
        assertEquals("5 seconds until notification.", ShadowToast.getTextOfLatestToast());
        NotificationManager system = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polled until the manager holds a notification.
        await(() -> shadowOf(system).size() > 0);

        Activity dialogs = open(DialogDemoActivity.class, new Intent(app, DialogDemoActivity.class));
        firstRow(dialogs, R.id.dialog_list, R.id.dialog_list_item).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // ResumingActivity finishes itself during setup(), so isFinishing is already true.
        assertTrue(open(ResumingActivity.class, new Intent(app, ResumingActivity.class)).isFinishing());
    }

    @Test
    public void failingDatabaseWriteShowsTheDatabaseErrorDialog() throws Exception
    {
        AlertsActivity alerts = alerts();
        // Opened before the trigger exists, so the editor loads from a working database.
        UserLowAlertSettingsActivity low = open(UserLowAlertSettingsActivity.class, click(alerts, R.id.id_cell_0_2));
        // the database starts failing: SQLite refuses every write to the alert settings table
        String path = alerts.getDatabasePath(CgmDatabaseComponent.DATABASE_NAME).getPath();
        // A second connection to the app's database file, closed before the tap so only the
        // trigger stays.
        try (SQLiteDatabase disk = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE))
        {
            // Every INSERT into UserAlertProperties now aborts with a SQLite error.
            disk.execSQL("CREATE TRIGGER refuse BEFORE INSERT ON UserAlertProperties BEGIN SELECT RAISE(ABORT, 'disk I/O error'); END");
        }

        // Toggling the alert saves the setting, and that save now fails.
        click(low, R.id.id_low_alert_cell);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The error dialog is recognised by its sqlReinstall view, not by its text.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.sqlReinstall));
    }

    /** The alerts overview, as the settings menu's Alerts row opens it after setup. */
    private AlertsActivity alerts() throws Exception
    {
        CgmApplication app = startApp();
        completeSetup(app);
        // the app was in use a moment ago: coming to the front does not send the user to the trend screen
        app.getComponent(AppSettings.class).setBackgroundedTime(SystemTime.getCurrentSystemTime().getTimeInSeconds());
        // Cell 0_0 of the menu, used below, is its Alerts row.
        MenuActivity menu = open(MenuActivity.class, new Intent(app, MenuActivity.class));
        return open(AlertsActivity.class, click(menu, R.id.id_cell_0_0));
    }

    private static <T extends Activity> T open(Class<T> activity, Intent intent)
    {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be tapped.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Taps the view and returns the activity start the tap made. */
    private static Intent click(Activity activity, int id)
    {
        activity.findViewById(id).performClick();
        // Lets the tap's posted work, such as an activity start, run first.
        shadowOf(Looper.getMainLooper()).idle();
        // Null if the tap started nothing; reading a start removes it, so later calls see only
        // newer starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps a wizard step's Next and returns the next step's start. */
    private static Intent next(Activity step, Class<?> nextStep) throws InterruptedException
    {
        // actualPositive is the Next button on every wizard step used here.
        step.findViewById(R.id.actualPositive).performClick();
        return nextStarted(nextStep);
    }

    private static void press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the picker to the entry showing that text. */
    private static void pick(NumberPicker picker, String shown)
    {
        // Found by shown text, so callers name values as the user sees them.
        int index = Arrays.asList(picker.getDisplayedValues()).indexOf(shown);
        assertTrue(shown, index >= 0);
        // setValue takes a value, not an index, so this holds only for pickers whose minimum value
        // is 0.
        picker.setValue(index);
    }

    /** Taps the time field and sets the time in the picker dialog it opens. */
    private static void setTime(Activity activity, int field, int hour, int minute)
    {
        activity.findViewById(field).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour in 24-hour form, as the wizard test's 22:00 needs.
        dialog.updateTime(hour, minute);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static View firstRow(Activity activity, int list, int item)
    {
        ListView listView = activity.findViewById(list);
        shadowOf(listView).populateItems();
        // Child 0 is the first row; the tappable view is found inside it by id.
        return listView.getChildAt(0).findViewById(item);
    }

    /** The schedule's days, Sunday to Saturday. */
    private static String days(DexAlertSchedule schedule)
    {
        // Sunday first, the order that the days screens' cells 0_0 to 0_6 follow.
        return Arrays.toString(new boolean[] {schedule.isSundayEnabled(), schedule.isMondayEnabled(), schedule.isTuesdayEnabled(),
                schedule.isWednesdayEnabled(), schedule.isThursdayEnabled(), schedule.isFridayEnabled(), schedule.isSaturdayEnabled()});
    }
}
