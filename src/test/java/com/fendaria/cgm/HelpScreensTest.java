/*
 * Opens each help and support screen the way its menu row starts it and checks where it leads: the
 * started intents and their extras, the URLs the web and video views load, and the dialogs shown.
 * The open helper starts and sets up the app before building each screen, and started intents are
 * read back through nextStarted or the application's shadow. Web links that the app builds end
 * with SUFFIX; the FAQ page and PDF viewer links are checked without it. clickRow and swipe stand
 * in for a user's finger where a view has no id of its own to click.
 */
package com.fendaria.cgm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.DexWebViewActivity;
import com.fendaria.cgm.activities.FAQActivity;
import com.fendaria.cgm.activities.HelpAboutActivity;
import com.fendaria.cgm.activities.HelpActivity;
import com.fendaria.cgm.activities.HelpSafetyStatementsActivity;
import com.fendaria.cgm.activities.HelpVideosActivity;
import com.fendaria.cgm.activities.OnDuoWebViewActivity;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.SensorRemovalActivity;
import com.fendaria.cgm.activities.VideoViewActivity;
import com.fendaria.cgm.activities.WebUrlBuilder;
import com.fendaria.cgm.activities.WhatsNewActivity;
import com.fendaria.cgm.activities.setupwizard.SetupWizardActivity;
import com.fendaria.cgm.activities.support.ContactFendariaActivity;
import com.fendaria.cgm.activities.support.TechnicalSupportActivity;
import com.fendaria.cgm.data.AppSettings;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The help screens as the settings menu's Help and About rows open them: the pages they
 * load, the FAQ from the replacement server, videos, What's New, the support screens' calls and
 * e-mails through the phone's own apps, and the OnDuo authorization page's result.
 */
public class HelpScreensTest extends StartedApp
{
    /** What the app appends to its web links: no country before sign-in, English, app number and version. */
    private static final String SUFFIX = "?cc=&lc=en&an=SW11588&av=1.5.0.5";

    @Test
    public void helpRowsOpenTheirScreens() throws Exception
    {
        HelpActivity help = open(HelpActivity.class);
        help.findViewById(R.id.help_setup_wizard).performClick();
        // The wizard is started in its non-initial mode, as from Help and not from first setup.
        assertTrue(nextStarted(SetupWizardActivity.class).getBooleanExtra("NonInitial", false));
        help.findViewById(R.id.help_safety_statements).performClick();
        nextStarted(HelpSafetyStatementsActivity.class);
        help.findViewById(R.id.help_sensor_removal).performClick();
        // The removal screen receives the string "true", not a boolean, as its extra.
        assertEquals("true", nextStarted(SensorRemovalActivity.class).getStringExtra("LAUNCHED_FROM_HELP"));
        help.findViewById(R.id.help_videos).performClick();
        nextStarted(HelpVideosActivity.class);
        help.findViewById(R.id.help_faq).performClick();
        nextStarted(FAQActivity.class);
        help.findViewById(R.id.whats_new).performClick();
        nextStarted(WhatsNewActivity.class);

        // this build (outside the US) shows the product instructions instead of the user guide
        assertEquals(View.GONE, help.findViewById(R.id.help_user_guide).getVisibility());
        help.findViewById(R.id.help_product_instructions).performClick();
        Intent manual = nextStarted(DexWebViewActivity.class);
        assertEquals("Product Instructions", manual.getStringExtra("TITLE"));
        assertEquals("https://www.vendor.example/links/g6/int-ifu" + SUFFIX, manual.getStringExtra("URL"));
    }

    @Test
    public void faqListsTheServersItemsAndOpensOne() throws Exception
    {
        open(HelpActivity.class).findViewById(R.id.help_faq).performClick();
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, nextStarted(FAQActivity.class)).setup().get();
        ListView list = faq.findViewById(R.id.faq_faqList);
        // The list fills after the server's reply arrives, so the test waits for all three rows.
        await(() -> list.getChildCount() == 3);
        assertEquals("How do I share my glucose data with followers?", itemTitle(list, 0));
        assertEquals("Why does the app need Bluetooth?", itemTitle(list, 1));
        assertEquals("How do I change my alert settings?", itemTitle(list, 2));

        list.getChildAt(1).findViewById(R.id.faq_list_item).performClick();
        // The page opens in a fragment, and idling lets its transaction run before the web view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = faq.findViewById(R.id.faq_fragment_container).findViewById(R.id.webview);
        assertEquals("https://www.vendor.example/links/g6/android/faq/bluetooth", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void videoPlaysItsLinkAndReturnsResultOkOnCompletion() throws Exception
    {
        open(HelpVideosActivity.class).findViewById(R.id.videos_overview).performClick();
        Intent started = nextStarted(VideoViewActivity.class);
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, started).setup().get();
        VideoView view = video.findViewById(R.id.videoView);
        assertEquals("https://www.vendor.example/links/g6/android/mmol/overview" + SUFFIX, shadowOf(view).getVideoURIString());

        // The completion listener is called directly, with no player, as if playback had ended.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertTrue(video.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndItsPagesOpenPdfsThroughTheViewer() throws Exception
    {
        HelpAboutActivity about = open(HelpAboutActivity.class);
        assertEquals("1.5.0.5", ((DexListNavView) about.findViewById(R.id.help_about_software_revision)).getEndText());
        assertEquals("SW11588", ((DexListNavView) about.findViewById(R.id.help_about_software_number)).getEndText());

        clickRow(about, "Terms of Use");
        DexWebViewActivity terms = Robolectric.buildActivity(DexWebViewActivity.class, nextStarted(DexWebViewActivity.class)).setup().get();
        WebView page = terms.findViewById(R.id.webview);
        assertEquals("https://www.vendor.example/links/g6/terms-of-use" + SUFFIX, shadowOf(page).getLastLoadedUrl());

        // the page links to a PDF, which the web view cannot show itself
        String pdf = "https://www.vendor.example/links/g6/terms-of-use.pdf";
        // Returning true means the web view does not load the PDF itself; the client loads the
        // viewer page instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, pdf));
        // The viewer address is the PDF link appended as it is, not URL-encoded.
        assertEquals("https://drive.google.com/viewerng/viewer?url=" + pdf, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void whatsNewSwipesToItsSecondPageAndBackOut() throws Exception
    {
        open(HelpActivity.class).findViewById(R.id.whats_new).performClick();
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class, nextStarted(WhatsNewActivity.class)).setup().get();
        // The urgent-low text is on the second page, so it is absent while the first page shows.
        assertNull(whatsNew.findViewById(R.id.urgent_low_text1));

        // Moving from x 400 to x 100 is a swipe to the left, onto the second page.
        swipe(whatsNew, 400, 100);
        TextView alert = whatsNew.findViewById(R.id.urgent_low_text1);
        assertEquals("You will be alerted when your glucose will be at 3.1 mmol/L within 20 minutes.", alert.getText().toString());

        swipe(whatsNew, 100, 400);
        assertNull(whatsNew.findViewById(R.id.urgent_low_text1));
        // The swipe back from the second page only changes the page; the same swipe on the first
        // page closes the screen.
        assertFalse(whatsNew.isFinishing());
        swipe(whatsNew, 100, 400);
        assertTrue(whatsNew.isFinishing());
    }

    @Test
    public void technicalSupportCallsAndEmailsThroughThePhonesApps() throws Exception
    {
        // the screen this build's menu shows as a dialog instead; the support screens are the same
        open(ContactFendariaActivity.class).findViewById(R.id.contact_fendaria_technical).performClick();
        TechnicalSupportActivity support = Robolectric.buildActivity(TechnicalSupportActivity.class,
                nextStarted(TechnicalSupportActivity.class)).setup().get();

        support.findViewById(R.id.contact_fendaria_number).performClick();
        // Tapping the number hands the call to the phone's dialer, with the number filled in but
        // not yet called.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:1-555-010-0100", call.getDataString());

        clickRow(support, "Email");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, which is pulled out of its extras to check the
        // recipient.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"techsupport@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void onDuoAcceptanceIsStoredAndAccessDeniedAsksToLeave() throws Exception
    {
        // Both OnDuo pages read and write this same settings instance.
        AppSettings settings = started().getComponent(AppSettings.class);
        OnDuoWebViewActivity accepted = onDuo();
        WebView page = accepted.findViewById(R.id.webview);
        // The redirect carries an authorization code in the fragment; the client takes it, stores
        // the acceptance and closes the page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://auth.example/auth.html#code=4711&id_token=x"));
        assertTrue(settings.hasOnDuoAuthAccepted());
        assertTrue(accepted.isFinishing());

        OnDuoWebViewActivity declined = onDuo();
        page = declined.findViewById(R.id.webview);
        // An access_denied redirect clears the stored acceptance and asks before leaving instead
        // of closing at once.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://auth.example/auth.html#error=access_denied"));
        assertFalse(settings.hasOnDuoAuthAccepted());
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave Authorization?", shadowOf(leave).getTitle().toString());
        assertFalse(declined.isFinishing());
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's button reaches its listener through the main looper, so the screen only
        // finishes after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined.isFinishing());
    }

    /** The app started with its setup done. */
    private CgmApplication started() throws InterruptedException
    {
        CgmApplication app = startApp();
        completeSetup(app);
        return app;
    }

    /** The screen, as the menu (or the screen before it) starts it, without extras. */
    private <T extends Activity> T open(Class<T> screen) throws InterruptedException
    {
        // The intent is addressed through the started app's context, with no extras, as a plain
        // menu row sends it.
        return Robolectric.buildActivity(screen, new Intent(started(), screen)).setup().get();
    }

    /** The OnDuo authorization page as the OnDuo alert opens it, once the page has been asked for. */
    private static OnDuoWebViewActivity onDuo() throws InterruptedException
    {
        Bundle extras = new Bundle();
        extras.putString("TITLE", "Onduo Authorization");
        extras.putString("URL", WebUrlBuilder.getOnDuoUrl() + "&Authorization=%@");
        extras.putBoolean("OnDuo", true);
        OnDuoWebViewActivity onDuo = Robolectric.buildActivity(OnDuoWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnDuoWebViewActivity.class).putExtras(extras)).setup().get();
        WebView page = onDuo.findViewById(R.id.webview);
        // The page loads its URL asynchronously, so the screen is returned only once a load has
        // been recorded.
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        return onDuo;
    }

    private static String itemTitle(ListView list, int position)
    {
        return ((TextView) list.getChildAt(position).findViewById(R.id.faq_list_item_text)).getText().toString();
    }

    /** Clicks the row (the nearest clickable view) that shows this text. */
    private static void clickRow(Activity activity, String text)
    {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text content under the whole window, so the first match is
        // taken.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // The matched view is usually a label inside the row; walking up the parents reaches the
        // view that holds the click listener.
        while (!row.hasOnClickListeners())
        {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** A sideways swipe over the What's New page, from x to x. */
    private static void swipe(WhatsNewActivity whatsNew, float fromX, float toX)
    {
        View page = whatsNew.findViewById(R.id.whats_new_scroll_view);
        // The down event is at time 0 and the up at 100 ms, both at y 200, with no moves in
        // between; the horizontal difference alone makes it a swipe.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 200, 0));
        // Idling runs the page change or the finish that the swipe posts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
