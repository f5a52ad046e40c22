package com.fendaria.cgm;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.VideoView;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.activities.VideoViewActivity;
import com.fendaria.cgm.activities.WebLoginActivity;
import com.fendaria.cgm.activities.setupwizard.LegalAgreementsActivity;
import com.fendaria.cgm.activities.setupwizard.SetupWizardActivity;
import com.fendaria.cgm.activities.setupwizard.WelcomeScreen;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.data.CgmDataAccessLayer;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.transmitter.mediator.BleCommunicationService;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A new user's way in: Welcome, the sign-in page, the forced legal agreements and the setup
 * wizard's screens, in order, to the trend screen.
 */
public class SetupFlowTest extends StartedApp
{
    @Test
    public void newUserSignsInAcceptsTheLegalAgreementsAndReachesTheSetupWizard() throws Exception
    {
        CgmApplication app = startApp();
        Robolectric.buildActivity(WelcomeScreen.class, new Intent(app, WelcomeScreen.class)).setup().get()
                .findViewById(R.id.actualPositive).performClick();
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, nextStarted(WebLoginActivity.class)).setup().get();

        // the user signs in on the page the WebView shows; the page redirects to the app's URI
        WebView page = login.findViewById(R.id.login_webview);
        Uri authorize = Uri.parse(shadowOf(page).getLastLoadedUrl());
        FormBody form = new FormBody.Builder().add("client_id", authorize.getQueryParameter("client_id"))
                .add("redirect_uri", authorize.getQueryParameter("redirect_uri")).add("nonce", authorize.getQueryParameter("nonce"))
                .add("username", "pat@example.org").add("password", "secret").build();
        String redirect;
        try (Response reply = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(authorize.toString()).post(form).build()).execute())
        {
            redirect = reply.header("Location");
        }
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));

        Intent legal = nextStarted(LegalAgreementsActivity.class);
        AppSettings settings = app.getComponent(AppSettings.class);
        assertTrue(redirect.contains("access_token=" + settings.getAccessToken() + "&"));
        assertFalse(settings.getRefreshToken().isEmpty());
        assertTrue(legal.getBooleanExtra(LegalAgreementsActivity.SHOULD_FORCE_ACCEPTANCE_EXTRA, false));

        WebView legalPage = Robolectric.buildActivity(LegalAgreementsActivity.class, legal).setup().get().findViewById(R.id.legal_webview);
        await(() -> shadowOf(legalPage).getLastLoadedUrl() != null);
        assertTrue(shadowOf(legalPage).getLastLoadedUrl().contains("&force=true&token=" + settings.getAccessToken()));
        // the page's script calls the registered object on the WebView's own thread
        Object fendariaAndroid = shadowOf(legalPage).getJavascriptInterface("fendariaAndroid");
        Thread script = new Thread(() -> ReflectionHelpers.callInstanceMethod(fendariaAndroid, "postAndroidMessage",
                ClassParameter.from(String.class, "{\"EventType\":\"Acceptance\",\"Response\":{\"AreAllAccepted\":true}}")));
        script.start();
        script.join();

        assertFalse(nextStarted(SetupWizardActivity.class).getBooleanExtra("UpgradedUser", true));
        assertTrue(settings.hasAcceptedLegalAgreements());
    }

    @Test
    public void setupWizardTakesANewUserThroughItsScreensToTrend() throws Exception
    {
        CgmApplication app = startApp();
        // the user lets the app use the camera when it asks
        shadowOf(app).grantPermissions(CAMERA);
        Intent start = new Intent(app, SetupWizardActivity.class).putExtra("UpgradedUser", false).putExtra("App", "Gemini");
        ActivityController<SetupWizardActivity> controller = Robolectric.buildActivity(SetupWizardActivity.class, start).setup();
        SetupWizardActivity wizard = controller.get();

        // the overview and treatment decision videos, each watched to its end before Next
        watchVideo(controller);
        tap(wizard, "Next");
        watchVideo(controller);
        tap(wizard, "Next");
        // MRI, alerts, urgent low and urgent low soon; the low alert goes to 3.7 mmol/L (67 mg/dL)
        taps(wizard, "Next", 4);
        ((NumberPicker) wizard.findViewById(R.id.number_picker)).setValue(4);
        tap(wizard, "Save");
        assertEquals(67, ActivitiesConnections.instance().getCGMProvider().getAlertSettings(0).getUserLow().getThreshold());
        // high alert, sounds, do not disturb and sensor code intro
        tap(wizard, "Save");
        taps(wizard, "Next", 3);

        // the camera finds no code in time: the user enters it, first mistyped
        tap(wizard, "Scan Code");
        AlertDialog timedOut = dialog("Scan Timed Out");
        assertEquals("Enter Manually", timedOut.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        timedOut.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        enter(wizard, R.id.id_enter_sensor_code, "1234");
        dialog("Invalid Sensor Code").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        enter(wizard, R.id.id_enter_sensor_code, "5915");

        // transmitter intro and Bluetooth; the phone turns Bluetooth on, the user allows location
        taps(wizard, "Next", 2);
        tap(wizard, "Turn On Bluetooth");
        Intent enable = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(wizard).receiveResult(enable, Activity.RESULT_OK, null);
        await(() -> shadowOf(wizard).getLastRequestedPermission() != null);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest location = shadowOf(wizard).getLastRequestedPermission();
        assertEquals(ACCESS_COARSE_LOCATION, location.requestedPermissions[0]);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        wizard.onRequestPermissionsResult(location.requestCode, location.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // the serial number, first left empty; the phone runs the transmitter service the app then starts
        host(BleCommunicationService.class);
        tap(wizard, "Enter Manually");
        enter(wizard, R.id.id_enter_transmitter_sn_enter, "");
        dialog("Invalid Serial Number").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        enter(wizard, R.id.id_enter_transmitter_sn_enter, "8G12AB");

        // the insertion video, then the user says the sensor is in
        watchVideo(controller);
        tap(wizard, "Next");
        dialog("Sensor and Transmitter").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextStarted(TrendActivity.class);
        CgmDataAccessLayer dal = app.getComponent(CgmDataAccessLayer.class);
        assertEquals("5915", dal.getSensorCodeInfo().getSensorCode().getSensorCode());
        assertEquals(new TransmitterId("8G12AB"), dal.getTransmitterInfo().getTransmitterId());
        assertTrue(app.getComponent(AppSettings.class).hasCompletedInitialSetupWizard());
    }

    /** Starts the screen's video, plays it to its end and returns to the wizard with its result. */
    private static void watchVideo(ActivityController<SetupWizardActivity> controller) throws InterruptedException
    {
        tap(controller.get(), "Watch Video");
        Intent play = nextStarted(VideoViewActivity.class);
        controller.pause();
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        VideoView view = video.findViewById(R.id.videoView);
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
        shadowOf(controller.get()).receiveResult(play, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        controller.resume();
    }

    /** Types the text in the entry field, saves it and confirms it. */
    private static void enter(Activity activity, int field, String text) throws InterruptedException
    {
        await(() -> activity.findViewById(field) != null);
        EditText entry = activity.findViewById(field);
        // the entry screen gave the field focus; Robolectric's activity reports only what it is told
        shadowOf(activity).setCurrentFocus(entry);
        if (!text.isEmpty())
        {
            // typing an incomplete entry disables Save; the field as the screen opens is empty
            entry.setText(text);
        }
        tap(activity, "Save");
        dialog("Is This Correct?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void taps(Activity activity, String text, int times) throws InterruptedException
    {
        for (int i = 0; i < times; i++)
        {
            tap(activity, text);
        }
    }

    /** Taps the one shown view with just that text that takes taps, once it shows. */
    private static void tap(Activity activity, String text) throws InterruptedException
    {
        ArrayList<View> found = new ArrayList<>();
        await(() -> {
            found.clear();
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // as a finger would: only a view that takes taps
            found.removeIf(view -> !text.equals(((TextView) view).getText().toString()) || !view.isClickable() || !view.isEnabled());
            return found.size() == 1;
        });
        found.get(0).performClick();
        // the screen change it commits is done before the next look
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog, once it has that title. */
    private static AlertDialog dialog(String title) throws InterruptedException
    {
        await(() -> title.equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog dialog)
    {
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }
}
