/*
 * Encrypts and decrypts bytes with AES-GCM under one fixed key. Each output is self-contained: a
 * fresh 12-byte IV from EntropyGatherer, followed by the ciphertext with its 128-bit tag.
 */
package com.talrovo.platform.crypto;

import com.talrovo.android.platform.system.EntropyGatherer;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM under one key: the 12-byte IV leads the encrypted bytes.
 */
public class EncryptionManager {

    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SecretKeySpec key;
    private final EntropyGatherer entropyGatherer;

    EncryptionManager(byte[] key, EntropyGatherer entropyGatherer) {
        this.key = new SecretKeySpec(key, "AES");
        this.entropyGatherer = entropyGatherer;
    }

    public byte[] encrypt(byte[] data) throws GeneralSecurityException {
        // A new IV is drawn for every call, because reusing an IV under the same GCM key breaks
        // both secrecy and integrity.
        byte[] iv = entropyGatherer.gatherBytes(IV_LENGTH);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(data);
        // For example, 5 input bytes give 5 + 16 tag bytes, so the result is 12 + 21 = 33 bytes,
        // with the IV first.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    public byte[] decrypt(byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is taken from the first 12 bytes, so input shorter than 12 + 16 = 28 bytes cannot
        // hold an IV and tag. Any changed byte makes doFinal throw AEADBadTagException.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
