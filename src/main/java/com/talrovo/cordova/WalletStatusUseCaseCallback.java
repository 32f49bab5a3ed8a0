/*
 * Converts the WalletStatus with walletStatusToJson and returns it to the Cordova caller as
 * success. The sync callback sends the same shape.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.wallet.WalletStatus;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class WalletStatusUseCaseCallback extends BaseUseCaseCallback<WalletStatus> {

    public WalletStatusUseCaseCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(final WalletStatus walletStatus) {
        try {
            callbackContext.success(jsonConverter.walletStatusToJson(walletStatus));
        } catch (JSONException e) {
            // Conversion fails before success is called, so only the ERROR_CREATING_JSON error is
            // sent.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
