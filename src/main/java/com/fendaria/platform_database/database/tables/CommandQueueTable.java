/*
 * Queues command records, reads the pending start or stop sensor commands, reads the newest
 * commands by record ID, and clears the whole queue.
 */
package com.fendaria.platform_database.database.tables;

import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.CgmCommand.CommandState;
import com.fendaria.cgm.model.CgmCommand.CommandType;
import com.fendaria.cgm.storage.CommandStore;

import java.util.List;

public class CommandQueueTable extends BaseTable implements CommandStore
{
  public CommandQueueTable()
  {
    super(CgmCommand.class, false);
  }

  @Override
  public void createCommandRecord(CgmCommand command)
  {
    createOrUpdateRecord(command);
  }

  @Override
  public List<CgmCommand> readPendingStartStopCommands()
  {
    // The parentheses keep the OR inside the type test, so the state must be Pending for either
    // type. The three placeholders match the three names below, in order.
    String queryString = "(" + COLUMN_COMMAND_TYPE + " = ? OR " + COLUMN_COMMAND_TYPE + " = ?) AND " + COLUMN_COMMAND_STATE + " = ?";
    String queryParamteterString[] = {CommandType.StartSensor.name(), CommandType.StopSensor.name(), CommandState.Pending.name()};
    String systemTimeStampCol = COLUMN_SYSTEM_TIME_STAMP;

    // The bare column name sorts ascending, so the earliest system time comes first.
    return readRecords(queryString, queryParamteterString, systemTimeStampCol);
  }

  @Override
  public List<CgmCommand> getLatestCommands(int numCommandsToRetrieve)
  {
    // Newest first by record ID. A count of zero or less returns every command.
    String recordIdColumn = COLUMN_RECORD_ID + " DESC";

    return readRecords(null, null, recordIdColumn, numCommandsToRetrieve);
  }

  @Override
  public void deleteAllCommandsFromQueue()
  {
    deleteRecords();
  }
}
