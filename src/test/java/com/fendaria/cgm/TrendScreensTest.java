package com.fendaria.cgm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.fendaria.cgm.activities.AppCompatabilityActivity;
import com.fendaria.cgm.activities.MeterEntryActivity;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.component_provider.CgmComponents;
import com.fendaria.cgm.data.CgmDataAccessLayer;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.start.StandInAir;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The trend screen and what it opens, with the transmitter stand-in on the air.
 */
public class TrendScreensTest extends StartedApp
{
    private static final String TRANSMITTER = "8G12AB";

    private StandInAir m_air;

    @Test
    public void trendShowsTheTransmittersLatestReading() throws Exception
    {
        CgmApplication app = setUpWithTheTransmitter();
        pair(app, TRANSMITTER);
        TrendActivity trend = trend(app);

        // 119 mg/dL, shown in mmol/L
        await(() -> "6.6".equals(text(trend, R.id.textViewEGV)));
    }

    @Test
    public void calibrationInManualCalibrationClosesTheScreenAndTheNextConnectionSendsIt() throws Exception
    {
        // a sensor started without a sensor code: the session asks for calibrations
        CgmApplication app = setUpWithTheTransmitter();
        m_air.getTransmitter().stopSession();
        pair(app, TRANSMITTER);
        app.getComponent(CgmComponents.class).getCgmProvider().startSensor(SystemTime.getCurrentSystemTime());
        TrendActivity trend = trend(app);
        MenuItem calibrate = ((Toolbar) trend.findViewById(R.id.toolbar_trend)).getMenu().findItem(R.id.id_home_calibrate);
        await(calibrate::isVisible);
        calibrate.getActionView().performClick();
        MeterEntryActivity entry = Robolectric.buildActivity(MeterEntryActivity.class, nextStarted(MeterEntryActivity.class)).setup().get();
        ((EditText) entry.findViewById(R.id.id_calibrate_number)).setText("6.4");
        click(entry, "Save");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(entry::isFinishing);
        ImageView check = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_image);
        assertEquals(R.drawable.ic_green_check, shadowOf(check.getDrawable()).getCreatedFromResId());
        // the transmitter's next reading (121): the next connection takes the calibration and
        // hands the reading on, to AndroidAPS too, with the meter's stored record id
        TimeBase.addTimeOffsetSeconds(300);
        m_air.getTransmitter().advanceClock(300);
        await(() -> androidAps(app) != null && IntStream.of(androidAps(app).getIntArrayExtra("evgs")).anyMatch(egv -> egv == 121));
        assertTrue(requests().subList(requests().indexOf("Disconnect"), requests().size()).contains("Calibration"));
        SystemTime now = SystemTime.getCurrentSystemTime();
        List<Meter> stored = app.getComponent(CgmDataAccessLayer.class).getCalibrationRecords(now.subtractSeconds(3600), now);
        assertArrayEquals(new int[] {115}, androidAps(app).getIntArrayExtra("meterValues"));
        assertArrayEquals(new int[] {stored.get(0).getRecordID()}, androidAps(app).getIntArrayExtra("meterRecordIDs"));
    }

    /** The app after setup, the transmitter on the air (not yet paired). */
    private CgmApplication setUpWithTheTransmitter() throws InterruptedException
    {
        m_air = putOnAir(TRANSMITTER);
        CgmApplication app = startApp();
        completeSetup(app);
        return app;
    }

    /** The trend screen, as the launcher opens it after setup. */
    private static TrendActivity trend(CgmApplication app) throws InterruptedException
    {
        Robolectric.buildActivity(AppCompatabilityActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        return Robolectric.buildActivity(TrendActivity.class, nextStarted(TrendActivity.class)).setup().get();
    }

    /** The app's latest broadcast to AndroidAPS. */
    private static Intent androidAps(CgmApplication app)
    {
        Intent latest = null;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents())
        {
            latest = "com.fendaria.cgm.AndroidAPSEVGCallback.BROADCAST".equals(broadcast.getAction()) ? broadcast : latest;
        }
        return latest;
    }

    private List<String> requests()
    {
        return m_air.getTransmitter().getRequests();
    }

    private static void click(Activity activity, String text)
    {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
