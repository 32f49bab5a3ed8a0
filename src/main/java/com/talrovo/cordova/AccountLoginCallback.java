/*
 * Converts the LoginResponse to JSON through the shared converter and sends that object to the
 * Cordova caller as the success result.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.account.LoginResponse;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class AccountLoginCallback extends BaseUseCaseCallback<LoginResponse> {

    public AccountLoginCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(final LoginResponse loginResponse) {
        try {
            callbackContext.success(jsonConverter.loginResponseToJson(loginResponse));
        } catch (JSONException e) {
            // When conversion fails, success is never reached and the caller receives the
            // ERROR_CREATING_JSON error instead.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
