// Stand-in for the phone's Android keystore, installed by the host side (tests, start command);
// the app never calls install(). Keys live in memory for the life of the process. See stubs/README.md.
package com.fendaria.stubs.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * KeyStore "AndroidKeyStore": the key pairs made by StandInRsaKeyPairGeneratorSpi, by alias, held
 * in one in-memory map shared by all KeyStore instances (like the device's keystore). Entries
 * cannot be imported; they come only from the key pair generator, as in keywrap.
 */
public final class StandInKeyStoreSpi extends KeyStoreSpi
{
    static final class Entry
    {
        final PrivateKey privateKey;
        final Certificate certificate;
        final Date created = new Date();

        Entry(PrivateKey privateKey, PublicKey publicKey)
        {
            this.privateKey = privateKey;
            this.certificate = new PublicKeyCertificate(publicKey);
        }
    }

    static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    /**
     * An input stream given here is ignored in this stub, whereas Android's keystore rejects any
     * stream that is not null.
     */
    @Override
    public void engineLoad(InputStream stream, char[] password)
    {
        // Nothing to load: the store lives in memory.
    }

    @Override
    public void engineStore(OutputStream stream, char[] password)
    {
        throw new UnsupportedOperationException("the AndroidKeyStore stand-in cannot be stored");
    }

    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam)
    {
        Entry entry = ENTRIES.get(alias);
        if (entry == null)
        {
            return null;
        }
        return new KeyStore.PrivateKeyEntry(entry.privateKey, new Certificate[]{entry.certificate});
    }

    @Override
    public Key engineGetKey(String alias, char[] password)
    {
        Entry entry = ENTRIES.get(alias);
        return (entry == null) ? null : entry.privateKey;
    }

    @Override
    public Certificate engineGetCertificate(String alias)
    {
        Entry entry = ENTRIES.get(alias);
        return (entry == null) ? null : entry.certificate;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias)
    {
        Entry entry = ENTRIES.get(alias);
        return (entry == null) ? null : new Certificate[]{entry.certificate};
    }

    @Override
    public Date engineGetCreationDate(String alias)
    {
        Entry entry = ENTRIES.get(alias);
        return (entry == null) ? null : new Date(entry.created.getTime());
    }

    /**
     * Android's keystore can import a private key together with its certificate chain, but this
     * stub throws on every such import, in both overloads.
     */
    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
            throws KeyStoreException
    {
        throw new KeyStoreException("the AndroidKeyStore stand-in takes keys only from its KeyPairGenerator");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException
    {
        throw new KeyStoreException("the AndroidKeyStore stand-in takes keys only from its KeyPairGenerator");
    }

    /**
     * Android's keystore can hold trusted certificate entries, but this stub refuses them, so
     * engineIsCertificateEntry returns false for every alias.
     */
    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException
    {
        throw new KeyStoreException("the AndroidKeyStore stand-in takes keys only from its KeyPairGenerator");
    }

    @Override
    public void engineDeleteEntry(String alias)
    {
        ENTRIES.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases()
    {
        return Collections.enumeration(ENTRIES.keySet());
    }

    @Override
    public boolean engineContainsAlias(String alias)
    {
        return ENTRIES.containsKey(alias);
    }

    @Override
    public int engineSize()
    {
        return ENTRIES.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias)
    {
        return ENTRIES.containsKey(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias)
    {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert)
    {
        for (Map.Entry<String, Entry> e : ENTRIES.entrySet())
        {
            if (e.getValue().certificate == cert)
            {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * The JCA wants a certificate beside a private key; keywrap only reads its public key, so this
     * one holds just that (the phone's keystore makes a self-signed X.509 certificate instead).
     */
    static final class PublicKeyCertificate extends Certificate
    {
        private final PublicKey publicKey;

        PublicKeyCertificate(PublicKey publicKey)
        {
            super("AndroidKeyStoreStandIn");
            this.publicKey = publicKey;
        }

        @Override
        public PublicKey getPublicKey()
        {
            return publicKey;
        }

        @Override
        public byte[] getEncoded() throws CertificateEncodingException
        {
            throw new CertificateEncodingException("stand-in certificate holds only a public key");
        }

        @Override
        public void verify(PublicKey key) throws CertificateException
        {
            throw new CertificateException("stand-in certificate holds only a public key");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws CertificateException
        {
            throw new CertificateException("stand-in certificate holds only a public key");
        }

        @Override
        public String toString()
        {
            return "AndroidKeyStore stand-in certificate for " + publicKey.getAlgorithm() + " public key";
        }
    }
}
