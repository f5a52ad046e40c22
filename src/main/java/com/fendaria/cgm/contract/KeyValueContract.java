/*
 * Names the key-value table, its columns, content URIs and MIME types for clients of the app's
 * content provider.
 */
package com.fendaria.cgm.contract;

import android.net.Uri;

public final class KeyValueContract
{
    public static final String TABLE_NAME = "keyValuePair";

    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    public static final Uri CONTENT_URI = ContentAuthority.BASE_CONTENT_URI
            .buildUpon()
            .appendPath(ContentAuthority.PATH_KEY_VALUE)
            .build();

    public static final Uri REFRESH_TOKEN_URI = ContentAuthority.BASE_CONTENT_URI
            .buildUpon()
            .appendPath(ContentAuthority.PATH_REFRESH_TOKEN_VALUE)
            .build();

    public static final String CONTENT_TYPE = android.content.ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/" + CONTENT_URI + "/" + ContentAuthority.PATH_KEY_VALUE;

    public static final String CONTENT_ITEM_TYPE = android.content.ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/" + CONTENT_URI + "/" + ContentAuthority.PATH_KEY_VALUE;

    private KeyValueContract()
    {
    }
}
