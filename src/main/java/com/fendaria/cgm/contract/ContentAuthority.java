/*
 * Defines the content provider authority and path names shared by the contract classes.
 */
package com.fendaria.cgm.contract;

import android.content.ContentResolver;
import android.net.Uri;

public final class ContentAuthority
{
    public static final String AUTHORITY = "com.fendaria.g6.content_provider";

    public static final String PATH_KEY_VALUE = "key_value";
    public static final String PATH_REFRESH_TOKEN_VALUE = "refresh_token_value";

    static final Uri BASE_CONTENT_URI = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .build();

    private ContentAuthority()
    {
    }
}
