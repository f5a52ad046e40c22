/*
 * Starts the app as Android's launcher would and follows the splash's path. The splash waits for
 * app initialization, runs the compatibility check against the ReplacementServer that StartedApp
 * holds as m_server, then opens welcome, trend or a warning. Each test builds the next activity
 * from the start the previous one made, read through nextStarted. Before that, each test sets up
 * its case: an Android version, a completed-setup flag, a stopped server or a missing permission.
 */
package com.fendaria.cgm;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fendaria.cgm.activities.AppCompatabilityActivity;
import com.fendaria.cgm.activities.AppInitializationMonitor;
import com.fendaria.cgm.activities.PermissionCheckActivity;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.activities.WebLoginActivity;
import com.fendaria.cgm.activities.setupwizard.WelcomeScreen;
import com.fendaria.cgm.component_provider.CgmComponents;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.stubs.server.ReplacementServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * The first screens as Android opens them: the manifest's launcher activity (the splash), its
 * app-compatibility check against the replacement server and where it goes from there.
 */
public class AppStartTest extends StartedApp
{
    @Test
    public void freshInstallSplashWaitsForInitializationChecksCompatibilityAndOpensWelcome() throws Exception
    {
        CgmApplication app = (CgmApplication) RuntimeEnvironment.getApplication();
        AppInitializationMonitor monitor = AppInitializationMonitor.instance();
        // setComplete takes the monitor's lock: while the test holds it, the initialization cannot complete
        synchronized (monitor)
        {
            // The lock is held across the splash and a 2 s idle, so the splash meets an incomplete
            // initialization and must wait.
            assertFalse(monitor.isComplete());
            splash(app);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Null: no screen was started while initialization was blocked.
            assertNull(shadowOf(app).getNextStartedActivity());
        }

        // The block has released the lock, so initialization completes and the splash goes on to
        // welcome.
        Intent welcome = nextStarted(WelcomeScreen.class);
        CgmComponents components = app.getComponent(CgmComponents.class);
        // The compatibility answer fetched from the server and kept by the app's components.
        assertEquals("ValidEnvironment", components.getAppCompatibilityService().getValidity().getValidity());

        // a new user is sent to sign in
        Robolectric.buildActivity(WelcomeScreen.class, welcome).setup().get().findViewById(R.id.actualPositive).performClick();
        nextStarted(WebLoginActivity.class);
    }

    @Test
    public void unsupportedAndroidVersionShowsTheCompatibilityMessageWithoutContinue() throws Exception
    {
        // the replacement server's data refuses Android 4
        ShadowBuild.setVersionRelease("4.4");
        CgmApplication app = startApp();
        AppCompatabilityActivity splash = splash(app).get();
        // Polled until the warning view is in the splash's layout.
        await(() -> splash.findViewById(R.id.id_warning_attention_text) != null);

        assertEquals("Phone Not Supported", text(splash, R.id.id_navigation_title));
        assertEquals("The app does not run on this version of Android.", text(splash, R.id.id_warning_attention_text));
        // Neither continue nor upgrade is offered for this answer.
        assertEquals(View.GONE, splash.findViewById(R.id.id_warning_continue_to_app).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.appUpgradeButton).getVisibility());
        // More information leaves the app with an ACTION_VIEW intent for a web page.
        splash.findViewById(R.id.id_warning_more_information).performClick();
        Intent moreInfo = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreInfo.getAction());
        assertEquals("https://www.vendor.example/links/g6/android/compatibility", moreInfo.getDataString());
    }

    @Test
    public void setupWizardMarkedCompleteSplashGoesToTrend() throws Exception
    {
        CgmApplication app = startApp();
        // With the wizard marked complete, the splash skips welcome and opens trend.
        app.getComponent(AppSettings.class).setCompletedInitialSetupWizard(true);
        splash(app);
        nextStarted(TrendActivity.class);
    }

    @Test
    public void noNetworkBeforeSetupShowsRetryOrExitAndRetryGoesOn() throws Exception
    {
        CgmApplication app = startApp();
        // nothing answers the app's requests
        m_server.stop();
        splash(app);
        // Matched by message text among all shown dialogs, not just the latest.
        AlertDialog dialog = awaitDialog("No internet connection. Connect to the internet and try again.");
        assertEquals("Exit App", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // A new server is started and stored in m_server, so from here on the field refers to the
        // running one.
        m_server = ReplacementServer.start();
        // Retry runs the check again, now answered, and the splash goes on to welcome.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(WelcomeScreen.class);
    }

    @Test
    public void trendWithoutTheLocationPermissionOpensPermissionCheckWhichAsksForIt() throws Exception
    {
        CgmApplication app = startApp();
        // Set up, so the splash leads to trend, which opens the permission check because location
        // access is not granted.
        completeSetup(app);
        splash(app);
        Robolectric.buildActivity(TrendActivity.class, nextStarted(TrendActivity.class)).setup();
        PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class, nextStarted(PermissionCheckActivity.class)).setup().get();

        // The positive button asks Android for coarse location only.
        check.findViewById(R.id.actualPositive).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(check).getLastRequestedPermission();
        assertArrayEquals(new String[] {ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        // Robolectric does not answer the request itself: the test grants the permission and then
        // delivers the result by hand.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        check.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the check screen finishes.
        assertTrue(check.isFinishing());
    }

    /** The dialog showing that message, once it shows. */
    private static AlertDialog awaitDialog(String message) throws InterruptedException
    {
        AlertDialog[] shown = new AlertDialog[1];
        await(() -> {
            // Each poll scans every shown dialog and keeps the last match.
            for (Dialog dialog : ShadowDialog.getShownDialogs())
            {
                // String.valueOf turns a null message into "null", so dialogs without a message
                // are skipped instead of throwing.
                if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
                {
                    shown[0] = (AlertDialog) dialog;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    private static String text(AppCompatabilityActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
