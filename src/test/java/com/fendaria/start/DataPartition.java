package com.fendaria.start;

import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's data partition, for the start command and the app start tests:
 * Environment.getDataDirectory() names /data, which this host lacks (its free space reads 0, "out
 * of storage"). Here it is the directory where Robolectric keeps the app's files, so the app sees
 * that disk's free space.
 */
@Implements(Environment.class)
public class DataPartition extends ShadowEnvironment
{
    @Implementation
    protected static File getDataDirectory()
    {
        return RuntimeEnvironment.getTempDirectory().createIfNotExists("data").toFile();
    }
}
