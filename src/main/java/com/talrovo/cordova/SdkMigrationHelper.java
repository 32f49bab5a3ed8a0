package com.talrovo.cordova;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belsavik.talrovo.sdk.models.data_migration.MigrationData;
import com.talrovo.platform.crypto.EncryptionManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.apache.cordova.CordovaInterface;

/**
 * Reads what the previous install kept for a brand and stage: the shared preferences
 * "<brandId>_<stage>", each value JSON encrypted with the brand's key (Base64).
 */
public class SdkMigrationHelper {

    private static final String WALLET_ID = "walletId";

    private final SharedPreferences previousData;
    private final EncryptionManager encryptionManager;

    public SdkMigrationHelper(String brandId, String stage, CordovaInterface cordova, EncryptionManager encryptionManager) {
        this.previousData = cordova.getActivity().getSharedPreferences(brandId + "_" + stage, Context.MODE_PRIVATE);
        this.encryptionManager = encryptionManager;
    }

    /**
     * The previous install's wallet, or null when there was no previous install.
     */
    public MigrationData createMigrationData() throws IOException, GeneralSecurityException {
        if (!previousData.contains(WALLET_ID)) {
            return null;
        }
        return new MigrationData(decrypt(WALLET_ID));
    }

    public StoredData loadStoredData(String key) throws IOException, GeneralSecurityException {
        return new StoredData(decrypt(key));
    }

    public void clearMigrationData() {
        previousData.edit().clear().commit();
    }

    private String decrypt(String key) throws IOException, GeneralSecurityException {
        String encrypted = previousData.getString(key, null);
        if (encrypted == null) {
            throw new IOException("The previous install kept no " + key);
        }
        return new String(encryptionManager.decrypt(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /**
     * One value of the previous install, as its JSON text.
     */
    public static class StoredData {

        private final String json;

        StoredData(String json) {
            this.json = json;
        }

        public byte[] getJSONUTF8Bytes() {
            return json.getBytes(StandardCharsets.UTF_8);
        }
    }
}
