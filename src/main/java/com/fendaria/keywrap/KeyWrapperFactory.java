/*
 * Creates KeyWrapper instances backed by an RSA key pair that the Android keystore holds under the
 * given alias. An IOException raised while the keystore is set up becomes an unchecked
 * RuntimeException, while the checked security exceptions reach the caller unchanged.
 */
package com.fendaria.keywrap;

import android.content.Context;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.NoSuchPaddingException;

public final class KeyWrapperFactory {
    /**
     * Returns a new instance of KeyWrapper.
     */
    public final KeyWrapper createInstance(Context context, String alias)
            throws InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            CertificateException, NoSuchPaddingException {
        try {
            // Each call builds a new wrapper, which reloads the keystore and generates the key
            // pair if the alias is absent.
            return new RsaKeyWrapper(context, alias);
        } catch (IOException e) {
            throw new RuntimeException("Could not create KeyWrapper", e);
        }
    }
}
