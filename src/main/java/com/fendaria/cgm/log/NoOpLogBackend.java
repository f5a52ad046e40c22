/*
 * Implements LogBackend by discarding each message and throwable and returning 0 from all ten
 * methods. Log2 starts with an instance of it as its backend until initialize supplies another, so
 * logging calls made before setup do nothing instead of failing.
 */
package com.fendaria.cgm.log;

final class NoOpLogBackend implements LogBackend {

    @Override
    public final int e(String tag, String msg) {
        // Returns 0 without reading the tag or the message, so null arguments cause no error here.
        return 0;
    }

    @Override
    public final int e(String tag, String msg, Throwable throwable) {
        return 0;
    }

    @Override
    public final int w(String tag, String msg) {
        return 0;
    }

    @Override
    public final int w(String tag, String msg, Throwable throwable) {
        return 0;
    }

    @Override
    public final int i(String tag, String msg) {
        return 0;
    }

    @Override
    public final int i(String tag, String msg, Throwable throwable) {
        return 0;
    }

    @Override
    public final int d(String tag, String msg) {
        return 0;
    }

    @Override
    public final int d(String tag, String msg, Throwable throwable) {
        return 0;
    }

    @Override
    public final int v(String tag, String msg) {
        return 0;
    }

    @Override
    public final int v(String tag, String msg, Throwable throwable) {
        return 0;
    }
}
