/*
 * Passes the String response straight to the Cordova caller as the success message. There is no
 * JSON conversion, so there is no conversion error path.
 */
package com.talrovo.cordova;

import org.apache.cordova.CallbackContext;

public class GetAccountHistoryUseCaseCallback extends BaseUseCaseCallback<String> {

    public GetAccountHistoryUseCaseCallback(CallbackContext callbackContext, JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(String response) {
        callbackContext.success(response);
    }
}
