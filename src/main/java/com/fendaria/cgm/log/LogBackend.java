package com.fendaria.cgm.log;

/**
 * When called through Log2, msg arrives already converted by toString and is never null. Return
 * values are backend-specific: Log2 hands them back unchanged, and the no-op backend always
 * returns 0.
 */
public interface LogBackend {
    /**
     * Logs at error level.
     *
     * @param tag          log tag
     * @param msg          log message
     * @return backend-specific result
     */
     int e(String tag, String msg);

    /**
     * Logs at error level.
     *
     * @param tag          log tag
     * @param msg          log message
     * @param throwable    exception to log
     * @return backend-specific result
     */
     int e(String tag, String msg, Throwable throwable);

    /**
     * Logs at warning level.
     *
     * @param tag          log tag
     * @param msg          log message
     * @return backend-specific result
     */
     int w(String tag, String msg);

    /**
     * Logs at warning level.
     *
     * @param tag          log tag
     * @param msg          log message
     * @param throwable    exception to log
     * @return backend-specific result
     */
     int w(String tag, String msg, Throwable throwable);

    /**
     * Logs at info level.
     *
     * @param tag          log tag
     * @param msg          log message
     * @return backend-specific result
     */
     int i(String tag, String msg);

    /**
     * Logs at info level.
     *
     * @param tag          log tag
     * @param msg          log message
     * @param throwable    exception to log
     * @return backend-specific result
     */
     int i(String tag, String msg, Throwable throwable);

    /**
     * Logs at debug level.
     *
     * @param tag          log tag
     * @param msg          log message
     * @return backend-specific result
     */
     int d(String tag, String msg);

    /**
     * Logs at debug level.
     *
     * @param tag          log tag
     * @param msg          log message
     * @param throwable    exception to log
     * @return backend-specific result
     */
     int d(String tag, String msg, Throwable throwable);

    /**
     * Logs at verbose level.
     *
     * @param tag          log tag
     * @param msg          log message
     * @return backend-specific result
     */
     int v(String tag, String msg);

    /**
     * Logs at verbose level.
     *
     * @param tag          log tag
     * @param msg          log message
     * @param throwable    exception to log
     * @return backend-specific result
     */
     int v(String tag, String msg, Throwable throwable);

}
