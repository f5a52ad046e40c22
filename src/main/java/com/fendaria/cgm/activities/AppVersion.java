package com.fendaria.cgm.activities;

/**
 * AppVersion provides the version number of the app.  These numbers come from the
 * generated BuildConfig.
 */
public final class AppVersion {

    /**
     * Private constructor blocks instantiation; only the static getters are meant to be used.
     */
    private AppVersion() {
        // utility class
    }

    public static String getBuildNumber() {
        return BuildConfig.build_number_full;
    }

    public static String getShortVersion() {
        return BuildConfig.version_short;
    }
}
