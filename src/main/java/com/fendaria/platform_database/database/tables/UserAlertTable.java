/*
 * Stores alert properties as one row per alert type and schedule index, and rebuilds full alert
 * settings from those rows. Reading all settings walks the schedule indexes from 0 up to the
 * highest stored one and keeps only complete groups. An update replaces the row for an alert type
 * and schedule index by deleting it and then inserting the new one. After a table upgrade, the
 * table switches to the database passed in.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.storage.UserAlertStore;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class UserAlertTable extends BaseTable implements UserAlertStore {

    private static final String LOG_TAG = "UserAlertTable";
    /**
     * A schedule group must hold exactly this many rows to be turned into AlertSettings.
     */
    private static final int EXPECTED_NUMBER_OF_ALERTS = 8;
    private static final String COLUMN_SCHEDULE_INDEX = "alert_schedule_index";

    public UserAlertTable() {
        super(UserAlertProperties.class, false);
    }

    /**
     * Upgrades the table and then uses the supplied database instance for this table.
     */
    @Override
    public void upgradeTableIfNeeded(SQLiteDatabase database, int oldVersion){
        super.upgradeTableIfNeeded(database,oldVersion);
        setDatabase(database);
    }

    @Override
    public UserAlertProperties readUserAlertRecord(AlertKind alertKind) {
        String whereClause = "alert_type" + " = ?";
        String[] values = { alertKind.name() };
        // This matches on alert type alone, across every schedule index, and uses the first
        // returned row. At least one row for the kind must exist, or get(0) throws.
        List records = readRecords(whereClause, values);

        return (UserAlertProperties) records.get(0);
    }

    @Override
    public List<AlertSettings> readUserAlertRecords() {
        // If the highest index is 3, indexes 0 to 3 are each queried. A negative maximum runs no
        // queries and returns an empty list.
        int maxScheduleIndex = readMaxNumber(COLUMN_SCHEDULE_INDEX);
        List<AlertSettings> settingsList = new ArrayList<>();

        for (int scheduleIndex = 0; scheduleIndex <= maxScheduleIndex; scheduleIndex++) {
            String whereClause = COLUMN_SCHEDULE_INDEX + " = ?";
            String[] whereArgs = {Integer.toString(scheduleIndex)};
            List records = readRecords(whereClause, whereArgs);
            // A group with 7 or 9 rows is skipped entirely. A complete group starts from the
            // default settings, and each row overwrites the properties of its alert.
            if (records.size() == EXPECTED_NUMBER_OF_ALERTS) {
                AlertSettings alertSettings = AlertSettings.getDefaultAlertSettings();
                for (UserAlertProperties alertProperties : (List<UserAlertProperties>) records) {
                    alertSettings.updateAlertProperties(alertProperties);
                }
                settingsList.add(alertSettings);
            }
        }

        return settingsList;
    }

    @Override
    public void updateUserAlertRecord(UserAlertProperties userAlertProperties) {
        if (userAlertProperties == null) {
            Log2.error(LOG_TAG, "userAlertProperties is null, attempting to deleteRecords() when userAlertProperties is null");
            return;
        }

        String whereClause = "alert_type" + " = ? AND " + COLUMN_SCHEDULE_INDEX + " = ?";
        String[] whereArgs = {
                userAlertProperties.getAlertType().name(),
                Integer.toString(userAlertProperties.getAlertScheduleIndex())
        };

        // Deleting first keeps each pair of alert type and schedule index from collecting extra
        // rows through this method.
        deleteRecords(whereClause, whereArgs);
        createOrUpdateRecord(userAlertProperties);
    }
}
