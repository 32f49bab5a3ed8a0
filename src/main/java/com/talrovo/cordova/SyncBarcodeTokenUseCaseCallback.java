/*
 * Answers the Cordova call with a bare success and no payload once the use case delivers its Void
 * result.
 */
package com.talrovo.cordova;

import org.apache.cordova.CallbackContext;

public class SyncBarcodeTokenUseCaseCallback extends BaseUseCaseCallback<Void> {
    public SyncBarcodeTokenUseCaseCallback(CallbackContext callbackContext, JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(Void token) {
        callbackContext.success();
    }
}
