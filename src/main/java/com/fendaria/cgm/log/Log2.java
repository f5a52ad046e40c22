package com.fendaria.cgm.log;

/**
 * Static facade over a swappable LogBackend; every level forwards unchanged except that msg is
 * turned into text first.
 */
public final class Log2 {

  /**
   * Defaults to a no-op backend, so logging before initialize silently does nothing.
   */
  private static LogBackend logBackend = new NoOpLogBackend();

  /**
   * initialization method, call before any logging is performed.
   *
   * @param backend backend instance
   */
  public static void initialize(LogBackend backend) {
    // Each call replaces the backend; passing null makes every later log call throw
    // NullPointerException.
    logBackend = backend;
  }

  /**
   * Logs at error level through the current backend.
   *
   * @param tag          log tag
   * @param msg          log message
   * @return the backend's result
   */
  public  static int e(String tag, Object msg) {
    // msg.toString() runs before the backend sees anything, so a null msg throws even on the no-op
    // backend.
    return logBackend.e(tag, msg.toString());
  }

  /**
   * Logs at error level through the current backend.
   *
   * @param tag          log tag
   * @param msg          log message
   * @param throwable    exception to log
   * @return the backend's result
   */
  public static int e(String tag, Object msg, Throwable throwable) {
    // throwable is passed through as given; only msg is converted to text.
    return logBackend.e(tag, msg.toString(), throwable);
  }

  /**
   * Logs at warning level through the current backend.
   *
   * @param tag          log tag
   * @param msg          log message
   * @return the backend's result
   */
  public static int w(String tag, Object msg) {
    return logBackend.w(tag, msg.toString());
  }

  /**
   * Logs at warning level through the current backend.
   *
   * @param tag          log tag
   * @param msg          log message
   * @param throwable    exception to log
   * @return the backend's result
   */
  public static int w(String tag, Object msg, Throwable throwable) {
    return logBackend.w(tag, msg.toString(), throwable);
  }

  /**
   * Logs at info level through the current backend.
   *
   * @param tag          log tag
   * @param msg          log message
   * @return the backend's result
   */
  public static int i(String tag, Object msg) {
    return logBackend.i(tag, msg.toString());
  }

  /**
   * Logs at info level through the current backend.
   *
   * @param tag          log tag
   * @param msg          log message
   * @param throwable    exception to log
   * @return the backend's result
   */
  public static int i(String tag, Object msg, Throwable throwable) {
    return logBackend.i(tag, msg.toString(), throwable);
  }

  /**
   * Logs at debug level through the current backend.
   *
   * @param tag          log tag
   * @param msg          log message
   * @return the backend's result
   */
  public static int d(String tag, Object msg) {
    return logBackend.d(tag, msg.toString());
  }

  /**
   * Logs at debug level through the current backend.
   *
   * @param tag          log tag
   * @param msg          log message
   * @param throwable    exception to log
   * @return the backend's result
   */
  public static int d(String tag, Object msg, Throwable throwable) {
    return logBackend.d(tag, msg.toString(), throwable);
  }

  /**
   * Logs at verbose level through the current backend.
   *
   * @param tag          log tag
   * @param msg          log message
   * @return the backend's result
   */
  public static int v(String tag, Object msg) {
    return logBackend.v(tag, msg.toString());
  }

  /**
   * Logs at verbose level through the current backend.
   *
   * @param tag          log tag
   * @param msg          log message
   * @param throwable    exception to log
   * @return the backend's result
   */
  public static int v(String tag, Object msg, Throwable throwable) {
    return logBackend.v(tag, msg.toString(), throwable);
  }

  /** The long names some callers use for e, w, i, d and v. */
  public static int error(String tag, Object msg) { return e(tag, msg); }

  public static int warn(String tag, Object msg) { return w(tag, msg); }

  public static int info(String tag, Object msg) { return i(tag, msg); }

  public static int debug(String tag, Object msg) { return d(tag, msg); }

  public static int verbose(String tag, Object msg) { return v(tag, msg); }

}
