/*
 * Immutable snapshot of a system time, a transmitter time and a list of SimCommand objects, read
 * by index through getCommandsSize and getCommand.
 */
package com.fendaria.cgm.test.api;

import java.util.ArrayList;

public class SimConnectCreateResponse {
    private final long m_systemTime;
    private final long m_transmitterTime;
    private final ArrayList<SimCommand> m_commands;

    public SimConnectCreateResponse(long systemTime, long transmitterTime, ArrayList<SimCommand> commands) {
        m_systemTime = systemTime;
        m_transmitterTime = transmitterTime;
        m_commands = commands;
    }
    
    public long getSystemTime() {
        return m_systemTime;
    }
    
    public long getTransmitterTime() {
        return m_transmitterTime;
    }
    
    public int getCommandsSize() {
        return m_commands.size();
    }

    /**
     * The index must run from 0 to getCommandsSize() minus one, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public SimCommand getCommand(int index) {
        return m_commands.get(index);
    }
}
