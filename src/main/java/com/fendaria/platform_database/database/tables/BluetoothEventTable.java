/*
 * Stores Bluetooth event records and reads those of chosen event types within an inclusive time
 * window, in ascending time order. Records at or before an expiry time can be deleted. Times are
 * converted from SystemTime to seconds before they reach the query.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.enums.BluetoothEventType;
import com.fendaria.cgm.storage.BluetoothEventStore;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public class BluetoothEventTable extends BaseTable implements BluetoothEventStore
{
  public BluetoothEventTable()
  {
    super(BluetoothEventRecord.class, false);
  }

  @Override
  public void createBluetoothEventRecord(BluetoothEventRecord bluetoothEventRecord)
  {
    createOrUpdateRecord(bluetoothEventRecord);
  }

  @Override
  public List<BluetoothEventRecord> readBluetoothEventRecords(SystemTime startTime, SystemTime endTime, BluetoothEventType... eventTypes)
  {
    long startTimeInSec = startTime.getTimeInSeconds();
    long endTimeInSec = endTime.getTimeInSeconds();

    return readBluetoothEventTypeRecords(startTimeInSec, endTimeInSec, eventTypes);
  }

  @Override
  public void deleteBluetoothEventRecords(SystemTime expirationTime)
  {
    // A record stamped exactly at the expiry time is deleted as well.
    String whereClause = COLUMN_RECORD_SYSTEM_TIME + " <= ?";

    deleteRecords(whereClause, new String[]{Long.toString(expirationTime.getTimeInSeconds())});
  }

  private List readBluetoothEventTypeRecords(long startTimeInSec, long endTimeInSec, BluetoothEventType... eventTypes)
  {
    String entryString = makeEntries(eventTypes);
    // Only the two time bounds are bound as parameters. The event types are written into the IN
    // list as text, so the clause still has exactly two '?' for validateInput.
    String queryString = COLUMN_RECORD_SYSTEM_TIME + " >= ? AND " + COLUMN_RECORD_SYSTEM_TIME + " <= ? AND " +
      COLUMN_BLUETOOTH_EVENT_TYPE + " IN (" + entryString + ")";
    String queryParameterString[] = {Long.toString(startTimeInSec), Long.toString(endTimeInSec)};
    String sortByAscendingSystemTimeCol = COLUMN_RECORD_SYSTEM_TIME + " ASC";

    return readRecords(queryString, queryParameterString, sortByAscendingSystemTimeCol);
  }

  /**
   * Joins the types as single-quoted text separated by commas, using each value's toString. For
   * example, types X and Y give "'X', 'Y'".
   */
  private String makeEntries(BluetoothEventType[] eventTypes)
  {
    StringBuilder eventTypeEntryString = new StringBuilder();

    for (int index = 0; index < eventTypes.length; index++) {
      if (index > 0) {
        eventTypeEntryString.append(", ");
      }
      eventTypeEntryString.append("'").append(eventTypes[index]).append("'");
    }

    return eventTypeEntryString.toString();
  }
}
