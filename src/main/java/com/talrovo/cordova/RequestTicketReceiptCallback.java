package com.talrovo.cordova;

import org.apache.cordova.CallbackContext;

public class RequestTicketReceiptCallback extends BaseUseCaseCallback<Void> {

    public RequestTicketReceiptCallback(CallbackContext callbackContext, JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * The receipt is sent by the SDK; success() only resolves the call.
     */
    @Override
    public void onResponse(Void data) {
        callbackContext.success();
    }
}
