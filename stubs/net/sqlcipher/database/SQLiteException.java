// Stand-in for SQLCipher: this package hands all work on to android.database.sqlite and does
// NOT encrypt. See stubs/README.md.
package net.sqlcipher.database;

/**
 * Thrown by the stand-in where SQLCipher would throw its own SQLiteException; here only when a
 * database file is opened with a password other than the one it was first opened with.
 */
public class SQLiteException extends RuntimeException
{
    public SQLiteException(String message)
    {
        super(message);
    }
}
