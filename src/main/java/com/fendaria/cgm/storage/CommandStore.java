/*
 * Queues CgmCommand records, reads either the latest few up to a count or the pending start/stop
 * ones, and clears the queue.
 */
package com.fendaria.cgm.storage;

import com.fendaria.cgm.model.CgmCommand;

import java.util.List;

public interface CommandStore {
  void createCommandRecord(CgmCommand command);

  void deleteAllCommandsFromQueue();

  List<CgmCommand> getLatestCommands(int maxCount);

  List<CgmCommand> readPendingStartStopCommands();
}
