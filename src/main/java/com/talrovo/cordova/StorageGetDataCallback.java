package com.talrovo.cordova;

import org.apache.cordova.CallbackContext;

public class StorageGetDataCallback extends BaseUseCaseCallback<byte[]> {

    public StorageGetDataCallback(CallbackContext callbackContext, JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * The stored bytes go back as the text they were saved from (UTF-8, Android's default charset).
     */
    @Override
    public void onResponse(byte[] data) {
        callbackContext.success(new String(data));
    }
}
