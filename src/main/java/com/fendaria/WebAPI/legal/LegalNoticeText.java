/*
 * Holds the body text and two button labels of a notice, which are fixed at construction and read
 * back through getters. Two static methods, independent of those fields, turn the byte response
 * code of a session start or stop reply into a SessionLogType.
 */
package com.fendaria.WebAPI.legal;

import com.fendaria.cgm.model.enums.SessionLogType;

public class LegalNoticeText {
    private String body;
    private String acknowledgeButton;
    private String viewButton;

    public LegalNoticeText(final String bodyText, final String acknowledgeButtonText, final String viewButtoText) {
        this.body = bodyText;
        this.acknowledgeButton = acknowledgeButtonText;
        this.viewButton = viewButtoText;
    }

    public final String getBodyText() {
        return body;
    }

    public final String getAcknowledgeButtonText() {
        return acknowledgeButton;
    }

    public final String getViewButtonText() {
        return viewButton;
    }

    /**
     * The no-argument constructor is private, so only this class can create an instance whose
     * three text fields are all null.
     */
    private LegalNoticeText() {}

    /**
     * Codes 1 to 6 each map to one start-session log type. Any other byte, including 0 or a
     * negative value, throws IllegalArgumentException, so callers must check the code or catch the
     * exception.
     */
    public static SessionLogType getStartSessionLogType(byte responseCode) {
        switch (responseCode) {
            case 1:
                return SessionLogType.CGMSessionStartedOnTxFromThisDisplay;
            case 2:
                return SessionLogType.CGMSessionJoinedOnTx;
            case 3:
                return SessionLogType.CGMSessionStaleStartCommand;
            case 4:
                return SessionLogType.CGMSessionStoppedDueToTransmitterEndOfLife;
            case 5:
                return SessionLogType.CGMAutoCalSessionStartedOnTxFromDisplay;
            case 6:
                return SessionLogType.CGMAutoCalSessionJoinedOnTx;
            default:
                throw new IllegalArgumentException("Unknown start session response code: " + responseCode);
        }
    }

    /**
     * Only codes 1 to 3 are known for stop replies. For example, 2 yields
     * CGMSessionNotMatchingForStop, while 4, which is valid for start, throws here.
     */
    public static SessionLogType getStopSessionLogType(byte responseCode) {
        switch (responseCode) {
            case 1:
                return SessionLogType.CGMSessionStoppedOnTxFromThisDisplay;
            case 2:
                return SessionLogType.CGMSessionNotMatchingForStop;
            case 3:
                return SessionLogType.CGMSessionStaleStopCommand;
            default:
                throw new IllegalArgumentException("Unknown stop session response code: " + responseCode);
        }
    }
}
