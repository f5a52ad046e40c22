/*
 * Orders log severities by number so isAboveThreshold can compare them.
 */
package com.fendaria.cgm.activities;

enum LogLevel {
    /**
     * Debug ranks below Verbose here.
     */
    Debug(1),
    Verbose(2),
    Info(3),
    Warn(4),
    Error(5);

    private final int m_level;

    LogLevel(int level) {
        m_level = level;
    }

    private int getLevel() {
        return m_level;
    }

    protected final boolean isAboveThreshold(LogLevel threshold)
    {
        // The comparison is inclusive, so a level equal to the threshold passes.
        if (this.getLevel() >= threshold.getLevel())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
