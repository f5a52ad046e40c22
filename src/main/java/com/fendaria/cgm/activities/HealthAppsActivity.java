/*
 * Shows whether glucose readings are being shared with S Health, and lets the user connect or
 * grant permissions by tapping the S Health row. Each time the screen resumes, updateView
 * recomputes the stored sharing status from the live connection and permission state, tries one
 * silent connection, and then fills in the status text. That text prefers a failure message over
 * the sharing text when a known failure code is stored. Connection and permission callbacks write
 * their results into the shared AppSettings store, and the connection callbacks call updateView
 * again so the text follows them.
 */
package com.fendaria.cgm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.activities.shealth.SHealthConnectionHandler;
import com.fendaria.cgm.activities.shealth.SHealthHelper;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.log.Log2;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;

public class HealthAppsActivity extends Activity
{
    /**
     * Values stored as the health-apps connection status; this screen only ever writes
     * NEITHER_SHARING or SHEALTH_SHARING, and GFIT_SHARING is never set here.
     */
    public static final int NEITHER_SHARING = 0;
    public static final int SHEALTH_SHARING = 1;
    public static final int GFIT_SHARING = 2;
    /**
     * CONNECTION_OK is the S Health failure status meaning no failure: onConnect stores it, and
     * sHealthConnectionFailed compares the stored status against it.
     */
    public static final int CONNECTION_OK = -1;
    public static final int FIRST_RUN = -1;

    /**
     * Local copy of the stored connection status, read in updateView; getSHealthStatusString shows
     * the sharing text only when it equals SHEALTH_SHARING.
     */
    private int m_healthAppsStatus;

    private LinearLayout m_sHealth;

    /**
     * Allows one automatic connection per resume: onResume sets it, and updateView clears it
     * before connecting. So when onConnect calls updateView again, the flag is already false and
     * no second connection starts.
     */
    private boolean m_connectOnUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_apps);

        m_sHealth = findViewById(R.id.health_apps_s_health);
    }

     @Override
    protected void onResume()
     {
        super.onResume();

         m_connectOnUpdate = true;
         updateView();
     }

    @Override
    public void onStop()
    {
        super.onStop();
        // Drops the permission-request callback that requestSHealthPermissions registered with the
        // shared helper once the screen stops.
        SHealthHelper.instance().releaseRequestCallBack();
    }

    final void updateView()
    {
        SHealthHelper sHealthHelper = SHealthHelper.instance();
        // Connected with glucose permission gives SHEALTH_SHARING; connected without it, or not
        // connected at all, gives NEITHER_SHARING. The stored status therefore always reflects the
        // current state, overwriting whatever a permission callback stored earlier.
        if(sHealthHelper.isConnectedToSHealth())
        {
            // If we are connected, then we check whether the glucose permissions are acquired and set our connection status.
            boolean adjunctPermissionsAcquired = sHealthHelper.arePermissionsAcquired(SHealthConnectionHandler.SHealthPermissionType.GLUCOSE);
            int connectedStatus = adjunctPermissionsAcquired ? SHEALTH_SHARING : NEITHER_SHARING;
            getKeyValues().setHealthAppsConnectionStatus(connectedStatus);
        }
        else
        {
            getKeyValues().setHealthAppsConnectionStatus(NEITHER_SHARING);
        }

        m_healthAppsStatus = getKeyValues().getHealthAppsConnectionStatus();
        // A stored FIRST_RUN value is replaced by NEITHER_SHARING, both in the store and in the
        // local copy.
        if(m_healthAppsStatus == FIRST_RUN)
        {
            getKeyValues().setHealthAppsConnectionStatus(NEITHER_SHARING);
            m_healthAppsStatus = NEITHER_SHARING;
        }

        if(sHealthHelper.isSHealthInstalled())
        {
            // Only the first updateView after a resume connects, and it does so with
            // requestPermissions false, so no permission prompt or failure dialog appears.
            if(m_connectOnUpdate)
            {
                m_connectOnUpdate = false;
                connectToSHealth(false);
            }
        }
        else
        {
            // S Health is not installed
            getKeyValues().setSHealthConnectionFailureStatus(2);
        }

        TextView sHealthStatus = findViewById(R.id.id_value_0_1);
        sHealthStatus.setText(getSHealthStatusString());

        // Tapping the row requests permissions when already connected, and otherwise connects with
        // prompts enabled; the listener is replaced on every refresh.
        m_sHealth.setOnClickListener(v -> editPermissions());

        // The failure text replaces the sharing text only for codes 9, 4, 6 and 2; any other
        // non-OK code leaves the sharing text in place.
        if (sHealthConnectionFailed())
        {
            int sHealthConnectionFailureStatus = getKeyValues().getSHealthConnectionFailureStatus();
            switch (sHealthConnectionFailureStatus)
            {
                case 9: // user agreement not accepted
                    sHealthStatus.setText(getString(R.string.user_agreement_not_accepted));
                    break;
                case 4: // update required
                    sHealthStatus.setText(getString(R.string.update_required));
                    break;
                case 6: // disabled in settings
                    sHealthStatus.setText(getString(R.string.disabled_in_settings));
                    break;
                case 2: // not installed
                    sHealthStatus.setText(getString(R.string.health_apps_not_installed));
                    break;
            }
        }

        TextView mHealthAppAboutText = findViewById(R.id.id_health_app_about_text);
        // Opens the localized S Health page in the in-app web view when a network is available,
        // and otherwise shows the no-internet toast.
        mHealthAppAboutText.setOnClickListener(v -> {
            if (NetworkUtil.isNetworkAvailable(this)) {
                String suffix = WebUrlBuilder.getLocalizedUrlSuffix();
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", getResources().getString(R.string.shealth_and_share));
                bundle.putString("URL", ActivitiesConfig.getShealthUrl() + suffix);
                Intent intent = new Intent(HealthAppsActivity.this, DexWebViewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                new ToastHelper(this).showRedXToast(R.string.toast_no_internet);
            }
        });
    }

    final void createDialogForSHealthFailure(int title, int content)
    {
        DexDialogBuilder builder = new DexDialogBuilder(this);
        builder.setTitle(title)
                .setContentText(content)
                .show();
    }

    @NonNull
    private String getSHealthStatusString()
    {
        String status = getString(R.string.health_apps_not_sharing);

        if(m_healthAppsStatus == SHEALTH_SHARING)
        {
            status = getString(R.string.health_apps_sharing_bg);
        }
        return status;
    }

    private boolean sHealthConnectionFailed()
    {
        return getKeyValues().getSHealthConnectionFailureStatus() != CONNECTION_OK;
    }

    private void editPermissions()
    {
        if(SHealthHelper.instance().isConnectedToSHealth())
        {
            requestSHealthPermissions();
        }
        else
        {
            connectToSHealth(true);
        }
    }

    /**
     * requestPermissions true marks a user tap. In that case, success goes on to the permission
     * request, and a resolvable failure shows an explanatory dialog. Either way the failure code
     * is stored and the view refreshed.
     */
    private void connectToSHealth(final boolean requestPermissions)
    {
        SHealthHelper.instance().connectToSHealth(new SHealthConnectionHandler.SHealthConnectionCallback()
        {
            @Override
            public void onConnect()
            {
                getKeyValues().setSHealthConnectionFailureStatus(CONNECTION_OK);
                if(requestPermissions)
                {
                    requestSHealthPermissions();
                }
                updateView();
            }

            @Override
            public void onConnectionFailure(HealthConnectionErrorResult result)
            {
                // The raw error code is stored so that the next updateView can pick the matching
                // status text.
                getKeyValues().setSHealthConnectionFailureStatus(result.getErrorCode());
                if(result.hasResolution() && requestPermissions)
                {
                    int content;
                    int title;
                    switch (result.getErrorCode())
                    {
                        case 2: // not installed
                            title = R.string.shealth_not_installed;
                            content = R.string.shealth_not_installed_subtext;
                            break;
                        case 4: // update required
                            title = R.string.update_shealth;
                            content = R.string.update_shealth_subtext;
                            break;
                        case 6: // disabled in settings
                            title = R.string.enable_shealth;
                            content = R.string.enable_shealth_subtext;
                            break;
                        case 9: // user agreement not accepted
                            title = R.string.accept_shealth_user_agreement;
                            content = R.string.accept_shealth_user_agreement_subtext;
                            break;
                        // Any other resolvable code throws, so a new resolvable S Health code
                        // needs its own case here.
                        default:
                            throw new IllegalArgumentException("Unknown resolvable S Health connection failure.");
                    }
                    createDialogForSHealthFailure(title, content);
                }
                updateView();
            }
        });
    }

    /**
     * On success this stores SHEALTH_SHARING, calls evCgmData and shows a confirmation toast; on
     * refusal it stores NEITHER_SHARING; a request failure is only logged. None of these callbacks
     * calls updateView, so the on-screen text changes on the next refresh.
     */
    final void requestSHealthPermissions()
    {
        SHealthHelper.instance().requestSHealthPermissions(new SHealthConnectionHandler.SHealthPermissionCallback()
        {
            @Override
            public void onPermissionsAcquired()
            {
                ActivitiesConnections.instance().getCGMProvider().getKeyValues().setHealthAppsConnectionStatus(HealthAppsActivity.SHEALTH_SHARING);
                SHealthHelper.instance().evCgmData();
                ToastHelper toastHelper = new ToastHelper(HealthAppsActivity.this);
                toastHelper.showGreenCheckToast(R.string.health_apps_sharing_bg);
            }

            @Override
            public void onPermissionsNotAcquired()
            {
                ActivitiesConnections.instance().getCGMProvider().getKeyValues().setHealthAppsConnectionStatus(HealthAppsActivity.NEITHER_SHARING);
            }

            @Override
            public void onRequestFailure(Exception failure)
            {
                Log2.e(getClass().getSimpleName(), "S Health failure", failure);
            }
        }, this, SHealthConnectionHandler.SHealthPermissionType.GLUCOSE);
    }

    /**
     * Every read and write of the connection and failure statuses on this screen goes through this
     * shared settings store.
     */
    final AppSettings getKeyValues()
    {
        return ActivitiesConnections.instance().getCGMProvider().getKeyValues();
    }

}
