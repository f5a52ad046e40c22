/*
 * Process-wide registry that hands framework services to activities. There is a single lazily
 * created instance, and every instance getter first blocks on a ConditionVariable that
 * setComponents opens after storing all the services. A call made before setComponents therefore
 * waits with no timeout, which freezes the UI if it is made on the main thread. teardown discards
 * the instance, and the next instance() call builds a fresh one whose gate is closed again, so
 * setComponents has to run again before any getter returns.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.os.ConditionVariable;

import com.fendaria.WebAPI.legal.LegalAgreementsClient;
import com.fendaria.cgm.activities.alertdialogs.DialogCreator;
import com.fendaria.cgm.alerts.AlertManager;
import com.fendaria.cgm.appcompatability.AppCompatabilityService;
import com.fendaria.cgm.bulkdata.BulkDataService;
import com.fendaria.cgm.logging.UsageEventLogger;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.share.ShareService;

/**
 * ActivitiesConnections acts as a factory to inject connections between the framework and the activities.
 */
public class ActivitiesConnections
{
  private CgmService m_cgmProvider;
  private ShareService m_shareService;
  private AppCompatabilityService m_appCompatibilityService;
  private BulkDataService m_bulkDataService;
  private LegalAgreementsClient m_fendariaLegalServices;
  private UsageEventLogger m_businessAnalytics;
  /**
   * Read and written only inside the class-level synchronized methods instance and teardown.
   */
  private static ActivitiesConnections s_instance;
  private AlertLifecycleCallbacks m_alertLifecycleCallbacks;
  private AlertManager m_systemHealthChecker;
  /**
   * An Android ConditionVariable starts closed; once setComponents opens it, every later block()
   * returns immediately.
   */
  private ConditionVariable m_conditionVariable = new ConditionVariable();

  private ActivitiesConnections()
  {
    // enforce singleton
  }

  /**
   * Synchronized on the class, so two threads calling this at the same moment cannot create two
   * instances.
   */
  public static synchronized ActivitiesConnections instance()
  {
    if (s_instance == null)
    {
      s_instance = new ActivitiesConnections();
    }

    return s_instance;
  }

  /**
   * Callers that already hold the old instance keep using it; only later instance() calls see the
   * new, still-closed one.
   */
  public static synchronized void teardown()
  {
    s_instance = null;
  }

  public CgmService getCGMProvider()
  {
    // Blocks with no timeout until setComponents has run on this instance.
    m_conditionVariable.block();
    return m_cgmProvider;
  }

  public ShareService getShareComponent()
  {
    m_conditionVariable.block();
    return m_shareService;
  }

  public AppCompatabilityService getAppCompatibilityService()
  {
    m_conditionVariable.block();
    return m_appCompatibilityService;
  }

  public BulkDataService getBulkDataService()
  {
    m_conditionVariable.block();
    return m_bulkDataService;
  }

  public LegalAgreementsClient getFendariaLegalServices()
  {
    m_conditionVariable.block();
    return m_fendariaLegalServices;
  }

  public UsageEventLogger getBusinessAnalytics()
  {
    m_conditionVariable.block();
    return m_businessAnalytics;
  }

  public Activity getCurrentActivity()
  {
    m_conditionVariable.block();
    // Delegates to the lifecycle callbacks for the activity they currently track; fails with a
    // NullPointerException if setComponents was given a null callbacks object.
    return m_alertLifecycleCallbacks.getCurrentActivity();
  }

  public void setComponents(final CgmService cgmService,
      final ShareService shareService,
      final AppCompatabilityService appCompatabilityService,
      final BulkDataService bulkDataProvider,
      final LegalAgreementsClient fendariaLegalServices,
      final AlertManager systemHealthChecker,
      final UsageEventLogger businessAnalytics,
      final AlertLifecycleCallbacks alertLifecycleCallbacks)
  {
    m_cgmProvider = cgmService;
    m_shareService = shareService;
    m_appCompatibilityService = appCompatabilityService;
    m_bulkDataService = bulkDataProvider;
    m_fendariaLegalServices = fendariaLegalServices;
    m_alertLifecycleCallbacks = alertLifecycleCallbacks;
    m_systemHealthChecker = systemHealthChecker;
    m_businessAnalytics = businessAnalytics;
    // Opened last, after every field is assigned, so threads released from block() read the stored
    // services rather than nulls.
    m_conditionVariable.open();
  }

  /**
   * Static and never blocks, so it can be called before setComponents.
   */
  public static void resetAlertsForTest(){
    DialogCreator.clearAlerts();
  }

  public AlertManager getSystemHealthChecker()
  {
    m_conditionVariable.block();
    return m_systemHealthChecker;
  }
}
