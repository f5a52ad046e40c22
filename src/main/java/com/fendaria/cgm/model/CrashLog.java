package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Set;

/**
 * One uncaught exception, saved by CrashHandler: the app version, the exception's full stack trace
 * (causes included) and the stacks of every live thread, all as text, stamped with the time it was
 * recorded.
 */
public class CrashLog
{
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordID;

    @DatabaseColumn("recorded_time_stamp")
    private SystemTime m_recordedTimeStamp;

    @DatabaseColumn("app_version")
    private String m_appVersion;

    @DatabaseColumn("stack_trace")
    private String m_stackTrace;

    @DatabaseColumn("thread_dump")
    private String m_threadDump;

    /**
     * <p>For internal use by the database only !</p>
     */
    private CrashLog()
    {
    }

    /**
     * @param exception the uncaught exception
     * @param appVersion the app's version name
     * @param threads the threads whose stacks go into the thread dump
     */
    public CrashLog(Throwable exception, String appVersion, Set<Thread> threads)
    {
        m_recordedTimeStamp = SystemTime.getCurrentSystemTime();
        m_appVersion = appVersion;
        m_stackTrace = getStackTraceString(exception);
        m_threadDump = getThreadDumpString(threads);
    }

    private static String getStackTraceString(Throwable exception)
    {
        StringWriter writer = new StringWriter();
        exception.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }

    /**
     * Each thread gives a header line with its name, id and state, then one line per frame.
     */
    private static String getThreadDumpString(Set<Thread> threads)
    {
        StringBuilder builder = new StringBuilder();

        for (Thread thread : threads)
        {
            builder.append('"').append(thread.getName()).append("\" id=").append(thread.getId())
                   .append(' ').append(thread.getState()).append('\n');

            for (StackTraceElement element : thread.getStackTrace())
            {
                builder.append("\tat ").append(element).append('\n');
            }
        }

        return builder.toString();
    }

    /**
     * Unboxes m_recordID, so this throws NullPointerException before the record has been read
     * back from the database.
     */
    public int getRecordID()
    {
        return m_recordID;
    }

    public SystemTime getRecordedTimeStamp()
    {
        return m_recordedTimeStamp;
    }

    public String getAppVersion()
    {
        return m_appVersion;
    }

    public String getStackTrace()
    {
        return m_stackTrace;
    }

    public String getThreadDump()
    {
        return m_threadDump;
    }
}
