/*
 * Holds one alert state record per alert kind, looked up by the kind's enum name. During the table
 * upgrade it stores the database handle. When the table is empty at that point, it seeds an
 * inactive record for every kind, so later reads find a row for each kind.
 */
package com.fendaria.platform_database.database.tables;

import android.support.annotation.Nullable;

import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;
import com.fendaria.cgm.storage.AlertStateStore;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

public class AlertStateTable extends BaseTable implements AlertStateStore
{
  private static final String COLUMN_ALERT_TYPE = "alert_type";

  public AlertStateTable()
  {
    super(AlertStateRecord.class, false);
  }

  @Override
  public void upgradeTableIfNeeded(SQLiteDatabase database, int dbVersion)
  {
    super.upgradeTableIfNeeded(database, dbVersion);
    setDatabase(database);

    // Seeding happens only on an empty table, so repeated upgrades keep the existing states. Each
    // seeded record gets a fresh random UUID and unknown or minimum times.
    List existingRecords = readRecords(null, null);
    if (existingRecords.isEmpty()) {
      for (AlertKind alertKind : AlertKind.values()) {
        AlertStateRecord alertStateRecord = AlertStateRecord.createGeneralAlertStateRecord(alertKind, AlertState.AlertStateInactive, SystemTime.Unknown, SystemTime.Unknown, SystemTime.Min, 0, 0, UUID.randomUUID().toString());
        createOrUpdateRecord(alertStateRecord);
      }
    }
  }

  @Nullable
  @Override
  public AlertStateRecord readAlertStateRecord(AlertKind alertKind)
  {
    // Matches the kind by its enum name. Null comes back when no row exists for that kind.
    List alertStateRecordList = readRecords("alert_type = ?", new String[]{alertKind.name()});
    if (alertStateRecordList.isEmpty()) {
      return null;
    }
    return (AlertStateRecord)alertStateRecordList.get(0);
  }

  @Override
  public List<AlertStateRecord> readAlertStateRecords()
  {
    return readRecords();
  }

  @Override
  public void updateAlertStateRecord(AlertStateRecord alertStateRecord)
  {
    createOrUpdateRecord(alertStateRecord);
  }
}
