/*
 * Checks three things that settings screens show: the Urgent Low editor's threshold, the Health
 * Apps info link and the page it opens, and the menu's Contact dialog. Each test first runs
 * startApp and completeSetup, then builds the screen directly with Robolectric. It checks the
 * screen's views, or the intent that nextStarted returns.
 */
package com.fendaria.cgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.DexWebViewActivity;
import com.fendaria.cgm.activities.HealthAppsActivity;
import com.fendaria.cgm.activities.MenuActivity;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.alertsettings.AlertsActivity;
import com.fendaria.cgm.activities.alertsettings.UrgentLowAlertSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * What three settings screens show the user: the Urgent Low editor's threshold, the Health Apps
 * link to its info page and the menu's Contact dialog.
 */
public class ScreenTextsTest extends StartedApp
{
    @Test
    public void urgentLowEditorShowsItsNotifyBelowValue() throws Exception
    {
        completeSetup(startApp());
        // The Alerts screen is built without an intent. Its first row is the one that starts the
        // Urgent Low editor.
        Robolectric.buildActivity(AlertsActivity.class).setup().get().findViewById(R.id.id_cell_0_0).performClick();
        Activity editor = Robolectric.buildActivity(UrgentLowAlertSettingsActivity.class, nextStarted(UrgentLowAlertSettingsActivity.class)).setup().get();
        // The stored threshold is shown in mmol/L on the editor's notify-below row.
        assertEquals("3.1 mmol/L", ((DexListNavView) editor.findViewById(R.id.id_notify_me_below_cell)).getEndText());
    }

    @Test
    public void healthAppsInfoLinkOpensTheInfoPage() throws Exception
    {
        completeSetup(startApp());
        Activity healthApps = Robolectric.buildActivity(HealthAppsActivity.class).setup().get();
        TextView link = healthApps.findViewById(R.id.id_health_app_about_text);
        // The link must be visible and non-empty, so the tap below is on something a user could
        // actually see.
        assertTrue(link.isShown() && link.getText().length() > 0);
        link.performClick();
        // A prefix match is used, so the opened URL may add parts after the configured info-page
        // address.
        assertTrue(nextStarted(DexWebViewActivity.class).getStringExtra("URL").startsWith(ActivitiesConfig.getShealthUrl()));
    }

    @Test
    public void contactRowShowsTechnicalSupportsNumberAndAddress() throws Exception
    {
        completeSetup(startApp());
        Robolectric.buildActivity(MenuActivity.class).setup().get().findViewById(R.id.id_cell_3_2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder shown = new StringBuilder();
        // All text in the dialog's window is gathered, because its views are not known by id.
        texts(dialog.getWindow().getDecorView(), shown);
        // The configured number is trimmed before the search, so surrounding whitespace in it
        // cannot fail the match. The failure message shows everything the dialog displayed.
        assertTrue(shown.toString(), shown.indexOf(ActivitiesConfig.getFendariaPhoneNumber().trim()) >= 0);
        assertTrue(shown.toString(), shown.indexOf(ActivitiesConfig.getTechSupportEmailAddress()) >= 0);
    }

    /**
     * Walks the view tree depth-first and appends each TextView's text followed by a newline. The
     * newline stops two adjacent texts from joining into a false match.
     */
    private static void texts(View view, StringBuilder out)
    {
        if (view instanceof TextView)
        {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
