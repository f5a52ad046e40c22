package com.fendaria.cgm.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.fendaria.cgm.alerts.AlertManager;
import com.fendaria.cgm.bulkdata.BulkDataService;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Responsible for letting the rest of the app know when the app goes to background/foreground.
 * When the app comes to the foreground, this will execute the foreground actions on a background thread.
 * This will also change the app to start on the main screen in certain situations.
 *
 * If the refresh token has expired, then the TrendActivity shows a
 * Dialog saying that the password has been changed.
 */
public class ForegroundLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final ShareService m_shareService;
    private final BulkDataService m_bulkDataService;
    private final AlertManager m_systemHealthChecker;

    // 'm_cameFromBackground' designates that the app just came from the background.
    // If the Dialog saying "Your password has been changed" is showing when an activity is paused,
    // 'm_passwordChangedDialog' will be dismissed.
    private boolean m_cameFromBackground;
    private Dialog m_passwordChangedDialog;

    /**
     * This variable helps us understand *when* the app enters the foreground or goes to the background.
     * Once visibleActivities is 1, then the app just entered the foreground.
     * Once visibleActivities is 0, then the app just entered the background.
     */
    private int m_visibleActivities = 0;
    private CompositeDisposable m_compositeDisposable;

    private Handler m_handler;

    private Runnable m_actions;

    public ForegroundLifecycleCallbacks(ShareService shareService,
                                        BulkDataService bulkDataService,
                                        AlertManager systemHealthChecker) {
        m_compositeDisposable = new CompositeDisposable();

        m_shareService = shareService;
        m_bulkDataService = bulkDataService;
        m_systemHealthChecker = systemHealthChecker;

        // One dedicated looper thread, so foreground actions run off the main thread, one at a
        // time, in the order they are posted.
        HandlerThread handlerThread = new HandlerThread("ForegroundProcessingThread");
        handlerThread.start();
        m_handler = new Handler(handlerThread.getLooper());

        // Built once and reused for every foreground transition. It logs first, then notifies
        // share, bulk data and the alert manager in that order.
        m_actions = () -> {
                    TechSupportLogger.logAppForegrounded();
                    m_shareService.onApplicationCameToForeground();
                    m_bulkDataService.onAppEnteredForeground();
                    m_systemHealthChecker.onAppEnteredForeground();
                };
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(activity instanceof AppCompatabilityActivity) {
            // the compatibility screen is not counted as a visible activity
            return;
        }

        // <= rather than == so a count left negative by an unmatched stop is still treated as
        // coming from the background, and is reset to 0 before counting this start.
        if (m_visibleActivities <= 0)
        {
            // If visibleActivities <= 0, then we're going from background -> foreground.

            // Reset 'visibleActivities' because this activity just became visible.
            m_visibleActivities = 0;

            // The actions are only posted here and finish later on the handler thread, so nothing
            // below in this method can rely on them having run.
            performForegroundActions();

            m_cameFromBackground = true;

            // The decision is computed on an io thread and any navigation happens later on the
            // main thread. Only the activity that triggered the transition is checked.
            moveToTrendScreenIfNeeded(activity);
        }

        m_visibleActivities += 1;

        // The password check is done here, as opposed to performForegroundActions(),
        // because performForegroundActions() runs asynchronously.
        if(m_cameFromBackground && activity instanceof TrendActivity) {
            // Cleared on the first TrendActivity start, so the password dialog is offered at most
            // once per background-to-foreground transition. If another activity starts first, the
            // flag waits for a later TrendActivity start.
            m_cameFromBackground = false;
            if (ActivitiesConnections.instance().getCGMProvider().getKeyValues().hasRefreshTokenExpired()) {
                // No dialog is attached to an activity that is already finishing.
                if (!activity.isFinishing()) {
                    // Kept so onActivityPaused can dismiss it.
                    m_passwordChangedDialog = ChangePasswordHelper.showPasswordChangedDialog(activity);
                }
            }
        }
    }

    private void performForegroundActions(){
        m_handler.post(m_actions);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Runs on the pause of any activity, not only the one that showed the dialog. The
        // reference is never cleared, so later pauses just see isShowing() as false.
        if(m_passwordChangedDialog != null){
            if(m_passwordChangedDialog.isShowing()){
                m_passwordChangedDialog.dismiss();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(activity instanceof AppCompatabilityActivity) {
            // onActivityStarted() didn't count this activity,
            // and therefore we shouldn't count it down here:
            return;
        }

        // The background work fires only on the exact step to 0. A count below 0 is left for
        // onActivityStarted to reset.
        m_visibleActivities -= 1;
        if (m_visibleActivities == 0)
        {
            // this runs when the user goes to background
            TechSupportLogger.logAppBackgrounded();
            // The time is read on the main thread at the moment of backgrounding, and only the
            // store is moved to a new thread. moveToTrendScreenIfNeeded reads this value back.
            final long timeInSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    ActivitiesConnections.instance().getCGMProvider()
                            .getKeyValues().setBackgroundedTime(timeInSeconds);
                }
            };
            thread.start();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * Runs for every destroyed activity, so it also clears pending trend-screen checks that were
     * started for other activities.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Unsubscribe from everything in the composite disposable
        if(m_compositeDisposable != null){
            m_compositeDisposable.clear();
        }
    }

    /**
     * Opens TrendActivity when three things hold: at least 10 minutes (600 s) have passed since
     * the stored backgrounded time, the started activity is not TrendActivity, and setup is
     * complete. Example: backgrounded at 1000 s and reopened at 1600 s gives 1000 + 600 <= 1600,
     * so it moves. At 1599 s it stays.
     */
    private void moveToTrendScreenIfNeeded(final Activity activity) {
        m_compositeDisposable.add(Single.create((SingleEmitter<Boolean> emitter) -> {
            AppSettings appSettings = ActivitiesConnections.instance()
                    .getCGMProvider().getKeyValues();
            long currentTimeInSeconds =
                    SystemTime.getCurrentSystemTime().getTimeInSeconds();
            long discoveryTimeoutTimeInSeconds =
                    appSettings.getBackgroundedTime() + TimeUnit.MINUTES.toSeconds(10);
            boolean areMoreThanTenMinutesUp =
                    discoveryTimeoutTimeInSeconds <= currentTimeInSeconds;
            boolean isNonTrendActivityShowing = !(activity instanceof TrendActivity);
            boolean hasUserCompletedSetupWizard = hasUserCompletedSetupWizard();

            emitter.onSuccess(areMoreThanTenMinutesUp && isNonTrendActivityShowing &&
                    hasUserCompletedSetupWizard);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(shouldMoveBackToTrend -> {
            if (shouldMoveBackToTrend) {
                Intent intent = new Intent(activity, TrendActivity.class);
                activity.startActivity(intent);
            }
        }));
    }

    /**
     * All three must hold. Login state comes from the share component, and the other two come from
     * stored settings.
     */
    private static boolean hasUserCompletedSetupWizard() {
        boolean isUserLoggedIn =
                ActivitiesConnections.instance().getShareComponent().isUserLoggedIn();
        boolean hasAcceptedLegalAgreements = ActivitiesConnections.instance()
                .getCGMProvider().getKeyValues().hasAcceptedLegalAgreements();
        boolean hasCompletedInitialSetupWizard = ActivitiesConnections.instance()
                .getCGMProvider().getKeyValues().hasCompletedInitialSetupWizard();
        return isUserLoggedIn && hasAcceptedLegalAgreements && hasCompletedInitialSetupWizard;
    }
}
