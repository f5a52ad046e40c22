/*
 * Follower states, each holding a number from 0 to 12; the getter is private, so the numbers serve
 * only the reverse lookup.
 */
package com.fendaria.cgm.model.enums;

public enum FollowerState {
    Unknown(0),
    Created(1),
    InviteWaiting(2),
    InviteFailed(3),
    InviteRejected(4),
    InviteExpired(5),
    Active(6),
    PausedByPublisher(7),
    PausedBySubscriber(8),
    CanceledByPublisher(9),
    CanceledBySubscriber(10),
    CanceledByBoth(11),
    AbandonedBySubscriber(12);

    private final int m_stateNumber;

    FollowerState(int stateNumber) { this.m_stateNumber = stateNumber; }

    private int getStateNumber() { return m_stateNumber; }

    /**
     * Linear scan over all states. A number with no state, such as 13 or -1, returns null rather
     * than throwing, so callers must check for null.
     */
    public static FollowerState fromStateNumber(int stateNumber) {
        for(FollowerState followerState: FollowerState.values()) {
            if (followerState.getStateNumber() == stateNumber) return followerState;
        }
        return null;
    }

}
