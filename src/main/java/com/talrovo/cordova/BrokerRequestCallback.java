package com.talrovo.cordova;

import org.apache.cordova.CallbackContext;

public class BrokerRequestCallback extends BaseUseCaseCallback<String> {

    public BrokerRequestCallback(CallbackContext callbackContext, JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * The broker's response body is passed through unchanged, with no JSON conversion.
     */
    @Override
    public void onResponse(String response) {
        callbackContext.success(response);
    }
}
