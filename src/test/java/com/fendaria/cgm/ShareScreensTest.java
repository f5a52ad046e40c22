package com.fendaria.cgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendaria.cgm.activities.MenuActivity;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.WebLoginActivity;
import com.fendaria.cgm.activities.data_consent.DataConsentActivity;
import com.fendaria.cgm.activities.setupwizard.SetupWizardActivity;
import com.fendaria.cgm.activities.share.EditFollowerActivity;
import com.fendaria.cgm.activities.share.FollowerInvitationAlertSettingsActivity;
import com.fendaria.cgm.activities.share.FollowerInvitationNameAndEmailActivity;
import com.fendaria.cgm.activities.share.FollowerInvitationReviewActivity;
import com.fendaria.cgm.activities.share.FollowerInvitationTrendGraphActivity;
import com.fendaria.cgm.activities.share.InviteFollowersActivity;
import com.fendaria.cgm.activities.share.RemoteMonitoringTutorialActivity;
import com.fendaria.cgm.activities.share.ShareMainActivity;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.share.ShareService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Share's screens against the replacement server: the tutorial, the follower invitation
 * through its screens to the Share main screen, a follower's edit screen, and data consent as the
 * settings menu opens it. The sign-in and consent web pages are the sign-in stand-in's authorize
 * page, answered as a user fills it in; the app's WebViews get the redirect it gives.
 */
public class ShareScreensTest extends StartedApp
{
    @Test
    public void tutorialWithNoFollowersLeadsToAnInvitationThatReachesTheServerAndShareMain() throws Exception
    {
        CgmApplication app = signedIn();
        Activity tutorial = Robolectric.buildActivity(RemoteMonitoringTutorialActivity.class).setup().get();
        // welcome, then (consent given at sign-in) internet, then battery optimisation
        tutorial.findViewById(R.id.actualPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tutorial.findViewById(R.id.actualPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(tutorial, "Turn Off Battery Optimization");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, settings.getAction());
        shadowOf(tutorial).receiveResult(settings, Activity.RESULT_OK, null);
        await(() -> !withText(tutorial, "Let's Get Started").isEmpty());
        tap(tutorial, "Let's Get Started");

        tap(next(InviteFollowersActivity.class), "Invite Followers");
        await(app.getComponent(AppSettings.class)::hasCompletedShareTutorial);
        Activity nameAndEmail = next(FollowerInvitationNameAndEmailActivity.class);
        tap(nameAndEmail, "Next");
        assertEquals("Name Missing", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ((TextView) nameAndEmail.findViewById(R.id.id_add_a_follower_nickname)).setText("Ann");
        ((TextView) nameAndEmail.findViewById(R.id.id_add_a_follower_email)).setText("ann@example.org");
        ((TextView) nameAndEmail.findViewById(R.id.id_add_a_follower_confirm)).setText("ann@example.org");
        tap(nameAndEmail, "Next");
        // the trend graph step's Next opens the alert settings, which the manifest declares
        tap(next(FollowerInvitationTrendGraphActivity.class), "Next");
        tap(next(FollowerInvitationAlertSettingsActivity.class), "Next");
        tap(next(FollowerInvitationReviewActivity.class), "Send Invitation");

        Activity shareMain = next(ShareMainActivity.class);
        Adapter followers = ((ListView) shareMain.findViewById(R.id.followers_list)).getAdapter();
        await(() -> followers.getCount() == 1);
        assertEquals("Ann", ((Follower) followers.getItem(0)).getName());
        assertTrue(((Follower) followers.getItem(0)).hasTrendPermission());
    }

    @Test
    public void editFollowerTurnsTheTrendGraphPermissionOffAndRemovesTheFollower() throws Exception
    {
        CgmApplication app = signedIn();
        ShareService share = app.getComponent(ShareService.class);
        share.addFollower(new Follower.Builder().setName("Ann").setEmail("ann@example.org").setHasTrendPermission(true).build());
        Activity shareMain = Robolectric.buildActivity(ShareMainActivity.class).setup().get();
        ListView followers = shareMain.findViewById(R.id.followers_list);
        await(() -> followers.getAdapter().getCount() == 1);
        followers.getAdapter().getView(0, null, followers).performClick();

        Activity edit = next(EditFollowerActivity.class);
        edit.findViewById(R.id.id_trend_graph_cell).performClick();
        await(() -> !share.listFollowers().get(0).hasTrendPermission());
        tap(edit, "Remove Follower");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(edit::isFinishing);
        assertTrue(share.listFollowersFromServer().isEmpty());
    }

    @Test
    public void dataConsentDeclinedThenAcceptedFromSettingsSetsTheStatus() throws Exception
    {
        CgmApplication app = signedIn();
        AppSettings settings = app.getComponent(AppSettings.class);
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

        // the stand-in keeps an account's consent from its first sign-in: another account answers "declined"
        answerConsentPage(menu, "pat.declines@example.org", "2");
        assertEquals(DataConsentStatus.OptedOut, settings.getDataConsentStatus());
        answerConsentPage(menu, "pat@example.org", "1");
        assertEquals(DataConsentStatus.OptedIn, settings.getDataConsentStatus());
    }

    /**
     * Starts the app and signs in on the sign-in page in WebLoginActivity, consenting to data use;
     * the app logs in to Share and, the legal agreements accepted, goes on to setup.
     */
    private CgmApplication signedIn() throws Exception
    {
        CgmApplication app = startApp();
        app.getComponent(AppSettings.class).setHasAcceptedLegalAgreements(true);
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        answerPage(login.findViewById(R.id.login_webview), "pat@example.org", "1");
        nextStarted(SetupWizardActivity.class);
        return app;
    }

    /** Opens data consent from the settings menu and answers its page; waits for the screen to close. */
    private static void answerConsentPage(Activity menu, String user, String consent) throws Exception
    {
        menu.findViewById(R.id.id_cell_3_5).performClick();
        DataConsentActivity page = next(DataConsentActivity.class);
        WebView web = page.findViewById(R.id.data_consent_webview);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        answerPage(web, user, consent);
        await(page::isFinishing);
    }

    /**
     * Fills in the authorize page the WebView loaded, as a user does, and hands the WebView's client
     * the redirect the page answers with.
     */
    private static void answerPage(WebView web, String user, String consent) throws Exception
    {
        String page = shadowOf(web).getLastLoadedUrl();
        String redirectUri = page.replaceAll(".*[?&]redirect_uri=([^&]*).*", "$1");
        FormBody form = new FormBody.Builder().add("username", user).add("password", "secret").add("country", "GB")
                .add("consent", consent).add("redirect_uri", redirectUri).build();
        try (Response answer = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(page).post(form).build()).execute())
        {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, answer.header("Location"));
        }
    }

    /** Creates the next activity the app starts, checking its class. */
    private static <T extends Activity> T next(Class<T> screen) throws InterruptedException
    {
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
    }

    /** Taps the view showing that text (the layouts give these buttons no id), the newest if several. */
    private static void tap(Activity screen, String text)
    {
        List<View> views = withText(screen, text);
        views.get(views.size() - 1).performClick();
    }

    private static List<View> withText(Activity screen, String text)
    {
        ArrayList<View> views = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }
}
