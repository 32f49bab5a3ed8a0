/*
 * Passes the wallet id String straight to the Cordova caller as the success message. There is no
 * JSON conversion and no error path here.
 */
package com.talrovo.cordova;

import org.apache.cordova.CallbackContext;

public class WalletIdUseCaseCallback extends BaseUseCaseCallback<String> {

    public WalletIdUseCaseCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(final String walletId) {
        callbackContext.success(walletId);
    }
}
