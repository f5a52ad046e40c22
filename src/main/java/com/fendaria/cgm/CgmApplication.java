/*
 * Bootstraps the app process: onCreate calls initialize, which resets any earlier wiring and then
 * runs performInitialization on a background handler thread. That run sets up the clock, logging
 * and notification channels. It builds the data layer and component graph in createComponents,
 * wires data and activity-lifecycle callbacks in registerComponents, and seeds the key-value
 * settings. Its last step marks AppInitializationMonitor complete. The components, the data access
 * layer and four interceptors are kept in fields and handed out by type through getComponent,
 * while small getters resolve server addresses, preferring SetupConfiguration overrides.
 */
package com.fendaria.cgm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.fendaria.compat.days.AppCompatValidator;
import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.AlertLifecycleCallbacks;
import com.fendaria.cgm.activities.AndroidDatabaseLogProxy;
import com.fendaria.cgm.activities.AndroidLogProxy;
import com.fendaria.cgm.activities.AppCompatabilityActivity;
import com.fendaria.cgm.activities.AppInitializationMonitor;
import com.fendaria.cgm.activities.DatabaseCorruptionHandler;
import com.fendaria.cgm.activities.ForegroundLifecycleCallbacks;
import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.activities.SecureScreenLifecycleCallbacks;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.notifications.NotificationChannelManager;
import com.fendaria.cgm.activities.notifications.PersistentNotificationBuilder;
import com.fendaria.cgm.activities.shealth.SHealthHelper;
import com.fendaria.cgm.activities.wear.DataService;
import com.fendaria.cgm.component_provider.AppCompatWSInterceptor;
import com.fendaria.cgm.component_provider.BulkDataWebserviceProvider;
import com.fendaria.cgm.component_provider.CgmComponents;
import com.fendaria.cgm.component_provider.CgmComponentsBuilder;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.data.CgmDataAccessLayer;
import com.fendaria.cgm.model.PhoneInformation;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.provider.CgmDataListener;
import com.fendaria.cgm.share.PostRealtimeEventService;
import com.fendaria.cgm.storage.RecordStore;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.cgm.test.BulkDataWebserviceDelegate;
import com.fendaria.cgm.test.ShareWebserviceFaultInjector;
import com.fendaria.cgm.test.TestCommunicationInterceptor;
import com.fendaria.cgm.test.TestService;
import com.fendaria.cgm.test.TestWebServiceProxy;
import com.fendaria.cgm.test.api.SetupConfiguration;
import com.fendaria.cgm.test.api.StartupOption;
import com.fendaria.cgm.test.api.TestConfiguration;
import com.fendaria.cgm.test.simulator.TransmitterSimulator;
import com.fendaria.cgm.time.ElapsedRealtimeClock;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.transmitter.mediator.TransmitterMediatorComponent;
import com.fendaria.platform_database.database.CgmDatabaseComponent;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the process-wide ComponentProvider: getComponent resolves a requested type against the
 * objects this class builds during initialization.
 */
public class CgmApplication extends Application implements ComponentProvider
{
    /**
     * Constant false in this build; it gates the test-only paths here: the simulator call, reading
     * a setup file, starting TestService and WebView debugging, and its negation is passed to the
     * secure-screen callback.
     */
    private static final boolean IS_TEST_ENABLED = Boolean.valueOf("false");

    /**
     * Data callbacks gathered in registerComponents and then registered on the CGM provider in
     * list order; cleared at the start of initialize.
     */
    private ArrayList<CgmDataListener> m_cgmDataCallbacks = new ArrayList<>();
    /**
     * Kept so that a later call to initialize can unregister exactly what the previous run
     * registered before clearing the list.
     */
    private ArrayList<Application.ActivityLifecycleCallbacks> m_lifecycleCallbacks = new ArrayList<>();
    /**
     * Set in createComponents; registerComponents, getComponent and the key-value writing getters
     * all read it.
     */
    private CgmDataAccessLayer m_dal;
    /**
     * The four interceptors are created in performInitialization, passed into createComponents,
     * and also returned by getComponent, so callers reach the same instances the components use.
     */
    private AppCompatWSInterceptor m_appCompatWSInterceptor;
    private ShareWebserviceFaultInjector m_shareWSInterceptor;
    private TestCommunicationInterceptor m_txInterceptor;
    private BulkDataWebserviceDelegate m_bulkDataWSInterceptor;
    private CgmComponents m_components;
    private String m_phoneSourceStream = "Phone8";

    @Override
    public void onCreate()
    {
        super.onCreate();
        initialize();
    }

    public void initialize()
    {
        // Fabric kits are started synchronously here, before the background work, because
        // registerComponents later asks Fabric for the Answers kit.
        initFabric();

        // initialize is public and can run more than once, so shared connections and the init
        // monitor are reset before anything is rebuilt.
        ActivitiesConnections.teardown();
        AppInitializationMonitor.instance().reset();

        for (ActivityLifecycleCallbacks callback : m_lifecycleCallbacks){
            this.unregisterActivityLifecycleCallbacks(callback);
        }

        m_cgmDataCallbacks.clear();
        m_lifecycleCallbacks.clear();

        // DataService is stopped here and started again only after the new components are
        // registered in performInitialization.
        stopService(new Intent(getApplicationContext(), DataService.class));

        final BackgroundHandlerThread thread = new BackgroundHandlerThread(this, "Init HandlerThread");
        // All initialization runs on this thread, off the main thread; quitSafely is called only
        // after performInitialization returns.
        thread.handler.post(() -> {
            performInitialization();
            thread.quitSafely();
        });
    }

    private void initFabric()
    {
        // The flag parses to true, so Crashlytics and Answers are always registered with Fabric.
        final boolean useDiagnostics = Boolean.valueOf("true");
        if (useDiagnostics) {
            Fabric.with(this, new Crashlytics(), new Answers());
        }
    }

    private void performInitialization()
    {
        TheApplicationContext.initialize(this);

        if (IS_TEST_ENABLED) {
            TransmitterSimulator.setGeminiTransmitter(false);
        }

        ElapsedRealtimeClock.setProvider(new RealtimeClock());
        // Logging starts with an AndroidLogProxy; registerComponents initializes Log2 again once
        // the data access layer exists.
        Log2.initialize(new AndroidLogProxy(Boolean.valueOf("false")));
        Log2.d("LaunchTime", "time1");

        SetupConfiguration setupConfig = getSetupConfiguration(IS_TEST_ENABLED);

        // The literal contains the searched text, so this always enables mmol units; the builder
        // later reads the setting lazily through MmolUtil::usesMmol.
        MmolUtil.setUsesMmol("com.example.g6.region3.mmol".contains("mmol"));

        m_txInterceptor = new TestCommunicationInterceptor();
        m_shareWSInterceptor = new ShareWebserviceFaultInjector();
        m_bulkDataWSInterceptor = new BulkDataWebserviceDelegate();
        m_appCompatWSInterceptor = new TestWebServiceProxy();

        NotificationChannelManager.createQuickGlanceChannel(this);
        NotificationChannelManager.createAlertsChannel(this);

        // Only a DBInitFailException is caught; any other exception thrown in this block escapes
        // the background task.
        try
        {
            // m_components must be assigned before registerComponents runs, because that method
            // reads the field as well as its argument.
            m_components = createComponents(setupConfig,
                    m_txInterceptor,
                    m_shareWSInterceptor,
                    m_bulkDataWSInterceptor,
                    m_appCompatWSInterceptor);

            registerComponents(m_components);
            // getPhoneInformation throws a RuntimeException if the app's own package info can't be
            // found, which this try does not catch.
            TechSupportLogger.logAppLaunched(getPhoneInformation(getApplicationContext()));
            startService(new Intent(getApplicationContext(), DataService.class));

            // Test-only steps are posted to the main looper so they run on the main thread; any
            // Throwable from enabling WebView debugging is swallowed.
            new Handler(getMainLooper()).post(() -> {
                if (IS_TEST_ENABLED) {
                    startService(new Intent(this, TestService.class));
                    try {
                        WebView.setWebContentsDebuggingEnabled(true);
                    } catch (Throwable ignored) {
                    }
                }
            });

            registerComponentCallbacks(new MemoryTrimListener(this));

            // Settings come from the provider that registerComponents handed to
            // ActivitiesConnections, so these writes must follow registerComponents.
            AppSettings settings = ActivitiesConnections.instance().getCGMProvider().getKeyValues();
            settings.setCalibrationEnabled(true);
            // Captures the clock format at startup; TimeChangedReceiver refreshes the same setting
            // later.
            settings.setIsPhoneIn24HourMode(DateFormat.is24HourFormat(this));

            // Always start BDS as enabled
            setPrivateDataUploadEnabled(true);

            // The same literal is passed to setSoftwareInfo in createComponents, so both must be
            // edited together to stay equal.
            settings.setSoftwareNumber("SW11588");
            // Uses the same resolver as the legal configuration in createComponents, so both see
            // one OAuth address.
            settings.setOAuthUrl(getOAuthURL(setupConfig));
            settings.setRedirectUri("cgmapp://uam_redirect_uri");
            settings.setUamUrl(getUamUrl(setupConfig));
            settings.setFaqUrl(getFaqUrl(setupConfig));

            // The flag parses to false, so the else branch stores the same code challenge that
            // getCodeChallenge already stored while components were built.
            final boolean useSecretCodeChallenge = Boolean.valueOf("false");
            if (useSecretCodeChallenge) {
                settings.setCodeChallenge("secret");
            } else {
                settings.setCodeChallenge("<CODE_CHALLENGE>");
            }

            settings.setSensorWarmupDuration(ActivitiesConfig.getSensorWarmupDurationInSeconds());
            settings.setClinicalTrialModeEnabled(Boolean.valueOf("false"));
            settings.setShowGeminiSetupWizard(true);
            settings.setLocalizationEnabled(true);
            settings.setFendariaProSettings(false);

            // App defaults
            settings.setShareAlwaysEnabled(false);

            // Shortcut straight to trend screen on test builds
            boolean controlViaAutomatedTests = Boolean.valueOf("false");
            // Runs only when both the automation flag and the SkipToTrendScreen startup option
            // hold; it marks setup and legal agreements done with a test username, random
            // publisher ID and fixed transmitter ID.
            if (controlViaAutomatedTests && setupConfig.getStartupOptions().contains(StartupOption.SkipToTrendScreen)) {
                AppSettings keyValues = ActivitiesConnections.instance().getCGMProvider().getKeyValues();
                TestConfiguration config = new TestConfiguration();
                keyValues.setShareEnabled(true);
                keyValues.setUsername(config.getUsername());
                keyValues.setPublisherID(UUID.randomUUID());
                keyValues.setHasAcceptedLegalAgreements(true);
                keyValues.setCompletedInitialSetupWizard(true);
                ActivitiesConnections.instance().getCGMProvider().setTransmitterId(new TransmitterId("888888"));
            }

            // These writes come after the defaults above and so override them in this mode, e.g.
            // calibration goes from true to false and share-always from false to true.
            if (ServerEndpoints.isFendariaPro()) {
                settings.setSessionStoppedTimeInSeconds(SystemTime.getCurrentSystemTime().getTimeInSeconds());
                settings.setShareAlwaysEnabled(true);
                settings.setCalibrationEnabled(false);
                settings.setFendariaProSettings(true);
                setPrivateDataUploadEnabled(true);
                settings.setOnDuoAuthAccepted(false);
                settings.setNewUser(true);
            }

            // Reached only when every step above succeeded; after a DBInitFailException the
            // monitor is left incomplete.
            AppInitializationMonitor.instance().setComplete();

        }
        catch (CgmDatabaseComponent.DBInitFailException e)
        {
            // Records the database error instead of finishing initialization; none of the
            // remaining settings are written.
            AppCompatabilityActivity.setDatabaseError(true);
        }
    }

    private static void setPrivateDataUploadEnabled(Boolean enabled)
    {
        TransmitterMediatorComponent.setPrivateDataUploadEnabled(enabled);
    }

    /**
     * Wires freshly built components: collects data callbacks, publishes components through
     * ActivitiesConnections, registers data and lifecycle callbacks, then starts provider
     * services. It reads m_components and m_dal directly, so both must already be assigned.
     */
    private void registerComponents(CgmComponents cgmComponents)
    {
        // Components that receive realtime events from provider
        m_cgmDataCallbacks.add(new AndroidAPSEVGCallback(this, cgmComponents.getCgmProvider()));

        // Components that could Receive realtime events and require it to exhibit life cycle behavior
        // directly provide these as activity life cycle callbacks
        AlertLifecycleCallbacks alertLifecycleCallbacks = new AlertLifecycleCallbacks(cgmComponents.getAlertSystem());

        // Log2 is initialized a second time, now with a proxy given the component DAL, which can
        // only exist after createComponents ran.
        Log2.initialize(new AndroidDatabaseLogProxy(m_components.getCgmDal(), Boolean.valueOf("false")));

        // When publishing is on, a callback registered directly on the provider, outside
        // m_cgmDataCallbacks, notifies the share service and then the bulk-data service on each
        // data update.
        if (m_components.getIsDataPublished())
        {
            cgmComponents.getCgmProvider().registerCgmDataUpdateCallback(() -> {
                m_components.getShareService().onTransmitterCommunicationEvent();
                m_components.getBulkDataService().onTransmitterCommunicationEvent();
            });
        }

        /// Distribute the cgm components
        ActivitiesConnections.instance().setComponents(cgmComponents.getCgmProvider(),
                                                       cgmComponents.getShareService(),
                                                       cgmComponents.getAppCompatibilityService(),
                                                       cgmComponents.getBulkDataService(),
                                                       cgmComponents.getFendariaLegalServices(),
                                                       cgmComponents.getSystemHealthChecker(),
                                                       new android.analytics.GlucoseAnalyticsLogger(Fabric.getKit(Answers.class)),
                                                       alertLifecycleCallbacks);

        // Assumes the app-compatibility service's runtime type is AppCompatValidator; any other
        // type would throw ClassCastException here.
        if(!m_components.getIsAppCompatibilityEnabled())
        {
            ((AppCompatValidator)(m_components.getAppCompatibilityService())).disableAppCompatibility();
        }

        // Register to receive CGM data events
        SHealthHelper.instance().initialize(this, cgmComponents.getCgmProvider());
        // SHealthHelper is initialized with the provider before it is added as one of its data
        // callbacks.
        m_cgmDataCallbacks.add(SHealthHelper.instance());
        m_cgmDataCallbacks.add(new PersistentNotificationBuilder(this));

        // Registers collected callbacks in insertion order: AndroidAPSEVGCallback, SHealthHelper,
        // then PersistentNotificationBuilder.
        for ( int i = 0; i < m_cgmDataCallbacks.size(); i++) {
            cgmComponents.getCgmProvider().registerCgmDataUpdateCallback(m_cgmDataCallbacks.get(i));
        }

        PostRealtimeEventService.init(this);

        // Register to receive activity lifecycle callbacks
        m_lifecycleCallbacks.add(new SecureScreenLifecycleCallbacks(!IS_TEST_ENABLED));
        m_lifecycleCallbacks.add(alertLifecycleCallbacks);
        m_lifecycleCallbacks.add(new ForegroundLifecycleCallbacks(cgmComponents.getShareService(),
                                                                  cgmComponents.getBulkDataService(),
                                                                  cgmComponents.getSystemHealthChecker()));

        for (Application.ActivityLifecycleCallbacks callback : m_lifecycleCallbacks) {
            registerActivityLifecycleCallbacks(callback);
        }

        // Provider services start only after every data and lifecycle callback above is in place.
        cgmComponents.getCgmProvider().startServices();
        // Replaces the process-wide handler used for uncaught exceptions on threads that have no
        // handler of their own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(cgmComponents.getCgmDal(), getApplicationContext()));
        updateRuntimeInfo();

        DexDialogBuilder.setkVAC(m_dal.getKeyValues());
    }

    private void updateRuntimeInfo()
    {
        new Thread(new RuntimeInfoUpdater(this)).start();
    }

    /**
     * Returns the first held object whose runtime class is the requested type or a subtype,
     * checked in order: components, DAL, key values, share service, then the four interceptors;
     * null for a null class or no match. Asking for Object therefore yields m_components. Every
     * field consulted must already be set by performInitialization.
     */
    @Override
    public @Nullable <T> T getComponent(Class<T> componentClass)
    {
        if (componentClass == null) {
            return null;
        }

        if(componentClass.isAssignableFrom(m_components.getClass())) {
            return componentClass.cast(m_components);
        }

        if (componentClass.isAssignableFrom(m_dal.getClass())) {
            return componentClass.cast(m_dal);
        }

        if (componentClass.isAssignableFrom(m_dal.getKeyValues().getClass())) {
            return componentClass.cast(m_dal.getKeyValues());
        }

        if (componentClass.isAssignableFrom(m_components.getShareService().getClass())){
            return componentClass.cast(m_components.getShareService());
        }

        if (componentClass.isAssignableFrom(m_shareWSInterceptor.getClass())) {
            return componentClass.cast(m_shareWSInterceptor);
        }

        if (componentClass.isAssignableFrom(m_txInterceptor.getClass())){
            return componentClass.cast(m_txInterceptor);
        }

        if (componentClass.isAssignableFrom(m_bulkDataWSInterceptor.getClass())){
            return componentClass.cast(m_bulkDataWSInterceptor);
        }

        if (componentClass.isAssignableFrom(m_appCompatWSInterceptor.getClass())){
            return componentClass.cast(m_appCompatWSInterceptor);
        }

        return null;
    }

    /**
     * Outside test mode returns a fresh default config; in test mode reads
     * SetupConfiguration.properties from the public Documents directory, falling back to defaults
     * when the file is absent.
     */
    @NonNull
    private SetupConfiguration getSetupConfiguration(boolean testEnabled)
    {
        SetupConfiguration config = new SetupConfiguration();

        if (!testEnabled) {
            return config;
        }

        final File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        final File file = new File(downloadDirectory, "SetupConfiguration.properties");

        Log2.d("Test", "Config file: " + file.getAbsolutePath());

        return file.exists() ? SetupConfiguration.read(file) : config;
    }

    /**
     * Collects package name and version, OS and device build fields and the current process ID; a
     * missing own package becomes a RuntimeException.
     */
    final PhoneInformation getPhoneInformation(Context context)
    {
        try
        {
            PackageInfo packageManager = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            return new PhoneInformation.Builder()
                    .setAppPackageName(packageManager.packageName)
                    .setAppVersion(packageManager.versionName)
                    .setOsVersionSdkInt(Build.VERSION.SDK_INT)
                    .setOsVersionRelease(Build.VERSION.RELEASE)
                    .setOsVersionIncremental(Build.VERSION.INCREMENTAL)
                    .setBuildProduct(Build.PRODUCT)
                    .setBuildDevice(Build.DEVICE)
                    .setBuildBoard(Build.BOARD)
                    .setBuildManufacturer(Build.MANUFACTURER)
                    .setBuildBrand(Build.BRAND)
                    .setBuildModel(Build.MODEL)
                    .setBuildBootloader(Build.BOOTLOADER)
                    .setBuildHardware(Build.HARDWARE)
                    .setBuildRadioVersion(Build.getRadioVersion())
                    .setPid(Process.myPid())
                    .build();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the database and data access layer first, then feeds resolved endpoints, IDs,
     * startup options, interceptors and the same database into the builder. Several argument
     * getters write to m_dal's key values while being evaluated, so m_dal must exist beforehand.
     */
    private CgmComponents createComponents(SetupConfiguration setupConfiguration,
                                           TestCommunicationInterceptor txInterceptor,
                                           ShareWebserviceFaultInjector shareWSInterceptor,
                                           BulkDataWebserviceProvider bulkDataWebserviceProvider,
                                           AppCompatWSInterceptor appCompatWSInterceptor)
    {
        Log2.d("Test", "Setup configuration on startup: " + setupConfiguration);

        List<StartupOption> startupOptions = setupConfiguration.getStartupOptions();
        // This one RecordStore is wrapped by the DAL and also passed to setDatabase below, so both
        // share a database.
        RecordStore recordStore = new CgmDatabaseComponent(this, Boolean.valueOf("false"));
        recordStore.setDatabaseCorruptionHandler(DatabaseCorruptionHandler::onDataCorruption);
        m_dal = CgmDataAccessLayer.create(recordStore);

        try
        {
            // Data publishing and app compatibility stay enabled unless the matching startup
            // option is present.
            return new CgmComponentsBuilder()

                .setShareServer(
                        getShareURL(setupConfiguration),
                        getShareApplicationID(),
                        getShareServiceKey())

                .setBulkData(
                        getBulkURL(setupConfiguration),
                        getBulkDataApplicationID())

                .setAppCompat(
                        getAppCompatibilityURL(setupConfiguration),
                        getShareApplicationID())

                .setLegal(
                        getLegalServicesURL(setupConfiguration),
                        getLegalWebviewURL(setupConfiguration),
                        getOAuthURL(setupConfiguration),
                        getOAuthClientID(),
                        getCodeChallenge())

                .setSoftwareInfo(getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName, "SW11588")

                .setDataPublishEnabled(!startupOptions.contains(StartupOption.DataPublishDisabled))

                .setAppCompatibilityEnabled(!startupOptions.contains(StartupOption.AppCompatibilityDisabled))

                // Enable G6 specific service: for fetching motion data
                .setMotionDataEnabled(ServerEndpoints.isMotionDataSupported())

                // Handles test configuration and simulation of errors
                .setTransmitterMediatorInterceptor(txInterceptor)
                .setShareWebserviceInterceptor(shareWSInterceptor)
                .setBulkDataWebserviceInterceptor(bulkDataWebserviceProvider)
                .setAppCompatWebserviceInterceptor(appCompatWSInterceptor)

                // Macro components
                .setDatabase(recordStore)

                // Foreground notification
                .setForegroundNotification(PersistentNotificationBuilder.getAppRunningNotification())
                .setForegroundNotificationId(100)

                .setIsAlertSystemNeeded(true)

                .setPhoneSourceStream(m_phoneSourceStream)

                .setIsMmolDisplayModeProvider(MmolUtil::usesMmol)

                .build(this);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the setup override when present; otherwise the condition parses to false, so the second
     * literal is returned.
     */
    private String getUamUrl(SetupConfiguration setupConfiguration)
    {
        if (setupConfiguration.isUamUrlSet())
        {
            return setupConfiguration.getUamUrl();
        }
        else
        {
            return Boolean.valueOf("false") ? "https://devuamous01.cgm.example" : "https://uam2.cgm.example";
        }
    }

    /**
     * Share, bulk-data and app-compatibility URLs each prefer their setup override and otherwise
     * take the ServerEndpoints default.
     */
    private String getShareURL(SetupConfiguration setupConfiguration)
    {
        if (setupConfiguration.isShareUrlSet())
        {
            return setupConfiguration.getShareUrl();
        }
        else
        {
            return ServerEndpoints.getShareUrl();
        }
    }

    private String getBulkURL(SetupConfiguration setupConfiguration)
    {
        if (setupConfiguration.isBulkDataUrlSet())
        {
            return setupConfiguration.getBulkDataUrl();
        }
        else
        {
            return ServerEndpoints.getBulkDataUrl();
        }
    }

    private String getAppCompatibilityURL(SetupConfiguration setupConfiguration)
    {
        if (setupConfiguration.isAppCompatUrlSet())
        {
            return setupConfiguration.getAppCompatUrl();
        }
        else
        {
            return ServerEndpoints.getAppCompatUrl();
        }
    }

    /**
     * This getter and getLegalServicesURL share one override, getLegalUrl, but fall back to
     * different defaults, so an override points both at the same address.
     */
    private String getLegalWebviewURL(SetupConfiguration setupConfiguration) {
        if (setupConfiguration.isLegalUrlSet()) {
            return setupConfiguration.getLegalUrl();
        } else {
            return ServerEndpoints.getLegalAgreementsUrl();
        }
    }

    private String getLegalServicesURL(SetupConfiguration setupConfiguration) {
        if (setupConfiguration.isLegalUrlSet()) {
            return setupConfiguration.getLegalUrl();
        } else {
            return ServerEndpoints.getLegalServicesUrl();
        }
    }

    private String getOAuthURL(SetupConfiguration setupConfiguration) {
        if (setupConfiguration.isOAuthUrlSet()) {
            return setupConfiguration.getOAuthUrl();
        } else {
            return ServerEndpoints.getOuthServerUrl();
        }
    }

    /**
     * The condition parses to false, so this returns 101.
     */
    private int getShareServiceKey()
    {
        return Boolean.valueOf("false") ? 1 : 101;
    }

    /**
     * Also used as the app-compatibility application ID in createComponents; the false condition
     * selects the second literal.
     */
    private String getShareApplicationID()
    {
        return Boolean.valueOf("false") ? "<SHARE_APPLICATION_ID_QA>" : "00000000-0000-0000-0000-000000000000";
    }

    private String getBulkDataApplicationID()
    {
        return Boolean.valueOf("false") ? "<SHARE_APPLICATION_ID_QA>" : "00000000-0000-0000-0000-000000000000";
    }

    /**
     * Both branches do the same: store the client ID as a UUID in the key values and return its
     * text, so calling it changes stored settings.
     */
    private String getOAuthClientID()
    {

        if (Boolean.valueOf("false"))
        {
            m_dal.getKeyValues().setOAuthClientID(UUID.fromString("00000000-0000-0000-0000-000000000000"));
            return "00000000-0000-0000-0000-000000000000";
        } else {
            m_dal.getKeyValues().setOAuthClientID(UUID.fromString("00000000-0000-0000-0000-000000000000"));
            return "00000000-0000-0000-0000-000000000000";
        }
    }

    /**
     * Writes the code challenge to the key values as a side effect while builder arguments are
     * evaluated; with the flag false the else branch runs.
     */
    private String getCodeChallenge()
    {
        final boolean useSecretCodeChallenge = Boolean.valueOf("false");
        if (useSecretCodeChallenge) {
            m_dal.getKeyValues().setCodeChallenge("secret");
            return "secret";
        } else {
            m_dal.getKeyValues().setCodeChallenge("<CODE_CHALLENGE>");
            return "<CODE_CHALLENGE>";
        }
    }

    /**
     * Prefers the setup FAQ override; otherwise the false condition returns the second literal.
     */
    private String getFaqUrl(SetupConfiguration setupConfig)
    {
        if (setupConfig.isFAQURLSet())
        {
            return setupConfig.getFAQURL();
        } else {
            return Boolean.valueOf("false") ? "https://qa1.cgm.example/links/g6/android/faq" : "https://www.cgm.example/links/g6/android/faq";
        }
    }
}
