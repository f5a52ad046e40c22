// Stand-in for SQLCipher: this package hands all work on to android.database.sqlite and does
// NOT encrypt. See stubs/README.md.
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hands on to android.database.sqlite.SQLiteOpenHelper. The database file is plain SQLite.
 *
 * The password keeps its meaning as far as opening goes: the SHA-256 of the password the file was
 * first opened with is kept in the side table {@value #KEY_TABLE} inside the file, and opening the
 * file later with any other password throws {@link SQLiteException}, as SQLCipher fails to decrypt
 * with a wrong key. The check runs before onCreate/onUpgrade. A null password counts as "" (as in
 * SQLCipher, both mean "no key").
 */
public abstract class SQLiteOpenHelper
{
    static final String KEY_TABLE = "sqlcipher_standin_key";

    private final Helper m_helper;
    private String m_password = "";
    private SQLiteDatabase m_wrapper;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        if (factory != null)
        {
            throw new IllegalArgumentException("the SQLCipher stand-in takes no CursorFactory");
        }
        m_helper = new Helper(context, name, version);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getReadableDatabase(String password)
    {
        m_password = (password == null) ? "" : password;
        // On first open, Helper.onConfigure checks the password before onCreate/onUpgrade; an
        // already-open connection is checked here again.
        android.database.sqlite.SQLiteDatabase db = m_helper.getReadableDatabase();
        checkPassword(db);
        return wrap(db);
    }

    private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db)
    {
        if (m_wrapper == null || m_wrapper.android() != db)
        {
            m_wrapper = new SQLiteDatabase(db);
        }
        return m_wrapper;
    }

    private void checkPassword(android.database.sqlite.SQLiteDatabase db)
    {
        String given = sha256(m_password);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + KEY_TABLE + " (password_sha256 TEXT NOT NULL)");
        try (Cursor cursor = db.rawQuery("SELECT password_sha256 FROM " + KEY_TABLE, null))
        {
            if (cursor.moveToFirst())
            {
                if (!given.equals(cursor.getString(0)))
                {
                    throw new SQLiteException("file is not a database (SQLCipher stand-in: '"
                            + m_helper.getDatabaseName()
                            + "' was first opened with a different password)");
                }
                return;
            }
        }
        db.execSQL("INSERT INTO " + KEY_TABLE + " (password_sha256) VALUES (?)", new Object[]{given});
    }

    private static String sha256(String password)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
            {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private final class Helper extends android.database.sqlite.SQLiteOpenHelper
    {
        Helper(Context context, String name, int version)
        {
            super(context, name, null, version);
        }

        @Override
        public void onConfigure(android.database.sqlite.SQLiteDatabase db)
        {
            checkPassword(db);
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db)
        {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion)
        {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }
    }
}
