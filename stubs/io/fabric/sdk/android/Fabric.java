/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric; the SDK is not served by any registry): it
 * keeps the kits given to with() and hands them out by class. Nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric
{
    private static volatile Fabric s_instance;

    private final Map<Class<? extends Kit>, Kit> m_kits = new LinkedHashMap<>();

    private Fabric(Kit... kits)
    {
        for (Kit kit : kits)
        {
            m_kits.put(kit.getClass(), kit);
        }
    }

    /**
     * Starts Fabric with the given kits. Unlike the real SDK, which keeps its first instance, every
     * call starts anew, so an application created again on the same JVM (one per test) gets its
     * own kits.
     */
    public static Fabric with(Context context, Kit... kits)
    {
        Fabric fabric = new Fabric(kits);
        s_instance = fabric;
        return fabric;
    }

    /**
     * Returns the kit of that class given to the last with(), or null when none was given. Throws
     * IllegalStateException before with() has run, as the real SDK does.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass)
    {
        Fabric fabric = s_instance;
        if (fabric == null)
        {
            throw new IllegalStateException("Must Initialize Fabric before using singleton()");
        }
        return kitClass.cast(fabric.m_kits.get(kitClass));
    }
}
