/*
 * Maps one record class to one SQLite table named after that class, and turns records into rows
 * and back through DatabaseRecordTransformer. A subclass passes its record class and a prune flag.
 * The database handle must be supplied with setDatabase before any query, since every read, write
 * and delete goes through it. Reads funnel into a single readRecords overload, which checks the
 * where clause against its parameters and applies an optional sort and limit. Inserts replace on
 * conflict and, for pruning tables, first drop rows that are 30 or more days old.
 */
package com.fendaria.platform_database.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.platform_database.database.DatabaseRecordTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseTable
{
  protected static final String COLUMN_ALERT_SCHEDULE_INDEX = "alert_schedule_index";
  protected static final String COLUMN_BLUETOOTH_EVENT_TYPE = "bluetooth_event_type";
  protected static final String COLUMN_COMMAND_STATE = "command_state";
  protected static final String COLUMN_COMMAND_TYPE = "command_type";
  protected static final String COLUMN_RECORDED_TIME_STAMP = "recorded_time_stamp";
  protected static final String COLUMN_RECORD_ID = "record_id";
  protected static final String COLUMN_RECORD_SYSTEM_TIME = "record_system_time";
  protected static final String COLUMN_SEQUENCE_NUMBER = "sequence_number";
  protected static final String COLUMN_SYSTEM_TIME_STAMP = "system_time_stamp";
  /**
   * The record class this table stores. It drives the table name, the schema statements and the
   * cursor-to-object conversion.
   */
  private final Class m_recordType;
  private String m_tableName = null;
  private SQLiteDatabase m_database = null;
  /**
   * When true, every createOrUpdateRecord first deletes old rows, but only if the table has a
   * recorded_time_stamp column.
   */
  private boolean m_shouldPrune;

  protected BaseTable(Class recordType, boolean shouldPrune)
  {
    m_recordType = recordType;
    m_shouldPrune = shouldPrune;
  }

  public void setDatabase(SQLiteDatabase database)
  {
    m_database = database;
  }

  private String getTableName()
  {
    // Computed lazily and cached: the record class CrashLog gives the table name "CrashLog".
    if (m_tableName == null) {
      m_tableName = m_recordType.getSimpleName();
    }
    return m_tableName;
  }

  /**
   * Runs, in order, the create or alter statements the transformer returns for this record type
   * and version, skipping null or empty entries. The first failing statement is logged and
   * rethrown as a RuntimeException, so the statements after it do not run. The handle passed here
   * is not stored.
   */
  public void upgradeTableIfNeeded(SQLiteDatabase database, int dbVersion)
  {
    for (String statement : DatabaseRecordTransformer.getCreateOrAlterStatementArray(m_recordType, dbVersion)) {
      try {
        if ((statement != null) && (!statement.isEmpty())) {
          Log2.debug(getClass().getSimpleName(), "Executing:" + statement);
          database.execSQL(statement);
        }
        else {
          Log2.debug(getClass().getSimpleName(), "Skipping for changes for version" + dbVersion);
        }
      }
      catch (Exception e) {
        Log2.debug(getClass().getSimpleName(), "Bad Statement" + statement);
        throw new RuntimeException(e);
      }
    }
  }

  private boolean doesColumnExist(String columnName)
  {
    boolean columnExists = false;

    // Queries every row only to read the cursor's column names. Try-with-resources closes the
    // cursor.
    try (Cursor cursor = m_database.query(getTableName(), null, null, null, null, null, null)) {
      String[] columnNames = cursor.getColumnNames();
      for (String columnNameEntry : columnNames) {
        if (columnNameEntry.equals(columnName)) {
          columnExists = true;
          break;
        }
      }
    }

    return columnExists;
  }

  public void resetTable()
  {
    m_database.delete(getTableName(), null, null);
  }

  /**
   * Converts the record to column values and inserts it with replace on conflict, so a row that
   * clashes with an existing key overwrites it. Returns the new row ID. A negative ID is logged
   * and raised as a RuntimeException.
   */
  protected long createOrUpdateRecord(Object row)
  {
    // Pruning runs before the insert on every call, not on a timer.
    if (m_shouldPrune) {
      pruneDataIfNeeded();
    }

    ContentValues contentValues = DatabaseRecordTransformer.contentValuesFromObject(row);

    // 5 is the replace-on-conflict strategy
    long rowID = m_database.insertWithOnConflict(getTableName(), null, contentValues, 5);

    if (rowID < 0L) {
      Log2.error("Database", "Error occurred when inserting into " + getTableName());
      throw new RuntimeException("Failed to insert " + m_recordType.getSimpleName() + " record into database. ");
    }
    return rowID;
  }

  private void pruneDataIfNeeded()
  {
    // A table without a recorded_time_stamp column is left untouched, even when pruning is on.
    if (!doesColumnExist(COLUMN_RECORDED_TIME_STAMP)) {
      return;
    }

    String whereClause = COLUMN_RECORDED_TIME_STAMP + " <= ?";
    // Example: at a current time of 3,000,000 s the cutoff is 3,000,000 − 2,592,000 = 408,000, and
    // rows stamped at or below 408,000 are deleted.
    long evictPostOlderThanTimeInSec = SystemTime.getCurrentSystemTime().getTimeInSeconds() - TimeUnit.DAYS.toSeconds(30L);

    deleteRecords(whereClause, new String[]{Long.toString(evictPostOlderThanTimeInSec)});
  }

  /**
   * Guards every filtered read and count. The clause and its parameters must be both null or both
   * present, and a present clause must contain at least one '?', with exactly one parameter per
   * '?'. Violations are thrown as a RuntimeException wrapping an IllegalArgumentException.
   */
  private void validateInput(String queryString, String[] queryParameters)
  {
    String className = getClass().getSimpleName();
    boolean isQueryStringNullXorQueryParamsNull = (queryString == null ^ queryParameters == null);

    if (isQueryStringNullXorQueryParamsNull) {
      throw new RuntimeException(new IllegalArgumentException(className + ": Developer error; queryString and " + "queryParameters must either be both null, or both non-null. "));
    }

    if (queryString == null) {
      return;
    }

    // Counts every literal question mark. For example, "a >= ? AND a <= ?" gives 2, so it needs a
    // two-element parameter array.
    Pattern queryStringQuestionMarkPattern = Pattern.compile(Pattern.quote("?"));
    Matcher matcher = queryStringQuestionMarkPattern.matcher(queryString);
    int numberOfQuestionMarksFound = 0;

    while (matcher.find()) {
      numberOfQuestionMarksFound++;
    }

    boolean haveQuestionMark = numberOfQuestionMarksFound > 0;

    if (!haveQuestionMark) {
      throw new RuntimeException(new IllegalArgumentException(className + ": Developer error; queryString was " + "non-null, but did not contain a question mark (a query parameter). "));
    }

    boolean numParsFiguredInQueryStringMatchesQueryParametersLength = numberOfQuestionMarksFound == queryParameters.length;

    if (!numParsFiguredInQueryStringMatchesQueryParametersLength) {
      String queryParametersLengthDoesNotMatchNumQuestionMarks = "Developer error; The number of " + "parameters in queryString (" + numberOfQuestionMarksFound + ") did not match the number of parameters " + "in queryParameters (" + queryParameters.length + "). ";

      throw new RuntimeException(new IllegalArgumentException(className + ": " + queryParametersLengthDoesNotMatchNumQuestionMarks));
    }
  }

  /**
   * Central read: validates the filter, queries all columns with an optional order and limit, and
   * converts each row to the record type. An empty result gives an empty list, not null.
   */
  protected List readRecords(String queryString, String[] queryParameters, String sortByColumn, int numRecordsToRead)
  {
    validateInput(queryString, queryParameters);

    // A count of zero or less means no LIMIT, so the -1 passed by the shorter overloads reads
    // every matching row.
    String limitNumSetsString = (numRecordsToRead > 0) ? Integer.toString(numRecordsToRead) : null;

    List records = new ArrayList();

    try (Cursor cursor = m_database.query(getTableName(), null, queryString, queryParameters, null, null, sortByColumn, limitNumSetsString)) {
      // moveToFirst is false on an empty cursor, which skips the loop and leaves the list empty.
      if (cursor.moveToFirst())
      {
        do
        {
          Object row = DatabaseRecordTransformer.objectFromCursor(cursor, m_recordType);
          records.add(row);
        }
        while (cursor.moveToNext());
      }
    }

    return records;
  }

  protected List readRecords(String queryString, String[] queryParameters, String sortByColumn)
  {
    return readRecords(queryString, queryParameters, sortByColumn, -1);
  }

  protected List readRecords(String queryString, String[] queryParameters)
  {
    return readRecords(queryString, queryParameters, null);
  }

  protected List readRecords()
  {
    return readRecords(null, null);
  }

  /**
   * Sorts the column descending with a limit of one, so it returns the row with the largest value,
   * or null on an empty table.
   */
  @Nullable
  protected Object readTopRecord(String sortColumnName)
  {
    String descendingSortScheme = sortColumnName + " DESC";
    int numRecordsToRead = 1;

    List topRecord = readRecords(null, null, descendingSortScheme, numRecordsToRead);

    if (topRecord.size() <= 0) {
      return null;
    }
    return topRecord.get(0);
  }

  protected List readRecordsBasedOnTime(String currentTimeColName, long startTimeStamp, long endTimeStamp)
  {
    String sortByAscendingCurrentTimeCol = currentTimeColName + " ASC";
    return readRecordsBasedOnTime(currentTimeColName, startTimeStamp, endTimeStamp, sortByAscendingCurrentTimeCol);
  }

  /**
   * Both bounds are inclusive: a range of 100 to 200 matches rows stamped 100 and rows stamped
   * 200.
   */
  protected List readRecordsBasedOnTime(String currentTimeColName, long startTimeStamp, long endTimeStamp, String sortByColumnName)
  {
    String queryString = currentTimeColName + " >= ? AND " + currentTimeColName + " <= ?";

    String[] queryParameters = {Long.toString(startTimeStamp), Long.toString(endTimeStamp)};

    return readRecords(queryString, queryParameters, sortByColumnName);
  }

  /**
   * The time range read of one transmitter's rows, oldest first.
   */
  protected List readRecordsBasedOnTime(String transmitterIdColName, String transmitterId, String currentTimeColName, long startTimeStamp, long endTimeStamp)
  {
    // Three placeholders, matched by three parameters in the order id, start, end.
    String queryString = transmitterIdColName + " = ? AND " + currentTimeColName + " >= ? AND " + currentTimeColName + " <= ?";

    String[] queryParameters = {transmitterId, Long.toString(startTimeStamp), Long.toString(endTimeStamp)};

    return readRecords(queryString, queryParameters, currentTimeColName + " ASC");
  }

  /**
   * Removes every row, the same effect as resetTable.
   */
  protected void deleteRecords()
  {
    m_database.delete(getTableName(), null, null);
  }

  protected void deleteRecords(String queryString, String[] queryParameters)
  {
    m_database.delete(getTableName(), queryString, queryParameters);
  }

  protected int readMaxNumber(String columnName)
  {
    return readMinOrMaxNumber(columnName, "MAX");
  }

  private int readMinNumber(String columnName)
  {
    return readMinOrMaxNumber(columnName, "MIN");
  }

  private int readMinOrMaxNumber(String columnName, String maxOrMin)
  {
    // Only the two literal aggregate names are allowed, because the name is pasted straight into
    // the SQL text.
    if ((!maxOrMin.equals("MAX")) && (!maxOrMin.equals("MIN"))) {
      throw new IllegalArgumentException("Developer error: Must pass in either 'MAX' or 'MIN' to readMinOrMaxRecordID()");
    }

    // For example, MAX on record_id in the CrashLog table builds "SELECT MAX(record_id) FROM
    // CrashLog". The single result sits in column 0.
    String rawQuery = "SELECT " + maxOrMin + "(" + columnName + ") FROM " + getTableName();

    try (Cursor lowestCursor = m_database.rawQuery(rawQuery, null)) {
      if (lowestCursor.moveToFirst()) {
        int columnIndex = 0;

        return lowestCursor.getInt(columnIndex);
      }
      return -1;
    }
  }

  public int readLowestRecordID()
  {
    return readMinNumber(COLUMN_RECORD_ID);
  }

  public int readHighestRecordID()
  {
    return readMaxNumber(COLUMN_RECORD_ID);
  }
  
  /**
   * Inclusive ID range: 10 to 12 reads the rows with record_id 10, 11 and 12. No sort order is
   * requested.
   */
  public List readRecordsByID(int startID, int endID)
  {
    String queryString = "record_id >= ? AND record_id <= ?";
    String[] queryParameters = {Integer.toString(startID), Integer.toString(endID)};
    
    return readRecords(queryString, queryParameters);
  }
  
  public int countRecords()
  {
    return countRecords(null, null);
  }

  /**
   * A COUNT(*) query always yields one row, so column 0 of the first row holds the total. The
   * WHERE clause is appended only when a filter is given, and validateInput has already checked
   * that filter against its parameters.
   */
  private int countRecords(String queryString, String[] queryParameters)
  {
    validateInput(queryString, queryParameters);
    
    String countRecords = "SELECT COUNT(*) FROM " + getTableName();
    
    try (Cursor cursor = (queryString != null) && (queryParameters != null) ? m_database.rawQuery(countRecords + " WHERE " + queryString, queryParameters) : m_database.rawQuery(countRecords, null)) {
      cursor.moveToFirst();
      return cursor.getInt(0);
    }
  }

  /**
   * Dumps every row to standard output as "column = value, " pairs, for debugging.
   */
  public void printTable()
  {
    String rawQuery = "SELECT * FROM " + getTableName();

    try (Cursor cursor = m_database.rawQuery(rawQuery, null)) {
      if (cursor == null) {
        return;
      }

      if (!cursor.moveToFirst()) {
        System.out.println("No entries to print in table: " + getTableName());
        return;
      }

      System.out.println("Printing table: " + getTableName());

      int numColumns = cursor.getColumnCount();
      do
      {
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < numColumns; i++) {
          Object value;
          String column = cursor.getColumnName(i);

          // Each cell is shown by its stored type: NULL as blank, and blobs by their length only.
          switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_NULL: {
              value = "";
              break;
            }
            case Cursor.FIELD_TYPE_INTEGER: {
              value = "" + cursor.getInt(i);
              break;
            }
            case Cursor.FIELD_TYPE_FLOAT: {
              value = "" + cursor.getFloat(i);
              break;
            }
            case Cursor.FIELD_TYPE_STRING: {
              value = "" + cursor.getString(i);
              break;
            }
            case Cursor.FIELD_TYPE_BLOB: {
              value = "byte array of size: " + cursor.getBlob(i).length;
              break;
            }
            default: {
              value = "";
            }
          }
          row.append(column).append(" = ").append(value).append(", ");
        }

        System.out.println(row);
      } while (cursor.moveToNext());

    }
  }
}
