package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;

/**
 * A start-sensor, stop-sensor or calibration command queued for the transmitter, as one row of the
 * command queue table. A command's progress is recorded by writing a new row with the same type
 * and timestamp and a new state; rows are never updated. A command is identified by its type and
 * timestamp. equals and hashCode cover every field except the record ID.
 */
public class CgmCommand
{
    /**
     * What the command asks the transmitter to do.
     */
    public enum CommandType
    {
        StartSensor,
        StopSensor,
        Calibrate
    }

    /**
     * Where the command is in its life cycle. CanceledByUser is a local cancel; CommandCancelled
     * means the command was dropped without being sent, or the transmitter reported it cancelled.
     */
    public enum CommandState
    {
        Pending,
        CanceledByUser,
        SentToTransmitter,
        CommandCancelled
    }

    /**
     * Null until the record is read back from the database.
     */
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordID;

    @DatabaseColumn("command_type")
    private CommandType m_commandType;

    @DatabaseColumn("command_state")
    private CommandState m_state;

    @DatabaseColumn("system_time_stamp")
    private SystemTime m_timestamp;

    /**
     * The meter value of a calibration, 0 for start and stop commands.
     */
    @DatabaseColumn("bg")
    private int m_bg;

    @DatabaseColumn("transmitter_id")
    private TransmitterId m_transmitterId;

    @DatabaseColumn("sensor_code")
    private SensorCode m_sensorCode;

    /**
     * <p>For the database only !</p>
     */
    private CgmCommand()
    {
    }

    private CgmCommand(CommandType commandType,
                       CommandState state,
                       SystemTime timestamp,
                       int bg,
                       TransmitterId transmitterId,
                       SensorCode sensorCode)
    {
        m_commandType = commandType;
        m_state = state;
        m_timestamp = timestamp;
        m_bg = bg;
        m_transmitterId = transmitterId;
        m_sensorCode = sensorCode;
    }

    public static CgmCommand createStartCommand(SystemTime time, CommandState state, TransmitterId transmitterId, SensorCode sensorCode)
    {
        return new CgmCommand(CommandType.StartSensor, state, time, 0, transmitterId, sensorCode);
    }

    public static CgmCommand createStopCommand(SystemTime time, CommandState state, TransmitterId transmitterId, SensorCode sensorCode)
    {
        return new CgmCommand(CommandType.StopSensor, state, time, 0, transmitterId, sensorCode);
    }

    public static CgmCommand createCalibrateCommand(SystemTime time, int bg, CommandState state, TransmitterId transmitterId, SensorCode sensorCode)
    {
        return new CgmCommand(CommandType.Calibrate, state, time, bg, transmitterId, sensorCode);
    }

    /**
     * A copy of the command with a new state and no record ID, to be written as a new row.
     */
    public static CgmCommand createCompletedCommand(CgmCommand command, CommandState state)
    {
        return new CgmCommand(command.m_commandType,
                              state,
                              command.m_timestamp,
                              command.m_bg,
                              command.m_transmitterId,
                              command.m_sensorCode);
    }

    /**
     * Unboxes the record ID, so it throws NullPointerException for a command not read from the
     * database.
     */
    public int getRecordID()
    {
        return m_recordID;
    }

    public CommandType getCommandType()
    {
        return m_commandType;
    }

    public CommandState getState()
    {
        return m_state;
    }

    /**
     * @return the phone time the command was given
     */
    public SystemTime getTimestamp()
    {
        return m_timestamp;
    }

    public int getBg()
    {
        return m_bg;
    }

    public TransmitterId getTransmitterId()
    {
        return m_transmitterId;
    }

    /**
     * Null when the command has no sensor code, also after a database read of such a command.
     */
    public SensorCode getSensorCode()
    {
        if (m_sensorCode == null || m_sensorCode.getSensorCode() == null)
        {
            return null;
        }
        return m_sensorCode;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        CgmCommand that = (CgmCommand) o;

        if (m_bg != that.m_bg)
        {
            return false;
        }
        if (m_commandType != that.m_commandType)
        {
            return false;
        }
        if (m_state != that.m_state)
        {
            return false;
        }
        if (m_timestamp != null ? !m_timestamp.equals(that.m_timestamp) : that.m_timestamp != null)
        {
            return false;
        }
        if (m_transmitterId != null ? !m_transmitterId.equals(that.m_transmitterId) : that.m_transmitterId != null)
        {
            return false;
        }
        SensorCode sensorCode = getSensorCode();
        SensorCode otherSensorCode = that.getSensorCode();
        return sensorCode != null ? sensorCode.equals(otherSensorCode) : otherSensorCode == null;
    }

    @Override
    public int hashCode()
    {
        SensorCode sensorCode = getSensorCode();
        int result = m_commandType != null ? m_commandType.hashCode() : 0;
        result = 31 * result + (m_state != null ? m_state.hashCode() : 0);
        result = 31 * result + (m_timestamp != null ? m_timestamp.hashCode() : 0);
        result = 31 * result + m_bg;
        result = 31 * result + (m_transmitterId != null ? m_transmitterId.hashCode() : 0);
        result = 31 * result + (sensorCode != null ? sensorCode.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "CgmCommand{" +
                "m_recordID=" + m_recordID +
                ", m_commandType=" + m_commandType +
                ", m_state=" + m_state +
                ", m_timestamp=" + m_timestamp +
                ", m_bg=" + m_bg +
                ", m_transmitterId=" + m_transmitterId +
                ", m_sensorCode=" + getSensorCode() +
                '}';
    }
}
