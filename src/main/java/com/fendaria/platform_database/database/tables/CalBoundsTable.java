/*
 * Stores CalBounds records and returns the latest one, chosen by the highest system time stamp, or
 * null when none exist.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.storage.CalBoundsStore;

public class CalBoundsTable extends BaseTable implements CalBoundsStore
{
  public CalBoundsTable()
  {
    super(CalBounds.class, false);
  }

  @Override
  public void createCalBoundsRecord(CalBounds calBounds)
  {
    createOrUpdateRecord(calBounds);
  }

  @Override
  public CalBounds readLatestCalBoundsRecord()
  {
    return (CalBounds)readTopRecord(COLUMN_SYSTEM_TIME_STAMP);
  }
}
