/*
 * Stand-in for Google Play services' wearable Node (the host part of Play services is not on these
 * machines): a device of the wearable network. The app only counts them.
 */
package com.google.android.gms.wearable;

public interface Node
{
}
