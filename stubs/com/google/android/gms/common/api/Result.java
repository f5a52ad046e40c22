/*
 * Stand-in for Google Play services' Result (the host part of Play services is not on these
 * machines): a call's result, carrying its Status.
 */
package com.google.android.gms.common.api;

public interface Result
{
    Status getStatus();
}
