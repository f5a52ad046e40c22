/*
 * Writes each "not posting to Share" reason to the log only once until that reason clears.
 * PostRealtimeEventService calls a log method when one of its checks fails and the matching enable
 * method once that check passes. So a failing check repeated over many events logs a single line,
 * and a new line appears only after the check has passed again and then failed.
 */
package com.fendaria.cgm.share;

import com.fendaria.cgm.log.Log2;

public final class PostRealtimeEventsLogger
{
    /**
     * Uses the service's class name as the tag, so these lines are filed under the service that
     * triggers them.
     */
    private static final String TAG = PostRealtimeEventService.class.getSimpleName();

    private PostRealtimeEventsLogger() {}

    /**
     * The flags are static, so the logged-once state lasts for the whole process, not for one
     * service instance.
     */
    private static boolean s_hasLoggedShareTutorialNotComplete = false;
    private static boolean s_hasLoggedShareNotEnabled = false;
    private static boolean s_hasLoggedNoFollowers = false;
    private static boolean s_hasLoggedOptedOut = false;

    public static void logTutorialNotCompleted()
    {
        if (!s_hasLoggedShareTutorialNotComplete) {
            Log2.info(TAG, "Not posting to Share, because the Share tutorial is not complete. ");
            s_hasLoggedShareTutorialNotComplete = true;
        }
    }

    /**
     * Clears the flag so that the next failure of the tutorial check is logged again.
     */
    public static void enableTutorialNotCompletedLog()
    {
        s_hasLoggedShareTutorialNotComplete = false;
    }

    public static void logShareNotEnabled()
    {
        if (!s_hasLoggedShareNotEnabled) {
            Log2.info(TAG, "Not posting to Share, because Share is not enabled. ");
            s_hasLoggedShareNotEnabled = true;
        }
    }

    public static void enableShareNotEnabledLog()
    {
        s_hasLoggedShareNotEnabled = false;
    }

    public static void logNoFollowers()
    {
        if (!s_hasLoggedNoFollowers) {
            Log2.info(TAG, "Not posting to Share, because there are no active or potentially active Followers. ");
            s_hasLoggedNoFollowers = true;
        }
    }

    public static void enableNoFollowersLog()
    {
        s_hasLoggedNoFollowers = false;
    }

    public static void logOptedOut()
    {
        if (!s_hasLoggedOptedOut) {
            Log2.info(TAG, "Not posting to Share, because user is opted out of data consent.");
            s_hasLoggedOptedOut = true;
        }
    }

    public static void enableOptedOutLog()
    {
        s_hasLoggedOptedOut = false;
    }

    /**
     * Has no flag, so it writes a line on every post attempt made without a connection.
     */
    public static void logNoInternet()
    {
        Log2.info(TAG, "Not posting to Share, because we have no internet connection.");
    }

}
