package com.fendaria.keywrap;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.UUID;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Handles all key management by saving, retrieving, and deleting the SecretKey to and from the internal
 * memory.
 * It does not have ownership of the database.
 * <p>
 * This class accesses the {@link KeyWrapperFactory} to create an instance of the {@link
 * KeyWrapper} in order to wrap and unwrap keys.
 */
public class DatabaseKeyManager {
    /**
     * Keystore alias of the one RSA key pair that wraps both key files below.
     */
    private static final String KEY_WRAPPER_ALIAS = "database";

    /**
     * File names under the app's files directory. Renaming either one means the existing file is
     * no longer found and a new key is generated, so data encrypted with the old key cannot be
     * opened.
     */
    static final String KEY_FILE_AES = "fendaria.key";
    static final String KEY_FILE_PASSWORD = "database.key";
    static final String KEY_ALGORITHM = "AES";

    private static final int KEY_SIZE = 256;

    private static DatabaseKeyManager databaseKeyManager;
    private static KeyWrapperFactory keyWrapperFactory;

    /**
     * The constructor overwrites the static factory, so a factory set before the first Instance()
     * call is replaced.
     */
    private DatabaseKeyManager() {
        keyWrapperFactory = new KeyWrapperFactory();
    }

    /**
     * Created lazily on the first call and shared afterwards.
     */
    public static DatabaseKeyManager Instance() {
        if (databaseKeyManager == null) {
            databaseKeyManager = new DatabaseKeyManager();
        }
        return databaseKeyManager;
    }

    /**
     * Writes the static field used by every static helper here; it takes effect only if called
     * after Instance().
     */
    public final void setKeyWrapperFactory(final KeyWrapperFactory keyWrapperFactory) {
        DatabaseKeyManager.keyWrapperFactory = keyWrapperFactory;
    }

    /**
     * Returns the database password, creating and storing a new one if none is stored yet.
     * The context can be an activity or the application context.
     *
     * @param context - the context in which the App is run (an activity or
     *                application context)
     * @return the database password
     * @throws GeneralSecurityException - if the stored key cannot be read
     */
    public final String getDatabasePassword(final Context context) throws GeneralSecurityException {
        // Always use the application context.
        // Retrieve the database password or create one
        final Context applicationContext = context.getApplicationContext();

        final File keyFile = getKeyFile(applicationContext, KEY_FILE_PASSWORD);
        // Only a missing file triggers generation. A present but unreadable file is not replaced;
        // reading it fails instead.
        if (!keyFile.exists()) {
            final SecretKey secretKey = generateSecretKeyPassword();
            writeWrappedKey(applicationContext, secretKey, keyFile);
        }

        // Even a freshly generated password is read back through unwrap, so the returned value is
        // always what the file holds.
        final SecretKey key = readWrappedKey(applicationContext, keyFile);
        // The stored bytes are 32 ASCII hex characters, so this gives back the same 32-character
        // string.
        return new String(key.getEncoded());
    }

    /**
     * Returns the key to encrypt or decrypt the database, creating and storing a new one
     * if none is stored yet.
     * The context can be an activity or the application context.
     *
     * @param context - the context in which the App is run (an activity or
     *                application context)
     * @return the SecretKey object
     * @throws GeneralSecurityException - if the stored key cannot be read
     */
    public final SecretKey getDatabaseKey(final Context context) throws GeneralSecurityException {
        // Always use the application context.
        // Retrieve the database key or create one
        final Context applicationContext = context.getApplicationContext();

        final File keyFile = getKeyFile(applicationContext, KEY_FILE_AES);
        if (!keyFile.exists()) {
            final SecretKey secretKey = generateSecretKey();
            writeWrappedKey(applicationContext, secretKey, keyFile);
        }

        return readWrappedKey(applicationContext, keyFile);
    }

    /**
     * Delete key file from the device.
     *
     * @param context - the context in which the App is run (an activity or
     *                application context)
     */
    public static void DeleteSecretKey(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        deleteKeyFile(applicationContext, KEY_FILE_AES);
    }

    /**
     * Delete key file from the device.
     *
     * @param context - the context in which the App is run (an activity or
     *                application context)
     */
    public static void DeleteDatabasePassword(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        deleteKeyFile(applicationContext, KEY_FILE_PASSWORD);
    }

    /**
     * Generate a new key.
     */
    static SecretKey generateSecretKey() throws NoSuchAlgorithmException {
        final KeyGenerator keyGen = KeyGenerator.getInstance(KEY_ALGORITHM);
        keyGen.init(KEY_SIZE);
        return keyGen.generateKey();
    }

    static SecretKey generateSecretKeyPassword() {
        // A 36-character UUID minus its 4 hyphens leaves 32 hex characters, which become 32 key
        // bytes.
        String guid = UUID.randomUUID().toString();
        guid = guid.replaceAll("-", "");
        return new SecretKeySpec(guid.getBytes(StandardCharsets.UTF_8), KEY_ALGORITHM);
    }

    /**
     * Creates a KeyWrapper and uses it to encrypt and save the SecretKey to
     * internal memory.
     */
    static void writeWrappedKey(final Context context, final SecretKey key, final File keyFile)
            throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            CertificateException, IllegalBlockSizeException, NoSuchPaddingException {
        // I/O failures come out unchecked, while keystore and cipher failures stay checked.
        try {
            final KeyWrapper keyWrapper = keyWrapperFactory.createInstance(context, KEY_WRAPPER_ALIAS);
            final byte[] wrappedKey = keyWrapper.wrap(key);
            try (OutputStream out = new FileOutputStream(keyFile)) {
                out.write(wrappedKey);
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not wrap key and write to file", e);
        }
    }

    /**
     * Creates a KeyWrapper and uses it to decrypt and retrieve the SecretKey
     */
    static SecretKey readWrappedKey(final Context context, final File keyFile) throws GeneralSecurityException {
        // A malformed wrapped key (IllegalArgumentException) surfaces as GeneralSecurityException,
        // while a read failure surfaces as RuntimeException.
        try {
            final KeyWrapper keyWrapper = keyWrapperFactory.createInstance(context, KEY_WRAPPER_ALIAS);
            final byte[] wrappedKey = readFully(keyFile);
            try {
                return keyWrapper.unwrap(wrappedKey);
            } catch (IllegalArgumentException e) {
                throw new GeneralSecurityException("Failed to read database using key.", e);
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not read database", e);
        }
    }

    static void deleteKeyFile(final Context context, final String keyFileName) {
        final File file = getKeyFile(context, keyFileName);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    static File getKeyFile(final Context context, final String keyFileName) {
        return new File(context.getFilesDir(), keyFileName);
    }

    private static void writeFully(final File file, final byte[] keyBytes) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(keyBytes);
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks whatever its length.
     */
    private static byte[] readFully(final File file) throws IOException {
        try (InputStream input = new FileInputStream(file)) {
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            final byte[] readBuffer = new byte[1024];
            int read;

            while ((read = input.read(readBuffer)) != -1) {
                buffer.write(readBuffer, 0, read);
            }
            return buffer.toByteArray();
        }
    }
}
