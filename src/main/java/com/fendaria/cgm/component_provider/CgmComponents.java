/*
 * Holds the CGM service objects and feature flags built by CgmComponentsBuilder.build. All
 * references are fixed at construction and exposed through getters. Several may be null:
 * getAlertSystem when no alert system was requested, getBulkDataService without a bulk-data
 * config, getAppCompatibilityService without an app-compat config, and getFendariaLegalServices
 * without legal and OAuth settings. The static s_notificationId is the one piece of state shared
 * with CgmComponentsBuilder and CgmService.
 */
package com.fendaria.cgm.component_provider;

import android.content.Context;

import com.fendaria.WebAPI.legal.LegalAgreementsClient;
import com.fendaria.cgm.alert.AlertService;
import com.fendaria.cgm.appcompatability.AppCompatabilityService;
import com.fendaria.cgm.bulkdata.BulkDataService;
import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.storage.RecordStore;
import com.fendaria.cgm.alerts.AlertManager;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.transmitter.mediator.CommunicationLoopControl;
import com.fendaria.monitor.BatteryLevelLogger;

public class CgmComponents
{
    private final Context m_context;
    /**
     * Fully qualified because this package has its own CgmService, the Android Service; this is
     * the provider type built by CgmDataManager.create.
     */
    private final com.fendaria.cgm.provider.CgmService m_cgmProvider;
    private final AlertService m_alertSystem;
    /**
     * The RecordStore given to the builder, while m_cgmDal is the CgmDataAccessLayer the builder
     * creates over that same store.
     */
    private final RecordStore m_cgmDatabase;
    private final CgmDatabase m_cgmDal;
    /**
     * May be the transmitter interceptor wrapping the real control loop, when one was set on the
     * builder.
     */
    private final CommunicationLoopControl m_txMediator;
    private final ShareService m_shareService;
    private final BulkDataService m_bulkDataService;
    private final AppCompatabilityService m_appCompatibilityService;
    private final String m_phoneSourceStream;

    private boolean m_isDataPublished;
    private boolean m_isAppCompatibilityEnabled;

    /**
     * The builder passes its DiskSpaceMonitor into this slot.
     */
    private AlertManager m_systemHealthChecker;
    private BatteryLevelLogger m_deviceBatteryLevelMonitor;
    private LegalAgreementsClient m_fendariaLegalServices;
    private boolean m_isMotionDataEnabled;
    /**
     * Static, so every instance and CgmService.onCreate read the same value.
     * CgmComponentsBuilder.setForegroundNotificationId writes it, and it must be set before build
     * starts the service.
     */
    public static int s_notificationId;

    /**
     * Package-private, so code outside this package obtains instances only through
     * CgmComponentsBuilder.
     */
    CgmComponents(Context context,
                  com.fendaria.cgm.provider.CgmService cgmProvider,
                  AlertService alertSystem,
                  RecordStore cgmDatabase,
                  CgmDatabase cgmDal,
                  CommunicationLoopControl txMediator,
                  ShareService shareService,
                  BulkDataService bulkDataService,
                  AppCompatabilityService appCompatibilityService,
                  AlertManager systemHealthChecker,
                  BatteryLevelLogger deviceBatteryLevelMonitor,
                  LegalAgreementsClient fendariaLegalServices,
                  boolean isDataPublished,
                  boolean isAppCompatibilityEnabled,
                  boolean isMotionDataEnabled,
                  String m_phoneSourceStream)
    {
        // Keeps the application context, so holding this object does not keep the caller's
        // activity or service alive.
        this.m_context = context.getApplicationContext();
        m_cgmProvider = cgmProvider;
        m_alertSystem = alertSystem;
        m_cgmDatabase = cgmDatabase;
        m_cgmDal = cgmDal;
        m_txMediator = txMediator;
        m_shareService = shareService;
        m_bulkDataService = bulkDataService;
        m_appCompatibilityService = appCompatibilityService;

        m_systemHealthChecker = systemHealthChecker;
        m_deviceBatteryLevelMonitor = deviceBatteryLevelMonitor;
        m_fendariaLegalServices = fendariaLegalServices;
        m_isDataPublished = isDataPublished;
        m_isAppCompatibilityEnabled = isAppCompatibilityEnabled;
        m_isMotionDataEnabled = isMotionDataEnabled;
        this.m_phoneSourceStream = m_phoneSourceStream;
    }

    public Context getContext()
    {
        return m_context;
    }

    public com.fendaria.cgm.provider.CgmService getCgmProvider()
    {
        return m_cgmProvider;
    }

    public AlertService getAlertSystem()
    {
        return m_alertSystem;
    }

    public RecordStore getCgmDatabase()
    {
        return m_cgmDatabase;
    }

    public CgmDatabase getCgmDal()
    {
        return m_cgmDal;
    }

    public CommunicationLoopControl getTxMediator()
    {
        return m_txMediator;
    }

    public ShareService getShareService()
    {
        return m_shareService;
    }

    public AppCompatabilityService getAppCompatibilityService()
    {
        return m_appCompatibilityService;
    }

    public AlertManager getSystemHealthChecker()
    {
        return m_systemHealthChecker;
    }

    public BatteryLevelLogger getDeviceBatteryLevelMonitor() {
        return m_deviceBatteryLevelMonitor;
    }

    public BulkDataService getBulkDataService()
    {
        return m_bulkDataService;
    }

    public LegalAgreementsClient getFendariaLegalServices() {
        return m_fendariaLegalServices;
    }

    public boolean getIsDataPublished() {
        return m_isDataPublished;
    }

    public boolean getIsAppCompatibilityEnabled() {
        return m_isAppCompatibilityEnabled;
    }

    public boolean getIsMotionDataEnabled() {
        return m_isMotionDataEnabled;
    }
}
