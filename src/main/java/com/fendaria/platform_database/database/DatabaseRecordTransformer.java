/*
 * Maps classes with @DatabaseColumn fields to SQLite. For a given schema version it builds CREATE
 * TABLE or ALTER TABLE statements, turns an object into ContentValues for writing, and fills a new
 * object from the current row of a Cursor. Fields are found by reflection, and each class's
 * fields, column descriptors, primary-key flags and no-argument constructor are cached in static
 * maps, so each class is inspected only once. Every supported type has a matching branch in three
 * places: the SQLite type, the write conversion and the read conversion, and a round trip needs
 * all three. Table versions come from @DatabaseTable createVersion and column versions from
 * DatabaseColumn version, both defaulting to 1.
 */
package com.fendaria.platform_database.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.model.DatabaseColumn;
import com.fendaria.cgm.model.DatabasePrimaryKey;
import com.fendaria.cgm.model.DatabaseTable;
import com.fendaria.cgm.model.SensorCode;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.model.enums.AlertState;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.MeterEntryType;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.model.enums.TechSupportActivityType;
import com.fendaria.cgm.model.enums.UserEventSubType;
import com.fendaria.cgm.model.enums.UserEventType;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * This class contains a set of methods that can translate between an
 * Object and a database row (through Android's ContentValues class).
 *
 * It uses reflection to populate fields in the table's class.
 *
 * All fields you'd like to use in the database must be indicated with
 * a @DatabaseColumn annotation.
 */
public final class DatabaseRecordTransformer
{
    /**
     * Version assumed for tables and columns that don't declare one.
     */
    private static final int ORIGINAL_DATABASE_REVISION = 1;

    /**
     * For each class, its annotated fields in getDeclaredFields order, already made accessible;
     * filled lazily and never cleared.
     */
    private static HashMap<Class, List<Field>> s_cachedColumnFields = new HashMap<Class, List<Field>>();
    /**
     * For each field, its column name and version; unannotated fields are cached with an empty
     * name so their annotations are scanned only once.
     */
    private static HashMap<Field, ColumnDescriptor> s_cachedColumnNames = new HashMap<Field, ColumnDescriptor>();
    private static HashMap<Field, Boolean> s_cachedPrimaryKeys = new HashMap<Field, Boolean>();
    /**
     * For each class, the accessible no-argument constructor that objectFromCursor uses.
     */
    private static HashMap<Class, Constructor> s_cachedConstructors = new HashMap<Class, Constructor>();

    /**
     * Holds only static methods and is never instantiated.
     */
    private DatabaseRecordTransformer()
    {

    }

    /**
     * Given a tableClass, calculates an array of SQL CREATE TABLE or ALTER TABLE statements
     * That must be executed for that class to update the correct table in the database
     * @param tableClass The class whose database table is to be created or changed
     * @param forVersionNumber The version number desired from the table
     * @return Strings[] of SQL database statements to be sent to a DatabaseHelper
     */
    public static String[] getCreateOrAlterStatementArray(Class tableClass, int forVersionNumber)
    {
        Log2.debug(tableClass.getSimpleName(), "getCreateOrAlterStatementArray() version(" + forVersionNumber + ")");
        int classVersionNumber = DatabaseRecordTransformer.getClassVersionNumber(tableClass);
        // For a table with createVersion 3, a request for version 2 yields {""}, version 3 yields
        // one CREATE statement with every column up to version 3, and version 4 yields ALTER
        // statements for only the columns added at version 4.
        if (classVersionNumber > forVersionNumber) {
           return new String[]{""};
        }
        else if (forVersionNumber == classVersionNumber) {   //If version is current, create the table
            return new String[] {getSetupStringForClassType(tableClass, forVersionNumber)};
        }
        else {
            //If not current, modify the table
            return getAlterStringArrayForClassType(tableClass, forVersionNumber);
        }
    }

    /**
     * Builds one "ALTER TABLE <class> ADD <column> <type>" statement for each column whose version
     * equals atVersionNumber exactly, so an upgrade across several versions needs one call per
     * version. For a String column "name" added at version 2 in class Foo, version 2 gives {"ALTER
     * TABLE Foo ADD name TEXT; "}. The lookbehind split keeps the "; " on each piece. With no
     * matching column the builder stays empty, and splitting the empty string returns a single
     * empty string.
     */
    private static String[] getAlterStringArrayForClassType(Class classType, int atVersionNumber) {
        StringBuilder builder = new StringBuilder();
        String alterTable = "ALTER TABLE " + classType.getSimpleName();

        for (Field field : getColumnFields(classType))
        {
            ColumnDescriptor desc = getColumnDescriptorFromField(field);
            // desc is null for fields with no column annotation, so they are skipped along with
            // columns from other versions.
            if (desc == null || desc.getVersion() != atVersionNumber) {
                //If query is for a newly added version, ignore all older and newer fields
                continue;
            }
            builder.append(alterTable);
            String sqLiteType = getSQLiteTypeFromField(field.getType());

            builder.append(" ADD ");
            builder.append(desc.getName());
            builder.append(" ");
            builder.append(sqLiteType);

            //End with a semicolon to allow splitting
            builder.append("; ");
        }

        // Split the statements into an array for use in the database upgrade
        return builder.toString().split("(?<=; )");
    }

    /**
     * Builds one CREATE TABLE IF NOT EXISTS statement named after the class's simple name, listing
     * each annotated column whose version is at most upToVersionNumber. A fresh install at version
     * 3 therefore gets the columns of versions 1 to 3 without separate ALTERs. For a long primary
     * key record_id and a String column name, the result is "CREATE TABLE IF NOT EXISTS
     * Foo(record_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT )".
     */
    private static String getSetupStringForClassType(Class classType, int upToVersionNumber)
    {
        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE IF NOT EXISTS " + classType.getSimpleName());
        builder.append("(");

        for (Field field : getColumnFields(classType))
        {
            String columnName = getColumnNameFromField(field);

            if (columnName != null)
            {
                ColumnDescriptor desc = getColumnDescriptorFromField(field);
                if (desc != null && desc.getVersion() > upToVersionNumber) {
                    //If query is for a previous version, ignore all newly added fields
                    continue;
                }
                String sqLiteType = getSQLiteTypeFromField(field.getType());

                builder.append(columnName + " " + sqLiteType);

                if (isFieldPrimaryKey(field))
                {
                    builder.append(" PRIMARY KEY");

                    // Only a primary key named exactly record_id gets AUTOINCREMENT; other primary
                    // keys are plain.
                    if (columnName.equals("record_id"))
                    {
                        builder.append(" AUTOINCREMENT");
                    }
                }

                // Each column ends with ", "; the last comma is removed after the loop.
                builder.append(", ");
            }
        }

        // Delete the last comma
        builder.deleteCharAt(builder.lastIndexOf(","));

        // Only the final comma is deleted, so a space is left before the closing parenthesis.
        builder.append(")");

        return builder.toString();
    }

    public static Object objectFromCursor(Cursor cursor, Class classToReturnAnInstanceOf)
    {
        Object returnVal = null;

        try
        {
            returnVal = instantiateObjectOfClass(classToReturnAnInstanceOf);

            for (Field field : getColumnFields(classToReturnAnInstanceOf))
            {
                try
                {
                    field.set(returnVal, getObjectFromCursorForField(cursor, field));
                }
                catch (Throwable e)
                {
                    throw new RuntimeException("Field = " + field.getName(), e);
                }
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

        return returnVal;
    }

    /**
     * Copies every non-null annotated field into a new ContentValues keyed by column name. Null
     * fields are left out rather than written as NULL. Any failure, including a NaN double,
     * surfaces as a RuntimeException.
     */
    public static ContentValues contentValuesFromObject(Object o)
    {
        ContentValues values;

        try
        {
            values = new ContentValues();

            for (Field field : getColumnFields(o.getClass()))
            {
                // putFieldIntoValues returns the instance it was given, so this reassignment keeps
                // the same object.
                values = putFieldIntoValues(field, o, values);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

        return values;
    }

    /**
     * Picks the SQLite column type. isAssignableFrom tests whether the field's declared type can
     * hold the listed type, and the branches are tried in order. So AlgorithmState becomes INTEGER
     * before the general enum test would make it TEXT. Any other type throws when a statement is
     * built for its class.
     */
    private static String getSQLiteTypeFromField(Class<?> fieldType)
    {
        // A BOOLEAN column stores the boolean that ContentValues receives, and the read side
        // treats any nonzero value as true.
        if (fieldType.isAssignableFrom(boolean.class))
        {
            return "BOOLEAN";
        }
        else if (fieldType.isAssignableFrom(long.class))
        {
            return "INTEGER";
        }
        else if (fieldType.isAssignableFrom(int.class))
        {
            return "INTEGER";
        }
        else if (fieldType.isAssignableFrom(double.class))
        {
            return "REAL";
        }
        else if (fieldType.isAssignableFrom(Double.class))
        {
            return "REAL";
        }
        else if (fieldType.isAssignableFrom(Integer.class))
        {
            return "INTEGER";
        }
        else if (fieldType.isAssignableFrom(Long.class))
        {
            return "INTEGER";
        }
        else if (fieldType.isAssignableFrom(String.class))
        {
            return "TEXT";
        }
        else if (fieldType.isAssignableFrom(UUID.class))
        {
            return "TEXT";
        }
        else if (fieldType.isAssignableFrom(SystemTime.class))
        {
            // Both time types are stored as their seconds values, which the read side passes back
            // to their long constructors.
            return "INTEGER";
        }
        else if (fieldType.isAssignableFrom(TransmitterTime.class))
        {
            return "INTEGER";
        }
        else if (fieldType.isAssignableFrom(TransmitterId.class))
        {
            return "TEXT";
        }
        else if (fieldType.isAssignableFrom(SensorCode.class))
        {
            return "TEXT";
        }
        else if (fieldType.isAssignableFrom(AlgorithmState.class))
        {
            // AlgorithmState is stored as its int value, not as text like the other enums.
            return "INTEGER";
        }
        else if (fieldType.isEnum())
        {
            return ENUM_SQL_TYPE;
        }
        else
        {
            throw new RuntimeException("Developer error: Field of type '" +
                                       fieldType.getSimpleName() +
                                       "' had a " + DatabaseColumn.class.getSimpleName() +
                                       " annotation attached to it, but that type was unrecognized by " +
                                       DatabaseRecordTransformer.class.getSimpleName() + ".");
        }
    }

    // Enums are stored in the database as SQLite TEXT.
    private static final String ENUM_SQL_TYPE = "TEXT";

    /**
     * Writes one field into values under its column name, in the form the matching branch of
     * getObjectFromCursorForField reads back. UUIDs and transmitter IDs are written as strings,
     * times as seconds, and AlgorithmState as its int value. Several model enums use their own
     * string forms, and any other enum uses name(). Every error is rethrown unchecked.
     */
    private static ContentValues putFieldIntoValues(Field field,
                                                    Object object,
                                                    ContentValues values)
    {
        Class fieldType;
        String columnName;
        try
        {
            // get boxes primitives, so they are never null and only reference fields can be
            // skipped here.
            if (field.get(object) == null) {
                return values;
            }
            fieldType = field.getType();
            columnName = getColumnNameFromField(field);
            if (fieldType.isAssignableFrom(boolean.class))
            {
                values.put(columnName, field.getBoolean(object));
            }
            else if (fieldType.isAssignableFrom(long.class))
            {
                values.put(columnName, field.getLong(object));
            }
            else if (fieldType.isAssignableFrom(int.class))
            {
                values.put(columnName, field.getInt(object));
            }
            else if (fieldType.isAssignableFrom(double.class) ||
                     fieldType.isAssignableFrom(Double.class))
            {
                // Reading through get boxes a double field too, so one branch serves both double
                // and Double.
                Double d = (Double) field.get(object);
                // NaN is refused rather than stored; the IllegalArgumentException is wrapped by
                // the catch below.
                if (d.isNaN())
                {
                    throw new IllegalArgumentException("NaN is not supported by the database");
                }
                else
                {
                    values.put(columnName, d);
                }
            }
            else if (fieldType.isAssignableFrom(Integer.class))
            {
                values.put(columnName, (Integer) field.get(object));
            }
            else if (fieldType.isAssignableFrom(Long.class))
            {
                values.put(columnName, (Long) field.get(object));
            }
            else if (fieldType.isAssignableFrom(String.class))
            {
                values.put(columnName, (String) field.get(object));
            }
            else if (fieldType.isAssignableFrom(UUID.class))
            {
                // Stored as the standard UUID text, which UUID.fromString parses on read.
                values.put(columnName, ((UUID) field.get(object)).toString());
            }
            else if (fieldType.isAssignableFrom(SystemTime.class))
            {
                values.put(columnName, ((SystemTime)field.get(object)).getTimeInSeconds());
            }
            else if (fieldType.isAssignableFrom(TransmitterTime.class))
            {
                values.put(columnName, ((TransmitterTime)field.get(object)).getTimeInSeconds());
            }
            else if (fieldType.isAssignableFrom(TransmitterId.class))
            {
                values.put(columnName, ((TransmitterId)field.get(object)).toString());
            }
            else if (fieldType.isAssignableFrom(SensorCode.class))
            {
                values.put(columnName, ((SensorCode)field.get(object)).getSensorCode());
            }
            else if (fieldType.isAssignableFrom(AlgorithmState.class))
            {
                values.put(columnName, ((AlgorithmState)field.get(object)).getValue());
            }
            else if (fieldType.isAssignableFrom(MeterEntryType.class)) {
                // Stored as its string form
                values.put(columnName, ((MeterEntryType) field.get(object)).getStringifiedMeterEntryType());
            }
            else if (fieldType.isAssignableFrom(SessionLogType.class)) {
                // Stored as its string form
                values.put(columnName, ((SessionLogType) field.get(object)).getSessionLogType());
            }
            else if (fieldType.isAssignableFrom(AlertSound.class)) {
                values.put(columnName, ((AlertSound) field.get(object)).getAlertSoundString());
            }
            else if (fieldType.isAssignableFrom(AlertState.class)) {
                values.put(columnName, ((AlertState) field.get(object)).getAlertStateName());
            }
            else if (fieldType.isAssignableFrom(UserEventType.class))
            {
                values.put(columnName, ((UserEventType)field.get(object)).getUserEventType());
            }
            else if (fieldType.isAssignableFrom(UserEventSubType.class))
            {
                values.put(columnName, ((UserEventSubType)field.get(object)).getEventSubType());
            }
            else if (fieldType.isAssignableFrom(TechSupportActivityType.class))
            {
                    values.put(columnName,((TechSupportActivityType)field.get(object)).getActivityType());
            }
            else if (fieldType.isEnum())
            {
                // Any other enum is stored by name(), which Enum.valueOf reads back on the read
                // side.
                values.put(columnName, ((Enum)field.get(object)).name());
            }
            else
            {
                throw new RuntimeException("Developer error: Field '" + field.getName() + "'" +
                                           " had a " + DatabaseColumn.class.getSimpleName() +
                                           " annotation attached to it, but the field's type ('" +
                                           fieldType.getSimpleName() + "') was unrecognized by " +
                                           DatabaseRecordTransformer.class.getSimpleName() + ".");
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

        return values;
    }

    /**
     * Reads the column named by the field's annotation from the cursor's current row and converts
     * it to the field's type, mirroring putFieldIntoValues. A type with no branch gives null.
     */
    private static Object getObjectFromCursorForField(Cursor cursor, Field field)
    {
        Object returnVal = null;
        Class fieldType = field.getType();
        // getColumnIndex returns -1 when the cursor lacks the column, so the query's projection
        // must include every annotated column.
        int columnIndex = cursor.getColumnIndex(getColumnNameFromField(field));

        if (fieldType.isAssignableFrom(boolean.class))
        {
            // Any nonzero stored value reads as true.
            returnVal = (cursor.getInt(columnIndex) != 0);
        }
        else if (fieldType.isAssignableFrom(long.class))
        {
            returnVal = cursor.getLong(columnIndex);
        }
        else if (fieldType.isAssignableFrom(int.class))
        {
            returnVal = cursor.getInt(columnIndex);
        }
        else if (fieldType.isAssignableFrom(double.class) ||
                 fieldType.isAssignableFrom(Double.class))
        {
            // getDouble returns a primitive that is boxed, and field.set unboxes it again for a
            // double field.
            returnVal = cursor.getDouble(columnIndex);
        }
        else if (fieldType.isAssignableFrom(Integer.class))
        {
            returnVal = cursor.getInt(columnIndex);
        }
        else if (fieldType.isAssignableFrom(Long.class))
        {
            returnVal = cursor.getLong(columnIndex);
        }
        else if (fieldType.isAssignableFrom(String.class))
        {
            returnVal = cursor.getString(columnIndex);
        }
        else if (fieldType.isAssignableFrom(UUID.class))
        {
            // The column must hold a UUID string; a NULL value makes fromString throw.
            returnVal = UUID.fromString(cursor.getString(columnIndex));
        }
        else if (fieldType.isAssignableFrom(SystemTime.class))
        {
            returnVal = new SystemTime(cursor.getLong(columnIndex));
        }
        else if (fieldType.isAssignableFrom(TransmitterTime.class))
        {
            returnVal = new TransmitterTime(cursor.getLong(columnIndex));
        }
        else if (fieldType.isAssignableFrom(TransmitterId.class))
        {
            returnVal = new TransmitterId(cursor.getString(columnIndex));
        }
        else if (fieldType.isAssignableFrom(SensorCode.class))
        {
            returnVal = new SensorCode(cursor.getString(columnIndex));
        }
        else if (fieldType.isAssignableFrom(AlgorithmState.class))
        {
            // Looked up from the stored int value, matching getValue on write.
            returnVal = AlgorithmState.valueOf(cursor.getInt(columnIndex));
        }
        else if (fieldType.isAssignableFrom(MeterEntryType.class)) {
            // Stored as its string form
            returnVal = MeterEntryType.fromString(cursor.getString(columnIndex));
        }
        else if (fieldType.isAssignableFrom(SessionLogType.class)) {
            // Stored as its string form
            returnVal = SessionLogType.fromString(cursor.getString(columnIndex));
        }
        else if (fieldType.isAssignableFrom(AlertSound.class)) {
            returnVal = AlertSound.fromString(cursor.getString(columnIndex));
        }
        else if (fieldType.isAssignableFrom(UserEventType.class))
        {
            returnVal = UserEventType.fromString(cursor.getString(columnIndex));
        }
        else if (fieldType.isAssignableFrom(UserEventSubType.class))
        {
            returnVal = UserEventSubType.fromString(cursor.getString(columnIndex));
        }
        else if (fieldType.isAssignableFrom(TechSupportActivityType.class))
        {
            returnVal = TechSupportActivityType.fromString(cursor.getString(columnIndex));
        }
        else if (fieldType.isEnum())
        {
            // A stored name with no matching constant makes valueOf throw, which objectFromCursor
            // reports with the field's name.
            returnVal = Enum.valueOf(fieldType, cursor.getString(columnIndex));
        }

        return returnVal;
    }

    /**
     * Only allow fields with valid annotations to be returned.
     */
    private static List<Field> getColumnFields(Class classType)
    {
        // getDeclaredFields covers only the class itself, so columns declared in a superclass are
        // not picked up.
        if (s_cachedColumnFields.get(classType) == null)
        {
            List<Field> columnFields = new ArrayList<>();

            for (Field field : classType.getDeclaredFields())
            {
                // A null name excludes both unannotated fields and annotations with an empty
                // value.
                if (getColumnNameFromField(field) != null)
                {
                    field.setAccessible(true);  // This enables us to quickly skip Java checks every time we access this field

                    columnFields.add(field);
                }
            }

            // An empty list is cached too, so a class with no columns is not scanned again.
            s_cachedColumnFields.put(classType, columnFields);
        }

        return s_cachedColumnFields.get(classType);
    }

    /**
     * Retrieve the version number specified on the class level
     *
     * @param classType The class to retrieve the version number from
     * @return the class's create version, or ORIGINAL_DATABASE_REVISION if none is declared
     */
    private static int getClassVersionNumber(Class classType)
    {
        // Returns the createVersion of the first @DatabaseTable annotation found.
        for (Annotation annotation : classType.getAnnotations())
        {
            if (annotation.annotationType().equals(DatabaseTable.class))
            {
                return ((DatabaseTable)annotation).createVersion();
            }
        }
        return ORIGINAL_DATABASE_REVISION;
    }

    /**
     * Returns null for fields that are not columns; getColumnFields uses that to filter fields.
     */
    private static String getColumnNameFromField(Field field)
    {
        String returnVal;

        ColumnDescriptor desc = getColumnDescriptorFromField(field);

        if (desc != null && !desc.getName().isEmpty())
        {
            returnVal = desc.getName();
        }
        else
        {
            returnVal = null;
        }

        return returnVal;
    }

    /**
     * Scans the field's annotations once and caches a descriptor. An unannotated field is cached
     * with an empty name and version 1. Both that case and an annotation with an empty value
     * return null, so an empty name never counts as a column.
     */
    private static ColumnDescriptor getColumnDescriptorFromField(Field field)
    {
        if (s_cachedColumnNames.get(field) == null)
        {
            String columnName = null;
            int version = ORIGINAL_DATABASE_REVISION;

            for (Annotation annotation : field.getAnnotations())
            {
                if (annotation.annotationType().equals(DatabaseColumn.class))
                {
                    DatabaseColumn column = ((DatabaseColumn)annotation);
                    columnName = column.value();
                    version = column.version();
                    break;
                }
            }

            // The empty name stands in for no column, so the cache lookup above finds an entry
            // next time.
            if (columnName == null)
            {
                columnName = "";
            }

            s_cachedColumnNames.put(field, new ColumnDescriptor(columnName, version));
        }

        ColumnDescriptor columnDescriptor = s_cachedColumnNames.get(field);
        // Cached entries are never null, so only the empty-name test decides the result.
        if (columnDescriptor != null && !columnDescriptor.getName().isEmpty())
        {
            return columnDescriptor;
        }
        else
        {
            return null;
        }
    }

    /**
     * Computes the primary-key flag once per field and answers later calls from
     * s_cachedPrimaryKeys.
     */
    private static boolean isFieldPrimaryKey(Field field)
    {
        if (s_cachedPrimaryKeys.get(field) == null)
        {
            boolean isPrimaryKey = false;

            for (Annotation annotation : field.getAnnotations())
            {
                if (annotation.annotationType().equals(DatabasePrimaryKey.class))
                {
                    isPrimaryKey = true;
                }
            }

            // false is cached as well, so fields that are not keys are scanned only once.
            s_cachedPrimaryKeys.put(field, isPrimaryKey);
        }

        return s_cachedPrimaryKeys.get(field);
    }

    /**
     * Creates a new instance of the class on every call; only the constructor lookup is cached.
     */
    @SuppressWarnings("unchecked")
    private static Object instantiateObjectOfClass(Class classToInstantiate)
    {
        Object returnVal;

        try
        {
            // The first call for a class looks up the constructor; the missing-constructor error
            // is thrown only then, because nothing is cached for such a class.
            if (s_cachedConstructors.get(classToInstantiate) == null)
            {
                // Make sure the class we're trying to instantiate has a default constructor.
                Constructor defaultConstructor = getDefaultConstructorForClass(classToInstantiate);
                if (defaultConstructor == null)
                {
                    throw new RuntimeException(DatabaseRecordTransformer.class.getSimpleName() +
                                               " could not instantiate an object of class " +
                                               classToInstantiate.getSimpleName() +
                                               " because it had no default (parameterless) constructor.");
                }
                else
                {
                    s_cachedConstructors.put(classToInstantiate, defaultConstructor);
                }
            }

            Constructor constructorToUse = s_cachedConstructors.get(classToInstantiate);

            returnVal = constructorToUse.newInstance();
        }
        catch (Exception e)
        {
            // This also wraps the missing-constructor RuntimeException, so it reaches the caller
            // nested one level deeper.
            throw new RuntimeException(e);
        }

        return returnVal;
    }

    /**
     * Returns the first declared constructor with no parameters, made accessible so that a private
     * one can be used; returns null when the class has none.
     */
    private static Constructor getDefaultConstructorForClass(Class classType)
    {
        for (Constructor constructor : classType.getDeclaredConstructors())
        {
            if (constructor.getGenericParameterTypes().length == 0)
            {
                constructor.setAccessible(true);
                return constructor;
            }
        }

        return null;
    }

    /**
     * This class contains the information for a column of a database table.
     * It can hold the name and the version of the column
     */
    static class ColumnDescriptor
    {
        private final String m_name;
        /**
         * The version the column was added in, compared with the requested version when building
         * CREATE and ALTER statements.
         */
        private final int m_version;

        public ColumnDescriptor(String columnName, int version)
        {
            m_name = columnName;
            m_version = version;
        }

        public String getName()
        {
            return m_name;
        }

        public int getVersion()
        {
            return m_version;
        }
    }
}
