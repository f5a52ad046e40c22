/*
 * Exercises the app's database stack under Robolectric by writing through the data access layer,
 * settings, content provider and loggers, then reading back through a fresh component or another
 * reader. Each test builds its own CgmDatabaseComponent instances over the same application
 * context, so what one instance writes another must see. Log output written on a logger thread is
 * read with a short polling loop instead of a single read.
 */
package com.fendaria.platform_database.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fendaria.cgm.activities.AndroidDatabaseLogProxy;
import com.fendaria.cgm.contract.KeyValueContract;
import com.fendaria.cgm.data.CgmDataAccessLayer;
import com.fendaria.cgm.data.DatabaseAppSettings;
import com.fendaria.cgm.data.DatabaseDataStore;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.activities.AndroidLogProxy;
import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TxDownloadRecord;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.MeterEntryType;
import com.fendaria.cgm.model.enums.SensorCalibrationState;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.g6.content_provider.CgmContentProvider;
import com.fendaria.keywrap.DatabaseKeyManager;
import com.fendaria.stubs.keystore.AndroidKeyStoreProvider;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The encrypted database as CgmApplication makes it, and what the app stores through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest
{
    private static final TransmitterId TX = new TransmitterId("8G1234");

    private Context m_context;
    private CgmDataAccessLayer m_dal;

    @Before
    public void setUp()
    {
        // The keystore provider is installed first so the key manager and the database component
        // find a keystore when they are created below.
        AndroidKeyStoreProvider.install();
        m_context = RuntimeEnvironment.getApplication();
        m_dal = CgmDataAccessLayer.create(new CgmDatabaseComponent(m_context, false));
    }

    @After
    public void tearDown()
    {
        // Resets Log2 to a plain logger so the database-backed logger one test installs does not
        // carry over into later tests.
        Log2.initialize(new AndroidLogProxy(false));
    }

    @Test
    public void databaseOpensAgainWithTheKeyThatKeywrapMade() throws Exception
    {
        String password = DatabaseKeyManager.Instance().getDatabasePassword(m_context);
        assertEquals(32, password.length());
        // A second call must return the same password, so the key is kept rather than made anew on
        // each request.
        assertEquals(password, DatabaseKeyManager.Instance().getDatabasePassword(m_context));

        // Writes through one component and reads through another, so the value must come back from
        // the stored database rather than from memory.
        new DatabaseAppSettings(new CgmDatabaseComponent(m_context, false)).setRefreshToken("token-1");
        assertEquals("token-1", new DatabaseAppSettings(new CgmDatabaseComponent(m_context, false)).getRefreshToken());
    }

    @Test
    public void recordsWrittenThroughTheDataAccessLayerAreReadBack()
    {
        SystemTime now = SystemTime.getCurrentSystemTime();
        TransmitterTime sessionStart = new TransmitterTime(1000L);
        // Three readings ten, five and zero minutes before now, with sequence numbers 1 to 3 and
        // values 110, 120, 130.
        m_dal.writeGlucoseRecords(Arrays.asList(
                glucose(1, 110, now.subtractSeconds(600)),
                glucose(2, 120, now.subtractSeconds(300)),
                glucose(3, 130, now)));
        m_dal.writeCalibrationRecord(new Meter(105, MeterEntryType.UserEntered, now, TX));
        m_dal.writeUserEventRecord(UserEvent.createCarbsEvent(now, 45));
        m_dal.writeSessionRecord(new SensorSession(TX, now.subtractSeconds(60), SessionLogType.CGMSessionStartedOnDisplay, SensorCalibrationState.G6CalMode));

        SystemTime from = now.subtractSeconds(3600);
        // The hour-long window holds all three readings, and the expected list requires them
        // oldest first.
        assertEquals(Arrays.asList(110, 120, 130), values(m_dal.getGlucoseRecords(from, now)));
        // asked from the end of the range to its start, the readings come newest first
        assertEquals(Arrays.asList(130, 120), values(m_dal.getGlucoseRecordsWithSequenceNumber(now, from, TX, 2)));
        assertEquals(130, m_dal.getLatestGlucoseRecord().getGlucoseValue());
        assertEquals(105, m_dal.getCalibrationRecords(from, now).get(0).getMeterValue());
        assertEquals(45, m_dal.getUserEvents(from, now, false).get(0).getEventValue());
        assertEquals(SessionLogType.CGMSessionStartedOnDisplay, m_dal.getLatestSessionRecord().getLogType());
    }

    @Test
    public void motionAndDownloadRecordsAreReadBackForTheAskedTransmitterOnly()
    {
        SystemTime now = SystemTime.getCurrentSystemTime();
        String other = "8G5678";
        // The two records differ only in transmitter and step count (12 against 34), so the count
        // shows which transmitter's row came back.
        m_dal.writeMotionDataRecords(Arrays.asList(
                new MotionDataRecord("Motion", TX.toString(), 100L, 12, 0, 1, 2, 3, new TransmitterTime(2000L), 1800L),
                new MotionDataRecord("Motion", other, 100L, 34, 0, 1, 2, 3, new TransmitterTime(2000L), 1800L)));
        m_dal.writeTxDataRecord(new TxDownloadRecord("Private", TX.toString(), new TransmitterTime(1000L), new TransmitterTime(2000L), "ours"));
        m_dal.writeTxDataRecord(new TxDownloadRecord("Private", other, new TransmitterTime(1000L), new TransmitterTime(2000L), "theirs"));

        // The test expects the rows written moments ago to fall inside this one-minute window.
        SystemTime from = now.subtractSeconds(60);
        List<MotionDataRecord> motion = m_dal.getMotionDataRecords(from, now, TX);
        assertEquals(1, motion.size());
        assertEquals(12, motion.get(0).getStepCount());
        // Download records are read through a DatabaseDataStore over a new component, not through
        // the data access layer that wrote them.
        List<TxDownloadRecord> downloads = DatabaseDataStore.create(new CgmDatabaseComponent(m_context, false)).getTxPrivateDataRecords(from, now, TX);
        assertEquals(1, downloads.size());
        assertEquals("ours", downloads.get(0).getMessage());
    }

    @Test
    public void settingsSurviveANewInstance()
    {
        new DatabaseAppSettings(new CgmDatabaseComponent(m_context, false)).setCompletedInitialSetupWizard(true);
        assertTrue(new DatabaseAppSettings(new CgmDatabaseComponent(m_context, false)).hasCompletedInitialSetupWizard());
    }

    @Test
    public void contentProviderAnswersReadsAndRefusesWrites()
    {
        new DatabaseAppSettings(new CgmDatabaseComponent(m_context, false)).setRefreshToken("token-2");
        // Robolectric creates the provider, which must read the same database the settings
        // instance just wrote.
        CgmContentProvider provider = Robolectric.buildContentProvider(CgmContentProvider.class).create().get();

        try (Cursor token = provider.query(KeyValueContract.REFRESH_TOKEN_URI, null, null, null, null))
        {
            assertTrue(token.moveToFirst());
            assertEquals("token-2", token.getString(0));
        }
        long rowId;
        // Selects the refresh token's row by key, expecting exactly one, and keeps its rowid for
        // the single-row query below.
        try (Cursor all = provider.query(KeyValueContract.CONTENT_URI, new String[] {"rowid"}, "key = ?", new String[] {"refreshToken"}, null))
        {
            assertEquals(1, all.getCount());
            assertTrue(all.moveToFirst());
            rowId = all.getLong(0);
        }
        // Appending the rowid to the content URI addresses one row, whose value column must hold
        // the stored token.
        try (Cursor one = provider.query(KeyValueContract.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowId)).build(), new String[] {"value"}, null, null, null))
        {
            assertEquals(1, one.getCount());
            assertTrue(one.moveToFirst());
            assertEquals("token-2", one.getString(0));
        }
        ContentValues values = new ContentValues();
        values.put("key", "refreshToken");
        values.put("value", "forged");
        // The provider answers an insert with null, and the next line checks the stored token is
        // still the original one.
        assertNull(provider.insert(KeyValueContract.CONTENT_URI, values));
        assertEquals("token-2", new DatabaseAppSettings(new CgmDatabaseComponent(m_context, false)).getRefreshToken());
    }

    @Test
    public void infoLogLinesLandInTheDatabaseAndDebugLinesDoNot() throws Exception
    {
        CgmDatabaseComponent database = new CgmDatabaseComponent(m_context, false);
        // Routes Log2 into the database through the proxy, so log calls become rows.
        Log2.initialize(new AndroidDatabaseLogProxy(CgmDataAccessLayer.create(database), false));
        Log2.debug("StorageTest", "dropped");
        Log2.info("StorageTest", "kept");

        // From SystemTime.Min to a minute past now covers every row this test can have written.
        List<DebugLogRecord> rows = poll(() -> database.readDebugLogRecords(SystemTime.Min, SystemTime.getCurrentSystemTime().addSeconds(60)));
        // Exactly one row shows the debug line was not stored while the info line was.
        assertEquals(1, rows.size());
        assertEquals("StorageTest", rows.get(0).getTag());
        assertEquals("kept", rows.get(0).getMessage());
    }

    @Test
    public void techSupportEventsLandAsLogRows() throws Exception
    {
        // The logger must be bound to the data access layer before any event is logged.
        TechSupportLogger.initialize(m_dal);
        TechSupportLogger.logButtonTap("Save");

        // Polled because the logger writes its rows on another thread.
        List<TechSupportLogRecord> rows = poll(() -> m_dal.getTechSupportRecords(SystemTime.Min, SystemTime.getCurrentSystemTime().addSeconds(60)));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).toString().contains("Save"));
    }

    private static Glucose glucose(long sequence, int value, SystemTime time)
    {
        // The transmitter time is 5000 plus 300 per sequence number, so sequences 1, 2 and 3 map
        // to 5300, 5600 and 5900, each paired with its system time.
        return Glucose.createWithTxData(sequence, AlgorithmState.InCalibration, value, value, 0.5,
                new TransmitterTimeMapping(time, new TransmitterTime(5000L + sequence * 300)), TX, new TransmitterTime(1000L), false);
    }

    private static List<Integer> values(List<Glucose> records)
    {
        // Values keep the records' order, so comparing with a list also checks the order of the
        // readings.
        Integer[] values = new Integer[records.size()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = records.get(i).getGlucoseValue();
        }
        return Arrays.asList(values);
    }

    /** Rows written on a logger thread: waits up to two seconds for the first. */
    private static <T> List<T> poll(Callable<List<T>> read) throws Exception
    {
        List<T> rows = read.call();
        // At most 100 retries 20 ms apart (about two seconds). The loop stops at the first
        // non-empty read, and an empty list after the last retry is returned as it is, so the
        // caller's size check fails.
        for (int i = 0; i < 100 && rows.isEmpty(); i++)
        {
            Thread.sleep(20);
            rows = read.call();
        }
        return rows;
    }
}
