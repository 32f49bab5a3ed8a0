/*
 * Resolves its Cordova call with no message once the SDK responds; failures reach JavaScript
 * through BaseUseCaseCallback.onError.
 */
package com.talrovo.cordova;

import org.apache.cordova.CallbackContext;

public class StorageSaveDataCallback extends BaseUseCaseCallback<Void> {

    public StorageSaveDataCallback(CallbackContext callbackContext, JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(Void data) {
        // The Void response carries nothing to send.
        callbackContext.success();
    }
}
