// Stand-in for SQLCipher: this package hands all work on to android.database.sqlite and does
// NOT encrypt. See stubs/README.md.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Wraps an android.database.sqlite.SQLiteDatabase and offers only the members the app calls.
 */
public class SQLiteDatabase
{
    /** Only here because SQLiteOpenHelper's constructor names it; the stand-in accepts only null. */
    public interface CursorFactory
    {
    }

    private final android.database.sqlite.SQLiteDatabase m_db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db)
    {
        m_db = db;
    }

    android.database.sqlite.SQLiteDatabase android()
    {
        return m_db;
    }

    /** SQLCipher loads its native libraries here; the stand-in has nothing to load. */
    public static void loadLibs(Context context)
    {
    }

    public void execSQL(String sql)
    {
        m_db.execSQL(sql);
    }

    /** Runs one statement, which may return rows (as SQLCipher's rawExecSQL allows), and drops them. */
    public void rawExecSQL(String sql)
    {
        try (Cursor cursor = m_db.rawQuery(sql, null))
        {
            cursor.moveToFirst();
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs)
    {
        return m_db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy)
    {
        return m_db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit)
    {
        return m_db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values,
                                     int conflictAlgorithm)
    {
        return m_db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public int delete(String table, String whereClause, String[] whereArgs)
    {
        return m_db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction()
    {
        m_db.beginTransaction();
    }

    public void setTransactionSuccessful()
    {
        m_db.setTransactionSuccessful();
    }

    public void endTransaction()
    {
        m_db.endTransaction();
    }

    public boolean inTransaction()
    {
        return m_db.inTransaction();
    }

    public void close()
    {
        m_db.close();
    }
}
