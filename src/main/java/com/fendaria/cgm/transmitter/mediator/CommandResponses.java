/*
 * Read side of a command batch: lists the requests and returns each request's stored result as a
 * start-session, stop-session or calibration result.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.CgmCommand;

import java.util.List;

// Provide access to the three response types.
public interface CommandResponses
{
    public List<CgmCommand> getCommandRequests();

    public StartSessionResult getStartSession(CgmCommand commandRequest);

    public StopSessionResult getStopSession(CgmCommand commandRequest);

    public CommandResult getCalibration(CgmCommand commandRequest);
}
