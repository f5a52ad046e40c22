package com.fendaria.cgm.alert;

import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.time.TimeSpan;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one AlertStateRecord per AlertKind, indexed by ordinal, and files each kind under an
 * alarming, snoozed or inactive list. Every change is compared against storage, reported to
 * listeners and saved back.
 */
final class AlertStateMachine {

    /**
     * Kinds moved by acknowledge or dismiss since the current processAlertInfos pass began. The
     * list is cleared at the start of each pass and returned by getAlertStateRecords.
     */
    private ArrayList<AlertKind> allKinds = new ArrayList<>();
    /**
     * Slot i belongs to AlertKind.values()[i]. initRecords fills every slot, so a lookup by
     * ordinal never finds null.
     */
    private AlertStateRecord[] records = new AlertStateRecord[AlertKind.values().length];
    private ArrayList<AlertKind> activeAlarmingKinds = new ArrayList<>();
    private ArrayList<AlertKind> inactiveKinds = new ArrayList<>();
    private ArrayList<AlertKind> snoozedKinds = new ArrayList<>();

    private ArrayList<AlertStateChangeCallback> stateChangeListeners =
            new ArrayList<>();

    private final AlertRuleTable alertCollection;
    private final CgmDatabase alertStorage;
    private final CgmService cgmProvider;

    /**
     * Min means no glucose alert has been acknowledged since this object was built. This value is
     * never written to storage.
     */
    private SystemTime lastGlucoseAcknowledgedTime = SystemTime.Min;

    AlertStateMachine(
            AlertRuleTable alertCollection,
            CgmDatabase alertStorage,
            CgmService cgmProvider
    ) {
        this.alertCollection = alertCollection;
        this.alertStorage = alertStorage;
        this.cgmProvider = cgmProvider;

        // alertStorage must be assigned first, because initRecords reads the stored records.
        this.initRecords();
    }

    /**
     * Returns only the kinds in allKinds, not every record. It is empty if nothing was
     * acknowledged or dismissed since the last pass began. The stored references are handed out,
     * not copies.
     */
    public final ArrayList<AlertStateRecord> getAlertStateRecords() {
        ArrayList<AlertStateRecord> alertStateRecords = new ArrayList<>();

        for (AlertKind alertType : this.allKinds) {
            alertStateRecords.add(this.records[alertType.ordinal()]);
        }

        return alertStateRecords;
    }

    /**
     * Returns null when nothing is alarming. A higher AlertPriority ordinal wins. On a tie, the
     * strict comparison keeps the kind met first in activeAlarmingKinds.
     */
    public final AlertStateRecord getHighestPriorityRecord() {
        if (this.activeAlarmingKinds.isEmpty()) {
            return null;
        }

        // pick out the highest priority alarming record
        AlertStateRecord highestRecord =
                this.records[
                        this.activeAlarmingKinds.get(0).ordinal()];

        AlertPriority highestPri = this.alertCollection
                .getRule(highestRecord.getAlertType())
                .getPriority();

        for (AlertKind at : activeAlarmingKinds) {
            AlertPriority ourPri = this.alertCollection
                    .getRule(at)
                    .getPriority();

            if (ourPri.ordinal() > highestPri.ordinal()) {
                highestRecord = this.records[at.ordinal()];
                highestPri = ourPri;
            }
        }

        //The highest pri alarming record now
        return highestRecord;
    }

    /**
     * Only the kind of the given record is used. The count and times come from the stored record,
     * so stored count 2 becomes 3 with display time now. The notify below reports the first
     * display once the count reaches 1.
     */
    final void markDisplayed(AlertStateRecord record) {
        // replace the stored record, since getAlertStateRecords
        // hands out record references

        // increment the count
        AlertStateRecord existing =
                this.records[record.getAlertType().ordinal()];
        int nowDisplayedCount = existing.getDisplayedCount();
        nowDisplayedCount = nowDisplayedCount + 1;

        SystemTime nowDisplayedDate = SystemTime.getCurrentSystemTime();

        // save for the future
        this.records[
                record.getAlertType().ordinal()] = existing
                .cloneWithNewDisplayedCountAndDisplayTime(
                        nowDisplayedCount,
                        nowDisplayedDate);

        // notify of the change
        this.notifyStateChanges();
    }

    /**
     * Defaults go in first, so a kind with nothing stored still gets a record with a fresh event
     * id. Stored records then overwrite by kind, and the three lists are built from the result.
     */
    private void initRecords() {
        // populate defaults
        for (int i = 0; i < AlertKind.values().length; i++) {
            // construct a default record for this kind
            AlertKind kind = AlertKind.values()[i];
            AlertInstanceInformation info = new AlertInstanceInformation(kind);

            AlertStateRecord rec = createRecord(
                    info,
                    AlertState.AlertStateInactive,
                    SystemTime.Min, // minimum time for last trigger
                    SystemTime.Unknown, // not acknowledged yet
                    SystemTime.Min, // minimum time for last display
                    0, // never triggered
                    0, // never displayed
                    UUID.randomUUID().toString() // new event id
            );

            this.records[i] = rec;
        }

        // Fill defaults with values from storage
        for (AlertStateRecord rec : this.alertStorage.getAlertStateRecords()) {
            // If storage holds two records of one kind, the later one wins.
            this.records[rec.getAlertType().ordinal()] = rec;
        }

        // Populate startup lists from current state
        for (AlertStateRecord rec : this.records) {
            switch (rec.getAlertState()) {
                case AlertStateActiveAlarming:
                    this.activeAlarmingKinds.add(
                            rec.getAlertType());
                    break;
                case AlertStateActiveSnoozed:
                    this.snoozedKinds.add(
                            rec.getAlertType());
                    break;
                // Any state other than alarming or snoozed is treated as inactive.
                default:
                    this.inactiveKinds.add(
                            rec.getAlertType());
                    break;
            } /*end switch*/
        } /*end for*/
    }

    final Iterable<AlertStateRecord> getDisplayedAlarmingRecords() {
        ArrayList<AlertStateRecord> displayed = new ArrayList<>();

        // Collect the alarming records that have been displayed
        for (AlertKind alarming :
                this.activeAlarmingKinds) {
            AlertStateRecord rec =
                    this.records[
                            alarming.ordinal()];

            // An alarming kind that was never pushed is left out.
            if (rec.getDisplayedCount() > 0) {
                displayed.add(rec);
            }
        }

        return displayed;
    }

    /**
     * For each update: check visibility and the ShowOnDuoAuthInfo block, then refresh or raise the
     * kind itself. After that, apply its inactivate and suspend effects to the other active kinds.
     * Listeners are notified once at the end.
     */
    public final void processAlertInfos(
            Iterable<AlertInstanceInformation> updatesToProcess
    ) {
        // First clear the changed kinds and start fresh
        this.allKinds.clear();

        for (AlertInstanceInformation unifiedInfo : updatesToProcess) {
            AlertKind peerType = unifiedInfo.getAlertKind();
            // A null or hidden rule, or a blocked ShowOnDuoAuthInfo, only breaks out of
            // processRule. The peer effects further down still run for this update.
            AlertConfig peerRule = this.alertCollection.getRule(peerType);

            // check the enabledness of the alert
            processRule:
            if (peerRule != null && peerRule.isUserVisible()) {
                //check 30 minute block
                if (unifiedInfo.getAlertKind() == AlertKind.ShowOnDuoAuthInfo) {
                    SystemTime showOnDueAuthInfoStartTime = SystemTime.getCurrentSystemTime();
                    // The update is blocked while 30 or fewer minutes have passed since the last
                    // glucose acknowledgement. Example: acknowledged at minute 0, an update at
                    // minute 30 is dropped and one at minute 31 shows.
                    boolean doNotShowBecauseOfShareSettings = lastGlucoseAcknowledgedTime != SystemTime.Min
                            &&
                            showOnDueAuthInfoStartTime.subtract(lastGlucoseAcknowledgedTime).getTotalMinutes() <= 30;
                    if (doNotShowBecauseOfShareSettings){
                        // We cannot show the warnings
                        break processRule;
                    }
                }

                // if we're active an alarming already, recreated and reset the count
                if (containsKind(
                        this.activeAlarmingKinds, peerType)) {
                    // fetch the current one, and recreate with values per this type
                    AlertStateRecord old =
                            this.records[
                                    peerType.ordinal()];
                    // An update for a kind that is already alarming bumps the trigger count. It
                    // keeps the event id, times and displayed count, so the realert limit in the
                    // dispatcher keeps counting.
                    AlertStateRecord newed = createRecord(
                            unifiedInfo,
                            AlertState.AlertStateActiveAlarming,
                            old.getTriggerTime(),// preserve
                            old.getAcknowledgementTime(), //preserve
                            old.getLastDisplayTime(),//preserve
                            old.getAlertTriggeredCount() + 1, //inc by 1
                            old.getDisplayedCount(), // preserve
                            old.getEventId()); // preserve

                    this.records[peerType.ordinal()] = newed;

                } else if (!this.isInHoldingPeriod(peerType)) {
                    // else, this is a new event
                    if (containsKind(this.inactiveKinds, peerType)) {
                        // Reached only outside the holding period. Inside it, an inactive or
                        // snoozed low kind stays as it is.
                        this.inactiveKinds.remove(peerType);
                        // A fresh episode: new event id, trigger count 1, never displayed.
                        SystemTime trigTime = new SystemTime(TimeBase.currentTimeSeconds());

                        AlertStateRecord newed = createRecord(
                                unifiedInfo,
                                AlertState.AlertStateActiveAlarming,
                                trigTime,
                                SystemTime.Unknown,
                                SystemTime.Min,
                                1,
                                0,
                                UUID.randomUUID().toString()); // new event id

                        this.records[peerType.ordinal()] = newed;

                        this.activeAlarmingKinds.add(peerType);
                    } else if (containsKind(this.snoozedKinds, peerType)) {
                        AlertStateRecord old = this.records[peerType.ordinal()];

                        // Realert time is the acknowledgement time plus the rule's suspension
                        // period. Example: acknowledged at 1000 s with a 900 s suspension, it
                        // realerts once now passes 1900 s; until then the update is ignored.
                        SystemTime triggerTime = old.getAcknowledgementTime().addSeconds(
                                peerRule.getSuspensionPeriod().getSeconds());

                        //If time has passed, realert
                        if (TimeBase.currentTimeSeconds() > triggerTime.getTimeInSeconds()) {
                            this.snoozedKinds.remove(peerType);

                            SystemTime trigTime = new SystemTime(TimeBase.currentTimeSeconds());

                            // A realert continues the same episode, so the event id is kept while
                            // the counts restart at 1 and 0.
                            AlertStateRecord newed = createRecord(
                                    unifiedInfo,
                                    AlertState.AlertStateActiveAlarming,
                                    trigTime,
                                    SystemTime.Unknown,
                                    SystemTime.Min,
                                    1,
                                    0,
                                    old.getEventId()); // preserve

                            this.records[peerType.ordinal()] = newed;

                            this.activeAlarmingKinds.add(peerType);
                        }
                    }
                }
            }

            // Apply the effect of this alert on the other kinds
            AlertKind alertKind = unifiedInfo.getAlertKind();

            for (AlertKind peer : AlertKind.values()) {
                // Kinds in the holding period are neither dismissed nor acknowledged by peer
                // effects.
                if (this.isInHoldingPeriod(peer)) {
                    continue;
                }

                // skip the kind that triggered
                if (peer != alertKind) {
                    // if he's active whatsoever..
                    if (containsKind(
                            this.activeAlarmingKinds, peer) ||
                            containsKind(
                                    this.snoozedKinds, peer)) {

                        // If this kind of alert inactivates our peer kind, change
                        // him
                        if (this.alertCollection
                                .getRule(peer)
                                .isInactivatedBy(alertKind)) {
                            // For the same peer, inactivation is checked before suspension.
                            this.dismissAlert(peer);
                        }

                        // if this alert causes our peerkind to go snoozed
                        if (containsKind(this.activeAlarmingKinds, peer) &&
                                this.alertCollection
                                .getRule(peer)
                                .isSuspendedBy(alertKind)) {
                            // Suspension goes through acknowledgeAlert. The peer therefore snoozes
                            // or goes inactive per its own rule and may start the low holding
                            // period.
                            this.acknowledgeAlert(peer);
                        }
                    }
                }
            }

        } //end foreach updateToProcess

        // One notify covers the whole batch. The acknowledge and dismiss calls above have already
        // notified for their own changes.
        this.notifyStateChanges();
    }

    /**
     * Compares current records with the last saved ones and fires for real alerts whose state
     * changed or that were just displayed for the first time. It then saves every record as the
     * baseline for the next comparison. Kinds absent from storage are never compared.
     */
    private void notifyStateChanges() {
        // check what was displayed & what is snoozed against the stored states
        for (AlertStateRecord recent : this.alertStorage.getAlertStateRecords()) {
            // get the most up to date one we have
            AlertStateRecord old =
                    this.records[recent.getAlertType().ordinal()];

            // check for change in either displayed count or state
            boolean changed = (recent.getAlertState() != old.getAlertState())
                    || (recent.getDisplayedCount()
                    != old.getDisplayedCount());

            if (!changed) { continue; } //if not changed, skip this one

            // only notify of real alerts
            if (old.getAlertType().isRealAlert()) {
                // A change to snoozed reports the acknowledgement time; every other state reports
                // the trigger time.
                if (recent.getAlertState() != old.getAlertState()) {
                    // state change as well
                    SystemTime alertDate;

                    if (old.getAlertState() == AlertState.AlertStateActiveSnoozed) {
                        alertDate = old.getAcknowledgementTime();
                    } else {
                        alertDate = old.getTriggerTime();
                    }

                    // A new alarm not yet displayed is not reported here. Once markDisplayed takes
                    // its count to 1 with the state unchanged, the branch below reports it.
                    if (old.getAlertState() == AlertState.AlertStateActiveAlarming) {
                        if (old.getDisplayedCount() == 0) {
                            // never displayed, nothing to report yet
                            continue; // skip this guy
                        }
                    }

                    this.fireStateChange(old.getAlertType(),
                            old.getAlertState(), alertDate, old.getEventId());

                } else {
                    // just check to see if we need re-notify UI our displayed count
                    if (old.getAlertState() == AlertState.AlertStateActiveAlarming) {
                        // Only the first display is reported; later redisplays change the count
                        // silently.
                        if (old.getDisplayedCount() == 1) {
                            // we were just displayed for the first time
                            SystemTime alertDate = old.getTriggerTime();

                            this.fireStateChange(old.getAlertType(), old.getAlertState(), alertDate, old.getEventId());
                        }
                        // else we were just displayed again, but don't need this

                    } /*end if state is active & alarming*/
                } /* end else if just a change in displaycount*/
            } /*end if real alert*/
        } /*end alert per each recent state*/

        // Save records
        this.alertStorage.updateAlertStateRecords(this.records);
    } /*end notifystatechange */

    /**
     * None does nothing. Dismissed acts on alarming or snoozed kinds. Acknowledged acts only on
     * alarming kinds.
     */
    public final void applyUserAction(AlertKind kind, AlertAckState ackType) {
        switch (ackType) {
            case None:
                //nothing to do
                break;
            case Dismissed:
                //clear the display
                this.dismissAlert(kind);
                break;
            case Acknowledged:
                //acknowledge, if alarming
                if (containsKind(
                        this.activeAlarmingKinds, kind)) {
                    // If it's no readings
                    if (kind == AlertKind.NoReadings) {
                        // The provider is told before the state changes.
                        cgmProvider.setActiveNoReadingsAcknowledged();
                    }

                    // The alert that has been acknowledged
                    this.acknowledgeAlert(kind);

                    // if it's a glucose alert, set the last acknowledged time here
                    if (kind.isGlucoseAlert()) {
                        // This starts the 30-minute block on ShowOnDuoAuthInfo in
                        // processAlertInfos.
                        lastGlucoseAcknowledgedTime = SystemTime.getCurrentSystemTime();
                    }

                } /*end ifcontains*/

                break;
        }
    }

    /**
     * Suspendable kinds snooze, storing the acknowledgement time that later decides when they may
     * realert. Other kinds go inactive, with that time as their trigger time. Both paths reset the
     * counts and keep the event id.
     */
    private void acknowledgeAlert(AlertKind kind) {
        AlertConfig rule = this.alertCollection.getRule(kind);

        // move out of the alarming list and mark as changed
        this.activeAlarmingKinds.remove(kind);
        this.allKinds.add(kind);

        AlertInstanceInformation info = new AlertInstanceInformation(kind);
        AlertStateRecord old = this.records[kind.ordinal()];

        SystemTime ackDate = SystemTime.getCurrentSystemTime();

        // if suspendable, then we snooze
        if (rule.isSuspendable()) {
            AlertStateRecord snoozing = createRecord(
                    info,
                    AlertState.AlertStateActiveSnoozed,
                    old.getTriggerTime(), // preserve
                    ackDate,
                    old.getLastDisplayTime(), // preserve
                    0, // reset
                    0, // reset
                    old.getEventId()); // preserve
            this.records[kind.ordinal()] = snoozing;
            this.snoozedKinds.add(kind);

        } else {
            // else it just goes inactive
            AlertStateRecord inactive = createRecord(
                    info,
                    AlertState.AlertStateInactive,
                    ackDate,
                    SystemTime.Unknown,
                    SystemTime.Min,
                    0, //reset
                    0, //reset
                    old.getEventId()); // preserve
            this.records[kind.ordinal()] = inactive;
            inactiveKinds.add(kind);
        } /*end if rule is suspendable*/

        // Acknowledging any of these three starts the shared holding period. Only
        // UrgentLowSoonGlucose and UserSelectLowGlucose are held back by it.
        if (kind == AlertKind.UrgentLowGlucose ||
                kind == AlertKind.UrgentLowSoonGlucose ||
                kind == AlertKind.UserSelectLowGlucose) {
            this.alertStorage.getKeyValues()
                    .setStartOfHoldingPeriodForUrgentLowSoonAndUserLow(SystemTime.getCurrentSystemTime());
        }

        notifyStateChanges();
    }

    /**
     * Resets the holding period, then dismisses every kind. Each dismissal that moves a kind
     * notifies and saves on its own.
     */
    public final void dismissAllAlerts() {
        // Reset low holding period
        this.alertStorage.getKeyValues().setStartOfHoldingPeriodForUrgentLowSoonAndUserLow(SystemTime.Min);

        for (AlertKind alert : AlertKind.values()) {
            this.dismissAlert(alert);
        }
    }

    /**
     * Does nothing for kinds already inactive. Otherwise the record goes inactive with trigger
     * time now and reset counts, keeping its event id.
     */
    private void dismissAlert(AlertKind kind) {
        boolean needsNotify = false; // will notify only if moved

        // move from alarming to inactive
        if (containsKind(
                this.activeAlarmingKinds, kind)) {
            // move out our old record
            this.activeAlarmingKinds.remove(kind);

            needsNotify = true;
        } /*end containtest*/

        // move from snoozed to inactive
        if (containsKind(
                this.snoozedKinds, kind)) {

            this.snoozedKinds.remove(kind);

            needsNotify = true;
        }


        if (needsNotify) {
            //get old event id for preservation
            String eventId = this.records[kind.ordinal()].getEventId();

            // push the new kind of record
            AlertStateRecord created = createRecord(
                    new AlertInstanceInformation(kind),
                    AlertState.AlertStateInactive,
                    SystemTime.getCurrentSystemTime(),
                    SystemTime.Unknown,
                    SystemTime.Min,
                    0,
                    0,
                    eventId); // preserve
            this.records[kind.ordinal()] = created;

            inactiveKinds.add(kind);

            // set after inactiveCollection insertion
            allKinds.add(kind);

            // notify through channel
            this.notifyStateChanges();
        }
    }

    /**
     * Gives the same result as records.contains(kind), since enum constants compare by identity.
     */
    private static boolean containsKind(
            ArrayList<AlertKind> records,
            AlertKind kind) {

        boolean found = false;

        for (AlertKind compare : records) {
            if (compare == kind) {
                found = true;
                break;
            } /*end if found*/
        } /*end forrecords*/

        return found;
    } /*end containsKind*/

    /**
     * Only UrgentLowSoonGlucose and UserSelectLowGlucose are held. The period is the shorter of
     * the user low suspension, capped at 30 minutes, and the urgent low soon suspension. Example:
     * 60 and 20 minutes give 20; 15 and 45 give 15.
     */
    private boolean isInHoldingPeriod(AlertKind kind) {
        if (!((kind == AlertKind.UrgentLowSoonGlucose) ||
                (kind == AlertKind.UserSelectLowGlucose))) {
            return false;
        }
        SystemTime startOfHoldingPeriod =
                this.alertStorage.getKeyValues().getStartOfHoldingPeriodForUrgentLowSoonAndUserLow();

        TimeSpan timeElapsedSince = SystemTime.getCurrentSystemTime().subtract(startOfHoldingPeriod);

        // user low suspension counts for at most 30 minutes
        int userLowKindSuspensionPeriodMins = this.alertCollection.getRule(AlertKind.UserSelectLowGlucose)
                .getSuspensionPeriod().getTotalMinutes();
        userLowKindSuspensionPeriodMins = (userLowKindSuspensionPeriodMins > 30) ? 30 : userLowKindSuspensionPeriodMins;

        int urgentLowSoonKindSuspensionPeriodMins = this.alertCollection
                .getRule(AlertKind.UrgentLowSoonGlucose)
                .getSuspensionPeriod().getTotalMinutes();

        // the shorter of these 2 is the holding period, in minutes
        int holdingPeriodMin = (userLowKindSuspensionPeriodMins < urgentLowSoonKindSuspensionPeriodMins) ?
                userLowKindSuspensionPeriodMins :
                urgentLowSoonKindSuspensionPeriodMins;

        // less than holding period in minutes
        return timeElapsedSince.getSeconds() < TimeUnit.MINUTES.toSeconds(holdingPeriodMin);
    }

    /**
     * Picks the record factory by kind. Glucose records take the EGV and trend from info,
     * expiration records take its timestamp, and other records take neither.
     */
    private static AlertStateRecord createRecord(
            AlertInstanceInformation info,
            AlertState alertState,
            SystemTime startTime,
            SystemTime ackedTime,
            SystemTime lastDisplayTime,
            int alertTriggeredCount,
            int displayedCount,
            String eventId) {
        AlertStateRecord reply;

        AlertKind kind = info.getAlertKind();

        if (kind.isGlucoseAlert()) {
            reply = AlertStateRecord.createGlucoseAlertStateRecord(
                    kind,
                    alertState,
                    startTime,
                    ackedTime,
                    lastDisplayTime,
                    alertTriggeredCount,
                    info.getEgv(),
                    info.getTrendArrow(),
                    displayedCount,
                    eventId);

        } else if (kind.isSensorExpirationAlert() ||
                kind.isTransmitterEolAlert()) {
            reply = AlertStateRecord.createExpirationAlertStateRecord(
                    kind,
                    alertState,
                    startTime,
                    ackedTime,
                    lastDisplayTime,
                    alertTriggeredCount,
                    info.getTimestamp(),
                    displayedCount,
                    eventId);

        } else {
            reply = AlertStateRecord.createGeneralAlertStateRecord(
                    kind,
                    alertState,
                    startTime,
                    ackedTime,
                    lastDisplayTime,

                    alertTriggeredCount,
                    displayedCount,
                    eventId);

        } /*end if kind*/

        return reply;
    } /*end createRecord*/

    public final void addStateChangeListener(AlertStateChangeCallback callback) {
        this.stateChangeListeners.add(callback);
    }

    public final void removeStateChangeListener(AlertStateChangeCallback callback) {
        this.stateChangeListeners.remove(callback);
    }

    /**
     * Listeners run synchronously on the caller's thread, in registration order.
     */
    private void fireStateChange(AlertKind type, AlertState currentState, SystemTime dateInState, String eventId) {
        AlertStateChange change = new AlertStateChange(type, currentState, dateInState, eventId);

        for (AlertStateChangeCallback cb : this.stateChangeListeners) {
            cb.evAlertStateChange(change);
        }
    }

    /**
     * Reset the low holding period and dismisses the specified alert
     *
     * @param m_alertType AlertKind
     */
    public final void resetHoldingAndDismiss(AlertKind m_alertType) {
        // The holding period is reset even when the kind is not active and the dismiss does
        // nothing.
        this.alertStorage.getKeyValues().setStartOfHoldingPeriodForUrgentLowSoonAndUserLow(SystemTime.Min);
        this.dismissAlert(m_alertType);
    }
}
