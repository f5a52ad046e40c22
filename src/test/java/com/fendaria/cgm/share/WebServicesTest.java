/*
 * Runs the app's web-service clients end to end against a ReplacementServer started on this
 * machine, one scenario per test: Share sync, named values, followers, realtime events, bulk data
 * posts, app compatibility, legal agreements, token renewal, the FAQ, and behaviour with the
 * server stopped. setUp builds a fresh encrypted database, settings and client set before every
 * test. tearDown stops the server and resets the static TimeBase and logging, so no test sees
 * another's clock or data. Most tests call signIn first, because the Share and legal calls need
 * the access token and refresh token it stores. Work the clients do on their own threads is
 * observed by polling with await.
 */
package com.fendaria.cgm.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.fendaria.WebAPI.errors.NetworkException;
import com.fendaria.WebAPI.legal.LegalAgreementsClient;
import com.fendaria.cgm.ComponentProvider;
import com.fendaria.cgm.activities.AndroidLogProxy;
import com.fendaria.cgm.appcompatability.network.ServerUnreachableException;
import com.fendaria.cgm.bulkdata.BulkDataComponent;
import com.fendaria.cgm.bulkdata.BulkDataGSONHolder;
import com.fendaria.cgm.bulkdata.data_post_objects.containers.DataContent;
import com.fendaria.cgm.bulkdata.data_post_objects.containers.DataContentEntry;
import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecordType;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.data.CgmDataAccessLayer;
import com.fendaria.cgm.data.DataStore;
import com.fendaria.cgm.data.DatabaseDataStore;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.ServerConfiguration;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.FollowerState;
import com.fendaria.cgm.model.enums.MeterEntryType;
import com.fendaria.cgm.model.enums.TechSupportActivityType;
import com.fendaria.cgm.provider.CgmDataManager;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.share.webservice.jsonobjects.events.BaseEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.EventType;
import com.fendaria.cgm.share.webservice_exceptions.ContactAlreadyDeletedWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausedWSException;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.cgm.time.IntervalListener;
import com.fendaria.cgm.time.IntervalSource;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.cgm.transmitter.mediator.BluetoothEventLogger;
import com.fendaria.cgm.transmitter.mediator.TransmitterMediatorComponent;
import com.fendaria.compat.days.AppCompatValidator;
import com.fendaria.platform_database.database.CgmDatabaseComponent;
import com.fendaria.stubs.keystore.AndroidKeyStoreProvider;
import com.fendaria.stubs.server.ReplacementServer;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The web-service clients as CgmComponentsBuilder.build joins them (legal client with its OAuth
 * client, Share component, bulk data, app-compatibility validator, over the provider and the
 * encrypted database), against the replacement server in stubs/ on this machine. The app's URLs
 * are those ServerEndpoints and CgmApplication give; the run resolves their hosts here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WebServicesTest.App.class)
public class WebServicesTest
{
    /**
     * The Share, data-post, legal and app-compatibility clients all build their service URLs from
     * this host by appending a service path.
     */
    private static final String HOST = "https://shareous1.vendor.example/";
    /**
     * The token endpoint; signIn reaches the sign-in page by swapping "token" for "authorize" in
     * this URL.
     */
    private static final String OAUTH_URL = "https://uam2.vendor.example/identity/connect/token";
    /**
     * Both the redirect stored in settings and the one sent with the code exchange must equal the
     * one the sign-in form posts, or the code would not match.
     */
    private static final String REDIRECT = "cgmapp://uam_redirect_uri";
    private static final String FAQ_URL = "https://www.cgm.example/links/g6/android/faq";
    /** CgmApplication's ids are placeholders; any UUID identifies the app here. */
    private static final UUID APP_ID = UUID.fromString("6a1cb3f4-55e2-4ad9-8f32-0e9c2d7b1a10");
    /**
     * A serial number that passes the product check: six characters starting with '8'.
     */
    private static final TransmitterId TX = new TransmitterId("8G1234");

    private ReplacementServer m_server;
    private CgmDataAccessLayer m_dal;
    private AppSettings m_settings;
    private DataStore m_store;
    private LegalAgreementsClient m_legal;
    private ShareServiceComponent m_share;
    private BulkDataComponent m_bulkData;
    private AppCompatValidator m_appCompat;
    /**
     * The authorization code from the last signIn; it is overwritten on each call.
     */
    private String m_code;

    /** The app's Application as PostRealtimeEventService reaches it: components by type. */
    public static final class App extends Application implements ComponentProvider
    {
        /**
         * Static, so it outlives any one test; setUp replaces it with the current test's
         * components before the posting service is initialised.
         */
        static Object[] s_components = {};

        /**
         * A linear scan that returns the first component that is an instance of the requested
         * type, or null if none is. Array order therefore decides which component wins when more
         * than one matches.
         */
        @Override
        public <T> T getComponent(Class<T> type)
        {
            for (Object component : s_components)
            {
                if (type.isInstance(component))
                {
                    return type.cast(component);
                }
            }
            return null;
        }
    }

    @Before
    public void setUp() throws Exception
    {
        // Installed before the database is created, because CgmDatabaseComponent opens an
        // encrypted database that needs a keystore.
        AndroidKeyStoreProvider.install();
        m_server = ReplacementServer.start();
        App app = (App) RuntimeEnvironment.getApplication();
        // A new database per test; with the fresh settings read from it, nothing carries over from
        // an earlier test.
        CgmDatabaseComponent database = new CgmDatabaseComponent(app, false);
        m_dal = CgmDataAccessLayer.create(database);
        m_settings = m_dal.getKeyValues();
        m_settings.setUamUrl("https://uam2.cgm.example");
        m_settings.setRedirectUri(REDIRECT);
        // Initialised before the provider and clients are built, so anything they log during
        // construction has a data layer to write to.
        TechSupportLogger.initialize(m_dal);
        // The provider gets NoTicks as its interval source, so none of its periodic work runs
        // unless a test triggers it.
        CgmService provider = CgmDataManager.create(m_dal, TransmitterMediatorComponent.create(
                app, new BluetoothEventLogger(m_dal), 1, null, false), new NoTicks());
        m_store = DatabaseDataStore.create(database);
        m_legal = new LegalAgreementsClient(HOST + "legalwebservices/Services/", "https://uam2.vendor.example/LegalWeb/Agreements/",
                OAUTH_URL, UUID.fromString("00000000-0000-0000-0000-000000000000"), "SW11588", "1.5.0.5", message -> { }, "<CODE_CHALLENGE>");
        // The provider, settings and legal client are shared with the Share component, so a login
        // through it updates the same settings the tests read.
        m_share = new ShareServiceComponent(m_dal, provider,
                new ServerConfiguration(new URL(HOST + "ShareWebServices/Services/"), APP_ID, 101, null), m_legal);
        // The Share component is passed last, linking bulk data posts to the Share session set up
        // by signIn.
        m_bulkData = new BulkDataComponent(m_store, provider, new ServerConfiguration(new URL(HOST + "ShareDataPostWebServices/Services/"), APP_ID, null),
                "1.5.0.5", "SW11588", () -> false, "Phone8", m_share);
        m_appCompat = new AppCompatValidator(new ServerConfiguration(new URL(HOST + "AppCompatibilityWebServices/Services/"), APP_ID, null));
        // Must be set before PostRealtimeEventService.init, which reaches the Share component and
        // settings through App by type.
        App.s_components = new Object[] {m_share, m_settings};
        PostRealtimeEventService.init(app);
    }

    @After
    public void tearDown()
    {
        // Stopping the server first means no client thread left running can reach it while the
        // static state below is reset.
        m_server.stop();
        // TimeBase is static; resetting it and marking it uninitialised again undoes the server
        // time or offsets a test applied.
        TimeBase.reset();
        TimeBase.setNeedsToInitializeTimeBase();
        Log2.initialize(new AndroidLogProxy(false));
    }

    @Test
    public void shareSyncTakesServerTimeRegistersTheDeviceKeyAssignsTheTransmitterAndStartsMonitoring() throws Exception
    {
        signIn();
        // Remembered so the test can prove that the sync registered a new device key instead of
        // keeping this one.
        UUID deviceKey = m_settings.getWsDeviceKey();
        m_share.invalidateDeviceKey();
        writeTransmitter();
        // Marking the time base as needing initialisation makes the sync take the server's time;
        // the assertion that follows checks that it did.
        TimeBase.setNeedsToInitializeTimeBase();

        // The sync runs on a thread of its own. The test waits for the last step it checks, the
        // transmitter's registration, before asserting on the time base and device key.
        m_share.onTransmitterCommunicationEvent();
        await(() -> TX.toString().equals(m_settings.getLastRegisteredTransmitterId()));
        assertFalse(TimeBase.needToInitializeTimeBase());
        assertNotEquals(deviceKey, m_settings.getWsDeviceKey());

        // Sharing on and off should start and end the remote monitoring session without waiting on
        // another thread.
        m_share.setSharingEnabled(true);
        assertTrue(m_share.isRemoteMonitoringSessionActive2());
        m_share.setSharingEnabled(false);
        assertFalse(m_share.isRemoteMonitoringSessionActive2());
    }

    @Test
    public void namedValuesAreUploadedAndReadBackAtTheNextLogin() throws Exception
    {
        String token = signIn();
        m_settings.setGraphHeight(300);
        // The upload is asynchronous. The server is polled under the name "TrendMaxRange" until it
        // returns "300", and any exception while reading just means "not yet".
        m_share.saveGraphHeightSetting();
        await(() -> {
            try
            {
                return "300".equals(m_share.getWebservice().readNamedValue2("TrendMaxRange"));
            }
            catch (Exception e)
            {
                return false;
            }
        });

        // The local height is changed to 250 so the next assertion can only pass if login reads
        // the stored 300 back from the server and overwrites it.
        m_settings.setGraphHeight(250);
        m_share.login(token, m_share.getConsentStatusFromAccessToken(token));
        assertEquals(300, m_settings.getGraphHeight());
    }

    @Test
    public void followerIsInvitedListedRenamedPausedResumedAndDeleted() throws Exception
    {
        signIn();
        Follower invited = invite("Ann");
        assertEquals(FollowerState.InviteWaiting, invited.getState());
        assertEquals("ann@example.org", invited.getEmail());
        assertTrue(m_share.doesFollowerExistByName("Ann"));

        // as EditFollowerActivity passes them: contact id, e-mail, new name
        m_share.updateFollowerName(invited.getContactID(), invited.getEmail(), "Mum");
        // Every check after a change re-reads the list from the server, so the assertions reflect
        // server state and not a local copy.
        Follower renamed = m_share.listFollowersFromServer().get(0);
        assertEquals("Mum", renamed.getName());
        assertEquals("ann@example.org", renamed.getEmail());

        m_share.pauseFollower2(invited.getSubscriptionID());
        assertEquals(FollowerState.PausedByPublisher, m_share.listFollowersFromServer().get(0).getState());
        m_share.resumeFollower2(invited.getSubscriptionID());
        // After a resume, the follower goes back to the state it had before the pause: still
        // waiting on its invitation.
        assertEquals(FollowerState.InviteWaiting, m_share.listFollowersFromServer().get(0).getState());
        try
        {
            // Resuming a subscription that is not paused must surface as
            // SubscriptionNotPausedWSException, not as a silent success.
            m_share.resumeFollower2(invited.getSubscriptionID());
            fail("resumed a subscription that was not paused");
        }
        catch (SubscriptionNotPausedWSException expected)
        {
        }

        m_share.removeFollower2(invited.getContactID());
        assertTrue(m_share.listFollowersFromServer().isEmpty());
        // Removing a follower also clears the component's local list, not just the server's.
        assertTrue(m_share.listFollowers().isEmpty());
        try
        {
            // A second delete of the same contact must raise ContactAlreadyDeletedWSException.
            m_share.removeFollower2(invited.getContactID());
            fail("deleted a contact twice");
        }
        catch (ContactAlreadyDeletedWSException expected)
        {
        }
    }

    @Test
    public void realtimeEventsSurviveARestartOfThePostingServiceAndReachTheServer() throws Exception
    {
        signIn();
        // A follower and a completed Share tutorial are set up before any data is written, as
        // preconditions for realtime events to be queued for posting.
        invite("Ann");
        m_settings.setCompletedShareTutorial(true);
        SystemTime now = SystemTime.getCurrentSystemTime();
        // One glucose reading, one meter reading and one carbs event at the same moment; the
        // server should end up with exactly one record of each event type.
        m_dal.writeGlucoseRecords(Arrays.asList(glucose(1, 120, now)));
        m_dal.writeCalibrationRecord(new Meter(105, MeterEntryType.UserEntered, now, TX));
        m_dal.writeUserEventRecord(UserEvent.createCarbsEvent(now, 45));
        // each queued event is handled by a service instance of its own, as after a restart
        runPostingServices();
        // After the first pass the events are still in the settings' pending list, which is what
        // lets them outlive the service instances that handled the starts.
        assertFalse(Strings.isNullOrEmpty(m_settings.getPendingRealtimeEvents()));

        // postEvents queues new service starts; running them on fresh instances drains the pending
        // list from settings.
        PostRealtimeEventService.postEvents();
        runPostingServices();
        assertTrue(Strings.isNullOrEmpty(m_settings.getPendingRealtimeEvents()));
        Map<EventType, List<? extends BaseEventRecord>> posted = m_share.getWebservice().readEvents();
        assertEquals(1, posted.get(EventType.Glucose).size());
        // Matches toString output, which has no space after the colon, unlike the toJSON form
        // checked in the bulk data test.
        assertTrue(posted.get(EventType.Glucose).get(0).toString().contains("\"Value\":120"));
        assertEquals(1, posted.get(EventType.MeterRecord).size());
        assertEquals(1, posted.get(EventType.UserEventRecord).size());
    }

    @Test
    public void bulkDataPostCarriesTheRecordsSinceTheLastPostAndThePostedLogsAreDeleted() throws Exception
    {
        signIn();
        writeTransmitter();
        // a reading recorded before the last post, one and a log recorded after it
        m_dal.writeGlucoseRecords(Arrays.asList(glucose(1, 97, SystemTime.getCurrentSystemTime())));
        long lastPost = SystemTime.getCurrentSystemTime().getTimeInSeconds() + 60;
        // Setting the last post time by hand defines the window: only records after t + 60 belong
        // in the next post.
        m_store.setLastPostTime(lastPost);
        TimeBase.addTimeOffsetSeconds(120);
        m_dal.writeGlucoseRecords(Arrays.asList(glucose(2, 142, SystemTime.getCurrentSystemTime())));
        m_dal.writeTechSupportLog(new TechSupportLogRecord(TechSupportActivityType.DisplayingScreen, "Trend", ""));
        // posts are an hour apart, and the newest five minutes stay out of a post
        TimeBase.addTimeOffsetSeconds(TimeUnit.MINUTES.toSeconds(70));

        m_bulkData.createPostIfNeeded();
        List<Map<String, String>> posts = m_server.bulkData().posts(m_settings.getPublisherID());
        assertEquals(1, posts.size());
        DataContentEntry glucose = null;
        // Scans all entries of the posted content and keeps the last GlucoseRecord entry. Other
        // record types in the post are ignored.
        for (DataContentEntry entry : BulkDataGSONHolder.getGSON().fromJson(posts.get(0).get("PublicDataContent"), DataContent.class).getEntries())
        {
            glucose = entry.getRecordType() == DataPostRecordType.GlucoseRecord ? entry : glucose;
        }
        assertEquals(1, glucose.getRecords().size());
        // Only the reading written after the last post (142) is in the post; the 97 from before it
        // is left out.
        assertTrue(glucose.getRecords().get(0).toJSON().contains("\"Value\": 142"));
        long end = m_store.getLastPostTime();
        // The new last post time must have moved more than an hour past the old one, showing that
        // the window end was advanced.
        assertTrue(end > lastPost + TimeUnit.MINUTES.toSeconds(60));
        // Once the server accepts a post, the stored post is removed, and tech support logs up to
        // the new post time are deleted.
        assertTrue(m_store.readDataPosts().isEmpty());
        assertTrue(m_dal.getTechSupportRecords(SystemTime.Min, new SystemTime(end)).isEmpty());
    }

    @Test
    public void compatibilityCheckAcceptsASupportedVersionAndRefusesOneTheListRefuses() throws Throwable
    {
        m_appCompat.performAppCompatibilityServerIO(runtimeInfo("1.5.0.5"), "en-GB", null);
        // Upper-cased with Locale.ROOT so the comparison does not depend on the machine's default
        // locale, for example Turkish casing of "i".
        assertEquals("VALIDENVIRONMENT", m_appCompat.getValidity().getValidity().toUpperCase(Locale.ROOT));
        assertFalse(m_appCompat.isAppInvalid());

        // The same validator is reused. A second check with an older version must replace the
        // stored validity and also supply an upgrade link.
        m_appCompat.performAppCompatibilityServerIO(runtimeInfo("1.4.2.0"), "en-GB", null);
        assertEquals("INVALIDUNSUPPORTEDENVIRONMENT", m_appCompat.getValidity().getValidity().toUpperCase(Locale.ROOT));
        assertTrue(m_appCompat.isAppInvalid());
        assertNotNull(m_appCompat.getMessageResult().getAppUpgradeURL());
    }

    @Test
    public void legalAcceptanceStatusIsRead() throws Exception
    {
        String token = signIn();
        // A new user starts with the agreements not accepted. The implicit accept must change what
        // the same token reads back.
        assertFalse(m_legal.areLegalAgreementsAccepted(token));
        m_legal.implicitlyAcceptLegalAgreements(token);
        assertTrue(m_legal.areLegalAgreementsAccepted(token));
    }

    @Test
    public void refreshTokenFromTheCodeIsRenewedUntilTheServerAnswersInvalidGrant() throws Exception
    {
        // signing in got the refresh token from the authorization code
        String token = signIn();
        assertFalse(m_settings.getRefreshToken().isEmpty());
        // the app renews an expired access token with it
        m_settings.setAccessTokenExpiryTime(0);
        m_share.validateAccessToken();
        await(() -> !token.equals(m_settings.getAccessToken()));
        // The renewed token must still belong to the signed-in user: its subject claim equals the
        // publisher ID in settings.
        assertEquals(m_settings.getPublisherID().toString(), sub(m_settings.getAccessToken()));

        // a restarted server knows no token it issued before
        m_server.stop();
        m_server = ReplacementServer.start();
        m_settings.setAccessTokenExpiryTime(0);
        m_share.validateAccessToken();
        await(m_settings::hasRefreshTokenExpired);
        assertTrue(m_settings.getWsDeviceKeyTimeout().getTimeInSeconds() < SystemTime.getCurrentSystemTime().getTimeInSeconds());
    }

    @Test
    public void faqItemsAreRead() throws Exception
    {
        // The country, language, app number and version go in as query parameters; the server
        // answers with three items, each linking to an https page.
        List<ShareService.FaqItem> items = m_share.readFAQItems(FAQ_URL + "?cc=GB&lc=en&an=SW11588&av=1.5.0.5");
        assertEquals(3, items.size());
        assertTrue(items.get(0).getWebViewUrl().startsWith("https://"));
    }

    @Test
    public void withTheServerStoppedTheClientsTakeTheUnreachablePath() throws Throwable
    {
        String token = signIn();
        writeTransmitter();
        // Last post two hours ago and a reading one hour ago make a bulk post due, so the offline
        // attempt has something to send.
        m_store.setLastPostTime(SystemTime.getCurrentSystemTime().getTimeInSeconds() - TimeUnit.HOURS.toSeconds(2));
        m_dal.writeGlucoseRecords(Arrays.asList(glucose(1, 142, SystemTime.getCurrentSystemTime().subtractSeconds(3600))));
        m_server.stop();

        try
        {
            m_share.listFollowersFromServer();
            fail("listed followers without a server");
        }
        catch (ServerUnreachableWSException expected)
        {
            // The unreachable error also clears the component's internet status flag.
            assertFalse(m_share.getInternetStatus());
        }
        m_bulkData.createPostIfNeeded();
        // The failed post is kept in the store for a later attempt and marked as not successful,
        // rather than dropped.
        assertEquals("the post waits for the next attempt", 1, m_store.readDataPosts().size());
        assertFalse(m_store.wasLastPostSuccessful());
        try
        {
            m_appCompat.performAppCompatibilityServerIO(runtimeInfo("1.5.0.5"), "en-GB", null);
            fail("checked compatibility without a server");
        }
        catch (ServerUnreachableException expected)
        {
            // The compatibility client throws its own unreachable exception and records that the
            // internet was not reachable.
            assertFalse(m_appCompat.getWebservice().lastKnownInternetState());
        }
        try
        {
            m_legal.areLegalAgreementsAccepted(token);
            fail("read the legal status without a server");
        }
        catch (NetworkException expected)
        {
        }
        // Token renewal does not throw when offline. It returns a result whose access token is the
        // literal text "Exception", so callers must check the value.
        assertEquals("Exception", m_legal.getRenewedAccessToken(m_settings.getRefreshToken()).getAccessToken());
        try
        {
            m_share.readFAQItems(FAQ_URL + "?cc=GB&lc=en");
            fail("read the FAQ without a server");
        }
        catch (ServerUnreachableWSException expected)
        {
        }
    }

    // ---- helpers -------------------------------------------------------------------------

    /**
     * Signs in on the sign-in page as a user would in the app's WebView, then does what
     * WebLoginClient and WebLoginActivity do with the redirect: store the access token, get the
     * refresh token from the code, and log in to Share. Returns the access token.
     */
    private String signIn() throws Exception
    {
        // The same fields the sign-in page would post; the consent field is what
        // getConsentStatusFromAccessToken later reads from the token.
        FormBody form = new FormBody.Builder().add("username", "pat@example.org").add("password", "secret")
                .add("country", "GB").add("consent", "1").add("redirect_uri", REDIRECT).build();
        String location;
        // Redirects are turned off so the Location header, which carries the tokens in its
        // fragment, can be read directly instead of being followed.
        try (Response page = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(OAUTH_URL.replace("token", "authorize")).post(form).build()).execute())
        {
            location = page.header("Location");
        }
        Map<String, String> redirect = new HashMap<>();
        // Splits the fragment after '#' into key/value pairs at the first '='. For example,
        // "access_token=abc&code=xyz&expires_in=3600" gives three entries. Values are not
        // URL-decoded.
        for (String pair : location.substring(location.indexOf('#') + 1).split("&"))
        {
            redirect.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        String token = redirect.get("access_token");
        m_code = redirect.get("code");
        m_settings.setAccessToken(token);
        // Expiry is the current time in seconds plus expires_in; with 3600 it lies one hour from
        // now.
        m_settings.setAccessTokenExpiryTime(System.currentTimeMillis() / 1000 + Long.parseLong(redirect.get("expires_in")));
        // Exchanging the code for a refresh token must come before the Share login, which tests
        // like token renewal rely on.
        m_settings.setRefreshToken(m_legal.getRefreshToken(m_code, REDIRECT).getRefreshToken());
        m_share.login(token, m_share.getConsentStatusFromAccessToken(token));
        return token;
    }

    private Follower invite(String name) throws Exception
    {
        // The e-mail is the lower-cased name at example.org, so "Ann" gets the address checked by
        // the follower test.
        m_share.addFollower(new Follower.Builder().setName(name).setEmail(name.toLowerCase(Locale.ROOT) + "@example.org")
                .setUrgentLowEnabled(true).setUrgentLowThreshold(55).setLowThreshold(70).setHighThreshold(250).build());
        List<Follower> followers = m_share.listFollowersFromServer();
        // Expects exactly one follower, so each test may invite only once.
        assertEquals(1, followers.size());
        assertEquals(name, followers.get(0).getName());
        return followers.get(0);
    }

    /** Runs each queued PostRealtimeEventService start on a new service instance. */
    private static void runPostingServices()
    {
        Intent intent;
        // Drains Robolectric's queue of started services. Starts of other services are taken off
        // the queue and skipped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            if (PostRealtimeEventService.class.getName().equals(intent.getComponent().getClassName()))
            {
                // A new service instance for each intent goes through create, handle and destroy,
                // so nothing held in memory by one instance reaches the next.
                Robolectric.buildIntentService(PostRealtimeEventService.class, intent).create().handleIntent().destroy();
            }
        }
    }

    private void writeTransmitter()
    {
        SystemTime now = SystemTime.getCurrentSystemTime();
        // Stores both the transmitter info and its Bluetooth device record for TX, giving Share
        // sync and bulk data posts a transmitter to report.
        m_dal.writeTransmitter(new TransmitterInfo.Builder().setSystemTime(now).setTransmitterId(TX).setDetailsAvailable(true).build(),
                new BluetoothDeviceRecord.Builder().setRecordSystemTime(now).setTransmitterId(TX).build());
    }

    private static Glucose glucose(long sequence, int value, SystemTime time)
    {
        // The transmitter time steps 300 seconds per sequence number from 5000, so sequence 1 maps
        // to 5300 and sequence 2 to 5600, a five-minute spacing.
        return Glucose.createWithTxData(sequence, AlgorithmState.InCalibration, value, value, 0.5,
                new TransmitterTimeMapping(time, new TransmitterTime(5000L + sequence * 300)), TX, new TransmitterTime(1000L), false);
    }

    /** The app-compatibility check's runtime info; AppRuntimeInfo.Builder, which the splash uses, is not written yet. */
    private static AppRuntimeInfo runtimeInfo(String appVersion)
    {
        // Gson creates the instance from empty JSON; the setters then fill every field the
        // compatibility check sends, with device details from Robolectric's Build values.
        AppRuntimeInfo info = new Gson().fromJson("{}", AppRuntimeInfo.class);
        info.setAppName("Fendaria CGM");
        info.setAppNumber("SW11588");
        info.setAppVersion(appVersion);
        info.setDeviceManufacturer(Build.MANUFACTURER);
        info.setDeviceModel(Build.MODEL);
        info.setDeviceOsName("Android");
        info.setDeviceOsVersion(Build.VERSION.RELEASE);
        return info;
    }

    private static String sub(String accessToken)
    {
        // Takes the middle dot-separated part of the token, Base64-decodes it to JSON, and reads
        // its "sub" claim through a Gson map.
        String payload = new String(java.util.Base64.getDecoder().decode(accessToken.split("\\.")[1]));
        return new Gson().fromJson(payload, Map.class).get("sub").toString();
    }

    /** Work the app does on threads of its own: waits up to five seconds for its outcome. */
    private static void await(BooleanSupplier done) throws InterruptedException
    {
        // At most 100 polls 50 ms apart, about five seconds. The final assert evaluates the
        // condition once more, so a last-moment success still passes.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * An interval source that never calls its listeners, so the provider's timed work stays idle
     * in these tests.
     */
    private static final class NoTicks implements IntervalSource
    {
        @Override
        public void registerIntervalListener(IntervalListener listener)
        {
        }

        @Override
        public void unregisterIntervalListener(IntervalListener listener)
        {
        }
    }
}
