/*
 * Drives the event screens through their real clicks and dialogs and reads the stored events back
 * through the CGM provider. entryScreen taps the history's add button, picks a row in the picker
 * dialog and builds the entry screen from the intent the app started, so the screen receives the
 * extras the app gave it. addAndConfirm then taps Add and accepts the confirmation, and the events
 * helper reads every event up to a minute ahead. The picker rows these tests use are 0 insulin, 2
 * carbs, 3 exercise and 4 health. The numbers checked show how values are stored, for example
 * insulin in hundredths of a unit.
 */
package com.fendaria.cgm;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.activities.event_entry.EventHistoryActivity;
import com.fendaria.cgm.activities.event_entry.ExerciseEntryActivity;
import com.fendaria.cgm.activities.event_entry.HealthEntryActivity;
import com.fendaria.cgm.activities.event_entry.QuantityEventActivity;
import com.fendaria.cgm.component_provider.CgmComponents;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.UserEventSubType;
import com.fendaria.cgm.model.enums.UserEventType;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Event entry: the trend screen's events card opens the event history, whose add
 * picker opens each entry screen; what is confirmed there is stored as the user's event.
 */
public class EventsTest extends StartedApp
{
    @Test
    public void eventsCardOpensHistoryCarbsAreStoredAndAnInsulinDoseOverFiftyUnitsIsRefused() throws Exception
    {
        CgmApplication app = startApp();
        completeSetup(app);
        // granted: the trend screen starts no permission check over itself
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        TrendActivity trend = Robolectric.buildActivity(TrendActivity.class).setup().get();
        trend.findViewById(R.id.events_card).performClick();
        // The history is built from the intent the events card started, so it opens the way the
        // trend screen opened it.
        ActivityController<EventHistoryActivity> history = Robolectric.buildActivity(EventHistoryActivity.class, nextStarted(EventHistoryActivity.class)).setup();

        QuantityEventActivity carbs = entryScreen(history.get(), 2, QuantityEventActivity.class);
        ((TextView) carbs.findViewById(R.id.id_carbs_grams)).setText("45");
        addAndConfirm(carbs);
        // The test waits for the carbs screen to finish before opening the next picker, so the two
        // entries follow in order.
        await(carbs::isFinishing);

        QuantityEventActivity insulin = entryScreen(history.get(), 0, QuantityEventActivity.class);
        ((TextView) insulin.findViewById(R.id.id_insulin_dose_units)).setText("60");
        insulin.findViewById(R.id.id_add).performClick();
        // 60 units is over the fifty-unit limit, so Add shows this dialog instead of the
        // confirmation.
        assertEquals("Invalid Dose", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The negative button closes the refusal and leaves the screen open for a corrected dose.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((TextView) insulin.findViewById(R.id.id_insulin_dose_units)).setText("4.5");
        addAndConfirm(insulin);
        await(insulin::isFinishing);

        List<UserEvent> events = events(app);
        assertEquals(2, events.size());
        // The events come back oldest first: the carbs, entered first, then the insulin.
        assertEquals(UserEventType.Carbs, events.get(0).getEventType());
        assertEquals(45, events.get(0).getEventValue());
        assertEquals(UserEventSubType.InsulinSubTypeFast, events.get(1).getEventSubType());
        // A dose of 4.5 units is stored as 4.5 × 100 = 450 hundredths.
        assertEquals(450, events.get(1).getEventValue());
        // back on the history: today's header, then the two events
        history.pause().resume();
        Adapter rows = ((ListView) history.get().findViewById(R.id.list_event_history)).getAdapter();
        // Row 0 is the day header; the newest event, the insulin, comes next, ahead of the older
        // carbs.
        assertEquals(450, ((UserEvent) rows.getItem(1)).getEventValue());
        assertEquals(45, ((UserEvent) rows.getItem(2)).getEventValue());
    }

    @Test
    public void exerciseAndHealthEventsAreStored() throws Exception
    {
        CgmApplication app = startApp();
        // This history is built without setup being completed or a trend screen opened.
        EventHistoryActivity history = Robolectric.buildActivity(EventHistoryActivity.class).setup().get();

        ExerciseEntryActivity exercise = entryScreen(history, 3, ExerciseEntryActivity.class);
        exercise.findViewById(R.id.id_cell_0_1).performClick();
        addAndConfirm(exercise);
        HealthEntryActivity health = entryScreen(history, 4, HealthEntryActivity.class);
        health.findViewById(R.id.id_cell_0_0).performClick();
        addAndConfirm(health);

        List<UserEvent> events = events(app);
        assertEquals(2, events.size());
        assertEquals(UserEventSubType.ExerciseSubTypeMedium, events.get(0).getEventSubType());
        // the default duration, in minutes
        assertEquals(30, events.get(0).getEventValue());
        assertEquals(UserEventSubType.HealthSubTypeIllness, events.get(1).getEventSubType());
    }

    @Test
    public void anInsulinDoseIsStoredInHundredthsOfAUnitWithNoneLost() throws Exception
    {
        CgmApplication app = startApp();
        EventHistoryActivity history = Robolectric.buildActivity(EventHistoryActivity.class).setup().get();

        QuantityEventActivity insulin = entryScreen(history, 0, QuantityEventActivity.class);
        // 2.3 * 100.0 is 229.99999999999997 in doubles
        ((TextView) insulin.findViewById(R.id.id_insulin_dose_units)).setText("2.3");
        addAndConfirm(insulin);
        await(insulin::isFinishing);

        // Rounding to the nearest hundredth gives 230; a plain cast of 229.99999999999997 to an
        // integer would store 229.
        assertEquals(230, events(app).get(0).getEventValue());
    }

    /** Picks the row of the history's add picker and opens the entry screen it starts. */
    private static <T extends Activity> T entryScreen(EventHistoryActivity history, int row, Class<T> screen) throws InterruptedException
    {
        history.findViewById(R.id.id_home_add_event).performClick();
        // The picker is a support-library AlertDialog, so the cast and the list lookup go through
        // that class, not the framework one.
        ListView rows = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row's view is created from the adapter and passed along, so the click listener
        // receives a real view with the row's position and id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Intent started = nextStarted(screen);
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Taps Add and confirms the entry in the dialog that follows. */
    private static void addAndConfirm(Activity entry)
    {
        entry.findViewById(R.id.id_add).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // a dialog's button reaches its listener through the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<UserEvent> events(CgmApplication app)
    {
        return app.getComponent(CgmComponents.class).getCgmProvider().getUserEvents(SystemTime.Min, SystemTime.getCurrentSystemTime().addSeconds(60));
    }
}
