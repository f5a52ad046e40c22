/*
 * Exposes a read-only view of the encrypted keyValuePair table through three URIs: the whole
 * table, one row chosen by rowid, and the single refresh-token row. query turns each URI into a
 * projection, selection and arguments, opens the database component on first use, and returns a
 * cursor sorted by key unless the caller gives an order. insert, update and delete only log the
 * call and change nothing. getType reports a directory type for the table URI and an item type for
 * the other two.
 */
package com.fendaria.g6.content_provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fendaria.cgm.contract.KeyValueContract;
import com.fendaria.cgm.log.Log2;
import com.fendaria.platform_database.database.CgmDatabaseComponent;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class CgmContentProvider extends ContentProvider
{
    private static final String TAG = CgmContentProvider.class.getCanonicalName();

    private static final String REFRESH_TOKEN_KEY = "refreshToken";

    /**
     * URIs that match no pattern map to NO_MATCH, which falls to the default branch in getType and
     * query.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int KEY_VALUES = 1;

    private static final int KEY_VALUE = 2;

    private static final int REFRESH_TOKEN_VALUE = 3;

    static
    {
        URI_MATCHER.addURI("com.fendaria.g6.content_provider", "key_value", KEY_VALUES);

        // The # wildcard matches only a numeric last segment, which query uses as the rowid.
        URI_MATCHER.addURI("com.fendaria.g6.content_provider", "key_value/#", KEY_VALUE);

        URI_MATCHER.addURI("com.fendaria.g6.content_provider", "refresh_token_value", REFRESH_TOKEN_VALUE);
    }

    /**
     * Created on the first query rather than in onCreate, then kept for the provider's lifetime.
     */
    private CgmDatabaseComponent m_database;

    private void initializeDatabaseComponent()
    {
        if (m_database == null)
        {
            m_database = new CgmDatabaseComponent(getContext().getApplicationContext(), true);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs)
    {
        Log2.error(TAG, "unexpected call to delete() with uri:" + uri);

        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri)
    {
        final String contentType;
        switch (URI_MATCHER.match(uri))
        {
            case KEY_VALUES:
                contentType = KeyValueContract.CONTENT_TYPE;
                break;
            case KEY_VALUE:
                contentType = KeyValueContract.CONTENT_ITEM_TYPE;
                break;
            case REFRESH_TOKEN_VALUE:
                contentType = KeyValueContract.CONTENT_ITEM_TYPE;
                break;
            default:
                contentType = null;
                Log2.error(TAG, "Unsupported URI type requested:" + uri);
                break;
        }

        return contentType;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values)
    {
        Log2.error(TAG, "Unexpected call to insert() with uri:" + uri);

        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = null;
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("keyValuePair");
        final String[] usedProjection;
        final String usedSelection;
        final String[] usedSelectionArgs;
        String usedSortOrder;
        switch (URI_MATCHER.match(uri))
        {
            case KEY_VALUE:
                usedProjection = projection;
                // Adds the rowid test to any caller selection with AND; for key_value/7 with
                // selection "key=?" and args {"a"}, the query becomes "(key=?) AND (rowid=?)" with
                // args {"a", "7"}.
                usedSelection = DatabaseUtils.concatenateWhere(selection, "rowid=?");
                usedSelectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
                break;
            case KEY_VALUES:
                usedProjection = projection;
                usedSelection = selection;
                usedSelectionArgs = selectionArgs;
                break;
            case REFRESH_TOKEN_VALUE:
                // The caller's projection, selection and arguments are ignored here: only the
                // value column of the row whose key is refreshToken is returned.
                usedSelection = "key= ?";
                usedSelectionArgs = new String[] {REFRESH_TOKEN_KEY};
                usedProjection = new String[] { "value" };
                break;
            default:
                Log2.error(TAG, "Unsupported URI requested:" + uri);
                return null;
        }

        // A null or empty order falls back to sorting by the key column.
        if (sortOrder == null || sortOrder.isEmpty())
        {
            usedSortOrder = "key";
        }
        else
        {
            usedSortOrder = sortOrder;
        }

        try
        {
            // Opening happens inside the try, so a failure to build the component is logged and
            // yields null, like any query error.
            initializeDatabaseComponent();
            if (m_database != null)
            {
                final SQLiteDatabase database = m_database.getDatabase();
                if (database != null)
                {
                    // No group-by or having clause is used.
                    cursor = queryBuilder.query(database,
                                                usedProjection,
                                                usedSelection,
                                                usedSelectionArgs,
                                                null,
                                                null,
                                                usedSortOrder);
                }
            }
        }
        catch (Exception e)
        {
            // Errors are logged, not thrown, so the caller gets null, just as for an unknown URI
            // or an unavailable database.
            Log2.error(TAG, "query error:" + e.getMessage());
        }

        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        Log2.error(TAG, "Unexpected call to update() with uri:" + uri);

        return 0;
    }

    @Override
    public boolean onCreate()
    {
        // Reports success without opening the database; that waits for the first query.
        return true;
    }
}
