/*
 * Returns the WalletStatus produced by the sync as JSON via walletStatusToJson, the same shape the
 * wallet-status callback sends.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.wallet.WalletStatus;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class WalletSyncUseCaseCallback extends BaseUseCaseCallback<WalletStatus> {

    public WalletSyncUseCaseCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(final WalletStatus walletStatus) {
        try {
            callbackContext.success(jsonConverter.walletStatusToJson(walletStatus));
        } catch (JSONException e) {
            // A JSONException skips success, and the caller receives the shared
            // ERROR_CREATING_JSON error.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
