/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api; the host part of Play
 * services is not on these machines): the type of an API added to a GoogleApiClient. Nothing needs
 * setting up on this host, so it carries nothing.
 */
package com.google.android.gms.common.api;

public final class Api
{
}
