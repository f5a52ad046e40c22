// Stand-in for the phone's Android keystore, installed by the host side (tests, start command);
// the app never calls install(). Keys live in memory for the life of the process. See stubs/README.md.
package com.fendaria.stubs.keystore;

import android.security.KeyPairGeneratorSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * KeyPairGenerator "RSA" of the AndroidKeyStore stand-in: takes a KeyPairGeneratorSpec, makes a
 * real RSA key pair with the JDK's own generator and stores it under the spec's alias.
 */
public final class StandInRsaKeyPairGeneratorSpi extends KeyPairGeneratorSpi
{
    private static final int DEFAULT_KEY_SIZE = 2048;   // the Android keystore's RSA default

    private String m_alias;
    private int m_keySize;
    private SecureRandom m_random;

    @Override
    public void initialize(int keysize, SecureRandom random)
    {
        throw new InvalidParameterException("AndroidKeyStore KeyPairGenerator needs a KeyPairGeneratorSpec");
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException
    {
        if (!(params instanceof KeyPairGeneratorSpec))
        {
            throw new InvalidAlgorithmParameterException("the AndroidKeyStore stand-in takes only a KeyPairGeneratorSpec, got " + params);
        }
        KeyPairGeneratorSpec spec = (KeyPairGeneratorSpec) params;
        if (spec.getKeyType() != null && !"RSA".equalsIgnoreCase(spec.getKeyType()))
        {
            throw new InvalidAlgorithmParameterException("key type " + spec.getKeyType() + " given to the RSA generator");
        }
        m_alias = spec.getKeystoreAlias();
        m_keySize = (spec.getKeySize() > 0) ? spec.getKeySize() : DEFAULT_KEY_SIZE;
        m_random = random;
    }

    @Override
    public KeyPair generateKeyPair()
    {
        if (m_alias == null)
        {
            throw new IllegalStateException("AndroidKeyStore KeyPairGenerator not initialized with a KeyPairGeneratorSpec");
        }
        try
        {
            KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA");
            if (m_random != null)
            {
                jdk.initialize(m_keySize, m_random);
            }
            else
            {
                jdk.initialize(m_keySize);
            }
            KeyPair pair = jdk.generateKeyPair();
            StandInKeyStoreSpi.ENTRIES.put(m_alias, new StandInKeyStoreSpi.Entry(pair.getPrivate(), pair.getPublic()));
            return pair;
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
