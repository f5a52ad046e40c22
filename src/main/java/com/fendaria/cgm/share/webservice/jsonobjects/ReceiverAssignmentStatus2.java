/*
 * Three states telling whether a receiver is assigned, and to whom.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

public enum ReceiverAssignmentStatus2
{
    NotAssigned,
    AssignedToYou,
    AssignedToSomeoneElse,
}
