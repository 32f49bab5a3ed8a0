/*
 * Reads the whole asset into memory, decodes it as UTF-8, and trims surrounding whitespace such as
 * a trailing newline. The rest is decoded from Base64 into the key bytes.
 */
package com.talrovo.android.platform.crypto;

import android.content.res.AssetManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a brand's key from its file in the app's assets: the AES key's bytes in Base64.
 */
public class EncryptionKeyLoader {

    private final String fileName;
    private final AssetManager assets;

    public EncryptionKeyLoader(String fileName, AssetManager assets) {
        this.fileName = fileName;
        this.assets = assets;
    }

    public byte[] loadKey() throws IOException {
        try (InputStream inputStream = assets.open(fileName)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            // Only the count that read returns is copied; -1 marks the end of the asset.
            for (int read; (read = inputStream.read(buffer)) != -1; ) {
                text.write(buffer, 0, read);
            }
            return Base64.decode(text.toString("UTF-8").trim(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Bad Base64 becomes an IOException, so callers handle one exception type.
            throw new IOException("Unreadable key file " + fileName, e);
        }
    }
}
