// Stand-in for SQLCipher: this package hands all work on to android.database.sqlite and does
// NOT encrypt. See stubs/README.md.
package net.sqlcipher.database;

import android.database.Cursor;

/**
 * Hands on to android.database.sqlite.SQLiteQueryBuilder; only the members the app calls.
 */
public class SQLiteQueryBuilder
{
    private final android.database.sqlite.SQLiteQueryBuilder m_builder =
            new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables)
    {
        m_builder.setTables(inTables);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection,
                        String[] selectionArgs, String groupBy, String having, String sortOrder)
    {
        return m_builder.query(db.android(), projectionIn, selection, selectionArgs, groupBy,
                               having, sortOrder);
    }
}
