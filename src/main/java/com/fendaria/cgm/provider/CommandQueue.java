package com.fendaria.cgm.provider;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.CgmCommand.CommandState;
import com.fendaria.cgm.model.CgmCommand.CommandType;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.MeterEntryType;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.transmitter.mediator.CommandResponses;
import com.fendaria.cgm.transmitter.mediator.CommandResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates logic for CGM commands
 */
final class CommandQueue {

	/**
	 * Queue order is oldest first: new commands are appended at the end and stale ones are removed
	 * from the front.
	 */
	private List<CgmCommand> commands = new ArrayList<CgmCommand>();
	private CgmDataManager service;

	CommandQueue(CgmDataManager service) {
		this.service = service;
		// This runs in the constructor, so the DAL and transmitter id on the service must already
		// be available.
		loadPendingCommands();
	}

	final void queueStartCommand(SystemTime time) {
		CgmCommand command  = CgmCommand.createStartCommand(time, CommandState.Pending, service.getTransmitterId(), service.getSensorCode());

		// Each command is persisted as Pending before it joins the in-memory queue, so
		// loadPendingCommands can find it again.
		service.getDal().writeCommand(command);
		commands.add(command);
		// A new start or stop can push an older start/stop into second place, which cancels
		// everything queued before it.
		cancelStaleCommands();
	}

	final void queueStopCommand(SystemTime time) {
		CgmCommand command = CgmCommand.createStopCommand(time, CommandState.Pending, service.getTransmitterId(), service.getSensorCode());

		service.getDal().writeCommand(command);
		commands.add(command);
		cancelStaleCommands();
	}

	final void queueCalibrationCommand(SystemTime time, int bg) {

		// Outside a session, nothing is written or queued.
		if (AlgorithmState.isStopped(service.getCurrentAlgorithmState()))
		{
			Log2.error(this.getClass().getSimpleName(), "WARNING: Attempting to calibrate while not in session. returning...");	
			return;
		}
		CgmCommand command = CgmCommand.createCalibrateCommand(time, bg, CommandState.Pending, service.getTransmitterId(), service.getSensorCode());

		service.getDal().writeCommand(command);
		commands.add(command);

		ArrayList<CgmCommand> staleCommands = new ArrayList<CgmCommand>();

		//keep only the newest calibration commands, collect the older ones
		int calibreationQueueSize = 3;
		int calCount = 0;
		// This walks from newest to oldest, so removing at x leaves the unvisited lower indexes
		// intact. The newest three calibrations stay, so with five queued the two oldest are
		// removed.
		for(int x=commands.size()-1; x>=0; x--)
		{
			CgmCommand c = commands.get(x);
			if(c.getCommandType() == CommandType.Calibrate)
			{
				calCount++;
				if(calCount >= calibreationQueueSize + 1)
				{
					// Inserting at the front keeps the stale list oldest first.
					staleCommands.add(0,c);
					commands.remove(x);
				}
			}
		}

		for(int x=0; x<staleCommands.size(); x++)
		{
			CgmCommand staleCmd = staleCommands.get(x);
			// Stale calibrations are closed out with a CommandCancelled record instead of being
			// sent.
			CgmCommand completedCmd = CgmCommand.createCompletedCommand(staleCmd, CommandState.CommandCancelled);
			service.getDal().writeCommand(completedCmd);
			
			//record the cancelled bg as a meter entry
			Meter cancelledMeter = new Meter(staleCmd.getBg(),  
					MeterEntryType.CommandCancelled,  
					staleCmd.getTimestamp(), 
					staleCmd.getTransmitterId()); 
			service.getDal().writeCalibrationRecord(cancelledMeter);
		}
	}

	/**
	 * Loads the latest stored commands and queues those still pending, skipping commands that were already handled
	 */
	private void loadPendingCommands() {

		int maxCommands = 100;

		// The scan treats index 0 as the newest record, and a command's original Pending record
		// sits at a higher index.
		List<CgmCommand> latestCommands = service.getDal().getLatestCommands(maxCommands);

		if (latestCommands.isEmpty()) return;

		// scan the latest commands until a handled command is found or the end of the list is reached
		int startIndex = latestCommands.size() - 1;
		int minCalibrateIndex = Integer.MAX_VALUE;
		boolean foundCancelledCal = false;


		// The last, oldest entry is only checked for its transmitter by this scan.
		for (int i = 0; i < latestCommands.size(); i++) {
			CgmCommand command = latestCommands.get(i);


			if (!command.getTransmitterId().equals(service.getTransmitterId())) {
				//command is for the wrong transmitter. Discard it and all subsequent commands
				startIndex = i - 1;
				break;
			}

			//once we reach a handled or cancelled (not including CommandCancelled) command we can assume all previous commands are also handled
			if (i < latestCommands.size() - 1 && (command.getState() == CommandState.CanceledByUser || command.getState() == CommandState.SentToTransmitter || command.getState() == CommandState.CommandCancelled)) {
				// if this cancelled command (not including CommandCancelled) matches a previous command then set it as the lowest pending starting point
				if (command.getState() != CommandState.CommandCancelled) {
					// Loading resumes just newer than the handled command's original Pending
					// record. If that record is missing, the index is -1, startIndex becomes -2
					// and nothing is reloaded.
					startIndex = findMatchingCommandIndex(latestCommands, i, command) - 1;
					break;
				} else if (!foundCancelledCal) {
					// only find the match the first time
					minCalibrateIndex = findMatchingCommandIndex(latestCommands, i, command);
					foundCancelledCal = true;
				}
			}
		}

		// add the pending commands from the starting point onwards
		for (int index = startIndex; index >= 0; index--) {
			CgmCommand pendingCommand = latestCommands.get(index);

			if(pendingCommand.getState() == CommandState.Pending)
			{
				if(pendingCommand.getCommandType() == CommandType.Calibrate)
				{
					// only continue if the current index is less than the found minCommandIndex
					if (index < minCalibrateIndex) {
						commands.add(pendingCommand);
					}
				}
				else
				{
					// add the pending command no matter what
					commands.add(pendingCommand);
				}
			}	
			
		}

		// The start/stop cutoff is applied to the reloaded queue as well.
		cancelStaleCommands();
	}
	
	/**
	 * A command is identified by type plus timestamp, and the result is -1 if no higher-index
	 * record matches.
	 */
	private static int findMatchingCommandIndex(List<CgmCommand> commands, int currentIndex, CgmCommand currentCommand) {
		for (int index = currentIndex + 1; index < commands.size(); index++) {
			CgmCommand candidate = commands.get(index);
			if (candidate.getCommandType() == currentCommand.getCommandType() && candidate.getTimestamp().equals(currentCommand.getTimestamp())) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Returns a list of commands that should be sent to the Transmitter
	 */
	public final List<CgmCommand> getCommands() {
		// Callers get a copy, so they cannot change the queue through it.
		return new ArrayList<CgmCommand>(commands);
	}

	/**
	 * Using the results passed in, go through all the commands and process the results for each of them. 
	 * Writes completed commands and calibration records as needed
	 */
	public final void processRequestResults(CommandResponses responses) {
		// This works from the commands in the response, not the queue. Completed ones are
		// persisted as SentToTransmitter and dropped, and incomplete ones stay queued for the next
		// connection.
		List<CgmCommand> pmdRecords = responses.getCommandRequests();
		// for each command, check if it was done and write out new record
		for (CgmCommand command: pmdRecords) {
			switch (command.getCommandType()) {
			case StartSensor: {
				if (responses.getStartSession(command).isRequestComplete()) {
					CgmCommand newCommand = CgmCommand.createCompletedCommand(command, CommandState.SentToTransmitter);
					//write the new command to the storage endpoint
					service.getDal().writeCommand(newCommand);
					//remove the command from the queue
					removeMatchingCommand(command);
				} 
				break;
			}

			case StopSensor: {
				if (responses.getStopSession(command).isRequestComplete()) {
					CgmCommand newCommand = CgmCommand.createCompletedCommand(command, CommandState.SentToTransmitter);
					//write the new command to the storage
					service.getDal().writeCommand(newCommand);
					removeMatchingCommand(command);
				} 
				break;
			}

			case Calibrate: {

				CommandResult calibrationResult = responses.getCalibration(command);

				if ( calibrationResult.isRequestComplete()) {
					CgmCommand newCommand = CgmCommand.createCompletedCommand(command, CommandState.SentToTransmitter);
					//write the new command to the storage
					service.getDal().writeCommand(newCommand);

					removeMatchingCommand(command);
					
					
					// The bg value comes from the command, but the entry type and time come from
					// the transmitter result.
					Meter newMeter = new Meter(newCommand.getBg(), 
							calibrationResult.getMeterEntryType(), 
							calibrationResult.getRequestTime(), 
							command.getTransmitterId());
					service.getDal().writeCalibrationRecord(newMeter);
				} 
				break;
			}

			// Other command types are neither persisted nor removed here.
			default:
				break;
			}
		}
	}

	private void removeMatchingCommand(CgmCommand target) {
		for (CgmCommand command : commands) {
			// Matching is by type and timestamp, not object identity, so a different instance with
			// the same type and time still matches.
			if (command.getCommandType() == target.getCommandType() && command.getTimestamp().equals(target.getTimestamp())) {
				// The break must follow, because continuing a for-each after remove would throw
				// ConcurrentModificationException.
				commands.remove(command);
				// only remove one at a time
				break;
			}
		}
	}

	/**
	 * Scans backwards through the command list and cancels every command queued before the
	 * second newest start/stop command
	 */
	private void cancelStaleCommands() {
		//find second from the last start/stop command
		int cutoffIndex = -1;
		int startOrStopCount = 0;

		// For example, [Cal, Start, Cal, Stop, Start] gives cutoffIndex 3, so indexes 0 to 2 are
		// cancelled and [Stop, Start] remain.
		for (int i = commands.size() - 1; i >= 0; i--) {
			CgmCommand command = commands.get(i);

			if (command.getCommandType() == CommandType.StartSensor || command.getCommandType() == CommandType.StopSensor ) {
				startOrStopCount++;

				//if there is more than one start stop command, cancel the commands before the older one
				if (startOrStopCount >= 2) {
					cutoffIndex = i;
					break;
				}
			}
		}

		//cutoff index contains -1 if there were fewer than 2 startStop commands
		if (cutoffIndex != -1) {
			// Cancellations are persisted before removal, while the indexes still point at the
			// right commands.
			for (int i = 0; i < cutoffIndex; i++) {
				CgmCommand canceledCommand = CgmCommand.createCompletedCommand(commands.get(i), CommandState.CanceledByUser);
				//write the new command to the storage endpoint
				service.getDal().writeCommand(canceledCommand);
			}

			for (int i = 0; i < cutoffIndex; i++) {
				commands.remove(0); //removes element from start of list and resizes
			}
		}
	}

	@Override
	public final String toString(){		
		StringBuilder sb = new StringBuilder("CommandList: size = " + commands.size() + "\n");
		for(int i=0; i<commands.size(); i++)
		{
			sb.append(commands.get(i));
			sb.append("\n");
		}
		return sb.toString();
	}


	public final void cancelAllCommands() {
		for (int i=0; i<commands.size(); i++) {
			CgmCommand canceledCommand = CgmCommand.createCompletedCommand(commands.get(i), CommandState.CanceledByUser);
			//write the new command to the storage endpoint
			service.getDal().writeCommand(canceledCommand);
		}

		commands.clear();
	}

	/**
	 * This has the same effect as cancelAllCommands: each queued command is persisted as
	 * CanceledByUser and the queue is emptied.
	 */
	public final void discardAllCommands() {
		for (int i = 0; i < commands.size(); i++) {
			CgmCommand canceledCommand = CgmCommand.createCompletedCommand(commands.get(i), CommandState.CanceledByUser);
			//write the new command to the storage endpoint
			service.getDal().writeCommand(canceledCommand);
		}
		commands.clear();
	}
}
