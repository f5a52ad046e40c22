package com.fendaria.cgm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toolbar;
import android.widget.VideoView;

import com.fendaria.cgm.activities.EnterSensorCodeActivity;
import com.fendaria.cgm.activities.MenuActivity;
import com.fendaria.cgm.activities.MeterEntryActivity;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SensorCodeEntry;
import com.fendaria.cgm.activities.SensorCodeIntroActivity;
import com.fendaria.cgm.activities.SensorInsertionVideoActivity;
import com.fendaria.cgm.activities.SensorRemovalActivity;
import com.fendaria.cgm.activities.SettingsTransmitterActivity;
import com.fendaria.cgm.activities.TransmitterSnEntryActivity;
import com.fendaria.cgm.activities.TransmitterSnScanActivity;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.activities.VideoViewActivity;
import com.fendaria.cgm.component_provider.CgmComponents;
import com.fendaria.cgm.data.CgmDataAccessLayer;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.start.StandInAir;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sensor session's screens after setup, with the transmitter stand-in on the air: calibrating,
 * stopping the session, and pairing a new transmitter with its sensor code, serial number and
 * insertion video.
 */
public class SensorScreensTest extends StartedApp
{
    private CgmApplication m_app;

    @Test
    public void calibrationInManualCalibrationClosesTheScreenAndTheNextConnectionSendsIt() throws Exception
    {
        // a sensor started in the app without a sensor code: the session asks for calibrations
        StandInAir air = putOnAir("8G12AB");
        air.getTransmitter().stopSession();
        m_app = startApp();
        completeSetup(m_app);
        pair(m_app, "8G12AB");
        provider().startSensor(SystemTime.getCurrentSystemTime());
        MenuItem calibrate = ((Toolbar) trend().findViewById(R.id.toolbar_trend)).getMenu().findItem(R.id.id_home_calibrate);
        await(calibrate::isVisible);
        calibrate.getActionView().performClick();
        MeterEntryActivity entry = open(MeterEntryActivity.class);
        ((EditText) entry.findViewById(R.id.id_calibrate_number)).setText("6.4");
        click(entry, "Save");
        confirm("Is This Correct?");

        await(entry::isFinishing);
        ImageView check = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_image);
        assertEquals(R.drawable.ic_green_check, shadowOf(check.getDrawable()).getCreatedFromResId());
        // the transmitter's next reading (121): the next connection takes the calibration and
        // hands the reading on, to AndroidAPS too, with the meter's stored record id
        TimeBase.addTimeOffsetSeconds(300);
        air.getTransmitter().advanceClock(300);
        await(() -> androidAps() != null && IntStream.of(androidAps().getIntArrayExtra("evgs")).anyMatch(egv -> egv == 121));
        List<String> requests = air.getTransmitter().getRequests();
        assertTrue(requests.subList(requests.indexOf("Disconnect"), requests.size()).contains("Calibration"));
        SystemTime now = SystemTime.getCurrentSystemTime();
        List<Meter> stored = m_app.getComponent(CgmDataAccessLayer.class).getCalibrationRecords(now.subtractSeconds(3600), now);
        assertArrayEquals(new int[] {115}, androidAps().getIntArrayExtra("meterValues"));
        assertArrayEquals(new int[] {stored.get(0).getRecordID()}, androidAps().getIntArrayExtra("meterRecordIDs"));
    }

    @Test
    public void stopSensorInTheMenuQueuesTheStopAndOpensSensorRemoval() throws Exception
    {
        menuInSession().findViewById(R.id.id_cell_4_0).performClick();
        confirm("Stop Sensor?");

        nextStarted(SensorRemovalActivity.class);
        List<CgmCommand> pending = m_app.getComponent(CgmDataAccessLayer.class).getPendingStartStopCommands();
        assertEquals(CgmCommand.CommandType.StopSensor, pending.get(pending.size() - 1).getCommandType());
    }

    @Test
    public void theTransmitterSettingsSetTheGraphHeightTo300AndBackTo400() throws Exception
    {
        m_app = startApp();
        SettingsTransmitterActivity settings = Robolectric.buildActivity(SettingsTransmitterActivity.class).setup().get();

        settings.findViewById(R.id.settings_graph_height_300_mgdl).performClick();
        assertEquals(300, provider().getKeyValues().getGraphHeight());
        settings.findViewById(R.id.settings_graph_height_400_mgdl).performClick();
        assertEquals(400, provider().getKeyValues().getGraphHeight());
    }

    @Test
    public void pairingANewTransmitterStopsTheSessionTakesCodeAndSerialAndEndsOnTrend() throws Exception
    {
        menuInSession().findViewById(R.id.id_cell_0_5).performClick();
        open(SettingsTransmitterActivity.class).findViewById(R.id.settings_transmitter_pair_new).performClick();
        // a session runs: it is to stop first
        confirm("Stop Sensor?");
        open(SensorCodeIntroActivity.class).findViewById(R.id.actualPositive).performClick();
        click(open(EnterSensorCodeActivity.class), "Enter Code");

        SensorCodeEntry code = open(SensorCodeEntry.class);
        enter(code, R.id.id_enter_sensor_code, "1234");
        confirm("Invalid Sensor Code");
        enter(code, R.id.id_enter_sensor_code, "5915");
        assertEquals("5915", provider().getSensorCode().getSensorCode());

        click(open(TransmitterSnScanActivity.class), "Enter Manually");
        TransmitterSnEntryActivity serial = open(TransmitterSnEntryActivity.class);
        enter(serial, R.id.id_enter_transmitter_sn_enter, "7G12AB");
        confirm("Invalid Serial Number");
        assertEquals("8G00CD", provider().getTransmitterInfo().getTransmitterId().toString());
        enter(serial, R.id.id_enter_transmitter_sn_enter, "8G12AB");
        assertEquals("8G12AB", provider().getTransmitterInfo().getTransmitterId().toString());

        SensorInsertionVideoActivity insertion = open(SensorInsertionVideoActivity.class);
        insertion.findViewById(R.id.id_insert_sensor_video_view).performClick();
        VideoViewActivity video = open(VideoViewActivity.class);
        shadowOf((VideoView) video.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
        insertion.findViewById(R.id.actualPositive).performClick();
        nextStarted(TrendActivity.class);
    }

    /**
     * The menu, opened from the trend screen after setup, the transmitter 8G00CD on the air and
     * paired, once the app has taken its running session.
     */
    private MenuActivity menuInSession() throws InterruptedException
    {
        putOnAir("8G00CD");
        m_app = startApp();
        completeSetup(m_app);
        pair(m_app, "8G00CD");
        TrendActivity trend = trend();
        await(() -> provider().getSensorInsertionTime() != SystemTime.Unknown);
        ((Toolbar) trend.findViewById(R.id.toolbar_trend)).getMenu().findItem(R.id.id_home_menu).getActionView().performClick();
        return open(MenuActivity.class);
    }

    /** The trend screen, as the launcher opens it after setup. */
    private TrendActivity trend() throws InterruptedException
    {
        splash(m_app);
        return open(TrendActivity.class);
    }

    /** The app's latest broadcast to AndroidAPS. */
    private Intent androidAps()
    {
        Intent latest = null;
        for (Intent broadcast : shadowOf(m_app).getBroadcastIntents())
        {
            latest = "com.fendaria.cgm.AndroidAPSEVGCallback.BROADCAST".equals(broadcast.getAction()) ? broadcast : latest;
        }
        return latest;
    }

    private CgmService provider()
    {
        return m_app.getComponent(CgmComponents.class).getCgmProvider();
    }

    /** The activity the app starts next, created as Android does. */
    private static <T extends Activity> T open(Class<T> activity) throws InterruptedException
    {
        return Robolectric.buildActivity(activity, nextStarted(activity)).setup().get();
    }

    /** Types the text into the field, saves and confirms. */
    private static void enter(Activity screen, int field, String text)
    {
        EditText edit = screen.findViewById(field);
        // as the user's tap gives it the focus (Robolectric's activity reports only the focus set here)
        shadowOf(screen).setCurrentFocus(edit);
        edit.setText(text);
        screen.findViewById(R.id.id_save).performClick();
        confirm("Is This Correct?");
    }

    /** Taps the positive button of the dialog showing that text (its handler runs on the main looper). */
    private static void confirm(String text)
    {
        dialog(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity screen, String text)
    {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The shown dialog with that text, or null (others, e.g. the app's sign-in reminder, may be shown too). */
    private static AlertDialog dialog(String text)
    {
        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())
        {
            ArrayList<View> found = new ArrayList<>();
            shown.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            dialog = shown.isShowing() && !found.isEmpty() ? (AlertDialog) shown : dialog;
        }
        return dialog;
    }
}
