/*
 * Stores a fixed batch of transmitter commands together with the result received for each. Results
 * go in through the three setResponse overloads, keyed by the command they carry. The typed
 * getters look a command up and check the stored result's class before casting. The command list
 * and the response map are independent, so a response may be stored for a command that is not in
 * the list.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.CgmCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class CommandResponseMap implements CommandResponses
{
    private final List<CgmCommand> m_commands;
    private final HashMap<CgmCommand, Object> m_responses;

    public CommandResponseMap(List<CgmCommand> commands)
    {
        m_responses = new HashMap<CgmCommand, Object>();
        // Copies the list so later changes to the caller's list do not alter the requests.
        m_commands = new ArrayList<CgmCommand>(commands);
    }

    @Override
    public List<CgmCommand> getCommandRequests()
    {
        return Collections.unmodifiableList(m_commands);
    }

    @Override
    public StartSessionResult getStartSession(CgmCommand commandRequest)
    {
        // A command with no stored response throws rather than returning null, so callers must ask
        // only for commands already answered.
        Object obj = m_responses.get(commandRequest);
        if(obj == null)
        {
            throw new IllegalArgumentException("No matching command.");
        }
        // For example, a command answered with a StopSessionResult and asked for here throws "Not
        // a start session command".
        if(!(obj instanceof StartSessionResult))
        {
            throw new IllegalArgumentException("Not a start session command.");
        }

        return (StartSessionResult)obj;
    }

    @Override
    public StopSessionResult getStopSession(CgmCommand commandRequest)
    {
        Object obj = m_responses.get(commandRequest);
        if(obj == null)
        {
            throw new IllegalArgumentException("No matching command.");
        }
        if(!(obj instanceof StopSessionResult))
        {
            throw new IllegalArgumentException("Not a stop session command.");
        }

        return (StopSessionResult)obj;
    }

    @Override
    public CommandResult getCalibration(CgmCommand commandRequest)
    {
        Object obj = m_responses.get(commandRequest);
        if(obj == null)
        {
            throw new IllegalArgumentException("No matching command.");
        }
        // Any stored CommandResult passes this check, whatever command it answers.
        if(!(obj instanceof CommandResult))
        {
            throw new IllegalArgumentException("Not a calibration command.");
        }

        return (CommandResult)obj;
    }

    public void setResponse(StartSessionResult result)
    {
        // Setting a second response for an equal command replaces the first, whatever its type.
        m_responses.put(result.getCommand(), result);
    }

    public void setResponse(StopSessionResult result)
    {
        m_responses.put(result.getCommand(), result);
    }

    public void setResponse(CommandResult result)
    {
        m_responses.put(result.getCommand(), result);
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();

        builder.append("{commands=");
        builder.append(m_commands);

        builder.append(", responses=");
        builder.append(m_responses);

        builder.append('}');
        return builder.toString();
    }
}
