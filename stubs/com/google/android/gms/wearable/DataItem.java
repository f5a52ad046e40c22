/*
 * Stand-in for Google Play services' DataItem (the host part of Play services is not on these
 * machines): the data stored under a wear:// URI.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem
{
    Uri getUri();

    byte[] getData();
}
