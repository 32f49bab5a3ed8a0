/*
 * Wraps the brand's EncryptionManager for strings. Text is UTF-8 encoded, encrypted, then Base64
 * encoded without line breaks, and decrypt undoes these steps in reverse order.
 */
package com.talrovo.platform.crypto;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * Encrypts and decrypts text with the brand's key; encrypted text is Base64.
 */
public class EncryptionHelper {

    private final EncryptionManagerFactory encryptionManagerFactory;

    public EncryptionHelper(EncryptionManagerFactory encryptionManagerFactory) {
        this.encryptionManagerFactory = encryptionManagerFactory;
    }

    public String encrypt(String decrypted) throws IOException {
        try {
            // getInstance loads the key on its first use, and that load can throw IOException.
            byte[] encrypted = encryptionManagerFactory.getInstance().encrypt(decrypted.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Cipher errors are rethrown as IOException, so encrypt callers handle one exception
            // type. decrypt instead lets GeneralSecurityException through, for example when the
            // GCM tag does not match.
            throw new IOException("Encryption failed", e);
        }
    }

    public String decrypt(String encrypted) throws IOException, GeneralSecurityException {
        byte[] decrypted = encryptionManagerFactory.getInstance().decrypt(Base64.decode(encrypted, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }
}
