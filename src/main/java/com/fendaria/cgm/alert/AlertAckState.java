/*
 * Acknowledgement states of an alert: none yet, dismissed or acknowledged.
 */
package com.fendaria.cgm.alert;

public enum AlertAckState
{
    None,
    Dismissed,
    Acknowledged
}
