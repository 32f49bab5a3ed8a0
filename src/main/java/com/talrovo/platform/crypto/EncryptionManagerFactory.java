/*
 * Creates one EncryptionManager on first use from the key that EncryptionKeyLoader loads, then
 * returns that same manager on every later call. Because getInstance is synchronized, concurrent
 * first calls load the key only once.
 */
package com.talrovo.platform.crypto;

import com.talrovo.android.platform.crypto.EncryptionKeyLoader;
import com.talrovo.android.platform.system.EntropyGatherer;

import java.io.IOException;

/**
 * Hands out the brand's EncryptionManager, loading its key on first use.
 */
public class EncryptionManagerFactory {

    private final EncryptionKeyLoader encryptionKeyLoader;
    private final EntropyGatherer entropyGatherer;
    private EncryptionManager instance;

    public EncryptionManagerFactory(EncryptionKeyLoader encryptionKeyLoader, EntropyGatherer entropyGatherer) {
        this.encryptionKeyLoader = encryptionKeyLoader;
        this.entropyGatherer = entropyGatherer;
    }

    public synchronized EncryptionManager getInstance() throws IOException {
        if (instance == null) {
            // If loadKey throws, instance stays null and the next call tries again.
            instance = new EncryptionManager(encryptionKeyLoader.loadKey(), entropyGatherer);
        }
        return instance;
    }
}
