package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.enums.MeterEntryType;
import com.fendaria.cgm.time.TransmitterTimeMapping;

/**
 * Holds the result of sending a command to a Transmitter and receiving its response.
 */
public final class CommandResult {

    /**
     * All fields are set only in the constructor and have no setters, so a result does not change
     * after construction.
     */
    private boolean m_isRequestComplete;
    private CgmCommand m_command;
    private TransmitterTimeMapping m_requestTime;
    private MeterEntryType m_meterEntryType;
    private byte[] m_rawResponse;

    /**
     * Creates a {@link CommandResult} that is marked as complete
     * @param command The command that was sent to and responded by the Transmitter
     * @param requestTime The time mapping of the request
     * @param meterEntryType The meter entry type
     * @param rawResponse The raw bytes of the Transmitter response
     * @return A new {@link CommandResult}
     */
    public static CommandResult createComplete(
            CgmCommand command,
            TransmitterTimeMapping requestTime,
            MeterEntryType meterEntryType,
            byte[] rawResponse) {
        // This factory always marks the result complete. An incomplete result must be built with
        // the constructor.
        return new CommandResult(true, command, requestTime, meterEntryType, rawResponse);
    }

    /**
     * Constructs a CommandResult with the specified response details.
     * @param isRequestComplete True if the request is complete and false otherwise.
     * @param command The command sent to the Transmitter.
     * @param requestTime The TransmitterTimeMapping of the request.
     * @param meterEntryType The MeterEntryType specified by the command.
     * @param rawResponse The raw response bytes from the Transmitter
     */
    public CommandResult(
            boolean isRequestComplete,
            CgmCommand command,
            TransmitterTimeMapping requestTime,
            MeterEntryType meterEntryType,
            byte[] rawResponse) {
        m_isRequestComplete = isRequestComplete;
        m_command = command;
        m_requestTime = requestTime;
        m_meterEntryType = meterEntryType;
        // The array reference is kept as passed, without a copy.
        m_rawResponse = rawResponse;
    }

    /**
     * Gets whether the command request lifecycle has completed.
     */
    public boolean isRequestComplete() {
        // False only when the constructor was called with false.
        return m_isRequestComplete;
    }

    /**
     * Gets the command that was sent to the Transmitter.
     */
    public CgmCommand getCommand() {
        return m_command;
    }

    /**
     * Gets the {@link TransmitterTimeMapping} of the request.
     */
    public TransmitterTimeMapping getRequestTime() {
        return m_requestTime;
    }

    /**
     * Gets the {@link MeterEntryType} of the command.
     */
    public MeterEntryType getMeterEntryType() {
        return m_meterEntryType;
    }
}
