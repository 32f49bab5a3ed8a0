/*
 * Gives alias-based access to a supplied KeyStore to read keys and entries, store secret keys and
 * delete entries. Reads pass a null password or protection parameter. Any exception from the
 * keystore reaches the caller unchanged. Every key stored here gets the same import protection,
 * which getSecretKeyProtectionParameter builds fresh on each call.
 */
package com.talrovo.android.platform.storage.boefs;

import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.SecretKey;

class KeyStoreProxy {

    private final KeyStore keyStore;

    KeyStoreProxy(final KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    Key getKey(final String alias) throws Exception {
        try {
            return keyStore.getKey(alias, null);
        } catch (Exception e) {
            throw e;
        }
    }

    KeyStore.Entry getEntry(final String alias) throws Exception {
        try {
            return keyStore.getEntry(alias, null);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Wraps the key as a secret-key entry and imports it with the fixed protection below. A stored
     * key can then be used only to encrypt and decrypt with CBC and PKCS7 padding.
     */
    void setEntry(final String alias, final SecretKey key) throws Exception {
        try {
            final KeyStore.Entry keyStoreEntry = new KeyStore.SecretKeyEntry(key);
            final KeyStore.ProtectionParameter protectionParameter = getSecretKeyProtectionParameter();
            keyStore.setEntry(alias, keyStoreEntry, protectionParameter);
        } catch (Exception e) {
            throw e;
        }
    }

    void deleteEntry(final String alias) throws Exception {
        try {
            keyStore.deleteEntry(alias);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Get a protection parameter for a key.
     * @return Protection parameter for the key.
     */
    private KeyStore.ProtectionParameter getSecretKeyProtectionParameter() {
        // setRandomizedEncryptionRequired(false) lets callers supply their own IV when they
        // encrypt with the stored key.
        return (new KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT))
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setRandomizedEncryptionRequired(false)
                .setUserAuthenticationRequired(false)
                .build();
    }

}
