package com.fendaria.cgm.activities;

import android.app.Dialog;
import android.content.Intent;

import com.fendaria.WebAPI.errors.ServiceException;
import com.fendaria.WebAPI.legal.LegalAgreementsClient;
import com.fendaria.WebAPI.legal.LegalNoticeText;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.setupwizard.LegalAgreementsActivity;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.log.Log2;

/**
 * Tells the user on the trend screen that the legal agreements have been updated since they were
 * accepted. The legal service is asked whether all agreements are still accepted; if not, the
 * popup texts come from the service and the app records that the agreements need implicit
 * accepting. Either popup button acknowledges the notice, which accepts the agreements implicitly;
 * "view" also opens the agreements page. Until that acceptance has reached the service, the popup
 * shows again on every check.
 */
public class LegalAgreementsPopupHandler
{
    private static final String TAG = LegalAgreementsPopupHandler.class.getSimpleName();

    /**
     * The service is asked once per app process. A pending implicit acceptance is shown again on
     * every check without asking.
     */
    private static boolean s_hasCheckedWithServer = false;

    private final TrendActivity m_activity;
    private boolean m_isCheckRunning = false;
    private Dialog m_popup;

    /**
     * Built with the activity's fields, before onCreate, so nothing here may touch the activity.
     */
    public LegalAgreementsPopupHandler(TrendActivity activity)
    {
        m_activity = activity;
    }

    /**
     * Runs the check on a background thread and shows the popup on the UI thread when it is
     * needed. Does nothing while a check is running or the popup is showing.
     */
    public void displayUpdatedLegalAgreementsPopupIfNeeded()
    {
        if (m_isCheckRunning || (m_popup != null && m_popup.isShowing()))
        {
            return;
        }

        m_isCheckRunning = true;
        new Thread(() -> {
            final LegalNoticeText notice = readNoticeIfNeeded();
            m_activity.runOnUiThread(() -> {
                m_isCheckRunning = false;
                if (notice != null && !m_activity.isFinishing())
                {
                    showPopup(notice);
                }
            });
        }).start();
    }

    /**
     * Returns the popup texts when the user has to be told of updated agreements, or null when
     * not, or when the service cannot be reached.
     */
    private LegalNoticeText readNoticeIfNeeded()
    {
        AppSettings keyValues = getKeyValues();
        LegalAgreementsClient legalServices = ActivitiesConnections.instance().getFendariaLegalServices();
        try
        {
            if (!keyValues.doLegalAgreementsNeedImplicitAccepting())
            {
                if (s_hasCheckedWithServer || !NetworkUtil.isNetworkAvailable(m_activity))
                {
                    return null;
                }
                String accessToken = AccessTokenUtil.getValidAccessToken();
                if (accessToken == null)
                {
                    return null;
                }
                s_hasCheckedWithServer = true;
                if (legalServices.areLegalAgreementsAccepted(accessToken))
                {
                    return null;
                }
                keyValues.setLegalAgreementsNeedImplicitAccepting(true);
            }
            return legalServices.readLegalPopupStrings();
        }
        catch (ServiceException e)
        {
            Log2.warn(TAG, "Could not check the legal agreements: " + e);
            return null;
        }
    }

    private void showPopup(LegalNoticeText notice)
    {
        m_popup = new DexDialogBuilder(m_activity)
                .setContentText(notice.getBodyText())
                .setPositiveButton(notice.getAcknowledgeButtonText(), view -> acceptImplicitly())
                .setNegativeButton(notice.getViewButtonText(), view -> {
                    acceptImplicitly();
                    Intent intent = new Intent(m_activity, LegalAgreementsActivity.class);
                    // View-only: the agreements page shows its toolbar and no accept step.
                    intent.putExtra(LegalAgreementsActivity.SHOULD_FORCE_ACCEPTANCE_EXTRA, false);
                    m_activity.startActivity(intent);
                })
                .show();
    }

    /**
     * Sends the implicit acceptance on a background thread. The pending flag is cleared only once
     * the service has taken it, so a failure brings the popup back on the next check.
     */
    private void acceptImplicitly()
    {
        new Thread(() -> {
            String accessToken = AccessTokenUtil.getValidAccessToken();
            if (accessToken == null)
            {
                Log2.warn(TAG, "No access token; the legal agreements stay to be accepted");
                return;
            }
            try
            {
                ActivitiesConnections.instance().getFendariaLegalServices().implicitlyAcceptLegalAgreements(accessToken);
                getKeyValues().setLegalAgreementsNeedImplicitAccepting(false);
                getKeyValues().setHasAcceptedLegalAgreements(true);
            }
            catch (ServiceException e)
            {
                Log2.warn(TAG, "Could not accept the legal agreements: " + e);
            }
        }).start();
    }

    private static AppSettings getKeyValues()
    {
        return ActivitiesConnections.instance().getCGMProvider().getKeyValues();
    }
}
