/*
 * Collects server settings, optional interceptors, software info and feature flags through chained
 * setters, then build(context) wires the CGM components and returns them as CgmComponents. build
 * creates the data access layer first and the transmitter control loop next. The data manager,
 * legal client, share, alert, bulk-data and app-compat components follow, each depending on
 * earlier ones. Each interceptor, when set, is given the real webservice or control as its target
 * and put in its place. A shared IntervalDispatcher ties the disk and battery monitors to
 * CgmService, which build starts and binds last.
 */
package com.fendaria.cgm.component_provider;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

import com.fendaria.WebAPI.legal.LegalAgreementsClient;
import com.fendaria.compat.days.AppCompatValidator;
import com.fendaria.cgm.alert.AlertManagerImpl;
import com.fendaria.cgm.alert.AlertService;
import com.fendaria.cgm.bulkdata.BulkDataComponent;
import com.fendaria.cgm.bulkdata.utils.IsMmolDisplayModeProvider;
import com.fendaria.cgm.data.CgmDataAccessLayer;
import com.fendaria.cgm.data.DataStore;
import com.fendaria.cgm.data.DatabaseDataStore;
import com.fendaria.cgm.storage.RecordStore;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.ServerConfiguration;
import com.fendaria.cgm.provider.CgmDataManager;
import com.fendaria.cgm.share.ShareServiceComponent;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.cgm.transmitter.mediator.BluetoothEventLogger;
import com.fendaria.cgm.transmitter.mediator.CommunicationLoopControl;
import com.fendaria.cgm.transmitter.mediator.TransmitterMediatorComponent;
import com.fendaria.monitor.BatteryLevelLogger;
import com.fendaria.monitor.DiskSpaceMonitor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class CgmComponentsBuilder
{
    /**
     * A null config leaves its feature out: bulk data and app compat are skipped when theirs is
     * null. The share config is passed to ShareServiceComponent as it is, even when null.
     */
    private ServerConfiguration m_shareConfig = null;
    private ServerConfiguration m_bulkDataConfig = null;
    private ServerConfiguration m_appCompatConfig = null;

    /**
     * The legal client is built only when both m_legalURL and m_oauthConfig are set;
     * m_legalWebviewURL may stay null.
     */
    private String m_legalURL = null;
    private String m_legalWebviewURL = null;
    private ServerConfiguration m_oauthConfig = null;

    /**
     * Each interceptor stays null unless set; when set, build hands it the real component as its
     * target and uses it in place of that component.
     */
    private TransmitterMediatorProxy m_txInterceptor = null;
    private ShareWebserviceProxy m_shareWSInterceptor = null;
    private BulkDataWebserviceProvider m_bulkDataWSInterceptor = null;
    private AppCompatWSInterceptor m_appCompatWSInterceptor = null;
    /**
     * Software number and version stay "UNKNOWN" unless setSoftwareInfo is called before build.
     */
    private String m_swNumber = "UNKNOWN";
    private String m_swVersion = "UNKNOWN";
    /**
     * Has no default; build passes it to both CgmDataAccessLayer.create and
     * DatabaseDataStore.create, so setDatabase belongs before build.
     */
    private RecordStore m_database;

    private boolean m_isDataPublishEnabled = true;
    private boolean m_isAppCompatibilityEnabled = true;
    private boolean m_isMotionDataEnabled = false;
    private boolean m_isAlertSystemNeeded = false;
    private Notification m_notification;
    private String m_phoneSourceStream = "UNKNOWN";
    private IsMmolDisplayModeProvider m_mmolProvider = null;

    public CgmComponentsBuilder setShareServer(String url, String applicationId, int activeTemporaryBlackoutCP) {
        // Settings are checked when the setter is called: a malformed URL throws RuntimeException
        // from getUrl, and a malformed application ID throws IllegalArgumentException from
        // UUID.fromString.
        m_shareConfig = new ServerConfiguration(getUrl(url), UUID.fromString(applicationId), activeTemporaryBlackoutCP, null);
        return this;
    }

    public CgmComponentsBuilder setBulkData(String url, String applicationId) {
        m_bulkDataConfig = new ServerConfiguration(getUrl(url), UUID.fromString(applicationId), null);
        return this;
    }

    public CgmComponentsBuilder setAppCompat(String url, String applicationId) {
        m_appCompatConfig = new ServerConfiguration(getUrl(url), UUID.fromString(applicationId), null);
        return this;
    }

    public CgmComponentsBuilder setLegal(String legalURL, String legalWebviewURL, String oauthURL, String oauthApplicationId, String oauthCodeChallenge) {
        m_legalURL = legalURL;
        m_legalWebviewURL = legalWebviewURL;
        // Only the OAuth part is validated here; legalURL and legalWebviewURL are stored as plain
        // strings.
        m_oauthConfig = new ServerConfiguration(getUrl(oauthURL), UUID.fromString(oauthApplicationId), oauthCodeChallenge);
        return this;
    }

    public CgmComponentsBuilder setTransmitterMediatorInterceptor(TransmitterMediatorProxy interceptor) {
        m_txInterceptor = interceptor;
        return this;
    }

    public CgmComponentsBuilder setShareWebserviceInterceptor(ShareWebserviceProxy interceptor) {
        m_shareWSInterceptor = interceptor;
        return this;
    }

    public CgmComponentsBuilder setBulkDataWebserviceInterceptor(BulkDataWebserviceProvider interceptor) {
        m_bulkDataWSInterceptor = interceptor;
        return this;
    }

    public CgmComponentsBuilder setAppCompatWebserviceInterceptor(AppCompatWSInterceptor interceptor) {
        m_appCompatWSInterceptor = interceptor;
        return this;
    }

    public CgmComponentsBuilder setSoftwareInfo(String swVersion, String swNumber) {
        m_swVersion = swVersion;
        m_swNumber = swNumber;
        return this;
    }

    public CgmComponentsBuilder setDataPublishEnabled(boolean isDataPublishEnabled) {
        m_isDataPublishEnabled = isDataPublishEnabled;
        return this;
    }

    public CgmComponentsBuilder setAppCompatibilityEnabled(boolean isAppCompatibilityEnabled) {
        m_isAppCompatibilityEnabled = isAppCompatibilityEnabled;
        return this;
    }

    public CgmComponentsBuilder setMotionDataEnabled(boolean isMotionDataEnabled) {
        m_isMotionDataEnabled = isMotionDataEnabled;
        return this;
    }

    public CgmComponentsBuilder setDatabase(RecordStore database) {
        m_database = database;
        return this;
    }

    public CgmComponentsBuilder setForegroundNotification(Notification notification) {
        m_notification = notification;
        return this;
    }

    public CgmComponentsBuilder setForegroundNotificationId(int notificationId) {
        // Writes the static CgmComponents field rather than builder state, so it affects every
        // builder. It must come before build, which passes the id to the transmitter component and
        // starts CgmService, whose onCreate uses it for startForeground.
        CgmComponents.s_notificationId = notificationId;
        return this;
    }

    public CgmComponentsBuilder setIsAlertSystemNeeded(boolean isAlertSystemNeeded) {
        m_isAlertSystemNeeded = isAlertSystemNeeded;
        return this;
    }

    public CgmComponentsBuilder setPhoneSourceStream(String sourceStream) {
        m_phoneSourceStream = sourceStream;
        return this;
    }

    public CgmComponentsBuilder setIsMmolDisplayModeProvider(IsMmolDisplayModeProvider provider) {
        m_mmolProvider = provider;
        return this;
    }

    public CgmComponents build(Context context) {
        CgmDataAccessLayer cgmDal = CgmDataAccessLayer.create(m_database);

        // Initialized before the transmitter component is created, right after the data access
        // layer it is given.
        TechSupportLogger.initialize(cgmDal);

        CommunicationLoopControl control = TransmitterMediatorComponent.create(
                context,
                new BluetoothEventLogger(cgmDal),
                CgmComponents.s_notificationId,
                m_notification,
                m_isMotionDataEnabled);

        // From here on, control may be the interceptor, so the data manager and CgmComponents both
        // see the wrapped control loop.
        if (m_txInterceptor != null) {
            m_txInterceptor.setTarget(control);
            control = m_txInterceptor;
        }

        // One dispatcher is shared by the disk monitor, the data manager and the battery logger.
        // CgmServiceConnection later hands it to the running service.
        IntervalDispatcher intervalDispatcher = new IntervalDispatcher();
        DiskSpaceMonitor diskSpaceMonitor = DiskSpaceMonitor.create(intervalDispatcher);
        com.fendaria.cgm.provider.CgmService cgmProvider = CgmDataManager.create(cgmDal, control, intervalDispatcher);

        DataStore store = DatabaseDataStore.create(m_database);

        LegalAgreementsClient legalClient;
        if(m_legalURL != null && m_oauthConfig != null) {
            legalClient = new LegalAgreementsClient(
                    m_legalURL,
                    m_legalWebviewURL,
                    m_oauthConfig.getUrl().toString(),
                    m_oauthConfig.getApplicationId(),
                    m_swNumber,
                    m_swVersion,
                    msg -> Log2.i("LegalServices", msg),
                    m_oauthConfig.getCodeChallenge()
            );
            // Read once at build time from stored key values; a null or empty code leaves the
            // client's country unset.
            String cc = cgmProvider.getKeyValues().getCountryCode();
            if (cc != null && !cc.isEmpty()) {
                legalClient.setCountryCode(cc);
            }
        } else {
            legalClient = null;
        }

        ShareServiceComponent shareServiceComponent = new ShareServiceComponent(cgmDal, cgmProvider, m_shareConfig, legalClient);

        // The component is built with its own webservice first, so the interceptor can take that
        // as target before replacing it.
        if (m_shareWSInterceptor != null) {
            m_shareWSInterceptor.setTarget(shareServiceComponent.getWebservice());
            shareServiceComponent.setShareWebservice(m_shareWSInterceptor);
        }

        AlertService alertService = null;
        // When created, the alert service registers the share component's callback, so alert state
        // changes reach sharing.
        if(m_isAlertSystemNeeded) {
            alertService = AlertManagerImpl.create(cgmProvider, cgmDal, diskSpaceMonitor, shareServiceComponent);
            alertService.registerAlertStateChangeCallback(shareServiceComponent.getAlertStateChangeCallback());
        }

        BulkDataComponent bulkDataComponent = null;
        // The bulk-data interceptor is only used when a bulk-data config exists; otherwise it is
        // ignored and getBulkDataService returns null.
        if(m_bulkDataConfig != null) {
            bulkDataComponent = new BulkDataComponent(store, cgmProvider, m_bulkDataConfig, m_swVersion, m_swNumber, m_mmolProvider, m_phoneSourceStream, shareServiceComponent);

            if (m_bulkDataWSInterceptor != null) {
                m_bulkDataWSInterceptor.setTarget(bulkDataComponent.getWebservice());
                bulkDataComponent.setBulkDataWebservice(m_bulkDataWSInterceptor);
            }
        }

        AppCompatValidator appCompatValidator = m_appCompatConfig == null ? null : new AppCompatValidator(m_appCompatConfig);

        // The interceptor needs a validator to wrap, so without an app-compat config it is
        // ignored.
        if (appCompatValidator != null && m_appCompatWSInterceptor != null) {
            m_appCompatWSInterceptor.setTarget(appCompatValidator.getWebservice());
            appCompatValidator.setWebservice(m_appCompatWSInterceptor);
        }

        // Battery Level Monitoring
        BatteryLevelLogger batteryLevelLogger = new BatteryLevelLogger(context);
        intervalDispatcher.registerIntervalListener(batteryLevelLogger);

        Intent serviceIntent = new Intent(context, CgmService.class);
        // From Android O on, a service started with startForegroundService must call
        // startForeground soon after, which CgmService.onCreate does on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.startForegroundService(serviceIntent);
        }
        else
        {
            context.startService(serviceIntent);
        }

        ServiceConnection serviceConnection = new CgmServiceConnection(intervalDispatcher);

        // Flags 0 means no BIND_AUTO_CREATE, so the binding relies on the service started just
        // above; the connection then passes the dispatcher to the service's binder.
        context.bindService(serviceIntent, serviceConnection, 0);

        return new CgmComponents(
                context,
                cgmProvider,
                alertService,
                m_database,
                cgmDal,
                control,
                shareServiceComponent,
                bulkDataComponent,
                appCompatValidator,
                diskSpaceMonitor,
                batteryLevelLogger,
                legalClient,
                m_isDataPublishEnabled,
                m_isAppCompatibilityEnabled,
                m_isMotionDataEnabled,
                m_phoneSourceStream);
    }
    /**
     * Turns MalformedURLException into an unchecked exception, so the setters need no throws
     * clause.
     */
    private URL getUrl(String urlStr) {
        try {
            return new URL(urlStr);
        } catch (MalformedURLException e) {
            throw new RuntimeException("Not a valid URL: " + urlStr , e);
        }
    }
}
