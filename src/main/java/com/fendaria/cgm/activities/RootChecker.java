package com.fendaria.cgm.activities;

import android.os.Build;

import com.fendaria.cgm.log.Log2;

import java.io.File;

/**
 * Looks for signs that the phone is rooted and logs what it finds. The check only reports; it
 * does not stop the app.
 */
public final class RootChecker
{
    private static final String TAG = RootChecker.class.getSimpleName();

    /**
     * Places where a su binary or a root manager is usually installed.
     */
    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    private RootChecker()
    {
        // utility class
    }

    /**
     * Logs a warning when the build is signed with test keys or a su binary is present, and an
     * info line otherwise.
     */
    public static void doRootCheck()
    {
        boolean testKeys = Build.TAGS != null && Build.TAGS.contains("test-keys");
        String suPath = findRootPath();
        if (testKeys || suPath != null)
        {
            Log2.warn(TAG, "Device appears to be rooted (test-keys: " + testKeys + ", su: " + suPath + ")");
        }
        else
        {
            Log2.info(TAG, "No signs of root found");
        }
    }

    /**
     * The first root path that exists, or null when none does.
     */
    private static String findRootPath()
    {
        for (String path : ROOT_PATHS)
        {
            if (new File(path).exists())
            {
                return path;
            }
        }
        return null;
    }
}
