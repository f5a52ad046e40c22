package com.fendaria.cgm.alert;

import com.fendaria.cgm.alerts.AlertManager;
import com.fendaria.cgm.alerts.AlertUpdateCallback;
import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.provider.AlertListener;
import com.fendaria.cgm.provider.AlertSettingsListener;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;

import java.util.ArrayList;

/**
 * Feeds updates from the CGM provider, Share and the system health checker into one
 * AlertStateMachine. The result is pushed to the AlertCallback listeners.
 */
public final class AlertManagerImpl implements AlertService {

    /** m_shareService is an alert event provider for Share alerts */
    private final ShareService m_shareService;

    /** m_cgmp is the alert event provider for internal CGM alerts */
    private final CgmService m_cgmp;

    /** m_systemHealthChecker is the alert provider for system health alerts */
    private final AlertManager m_systemHealthChecker;

    private final AlertSettingsListener m_alertSettingsUpdateCallback =
            settingsUpdate -> {
                updateAlertProperties(settingsUpdate.getUserAlertProperties());
            };

    private final AlertUpdateCallback m_systemHealthCheckCallback =
            au -> {
                // System health updates never request inactivate-all.
                this.processAndDispatchAlerts(au.getAlerts(), false);
            };

    /** Listeners that want updates on the Alerts */
    private ArrayList<AlertCallback> m_listeners = new ArrayList<>();

    /** Cgmp callback */
    private final AlertListener m_cgmProviderCallback =
            update -> {
                this.processAndDispatchAlerts(update.getAlerts(), update.isInactivateAll());
            };

    /** ShareService callback */
    private final ShareService.ShareAlertUpdateCallback m_shareAlertUpdateCallback =
            update -> {
                this.processAndDispatchAlerts(update.getAlerts(), update.isInactivateAll());
            };

    /** Local cache of alertSettings */
    private AlertRuleTable m_alertCollection;

    private AlertStateMachine m_alertStateMachine;

    /**
     * Standard ctor
     */
    private AlertManagerImpl(
            CgmService cgmProvider,
            CgmDatabase alertStorage,
            AlertManager systemHealthChecker,
            ShareService shareService) {
        // The rule table is built once here from the provider's settings. Later changes arrive
        // through the settings callback.
        this.m_cgmp = cgmProvider;
        this.m_shareService = shareService;

        // Subscribe to Cgmp /shareService / systemHealthChecker / cgmProvider
        this.m_cgmp.registerCgmAlertUpdateCallback(this.m_cgmProviderCallback);

        this.m_shareService.registerShareAlertUpdateCallback(this.m_shareAlertUpdateCallback);

        this.m_cgmp.registerAlertSettingsUpdateCallback(this.m_alertSettingsUpdateCallback);

        this.m_systemHealthChecker = systemHealthChecker;
        this.m_systemHealthChecker.registerAlertUpdateCallback(this.m_systemHealthCheckCallback);

        // Get the alert settings from the CgmProvider
        this.m_alertCollection = new AlertRuleTable(
                cgmProvider.getAlertSettings(0));

        this.m_alertStateMachine = new AlertStateMachine(
                this.m_alertCollection,
                alertStorage,
                this.m_cgmp);
    }

    /**
     * threadsafe entrypoint that processes alert updates and dispatches the result
     *
     * @param updatesToProcess alert updates from a provider
     * @param inactivateAll    whether all alerts are to be inactivated instead
     */
    private synchronized void processAndDispatchAlerts(
            Iterable<AlertInstanceInformation> updatesToProcess,
            boolean inactivateAll) {
        // With inactivateAll set, the updates themselves are ignored.
        if (inactivateAll) {
            this.inactivateAllAlerts();
        } else {
            // process state machine
            this.m_alertStateMachine.processAlertInfos(
                    updatesToProcess);

            this.dispatchAlerts();
        }
    }

    final AlertRuleTable getAlertCollection() {
        return this.m_alertCollection;
    }

    @Override
    public final synchronized Iterable<AlertEvent> getAlertsCurrentlyOnDisplay() {
        ArrayList<AlertEvent> pushes = new ArrayList<>();

        Iterable<AlertStateRecord> records =
                this.m_alertStateMachine.getDisplayedAlarmingRecords();

        for (AlertStateRecord r : records) {
            pushes.add(new AlertEvent(r, true, AlertSound.None));
        } /*end foreach active alert*/

        return pushes;
    }

    /**
     * Actual dispatching of events to the listeners
     */
    private void dispatchAlerts() {

        // Push all the current states
        Iterable<AlertStateRecord> stateRecords =
                this.m_alertStateMachine.getAlertStateRecords();

        // Every record changed in this pass goes out first as a non-active, silent event.
        for (AlertStateRecord s : stateRecords) {
            for (
                    AlertCallback statePush : this.m_listeners) {
                statePush.evAlert(
                        new AlertEvent(s, false, AlertSound.None));
            } /*end eachpusher*/
        } /*end foreachstate*/

        // Check ready alarming
        AlertStateRecord alarming =
                this.m_alertStateMachine.getHighestPriorityRecord();

        // When nothing is alarming, no sounding push is made.
        if (alarming == null) {
            return;
        }

        //only push sound and alarming records

        AlertSound pushSound = this.m_alertCollection.getRule(
                alarming.getAlertType()).getSound();

        // Displays are counted from 0, so a kind sounds up to maxRealerts + 1 times. Example: with
        // maxRealerts 2 it pushes at counts 0, 1 and 2 and goes silent at 3. Repeats happen only
        // when a later update or user action calls this method; this class has no timer.
        int maxRealerts = this.m_alertCollection.getRule(alarming.getAlertType()).getMaxRealerts();

        //if we are past our last repetition, just go silent
        if (alarming.getDisplayedCount() > maxRealerts) {
            // If displayed max times, just freeze and do nothing
            return;
        }

        // Wait for the realert delay since the last display
        if (SystemTime.getCurrentSystemTime().subtract(alarming.getLastDisplayTime()).getSeconds() < TIME_DELAY_FOR_REALERT.getSeconds()) {
            // Too soon since the last display. Nothing is marked, so a later call may still push
            // the record.
            return;
        }

        // push the active alarming record
        for (AlertCallback on : this.m_listeners) {
            // Only the single highest-priority record sounds per call. It is then marked
            // displayed, which raises its count and restarts the delay.
            on.evAlert(new AlertEvent(alarming, true, pushSound));
        } /*end foreachstate*/

        // Mark that we displayed
        this.m_alertStateMachine.markDisplayed(alarming);
    }

    @Override
    public final synchronized void setUserAction(AlertKind alertType, AlertAckState ackState) {
        this.m_alertStateMachine.applyUserAction(alertType, ackState);

        this.dispatchAlerts();
    }

    private synchronized void updateAlertProperties(UserAlertProperties properties) {
        this.m_alertCollection.applyUserProperties(properties);

        // Any settings change for a kind resets the shared low holding period and dismisses that
        // kind, so it starts over under the updated rule.
        this.m_alertStateMachine.resetHoldingAndDismiss(properties.getAlertType());

        this.dispatchAlerts();
    }

    @Override
    public final synchronized void inactivateAllAlerts() {
        // Each dismissal notifies state-change listeners before the dispatch below runs.
        this.m_alertStateMachine.dismissAllAlerts();

        this.dispatchAlerts();
    }

    public static AlertService create(
            CgmService cgmProvider,
            CgmDatabase alertStorage,
            AlertManager systemHealthChecker,
            ShareService shareService) {
        return new AlertManagerImpl(cgmProvider, alertStorage, systemHealthChecker, shareService);
    }

    public final void teardown() {
        this.m_cgmp.unregisterCgmAlertUpdateCallback(this.m_cgmProviderCallback);

        this.m_cgmp.unregisterAlertSettingsUpdateCallback(this.m_alertSettingsUpdateCallback);

        this.m_systemHealthChecker.unregisterAlertUpdateCallback(this.m_systemHealthCheckCallback);

        this.m_shareService.unregisterShareAlertUpdateCallback();
    }

    @Override
    public final synchronized void registerAlertCallback(AlertCallback callback) {
        this.m_listeners.add(callback);
    }

    @Override
    public final synchronized void unregisterAlertCallback(AlertCallback callback) {
        this.m_listeners.remove(callback);
    }

    @Override
    public final void registerAlertStateChangeCallback(AlertStateChangeCallback callback) {
        this.m_alertStateMachine.addStateChangeListener(callback);
    }

    @Override
    public final void unregisterAlertStateChangeCallback(AlertStateChangeCallback callback) {
        this.m_alertStateMachine.removeStateChangeListener(callback);
    }

    /**
     * Minimum time since the alarming record's last display before it sounds again.
     */
    private static final TimeSpan TIME_DELAY_FOR_REALERT = new TimeSpan(0, 4, 50);
}
