/*
 * Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics; the SDK is not served by
 * any registry). A kit that does nothing: no crash is reported anywhere.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit
{
}
