package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;

/**
 * The calibration bounds the transmitter reported on one connection, used to check a meter value
 * before it is accepted as a calibration. Glucose values are in mg/dL. A meter value above the
 * Error0 bound is a low wedge and one below the Error1 bound a high wedge; one outside the
 * linearity check range fails the linearity fit. The BG weight is the percentage given to the EGV
 * when it is averaged with a meter value.
 */
public class CalBounds
{
    /**
     * Lowest and highest meter values the app accepts, used as the default bounds so that no
     * accepted value is rejected before the transmitter has reported bounds.
     */
    private static final int DEFAULT_LOWER_BOUND = 20;
    private static final int DEFAULT_UPPER_BOUND = 600;

    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordID;

    /**
     * The phone time of the connection that reported the bounds; the latest record is the one
     * with the highest value.
     */
    @DatabaseColumn("system_time_stamp")
    private SystemTime m_systemTimeStamp;

    @DatabaseColumn("bg_weight")
    private int m_bgWeight;

    @DatabaseColumn("error0_bound")
    private int m_error0Bound;

    @DatabaseColumn("error1_bound")
    private int m_error1Bound;

    @DatabaseColumn("linearity_check_low")
    private int m_linearityCheckLow;

    @DatabaseColumn("linearity_check_high")
    private int m_linearityCheckHigh;

    /**
     * The meter value of the transmitter's last calibration, 0 if there has been none.
     */
    @DatabaseColumn("last_bg")
    private int m_lastBg;

    /**
     * The phone time of the last calibration, null if there has been none. It is not written when
     * null, and a record read back then holds time 0.
     */
    @DatabaseColumn("last_calibration_time")
    private SystemTime m_lastCalibrationTime;

    /**
     * <p>For the database only !</p>
     */
    private CalBounds()
    {
    }

    /**
     * @param systemTimeStamp     phone time of the connection that reported the bounds
     * @param bgWeight            percentage weight of the EGV in a weighted average, 0 to 100
     * @param error0Bound         highest meter value that is not a low wedge
     * @param error1Bound         lowest meter value that is not a high wedge
     * @param linearityCheckLow   lowest meter value that passes the linearity check
     * @param linearityCheckHigh  highest meter value that passes the linearity check
     * @param lastBg              meter value of the last calibration, 0 if none
     * @param lastCalibrationTime phone time of the last calibration, null if none
     */
    public CalBounds(SystemTime systemTimeStamp,
                     int bgWeight,
                     int error0Bound,
                     int error1Bound,
                     int linearityCheckLow,
                     int linearityCheckHigh,
                     int lastBg,
                     SystemTime lastCalibrationTime)
    {
        m_systemTimeStamp = systemTimeStamp;
        m_bgWeight = bgWeight;
        m_error0Bound = error0Bound;
        m_error1Bound = error1Bound;
        m_linearityCheckLow = linearityCheckLow;
        m_linearityCheckHigh = linearityCheckHigh;
        m_lastBg = lastBg;
        m_lastCalibrationTime = lastCalibrationTime;
    }

    /**
     * Bounds for when the transmitter has reported none, or a session was started or stopped:
     * every meter value from 20 to 600 passes the wedge and linearity checks, the BG weight is 0
     * (a calibration shows the meter value) and there is no last calibration. The time stamp is
     * now, so a stored default becomes the latest record.
     */
    public static CalBounds getDefault()
    {
        return new CalBounds(SystemTime.getCurrentSystemTime(),
                             0,
                             DEFAULT_UPPER_BOUND,
                             DEFAULT_LOWER_BOUND,
                             DEFAULT_LOWER_BOUND,
                             DEFAULT_UPPER_BOUND,
                             0,
                             null);
    }

    public int getBgWeight()
    {
        return m_bgWeight;
    }

    public int getError0Bound()
    {
        return m_error0Bound;
    }

    public int getError1Bound()
    {
        return m_error1Bound;
    }

    public int getLinearityCheckLow()
    {
        return m_linearityCheckLow;
    }

    public int getLinearityCheckHigh()
    {
        return m_linearityCheckHigh;
    }

    public int getLastBg()
    {
        return m_lastBg;
    }

    public SystemTime getLastCalibrationTime()
    {
        return m_lastCalibrationTime;
    }

    @Override
    public String toString()
    {
        return "CalBounds{" +
                "m_systemTimeStamp=" + m_systemTimeStamp +
                ", m_bgWeight=" + m_bgWeight +
                ", m_error0Bound=" + m_error0Bound +
                ", m_error1Bound=" + m_error1Bound +
                ", m_linearityCheckLow=" + m_linearityCheckLow +
                ", m_linearityCheckHigh=" + m_linearityCheckHigh +
                ", m_lastBg=" + m_lastBg +
                ", m_lastCalibrationTime=" + m_lastCalibrationTime +
                '}';
    }
}
