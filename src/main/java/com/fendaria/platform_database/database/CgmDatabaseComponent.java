/*
 * Opens an SQLCipher-encrypted SQLite database through SQLiteOpenHelper and serves RecordStore
 * reads and writes by delegating each one to one of 23 table objects. The constructor registers
 * the tables and opens the database with a key from DatabaseKeyManager; the open runs onCreate or
 * onUpgrade, which walk every table through each schema version step. It then hands the open
 * handle to each table and seeds default alert settings and an alert schedule when those tables
 * are empty. Table calls run through doInTransaction, which holds one process-wide lock, wraps the
 * work in a transaction and retries a failed attempt once after a second; on a second failure it
 * logs, runs the corruption handler and returns null, which several public methods turn into empty
 * lists, an empty string or Integer.MIN_VALUE.
 */
package com.fendaria.platform_database.database;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fendaria.keywrap.DatabaseKeyManager;
import com.fendaria.cgm.storage.UserEventTimeBasis;
import com.fendaria.cgm.storage.RecordStore;
import com.fendaria.cgm.storage.EgvTimeBasis;
import com.fendaria.cgm.storage.MeterTimeBasis;
import com.fendaria.cgm.storage.MotionTimeBasis;
import com.fendaria.cgm.storage.SensorSessionTimeBasis;
import com.fendaria.cgm.storage.TxDataTimeBasis;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.AlertStateHistoryRecord;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.model.SensorCodeInfo;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.TxDataHeaderRecord;
import com.fendaria.cgm.model.TxDownloadRecord;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.BluetoothEventType;
import com.fendaria.platform_database.database.tables.AlertHistoryTable;
import com.fendaria.platform_database.database.tables.AlertScheduleTable;
import com.fendaria.platform_database.database.tables.AlertStateTable;
import com.fendaria.platform_database.database.tables.BaseTable;
import com.fendaria.platform_database.database.tables.BluetoothDeviceTable;
import com.fendaria.platform_database.database.tables.BluetoothEventTable;
import com.fendaria.platform_database.database.tables.CalBoundsTable;
import com.fendaria.platform_database.database.tables.CommandQueueTable;
import com.fendaria.platform_database.database.tables.CrashLogTable;
import com.fendaria.platform_database.database.tables.DataPostTable;
import com.fendaria.platform_database.database.tables.DebugLogTable;
import com.fendaria.platform_database.database.tables.EGVTable;
import com.fendaria.platform_database.database.tables.FollowerTable;
import com.fendaria.platform_database.database.tables.KeyValueTable;
import com.fendaria.platform_database.database.tables.MeterTable;
import com.fendaria.platform_database.database.tables.MotionDataTable;
import com.fendaria.platform_database.database.tables.SensorCodeInfoTable;
import com.fendaria.platform_database.database.tables.SensorSessionTable;
import com.fendaria.platform_database.database.tables.TechSupportLogTable;
import com.fendaria.platform_database.database.tables.TransmitterInfoTable;
import com.fendaria.platform_database.database.tables.TxPrivateDataHeaderTable;
import com.fendaria.platform_database.database.tables.TxPrivateDataTable;
import com.fendaria.platform_database.database.tables.UserAlertTable;
import com.fendaria.platform_database.database.tables.UserEventTable;
import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * CgmDatabaseComponent -- a helper class to manage database creation and version management.
 */
public class CgmDatabaseComponent extends SQLiteOpenHelper implements RecordStore
{
    /**
     * File name handed to SQLiteOpenHelper, so every instance in the process opens the same
     * database file.
     */
    public final static String DATABASE_NAME = "database";

    /**
     * Static, so one instance reading too few alert settings marks every instance as corrupted.
     * This class only ever sets it to true; once set, updateUserAlertRecord silently drops every
     * write.
     */
    static boolean s_databaseIsCorrupted = false;
    /**
     * Static so SQLiteDatabase.loadLibs runs at most once per process, however many components are
     * built; the native library must be loaded before getReadableDatabase is called.
     */
    private static boolean s_sqlCipherLibInitialized = false;

    /**
     * Schema version the public constructor targets; onUpgrade steps each table through every
     * version up to this one.
     */
    private static final int CURRENT_VERSION = 10;
    /**
     * Starting point that onCreate passes to onUpgrade, so a brand-new file runs version steps 1
     * through the target, 1 to 10 with the current value.
     */
    private static final int UNINSTALLED_VERSION = 0;
    /**
     * Lower bound checked by readUserAlertRecords; reading 0 or 1 alert-setting rows counts as
     * corruption, 2 or more does not.
     */
    private static final int EXPECTED_USER_ALERT_SETTINGS_COUNT = 2;

    /**
     * Thrown only from the constructor, when the key cannot be obtained or the open, including any
     * schema step, fails. It is an inner class, so creating one elsewhere needs an enclosing
     * instance.
     */
    public class DBInitFailException extends RuntimeException
    {
        public DBInitFailException(String reason)
        {
            super(reason);
        }
    }

    /**
     * Static, so it serializes the open and every transaction across all instances in the process,
     * not just within one object. Java monitors are reentrant, which lets onUpgrade, running
     * inside the open, take it again on the same thread.
     */
    private static final Object DATABASE_LOCK = new Object();

    /**
     * Optional callback run by doInTransaction after a final failure and by readUserAlertRecords
     * on a short read. It is null until setDatabaseCorruptionHandler is called, so failures during
     * construction never reach it.
     */
    Runnable m_onDataCorruptionError;

    // Cached on construction
    private SQLiteDatabase m_database = null;

    // table definitions
    private EGVTable                m_egvTable = null;
    private TxPrivateDataTable      m_txPrivateDataTable   = null;
    private TxPrivateDataHeaderTable m_txPrivateDataHeaderTable = null;
    private MotionDataTable         m_motionDataTable   = null;
    private MeterTable              m_meterTable = null;
    private SensorSessionTable      m_sensorSessionTable = null;
    /**
     * Package-private, unlike its siblings, so other code in this package can reach the
     * alert-setting table directly.
     */
    UserAlertTable                  m_userAlertTable = null;
    private AlertStateTable         m_alertStateTable = null;
    private UserEventTable          m_userEventTable = null;
    private KeyValueTable           m_keyValueTable = null;
    private FollowerTable           m_followerTable = null;
    private TechSupportLogTable     m_techSupportLogTable = null;
    private DebugLogTable           m_debugLogTable = null;
    private CommandQueueTable       m_commandQueueTable = null;
    private TransmitterInfoTable    m_transmitterInfoTable = null;
    private BluetoothEventTable     m_bluetoothEventTable = null;
    private BluetoothDeviceTable    m_bluetoothDeviceTable = null;
    private SensorCodeInfoTable     m_sensorCodeInfoTable = null;
    private DataPostTable           m_dataPostTable = null;
    private CrashLogTable           m_crashLogTable = null;
    private CalBoundsTable          m_calBoundsTable = null;
    private AlertScheduleTable      m_alertScheduleTable = null;
    private AlertHistoryTable       m_alertStateHistoryTable = null;

    /**
     * Order of insertion is the order in which onUpgrade applies each version step and
     * eraseAndResetState resets tables, so a table whose upgrade depends on another must be added
     * after it.
     */
    private List<BaseTable> m_tables = new ArrayList<>();

    /**
     * Kept because onCreate needs the target version to pass on to onUpgrade, and SQLiteOpenHelper
     * receives it only through the super call.
     */
    private final int m_targetVersion;
    /**
     * Gates logDatabaseException; when false, database exceptions leave no log line and no file.
     */
    private final boolean m_isDebugMode;


    /**
     * Always opens with the encryption key at CURRENT_VERSION; the other settings are reachable
     * only through the private constructor.
     */
    public CgmDatabaseComponent(@NonNull Context context, final boolean isDebugMode)
    {
        this(context,
             true, // Use Password
             isDebugMode,
             CURRENT_VERSION);
    }

    /**
     * Construction order matters: tables must exist in m_tables before the open, because the open
     * may call onCreate or onUpgrade, which iterate that list; tables get the handle only after
     * the open returns.
     */
    private CgmDatabaseComponent(@NonNull Context ctx,
                                 boolean usePassword,
                                 final boolean isDebugMode,
                                 final int targetVersion)
    {
        super(ctx,
              DATABASE_NAME,
              null,
              targetVersion);

        m_targetVersion = targetVersion;
        m_isDebugMode = isDebugMode;

        // This check and set are not under DATABASE_LOCK; the flag is set before loading, so a
        // failing loadLibs is not retried by a later instance.
        if (!s_sqlCipherLibInitialized)
        {
            s_sqlCipherLibInitialized = true;

            // SQL cipher lib initialization
            SQLiteDatabase.loadLibs(ctx);
        }

        // Each table object is created without a database; it is usable only after setDatabase
        // below.
        m_egvTable = new EGVTable();
        m_meterTable = new MeterTable();
        m_sensorSessionTable = new SensorSessionTable();
        m_userAlertTable = new UserAlertTable();
        m_alertStateTable = new AlertStateTable();
        m_userEventTable = new UserEventTable();
        m_keyValueTable = new KeyValueTable();
        m_followerTable = new FollowerTable();
        m_techSupportLogTable = new TechSupportLogTable();
        m_debugLogTable = new DebugLogTable();
        m_commandQueueTable = new CommandQueueTable();
        m_transmitterInfoTable = new TransmitterInfoTable();
        m_bluetoothEventTable = new BluetoothEventTable();
        m_bluetoothDeviceTable = new BluetoothDeviceTable();
        m_sensorCodeInfoTable = new SensorCodeInfoTable();
        m_dataPostTable = new DataPostTable();
        m_crashLogTable = new CrashLogTable();
        m_calBoundsTable = new CalBoundsTable();
        m_alertScheduleTable = new AlertScheduleTable();
        m_alertStateHistoryTable = new AlertHistoryTable();
        m_txPrivateDataTable = new TxPrivateDataTable();
        m_txPrivateDataHeaderTable = new TxPrivateDataHeaderTable();
        m_motionDataTable = new MotionDataTable();
        // The 13 record classes that getTable maps all point at members of this same list.
        m_tables.add(m_egvTable);
        m_tables.add(m_meterTable);
        m_tables.add(m_sensorSessionTable);
        m_tables.add(m_userAlertTable);
        m_tables.add(m_alertStateTable);
        m_tables.add(m_userEventTable);
        m_tables.add(m_keyValueTable);
        m_tables.add(m_followerTable);
        m_tables.add(m_techSupportLogTable);
        m_tables.add(m_debugLogTable);
        m_tables.add(m_commandQueueTable);
        m_tables.add(m_transmitterInfoTable);
        m_tables.add(m_bluetoothEventTable);
        m_tables.add(m_bluetoothDeviceTable);
        m_tables.add(m_sensorCodeInfoTable);
        m_tables.add(m_dataPostTable);
        m_tables.add(m_crashLogTable);
        m_tables.add(m_calBoundsTable);
        m_tables.add(m_alertScheduleTable);
        m_tables.add(m_alertStateHistoryTable);
        m_tables.add(m_txPrivateDataTable);
        m_tables.add(m_txPrivateDataHeaderTable);
        m_tables.add(m_motionDataTable);

        // Holding the shared lock keeps the open, and any schema steps it triggers, from
        // overlapping a transaction on another instance.
        synchronized (DATABASE_LOCK)
        {
            try
            {
                // Stays null when usePassword is false, and that null is passed straight to
                // getReadableDatabase.
                String password = null;
                if (usePassword)
                {
                    password = getDatabasePassword(ctx);
                }

                // This call to getReadableDatabase causes the actual native SQLCipher DB to be created if it does not already exist.
                m_database = getReadableDatabase(password);
            }
            catch (GeneralSecurityException ex)
            {
                // Key-retrieval failures surface as the unchecked DBInitFailException, so callers
                // of the constructor need no throws clause.
                throw new DBInitFailException(ex.toString());
            }
            catch (RuntimeException ex)
            {
                // A failed schema step fails the open the same way.
                throw new DBInitFailException(ex.toString());
            }
        }

        // hand each table the cached SQLiteDatabase object
        for (BaseTable table : m_tables)
        {
            // Runs after the open so every table works on the one cached handle; a table call made
            // before this point would have no database.
            table.setDatabase(m_database);
        }

        // Seeding goes through the normal transaction path, so a failure here is retried once and
        // then yields null rather than an exception; the handler field is still null at this
        // point, so nothing is notified.
        doInTransaction(() ->
                        {
                            initializeAlertSettingsTable();
                            initializeAlertScheduleTable();

                            return null;
                        });
    }

    /**
     * Any GeneralSecurityException from the key manager propagates to the constructor, which wraps
     * it in DBInitFailException.
     */
    private String getDatabasePassword(Context context) throws GeneralSecurityException
    {
        return DatabaseKeyManager.Instance().getDatabasePassword(context);
    }

    /**
     * Exposes the raw handle; work done on it directly bypasses DATABASE_LOCK, the transaction
     * wrapper and the retry.
     */
    public SQLiteDatabase getDatabase()
    {
        return m_database;
    }

    /**
     * Called by SQLiteOpenHelper only when the file has no schema yet; creation is expressed as an
     * upgrade from version 0, so table creation and upgrades share one path.
     */
    @Override  // from SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db)
    {
        if (db == null)
        {
            Log2.error(this.getClass().getSimpleName(), "error null DB");
            return;
        }

        Log2.debug(this.getClass().getSimpleName(), "onCreate()");

        // will create tables that don't exist
        onUpgrade(db, UNINSTALLED_VERSION, m_targetVersion);
    }

    /**
     * method to initialize the user alert settings with default values in the UserAlertTable if it's empty
     */
    private void initializeAlertSettingsTable()
    {
        // Seeds only an empty table, so rows a user has changed survive later constructions; a
        // table holding any rows, even one, is left as it is.
        if (m_userAlertTable.countRecords() == 0)
        {
            // Writes the default settings for eight alert kinds, written directly to the table and
            // so not blocked by the corruption flag.
            m_userAlertTable.updateUserAlertRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.UrgentLowGlucose));
            m_userAlertTable.updateUserAlertRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.UrgentLowSoonGlucose));
            m_userAlertTable.updateUserAlertRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.UserSelectLowGlucose));
            m_userAlertTable.updateUserAlertRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.UserSelectHighGlucose));
            m_userAlertTable.updateUserAlertRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.RateUpAlarm));
            m_userAlertTable.updateUserAlertRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.RateDownAlarm));
            m_userAlertTable.updateUserAlertRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.OutOfRange));
            m_userAlertTable.updateUserAlertRecord(UserAlertProperties.getDefaultUserAlert(AlertKind.NoReadings));
            // Repeats the same eight kinds with alert schedule index 1, giving 16 update calls in
            // all; the resulting row count depends on how updateUserAlertRecord keys its rows.
            m_userAlertTable.updateUserAlertRecord(setAlertScheduleIndex(UserAlertProperties.getDefaultUserAlert(AlertKind.UrgentLowGlucose)));
            m_userAlertTable.updateUserAlertRecord(setAlertScheduleIndex(UserAlertProperties.getDefaultUserAlert(AlertKind.UrgentLowSoonGlucose)));
            m_userAlertTable.updateUserAlertRecord(setAlertScheduleIndex(UserAlertProperties.getDefaultUserAlert(AlertKind.UserSelectLowGlucose)));
            m_userAlertTable.updateUserAlertRecord(setAlertScheduleIndex(UserAlertProperties.getDefaultUserAlert(AlertKind.UserSelectHighGlucose)));
            m_userAlertTable.updateUserAlertRecord(setAlertScheduleIndex(UserAlertProperties.getDefaultUserAlert(AlertKind.RateUpAlarm)));
            m_userAlertTable.updateUserAlertRecord(setAlertScheduleIndex(UserAlertProperties.getDefaultUserAlert(AlertKind.RateDownAlarm)));
            m_userAlertTable.updateUserAlertRecord(setAlertScheduleIndex(UserAlertProperties.getDefaultUserAlert(AlertKind.OutOfRange)));
            m_userAlertTable.updateUserAlertRecord(setAlertScheduleIndex(UserAlertProperties.getDefaultUserAlert(AlertKind.NoReadings)));
        }
    }

    /**
     * Same empty-only rule as the alert settings: an existing schedule is never overwritten at
     * construction.
     */
    private void initializeAlertScheduleTable()
    {
        if (m_alertScheduleTable.countRecords() == 0)
        {
            DexAlertSchedule defaultSchedule = DexAlertSchedule.getDefaultAlertSchedule();
            // Copies the default schedule and pins its index to 0 before storing it.
            DexAlertSchedule defaultWithIndexZero = new DexAlertSchedule.Builder(defaultSchedule).setAlertScheduleIndex(0).build();
            m_alertScheduleTable.createOrUpdateAlertSchedule(defaultWithIndexZero);
        }
    }

    /**
     * Returns a copy built from the given alert with its schedule index fixed at 1; the argument
     * itself is not changed.
     */
    private UserAlertProperties setAlertScheduleIndex(UserAlertProperties alert){
        return new UserAlertProperties.Builder(alert).setAlertScheduleIndex(1).build();
    }

    /**
     * Applies every version step from oldVersion + 1 through newVersion to every table, inside one
     * transaction on the handle SQLiteOpenHelper passes in; m_database is not yet set when this
     * runs during construction.
     */
    @Override  // from SQLiteOpenHelper
    public void onUpgrade(final SQLiteDatabase db,
                          final int oldVersion,
                          final int newVersion)
    {
        if (db == null)
        {
            Log2.error(this.getClass().getSimpleName(), "error null DB");
            return;
        }

        // Uses the explicit db overload because m_database is still null while the open is in
        // progress.
        doInTransaction(db,
                        () ->
                        {
                            // Example: an upgrade from 7 to 10 runs steps 8, 9 and 10, each across
                            // all 23 tables in list order; onCreate's 0 to 10 runs steps 1 through
                            // 10. When oldVersion is not below newVersion the loop runs zero
                            // times.
                            for (int databaseVersion = oldVersion + 1; databaseVersion <= newVersion; ++databaseVersion)
                            {
                                for (BaseTable table : m_tables)
                                {
                                    try
                                    {
                                        table.upgradeTableIfNeeded(db, databaseVersion);
                                    }
                                    catch (RuntimeException e)
                                    {
                                        // A checked exception skips the retry and the null result,
                                        // so a failed schema step fails the open.
                                        throw new Exception(e);
                                    }
                                }
                            }

                            return null;
                        }
                       );
    }

    /**
     * Empties every table before closing, so the data is gone, not just the connection; the field
     * still holds the closed handle afterwards.
     */
    @Override
    public void teardown()
    {
        eraseAndResetState();

        // Runs even when the reset returned null after a failure, because doInTransaction does not
        // throw for runtime errors.
        m_database.close();
    }

    /**
     * Resets all 23 tables in one transaction, so a failure in any one rolls back the others and,
     * after the retry, leaves every table as it was.
     */
    @Override
    public void eraseAndResetState()
    {
        if (m_database == null)
        {
            Log2.error(this.getClass().getSimpleName(), "NULL DB in eraseAndReset");
            return;
        }

        doInTransaction(() ->
                        {
                            for (BaseTable table : m_tables)
                            {
                                table.resetTable();
                            }

                            return null;
                        });
    }


    /**
     * Method takes a callable and calls it within the context of a transaction.
     * If a database exception occurs, it will be logged.
     * No interferes from other threads are possible.
     */
    private <T> T doInTransaction(SQLiteDatabase db, Callable<T> task)
    {
        // Each call runs the task at most twice: a runtime failure on the first attempt triggers
        // one retry, a second failure returns null after logging and running the handler, and
        // checked exceptions escape wrapped in RuntimeException without any retry.
        synchronized (DATABASE_LOCK)
        {
            try
            {
                // A one-element array because a lambda cannot assign a captured local; it records
                // whether a transaction is already open from an earlier attempt.
                final boolean[] begun = {false};
                // The lambda passed to call does both the begin and the task, so the retry in call
                // reopens a transaction as well as rerunning the work.
                T result = call(() ->
                                {
                                    // A retry starts over in a fresh transaction, so rows written
                                    // by the failed attempt are rolled back first.
                                    if (begun[0])
                                    {
                                        db.endTransaction();
                                    }
                                    db.beginTransaction();
                                    begun[0] = true;
                                    return task.call();
                                });
                // Marked successful only when the task returned without throwing; the
                // endTransaction in finally then commits, while every other path ends without this
                // mark and rolls back.
                db.setTransactionSuccessful();
                return result;
            }
            catch (RuntimeException e)
            {
                // Reached after the retry also failed with a runtime exception, so the same
                // problem is logged a second time here after the log in call.
                logDatabaseException(e);

                // The handler runs on the calling thread while DATABASE_LOCK is still held;
                // same-thread calls back into this component can reenter the lock, other threads
                // wait until it returns.
                if (m_onDataCorruptionError != null)
                {
                    m_onDataCorruptionError.run();
                }

                // Null reaches callers as the failure signal; void operations ignore it, while
                // read methods either pass it on or replace it with a default.
                return null;
            }
            catch (Exception e)
            {
                // Checked exceptions, such as the one onUpgrade throws or an InterruptedException
                // from the retry sleep, escape wrapped in RuntimeException without running the
                // handler.
                throw new RuntimeException(e);
            }
            finally
            {
                // Closes whatever transaction is still open on every path; with no success mark
                // this rolls back, which is how failed attempts leave no rows behind.
                if (db.inTransaction())
                {
                    db.endTransaction();
                }
            }
        }
    }

    @Nullable
    private <T> T doInTransaction(Callable<T> task)
    {
        // Every public operation goes through this overload and so always uses the handle cached
        // at construction.
        return doInTransaction(m_database, task);
    }

    /**
     * Method tries to invoke the given Callable, allowing one retry.
     */
    private <T> T call(Callable<T> task) throws Exception
    {
        try
        {
            // Only runtime exceptions are retried; a checked exception from the task propagates
            // straight out.
            return task.call();
        }
        catch (RuntimeException e)
        {
            // log, wait one second and retry once
            logDatabaseException(e);
            // The thread sleeps while the caller still holds DATABASE_LOCK, so every other
            // database caller in the process waits out this second too.
            Thread.sleep(TimeUnit.SECONDS.toMillis(1));
            // A second failure is not caught here and propagates to doInTransaction; a successful
            // retry returns normally and the caller never sees the first error.
            return task.call();
        }
    }

    /**
     * Method logs Database exception to a file for debugging.
     */
    private void logDatabaseException(RuntimeException e)
    {
        // Outside debug mode nothing is logged, neither to logcat nor to a file.
        if (!m_isDebugMode)
        {
            return;
        }

        Log.e(this.getClass().getSimpleName(), "Database exception occurred.", e);

        // Files go to the shared public Documents directory, outside the app's private storage.
        File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        long now = SystemTime.getCurrentSystemTime().getTimeInSeconds();
        // The name carries the current time in whole seconds, e.g. 1700 gives
        // "1700-DBException.txt"; two exceptions in the same second write the same file, and the
        // later one replaces the earlier.
        File exceptionFile = new File(externalDir, now + "-DBException.txt");
        try
        {
            // A failed write is only logged, so logging never turns a database error into an I/O
            // exception.
            Files.write(Throwables.getStackTraceAsString(e), exceptionFile, Charsets.UTF_8);
        }
        catch (IOException writeExc)
        {
            Log.e(this.getClass().getSimpleName(), "Failed to write Database Exception to disk", writeExc);
        }
    }

    /**
     * Utility method to help avoid null pointer exceptions for queries that should not return null.
     */
    private <T> T deNullifyList(T possibleNullList)
    {
        // Used only on List results; the unchecked cast means a non-list T would still compile,
        // but any call with a null result would then fail with ClassCastException at the call
        // site.
        if (possibleNullList == null)
        {
            // Returns a new mutable, empty ArrayList each time, so callers may add to it without
            // affecting later results.
            return (T) new ArrayList();
        }

        return possibleNullList;
    }

    @Override
    public void createEGVRecord(final Glucose glucose)
    {
        // Like every void write below, a failure after the retry is swallowed; the caller sees no
        // exception and gets no indication that the row was not stored.
        doInTransaction(() ->
                        {
                            m_egvTable.createEGVRecord(glucose);
                            return null;
                        });
    }

    @Override
    public void createEGVRecords(final List<Glucose> records)
    {
        doInTransaction(() ->
                        {
                            m_egvTable.createEGVRecords(records);
                            return null;
                        });
    }

    @Override
    public Glucose readLatestEGVRecord()
    {
        // Single-record reads return null both when the table returns null and when the read
        // failed twice, and callers cannot tell these apart.
        return doInTransaction(() -> m_egvTable.readLatestEGVRecord());
    }

    @Override
    public void createTxPrivateDataHeaderRecord(final TxDataHeaderRecord txDataHeaderRecord)
    {
        doInTransaction(() ->
                        {
                            m_txPrivateDataHeaderTable.createTxPrivateDataHeaderRecord(txDataHeaderRecord);
                            return null;
                        });
    }

    @Override
    public void createMotionDataRecords(final List<MotionDataRecord> motionDataRecords)
    {
        doInTransaction(() ->
                        {
                            m_motionDataTable.createMotionDataRecords(motionDataRecords);
                            return null;
                        });
    }

    @Override
    public MotionDataRecord readLatestMotionData(TransmitterId txId)
    {
        return doInTransaction(() -> m_motionDataTable.readLatestMotionData(txId));
    }

    @Override
    public List<MotionDataRecord> readMotionDataRecords(SystemTime startTime, SystemTime endTime, TransmitterId txId, MotionTimeBasis motionTimeBasis)
    {
        // A failed read becomes an empty list, so it looks the same as a time range with no motion
        // data.
        return deNullifyList( doInTransaction(() -> m_motionDataTable.readMotionDataRecords(startTime,
                                                                                                              endTime,
                                                                                                              txId,
                                                                                                              motionTimeBasis)));
    }

    @Override public TxDataHeaderRecord readTxHeaderRecordData(final TransmitterId txId)
    {
        return doInTransaction(() -> m_txPrivateDataHeaderTable.readTxHeaderRecordData(txId));
    }

    @Override public void createTxPrivateDataRecord(final TxDownloadRecord txDownloadRecord)
    {
        doInTransaction(() ->
                        {
                            m_txPrivateDataTable.createTxPrivateDataRecord(txDownloadRecord);
                            return null;
                        });
    }

    @Override public TxDownloadRecord readLatestTxRecordData(final TransmitterId txId)
    {
        return doInTransaction(() -> m_txPrivateDataTable.readLatestTxRecordData(txId));
    }

    @Override
    public List<TxDownloadRecord> readTxPrivateDataRecords(final SystemTime startTime,
                                                           final SystemTime endTime,
                                                           final TransmitterId transmitterId,
                                                           final TxDataTimeBasis txDataTimeBasis)
    {
        // Same empty-list rule as the other range reads: null from the table or a double failure
        // gives an empty list.
        return deNullifyList( doInTransaction(() -> m_txPrivateDataTable.readTxPrivateDataRecords(startTime,
                                                                                                           endTime,
                                                                                                           transmitterId,
                                                                                                           txDataTimeBasis)));
    }

    @Override
    public List<Glucose> readEGVRecords(final SystemTime startTime, final SystemTime endTime, final EgvTimeBasis timeBasis)
    {
        // The time basis is passed through unchanged; this method only adds the transaction and
        // the null-to-empty replacement.
        return deNullifyList( doInTransaction(() -> m_egvTable.readEGVRecords(startTime, endTime, timeBasis)));
    }

    @Override
    public List<Glucose> readEGVRecordsWithSequenceNumber(final SystemTime startTime, final SystemTime endTime, final TransmitterId txId, final int sessionNumber)
    {
        return deNullifyList(doInTransaction(() -> m_egvTable.readEGVRecordsWithSequenceNumber(startTime, endTime, txId, sessionNumber)));
    }

    @Override
    public void createCalBoundsRecord(final CalBounds calBounds)
    {
        doInTransaction(() ->
                        {
                            m_calBoundsTable.createCalBoundsRecord(calBounds);
                            return null;
                        });
    }

    @Override
    public CalBounds readLatestCalBoundsRecord()
    {
        return doInTransaction(() -> m_calBoundsTable.readLatestCalBoundsRecord());
    }

    @Override
    public void createMeterRecord(final Meter meter)
    {
        doInTransaction(() ->
                        {
                            m_meterTable.createMeterRecord(meter);
                            return null;
                        });
    }

    @Override
    public Meter readLatestMeterRecord()
    {
        return doInTransaction(() -> m_meterTable.readLatestMeterRecord());
    }

    @Override
    public List<Meter> readMeterRecords(final SystemTime startTime, final SystemTime endTime, final MeterTimeBasis timeBasis)
    {
        return deNullifyList( doInTransaction(() -> m_meterTable.readMeterRecords(startTime, endTime, timeBasis)));
    }

    @Override
    public void createSensorSessionRecord(final SensorSession sensorSession)
    {
        doInTransaction(() ->
                        {
                            m_sensorSessionTable.createSensorSessionRecord(sensorSession);
                            return null;
                        });
    }

    @Override
    public List<SensorSession> readSensorSessionRecords(final SystemTime startTime, final SystemTime endTime, final SensorSessionTimeBasis timeBasis)
    {
        return deNullifyList( doInTransaction(() -> m_sensorSessionTable.readSensorSessionRecords(startTime, endTime, timeBasis)));
    }

    @Override
    public UserAlertProperties readUserAlertRecord(final AlertKind kind)
    {
        // Returns null for a kind with no row or after a failed read; no default is substituted
        // here.
        return doInTransaction(() -> m_userAlertTable.readUserAlertRecord(kind));
    }

    @Override
    public List<AlertSettings> readUserAlertRecords()
    {
        // An anonymous Callable rather than a lambda because the body also checks the count and
        // flags corruption, all inside the same transaction as the read.
        List<AlertSettings> alertSettingsList =
                deNullifyList( doInTransaction(new Callable<List<AlertSettings>>()
                        {
                            @Override
                            public List<AlertSettings> call()
                            {
                                List<AlertSettings> userAlertsList = m_userAlertTable.readUserAlertRecords();

                                // Example: one row read gives 1 < 2, so the corruption path runs;
                                // two or more rows pass untouched.
                                if (userAlertsList.size() < EXPECTED_USER_ALERT_SETTINGS_COUNT)
                                {
                                    // we should never get the database anywhere near this corrupted
                                    Log2.error(CgmDatabaseComponent.this.getClass().getSimpleName(),
                                                     "readUserAlertSettings() - # settings less than expected:" + userAlertsList.size());

                                    // Sets the static flag before running the handler, so the
                                    // handler can already see databaseIsCorrupted() return true.
                                    s_databaseIsCorrupted = true;
                                    if (m_onDataCorruptionError != null)
                                    {
                                        m_onDataCorruptionError.run();
                                    }
                                }

                                // The short list is still returned after flagging; the caller
                                // receives whatever rows exist, not an error.
                                return userAlertsList;
                            }
                        }));

        return alertSettingsList;
    }

    @Override
    public boolean databaseIsCorrupted()
    {
        // Reflects only the alert-settings count check; failures handled by doInTransaction run
        // the handler but leave this flag unchanged.
        return s_databaseIsCorrupted;
    }

    @Override
    public void updateUserAlertRecord(final UserAlertProperties userAlert)
    {
        // Once the static flag is set, every later update returns here without touching the
        // database or signalling the skip.
        if (s_databaseIsCorrupted)
        {
            return;
        }

        doInTransaction(() ->
                        {
                            m_userAlertTable.updateUserAlertRecord(userAlert);
                            return null;
                        });
    }

    @Override
    public AlertStateRecord readAlertStateRecord(final AlertKind kind)
    {
        return doInTransaction(() -> m_alertStateTable.readAlertStateRecord(kind));
    }

    @Override
    public List<AlertStateRecord> readAlertStateRecords()
    {
        return deNullifyList(doInTransaction(() -> m_alertStateTable.readAlertStateRecords()));
    }

    @Override
    public void updateAlertStateRecord(final AlertStateRecord stateRecord)
    {
        doInTransaction(() ->
                        {
                            m_alertStateTable.updateAlertStateRecord(stateRecord);
                            return null;
                        });
    }

    @Override
    public void createUserEventRecord(final UserEvent userEvent)
    {
        doInTransaction(() ->
                        {
                            m_userEventTable.createUserEventRecord(userEvent);
                            return null;
                        });
    }

    @Override
    public List<UserEvent> readUserEventRecords(final SystemTime startTime, final SystemTime endTime, final UserEventTimeBasis timeBasis, final boolean includeDeleted)
    {
        // includeDeleted is passed straight to the table; the null-to-empty replacement is the
        // only added behavior.
        return deNullifyList(doInTransaction(() -> m_userEventTable.readUserEventRecords(startTime, endTime, timeBasis, includeDeleted)));
    }

    @Override
    public void createOrUpdateKeyValue(final String key, final String value)
    {
        doInTransaction(() ->
                        {
                            m_keyValueTable.createOrUpdateKeyValue(key, value);
                            return null;
                        });
    }

    @Override
    public String readKeyValue(final String key)
    {
        // Null from a missing key and null from a failed read both become an empty string, so a
        // stored empty value cannot be told apart from either.
        String value = doInTransaction(() -> m_keyValueTable.readKeyValue(key));

        // Disallow nulls
        return (value != null) ? value : "";
    }


    @Override
    public void setFollowers(final List<Follower> followers)
    {
        // The whole list goes to the table in one transaction, so on failure none of the followers
        // are written.
        doInTransaction(() ->
                        {
                            m_followerTable.setFollowers(followers);
                            return null;
                        });
    }

    @Override
    public List<Follower> readFollowerRecords()
    {
        return deNullifyList(doInTransaction(() -> m_followerTable.readFollowerRecords()));
    }

    @Override
    public void createTechSupportLogRecord(final TechSupportLogRecord techSupportLogRecord)
    {
        doInTransaction(() ->
                        {
                            m_techSupportLogTable.createTechSupportLogRecord(techSupportLogRecord);
                            return null;
                        });
    }

    @Override
    public List<TechSupportLogRecord> readTechSupportLogRecords(final SystemTime startTime, final SystemTime endTime)
    {
        return deNullifyList(doInTransaction(() -> m_techSupportLogTable.readTechSupportLogRecords(startTime, endTime)));
    }

    @Override
    public void deleteTechSupportLogsBeforeTime(final SystemTime oldestAcceptableTime)
    {
        doInTransaction(() ->
                        {
                            m_techSupportLogTable.deleteTechSupportLogsBeforeTime(oldestAcceptableTime);
                            return null;
                        });
    }

    @Override
    public void createDebugLogRecord(final DebugLogRecord debugLogRecord)
    {
        doInTransaction(() ->
                        {
                            m_debugLogTable.createDebugLogRecord(debugLogRecord);
                            return null;
                        });
    }

    @Override
    public List<DebugLogRecord> readDebugLogRecords(final SystemTime startTime, final SystemTime endTime)
    {
        return deNullifyList(doInTransaction(() -> m_debugLogTable.readDebugLogRecords(startTime, endTime)));
    }

    @Override
    public void deleteDebugLogsBeforeTime(final SystemTime oldestAcceptableTime)
    {
        doInTransaction(() ->
                        {
                            m_debugLogTable.deleteDebugLogsBeforeTime(oldestAcceptableTime);
                            return null;
                        });
    }

    @Override
    public void createCommandRecord(final CgmCommand cgmCommand)
    {
        doInTransaction(() ->
                        {
                            m_commandQueueTable.createCommandRecord(cgmCommand);
                            return null;
                        });
    }

    @Override
    public List<CgmCommand> readPendingStartStopCommands()
    {
        // Null from the table or a failed read becomes an empty list.
        return deNullifyList(doInTransaction(() -> m_commandQueueTable.readPendingStartStopCommands()));
    }

    @Override
    public List<CgmCommand> getLatestCommands(final int maxListSize)
    {
        // maxListSize is passed through unchecked; any limit logic lives in the table.
        return deNullifyList(doInTransaction(() -> m_commandQueueTable.getLatestCommands(maxListSize)));
    }

    @Override
    public void deleteAllCommandsFromQueue()
    {
        doInTransaction(() ->
                        {
                            m_commandQueueTable.deleteAllCommandsFromQueue();
                            return null;
                        });
    }

    @Override
    public void createTransmitterInfoRecord(final TransmitterInfo transmitterInfo)
    {
        doInTransaction(() ->
                        {
                            m_transmitterInfoTable.createTransmitterInfoRecord(transmitterInfo);
                            return null;
                        });
    }

    @Override
    public TransmitterInfo readLatestTransmitterInfoRecord()
    {
        return doInTransaction(() -> m_transmitterInfoTable.readLatestTransmitterInfoRecord());
    }

    @Override
    public void createBluetoothEventRecord(final BluetoothEventRecord bluetoothEventRecord)
    {
        doInTransaction(() ->
                        {
                            m_bluetoothEventTable.createBluetoothEventRecord(bluetoothEventRecord);
                            return null;
                        });
    }

    @Override
    public List<BluetoothEventRecord> readBluetoothEventRecords(final SystemTime startTime, final SystemTime endTime, final BluetoothEventType... bluetoothEventTypes)
    {
        // The varargs array of event types is handed to the table as is, including when no types
        // are given.
        final List<BluetoothEventRecord> records =
                deNullifyList( doInTransaction(() -> m_bluetoothEventTable.readBluetoothEventRecords(startTime,
                                                                                                                endTime,
                                                                                                                bluetoothEventTypes)));

        return records;
    }

    @Override
    public void deleteBluetoothEventRecords(final SystemTime oldestAcceptableTime)
    {
        doInTransaction(() ->
                        {
                            m_bluetoothEventTable.deleteBluetoothEventRecords(oldestAcceptableTime);
                            return null;
                        });
    }

    @Override
    public void createBluetoothDeviceRecord(final BluetoothDeviceRecord bluetoothDeviceRecord)
    {
        doInTransaction(() ->
                        {
                            m_bluetoothDeviceTable.createBluetoothDeviceRecord(bluetoothDeviceRecord);
                            return null;
                        });
    }

    @Override
    public BluetoothDeviceRecord readLatestBluetoothDeviceRecord()
    {
        return doInTransaction(() -> m_bluetoothDeviceTable.readLatestBluetoothDeviceRecord());
    }

    @Override
    public void createSensorCodeInfoRecord(final SensorCodeInfo sensorCodeInfo)
    {
        doInTransaction(() ->
                        {
                            m_sensorCodeInfoTable.createSensorCodeInfoRecord(sensorCodeInfo);
                            return null;
                        });
    }

    @Override
    public SensorCodeInfo readLatestSensorCodeInfo()
    {
        return doInTransaction(() -> m_sensorCodeInfoTable.readLatestSensorCodeInfo());
    }

    @Override
    public void createDataPost(final long postTime, final String postPayload)
    {
        doInTransaction(() ->
                        {
                            m_dataPostTable.createDataPost(postTime, postPayload);
                            return null;
                        });
    }

    @Override
    public List<String> readDataPosts()
    {
        // Returns payload strings only; deleteDataPost needs the post id, which this list does not
        // carry.
        return deNullifyList(doInTransaction(() -> m_dataPostTable.readDataPosts()));
    }

    @Override
    public void deleteDataPost(final long dataPostId)
    {
        doInTransaction(() ->
                        {
                            m_dataPostTable.deleteDataPost(dataPostId);
                            return null;
                        });
    }

    @Override
    public void createCrashLog(final CrashLog crashLog)
    {
        doInTransaction(() ->
                        {
                            m_crashLogTable.createCrashLog(crashLog);
                            return null;
                        });
    }

    @Override
    public List<CrashLog> readCrashLogRecords(final SystemTime startTime, final SystemTime endTime)
    {
        return deNullifyList(doInTransaction(() -> m_crashLogTable.readCrashLogRecords(startTime, endTime)));
    }

    @Override
    public void deleteCrashLogsBeforeTime(final SystemTime oldestAcceptableTime)
    {
        doInTransaction(() ->
                        {
                            m_crashLogTable.deleteCrashLogsBeforeTime(oldestAcceptableTime);
                            return null;
                        });
    }

    @Override
    public DexAlertSchedule readAlertSchedule(int index)
    {
        // Returns null for an index with no stored schedule or after a failed read.
        return doInTransaction(() -> m_alertScheduleTable.readAlertSchedule(index));
    }

    @Override
    public List<DexAlertSchedule> readAlertSchedules()
    {
        return deNullifyList(doInTransaction(() -> m_alertScheduleTable.readAlertSchedules()));
    }

    @Override
    public void createOrUpdateAlertSchedule(DexAlertSchedule alertSchedule)
    {
        doInTransaction(() ->
                        {
                            m_alertScheduleTable.createOrUpdateAlertSchedule(alertSchedule);
                            return null;
                        });
    }

    /**
     * Returns the primary key of the lowest record in the respective database table.
     *
     * @param recordClass -- class for database record type.
     *
     * @return The ID of the first record with the respecive type.
     */
    @Override
    public int readLowestRecordID(Class recordClass)
    {
        // Integer.MIN_VALUE stands in for any null, whether the table gave none or the read failed
        // twice.
        Integer result = doInTransaction(() -> getTable(recordClass).readLowestRecordID());
        return result == null ? Integer.MIN_VALUE : result;
    }

    /**
     * Returns the primary key of the highest record in the respective database table.
     *
     * @param recordClass -- class for database record type.
     *
     * @return The ID of the last record with the respecive type.
     */
    @Override
    public int readHighestRecordID(Class recordClass)
    {
        // Same substitution as readLowestRecordID: any null result becomes Integer.MIN_VALUE.
        Integer result = doInTransaction(() -> getTable(recordClass).readHighestRecordID());
        return result == null ? Integer.MIN_VALUE : result;
    }

    /**
     * Returns a range of records from the respective database table, read by their primary key.
     *
     * @param recordClass -- class for database record type.
     * @param firstID -- primary key of first record to be returned
     * @param lastID -- primary key of last record to be returned
     *
     * @return The list of records with primary key between firstID and lastID.
     */
    @Override
    public List readRecordsByID(Class recordClass,
                                int firstID,
                                int lastID)
    {
        // getTable is called inside the task, so an unmapped class raises IllegalArgumentException
        // there; doInTransaction treats it like any runtime failure, retrying once after a second,
        // running the handler and yielding an empty list instead of the exception.
        return deNullifyList(doInTransaction(() -> getTable(recordClass).readRecordsByID(firstID, lastID)));
    }

    @Override
    public void setDatabaseCorruptionHandler(Runnable onDatabaseCorruptionError)
    {
        // Replaces any earlier handler; passing null turns notification off.
        m_onDataCorruptionError = onDatabaseCorruptionError;
    }

    @Override
    public void fakeDatabaseCorruptionError()
    {
        // Querying a table that does not exist fails on both attempts, which drives the full
        // failure path: two log calls, a one-second wait, the handler run and a null result,
        // without setting the corruption flag.
        doInTransaction(() ->
                        {
                            m_database.rawExecSQL("SELECT * FROM ATableThatDoesNotExist");
                            return null;
                        });
    }

    @Override
    public List<AlertStateHistoryRecord> readAlertStateHistoryRecords(final long startTime, final long endTime)
    {
        // Unlike the SystemTime-based reads, this range uses plain long bounds passed straight to
        // the table.
        return deNullifyList(doInTransaction(() -> m_alertStateHistoryTable.readAlertStateHistoryRecords(startTime, endTime)));
    }

    @Override
    public void deleteAlertStateHistoryRecordsBeforeTime(final long oldestAcceptableTime)
    {
        doInTransaction(() ->
                        {
                            m_alertStateHistoryTable.deleteAlertStateHistoryRecordsBeforeTime(oldestAcceptableTime);
                            return null;
                        });
    }

    @Override
    public void createAlertStateHistoryRecord(final AlertStateHistoryRecord alertStateHistoryRecord)
    {
        // Runs in its own transaction, separate from any alert-state update the caller makes
        // alongside it.
        doInTransaction(() ->
                        {
                            m_alertStateHistoryTable.createAlertStateHistoryRecord(alertStateHistoryRecord);
                            return null;
                        });
    }


    /**
     * Method returns table object of type <code>recordClass</code>
     *
     * @param recordClass class for database record type.
     *
     * @return <b>NOTE:</b> DOES NOT return null.  An IllegalArgumentException is thrown if no table matches <code>recordClass</code>
     */
    @NonNull
    private BaseTable getTable(Class recordClass)
    {
        // Check if the record class matches any of the known tables and return the appropriate table object.  The ordering of these compares is not significant,
        // because no two classes correlate to the same table here.
        if (recordClass == Glucose.class)
        {
            return m_egvTable;
        }
        else if (recordClass == Meter.class)
        {
            return m_meterTable;
        }
        else if (recordClass == SensorSession.class)
        {
            return m_sensorSessionTable;
        }
        else if (recordClass == UserAlertProperties.class)
        {
            return m_userAlertTable;
        }
        else if (recordClass == AlertStateRecord.class)
        {
            return m_alertStateTable;
        }
        else if (recordClass == UserEvent.class)
        {
            return m_userEventTable;
        }
        else if (recordClass == TechSupportLogRecord.class)
        {
            return m_techSupportLogTable;
        }
        else if (recordClass == CgmCommand.class)
        {
            return m_commandQueueTable;
        }
        else if (recordClass == CalBounds.class)
        {
            return m_calBoundsTable;
        }
        else if (recordClass == DebugLogRecord.class)
        {
            return m_debugLogTable;
        }
        else if (recordClass == TxDownloadRecord.class)
        {
            return m_txPrivateDataTable;
        }
        else if (recordClass == TxDataHeaderRecord.class)
        {
            return m_txPrivateDataHeaderTable;
        }
        else if (recordClass == MotionDataRecord.class)
        {
            return m_motionDataTable;
        }
        else
        {
            // Matching uses class identity with ==, so a subclass of a mapped record class, or any
            // of the ten tables without an entry here, such as key-value or follower, lands in
            // this throw.
            throw new IllegalArgumentException("Developer error: class " + recordClass.getSimpleName() + " did not have a record_id field. ");
        }
    }
}
