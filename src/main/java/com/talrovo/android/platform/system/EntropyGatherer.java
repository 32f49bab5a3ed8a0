package com.talrovo.android.platform.system;

import java.security.SecureRandom;

/**
 * Random bytes for keys and IVs, from the platform's SecureRandom.
 */
public class EntropyGatherer {

    private final SecureRandom secureRandom = new SecureRandom();

    public byte[] gatherBytes(int count) {
        byte[] bytes = new byte[count];
        secureRandom.nextBytes(bytes);
        return bytes;
    }
}
