/*
 * Encrypts and decrypts SecretKeys with RSA in PKCS1 padding, using a key pair kept in the Android
 * keystore. The constructor loads the keystore, generates a pair for the alias only if none
 * exists, and keeps its public and private keys. wrap uses the public key, and unwrap uses the
 * private key and rebuilds an AES SecretKey. One Cipher is reinitialised on every call, so a
 * single instance must not wrap and unwrap concurrently.
 */
package com.fendaria.keywrap;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

/**
 * Wraps and Unwraps a SecretKey.
 */
final class RsaKeyWrapper implements KeyWrapper {
    private final Cipher cipher;
    private final KeyPair keyPair;

    public RsaKeyWrapper(Context context, String alias) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore takes no input stream, but it must be loaded before containsAlias
        // or getEntry can be called.
        keyStore.load(null);

        // Reusing an existing pair keeps keys that were wrapped earlier readable by new instances.
        if (!keyStore.containsAlias(alias)) {
            createKeyPair(context, alias);
        }

        KeyStore.PrivateKeyEntry privateKeyEntry;
        try {
            // The entry is read with no protection parameter and cast to a private-key entry.
            privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
        } catch (NullPointerException e) {
            // Recreate the key pair and try again
            keyStore.deleteEntry(alias);
            // After the entry is deleted and regenerated, anything wrapped with the old pair can
            // no longer be unwrapped.
            createKeyPair(context, alias);
            final KeyStore.Entry entry = keyStore.getEntry(alias, null);
            privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
        }

        // The public key is taken from the entry's self-signed certificate.
        final PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();
        final PrivateKey privateKey = privateKeyEntry.getPrivateKey();
        keyPair = new KeyPair(publicKey, privateKey);
    }

    private static void createKeyPair(Context context, String alias)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            NoSuchProviderException {
        final Calendar start = new GregorianCalendar();
        final Calendar end = new GregorianCalendar();
        // The certificate is valid from now until 100 years later.
        end.add(Calendar.YEAR, 100);

        // The subject is CN plus the alias, and the serial number is 1.
        final KeyPairGeneratorSpec spec = (new KeyPairGeneratorSpec.Builder(context))
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        final KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        gen.initialize(spec);
        // Generating through the AndroidKeyStore provider stores the pair under the alias, so the
        // returned pair is dropped and read back by the constructor.
        gen.generateKeyPair();
    }

    @Override
    public final byte[] wrap(final SecretKey key)
            throws InvalidKeyException, IllegalBlockSizeException {
        // The shared cipher may still be in unwrap mode, so it is set to wrap mode before each
        // use.
        cipher.init(Cipher.WRAP_MODE, keyPair.getPublic());
        return cipher.wrap(key);
    }

    @Override
    public final SecretKey unwrap(final byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException {
        cipher.init(Cipher.UNWRAP_MODE, keyPair.getPrivate());
        // The result is rebuilt as a secret key whose algorithm is
        // DatabaseKeyManager.KEY_ALGORITHM, which is AES.
        return (SecretKey) cipher.unwrap(data, DatabaseKeyManager.KEY_ALGORITHM, Cipher.SECRET_KEY);
    }
}
