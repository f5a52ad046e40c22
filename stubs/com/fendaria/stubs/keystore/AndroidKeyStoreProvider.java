// Stand-in for the phone's Android keystore, installed by the host side (tests, start command);
// the app never calls install(). Keys live in memory for the life of the process. See stubs/README.md.
package com.fendaria.stubs.keystore;

import java.security.Provider;
import java.security.Security;

/**
 * A JCA provider named "AndroidKeyStore" offering what com.fendaria.keywrap uses: the KeyStore
 * type "AndroidKeyStore" and the KeyPairGenerator "RSA" initialised with a KeyPairGeneratorSpec.
 * Cipher work is left to the JDK's own providers.
 */
public final class AndroidKeyStoreProvider extends Provider
{
    public static final String NAME = "AndroidKeyStore";

    private AndroidKeyStoreProvider()
    {
        super(NAME, 1.0, "Host stand-in for the Android keystore (in memory)");
        putService(new Service(this, "KeyStore", NAME, StandInKeyStoreSpi.class.getName(), null, null)
        {
            @Override
            public Object newInstance(Object constructorParameter)
            {
                return new StandInKeyStoreSpi();
            }
        });
        putService(new Service(this, "KeyPairGenerator", "RSA", StandInRsaKeyPairGeneratorSpi.class.getName(), null, null)
        {
            @Override
            public Object newInstance(Object constructorParameter)
            {
                return new StandInRsaKeyPairGeneratorSpi();
            }
        });
    }

    /**
     * Registers the provider (lowest priority) unless this very class is already registered. A
     * provider of the same name from another class loader (e.g. an earlier Robolectric sandbox)
     * is replaced, since it would not recognise this loader's android.security classes.
     */
    public static synchronized void install()
    {
        Provider existing = Security.getProvider(NAME);
        if (existing != null && existing.getClass() == AndroidKeyStoreProvider.class)
        {
            return;
        }
        if (existing != null)
        {
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreProvider());
    }
}
