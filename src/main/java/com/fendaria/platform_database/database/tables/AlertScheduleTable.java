/*
 * Keeps alert schedules keyed by a schedule index, and reads one schedule or all of them. Given
 * null, it falls back to a single default schedule. The database handle is stored during the table
 * upgrade, so upgradeTableIfNeeded must run before any read or write.
 */
package com.fendaria.platform_database.database.tables;

import android.support.annotation.Nullable;

import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.storage.AlertScheduleStore;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class AlertScheduleTable extends BaseTable implements AlertScheduleStore
{
  public AlertScheduleTable()
  {
    super(DexAlertSchedule.class, false);
  }

  @Override
  public void upgradeTableIfNeeded(SQLiteDatabase database, int dbVersion)
  {
    super.upgradeTableIfNeeded(database, dbVersion);
    // The base upgrade only runs the schema statements. Storing the handle here is what lets the
    // later reads and writes reach the database.
    setDatabase(database);
  }

  @Nullable
  @Override
  public DexAlertSchedule readAlertSchedule(int alertScheduleIndex)
  {
    String whereClause = COLUMN_ALERT_SCHEDULE_INDEX + " = ?";
    List alertScheduleList = readRecords(whereClause, new String[]{Integer.toString(alertScheduleIndex)});
    if (alertScheduleList.isEmpty()) {
      return null;
    }
    return (DexAlertSchedule)alertScheduleList.get(0);
  }

  @Override
  public List<DexAlertSchedule> readAlertSchedules()
  {
    int highestIndex = readMaxNumber(COLUMN_ALERT_SCHEDULE_INDEX);
    List alertSchedules = new ArrayList();

    // Assumes the indices run without gaps from 0 to the highest one. With a highest index of 2,
    // this runs three queries, for 0, 1 and 2; an index with no row makes get(0) throw.
    for (int index = 0; index <= highestIndex; index++) {
      String whereClause = COLUMN_ALERT_SCHEDULE_INDEX + " = ?";
      alertSchedules.add(readRecords(whereClause, new String[]{Integer.toString(index)}).get(0));
    }

    return alertSchedules;
  }

  @Override
  public void createOrUpdateAlertSchedule(DexAlertSchedule alertSchedule)
  {
    if (alertSchedule == null) {
      // Null resets the table: every stored schedule is removed and only the default schedule,
      // forced to index 0, is written back.
      deleteRecords();
      DexAlertSchedule defaultAlertSchedule = new DexAlertSchedule.Builder(DexAlertSchedule.getDefaultAlertSchedule()).setAlertScheduleIndex(0).build();
      createOrUpdateRecord(defaultAlertSchedule);
    } else {
      createOrUpdateRecord(alertSchedule);
    }
  }
}
