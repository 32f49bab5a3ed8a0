/*
 * Converts the WalletContents to JSON with walletContentsToJson and returns it to the Cordova
 * caller as the success result.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.wallet.WalletContents;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class WalletContentsUseCaseCallback extends BaseUseCaseCallback<WalletContents> {

    public WalletContentsUseCaseCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(final WalletContents walletContents) {
        try {
            callbackContext.success(jsonConverter.walletContentsToJson(walletContents));
        } catch (JSONException e) {
            // If conversion throws, success is skipped and the shared ERROR_CREATING_JSON error is
            // sent instead.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
