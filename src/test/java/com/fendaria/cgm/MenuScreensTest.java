/*
 * Drives the settings menu and the screens its rows open, using the app that startApp and
 * completeSetup prepare from the base class. Each test builds the menu with Robolectric, clicks a
 * row, and reads the intent that nextStarted returns for the expected screen. Where the test needs
 * the screen itself, it builds that screen from the same intent. It then checks what that screen
 * writes to AppSettings, or what it or the menu shows. The sign-in helper posts a form with OkHttp
 * and stores the returned access token before the account screen is opened.
 */
package com.fendaria.cgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.fendaria.cgm.activities.AccountEditActivity;
import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.HealthAppsActivity;
import com.fendaria.cgm.activities.HelpAboutActivity;
import com.fendaria.cgm.activities.HelpActivity;
import com.fendaria.cgm.activities.MenuActivity;
import com.fendaria.cgm.activities.MeterEntryActivity;
import com.fendaria.cgm.activities.PersistentNotificationSettingsActivity;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SettingsGraphHeightActivity;
import com.fendaria.cgm.activities.SettingsTransmitterActivity;
import com.fendaria.cgm.activities.alertsettings.AlertsActivity;
import com.fendaria.cgm.activities.data_consent.DataConsentActivity;
import com.fendaria.cgm.activities.share.RemoteMonitoringTutorialActivity;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.model.enums.DataConsentStatus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings menu as the trend screen opens it, and the settings screens its rows open: each
 * stores what the user picks, and the menu shows it on return.
 */
public class MenuScreensTest extends StartedApp
{
    @Test
    public void menuRowsOpenTheirScreens() throws Exception
    {
        CgmApplication app = startApp();
        completeSetup(app);
        // the consent row shows once the user has a consent status
        app.getComponent(AppSettings.class).setDataConsentStatus(DataConsentStatus.OptedIn);
        MenuActivity menu = menu(app).get();

        // Each entry pairs a row's view id with the screen class its click should start. Every
        // click is looked up right after it is made, so the table's order is the order in which
        // the starts are read.
        Object[][] rows = {{R.id.id_cell_0_0, AlertsActivity.class}, {R.id.id_cell_0_1, SettingsGraphHeightActivity.class},
                {R.id.id_cell_0_4, PersistentNotificationSettingsActivity.class}, {R.id.id_cell_0_5, SettingsTransmitterActivity.class},
                {R.id.id_cell_0_6, HealthAppsActivity.class}, {R.id.menu_share, RemoteMonitoringTutorialActivity.class},
                {R.id.id_cell_3_0, HelpAboutActivity.class}, {R.id.id_cell_3_1, AccountEditActivity.class},
                {R.id.id_cell_3_3, HelpActivity.class}};
        for (Object[] row : rows)
        {
            menu.findViewById((Integer) row[0]).performClick();
            nextStarted((Class<?>) row[1]);
        }
        // These two rows are outside the table because their intents must also carry a boolean
        // extra set to true. The default of false makes a missing extra fail the assertion.
        menu.findViewById(R.id.id_cell_0_7).performClick();
        assertTrue(nextStarted(MeterEntryActivity.class).getBooleanExtra("FromTrend", false));
        menu.findViewById(R.id.id_cell_3_5).performClick();
        assertTrue(nextStarted(DataConsentActivity.class).getBooleanExtra(MenuActivity.FROM_SETTINGS_CONSENT_BUTTON, false));
    }

    @Test
    public void graphHeightAndQuickGlanceStoreTheirSettingsAndTheMenuShowsThem() throws Exception
    {
        CgmApplication app = startApp();
        completeSetup(app);
        AppSettings settings = app.getComponent(AppSettings.class);
        ActivityController<MenuActivity> menu = menu(app);

        menu.get().findViewById(R.id.id_cell_0_1).performClick();
        SettingsGraphHeightActivity graphHeight = Robolectric.buildActivity(SettingsGraphHeightActivity.class,
                nextStarted(SettingsGraphHeightActivity.class)).setup().get();
        // Choosing the 300 button stores the plain number 300. The menu later shows this value in
        // mmol/L as 16.6, since 300 / 18 ≈ 16.6.
        graphHeight.findViewById(R.id.settings_graph_height_300_mgdl).performClick();
        assertEquals(300, settings.getGraphHeight());

        menu.get().findViewById(R.id.id_cell_0_4).performClick();
        PersistentNotificationSettingsActivity quickGlance = Robolectric.buildActivity(PersistentNotificationSettingsActivity.class,
                nextStarted(PersistentNotificationSettingsActivity.class)).setup().get();
        // After setup the quick-glance setting starts on, so one click on the switch must turn it
        // off.
        assertTrue(settings.getPersistentNotification());
        quickGlance.findViewById(R.id.persistent_notifications_switch).performClick();
        assertFalse(settings.getPersistentNotification());

        // The menu was set up before both changes were made, so the test relies on a pause and
        // resume to make it show the stored values.
        menu.pause().resume();
        assertEquals("16.6 mmol/L", endText(menu.get(), R.id.id_cell_0_1));
        assertEquals("Off", endText(menu.get(), R.id.id_cell_0_4));
    }

    @Test
    public void accountShowsTheSignedInAccount() throws Exception
    {
        CgmApplication app = startApp();
        completeSetup(app);
        // The token has to be stored before the menu and the account screen are built, because the
        // account screen's rows come from the signed-in account.
        signIn(app.getComponent(AppSettings.class));
        MenuActivity menu = menu(app).get();

        menu.findViewById(R.id.id_cell_3_1).performClick();
        AccountEditActivity account = Robolectric.buildActivity(AccountEditActivity.class, nextStarted(AccountEditActivity.class)).setup().get();
        // The name row is polled because it fills in some time after setup. Once it matches, the
        // email and user-name rows are read directly.
        await(() -> "Pat Doe".equals(endText(account, R.id.id_cell_0_2)));
        assertEquals("pat@example.org", endText(account, R.id.id_cell_0_3));
        assertEquals("pat", endText(account, R.id.id_cell_0_4));
    }

    @Test
    public void healthAppsWithoutSamsungHealthShowsNotInstalledAndItsDialog() throws Exception
    {
        CgmApplication app = startApp();
        completeSetup(app);
        menu(app).get().findViewById(R.id.id_cell_0_6).performClick();
        HealthAppsActivity healthApps = Robolectric.buildActivity(HealthAppsActivity.class, nextStarted(HealthAppsActivity.class)).setup().get();
        // Robolectric's package manager has no health app installed, so the row's value reads as
        // not installed.
        assertEquals("Not installed", ((TextView) healthApps.findViewById(R.id.id_value_0_1)).getText().toString());

        healthApps.findViewById(R.id.health_apps_s_health).performClick();
        // The dialog is not shown at once after the click, so the test waits for it before reading
        // its title and message.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Samsung Health Not Installed", shadowOf(dialog).getTitle().toString());
        assertEquals("Install Samsung Health to share glucose data with it.", shadowOf(dialog).getMessage().toString());
    }

    /** The settings menu, as the trend screen's settings button opens it. */
    private static ActivityController<MenuActivity> menu(CgmApplication app)
    {
        // The controller is returned, not the activity, so that callers can pause and resume the
        // menu.
        return Robolectric.buildActivity(MenuActivity.class, new Intent(app, MenuActivity.class)).setup();
    }

    private static String endText(android.app.Activity activity, int row)
    {
        // The row must be a DexListNavView, or the cast throws. The result is the text at the
        // row's end.
        return ((DexListNavView) activity.findViewById(row)).getEndText();
    }

    /**
     * Signs in on the replacement sign-in page as the user does in the app's web view and keeps
     * the access token its redirect carries, as the sign-in screen does.
     */
    private static void signIn(AppSettings settings) throws Exception
    {
        // Only a trailing "token" is replaced. For example, ".../oauth/token" becomes
        // ".../oauth/authorize". A URL that does not end in "token" is left unchanged.
        String authorize = settings.getOAuthUrl().replaceFirst("token$", "authorize");
        FormBody form = new FormBody.Builder().add("username", "pat").add("password", "secret").add("email", "pat@example.org")
                .add("displayName", "Pat Doe").add("country", "GB").add("redirect_uri", "https://auth-test.example/auth.html").build();
        String location;
        // Redirects are not followed, so the reply is the redirect itself and its Location header
        // can be read.
        try (Response page = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(authorize).post(form).build()).execute())
        {
            // A reply without a Location header leaves this null, and the parsing below then
            // throws.
            location = page.header("Location");
        }
        Map<String, String> redirect = new HashMap<>();
        // The text after '#' is split on '&', and each pair is split at its first '='. For
        // example, "x#access_token=abc&token_type=Bearer" maps access_token to abc. Without a '#',
        // the whole string is parsed. Values are not URL-decoded, and a pair with no '=' throws.
        for (String pair : location.substring(location.indexOf('#') + 1).split("&"))
        {
            redirect.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        // Only the access token is kept; if the fragment lacks it, null is stored.
        settings.setAccessToken(redirect.get("access_token"));
    }
}
