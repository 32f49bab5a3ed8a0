/*
 * Converts the LoginStatus to JSON with the shared converter and returns it to the Cordova caller
 * as the success payload.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.account.LoginStatus;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class AccountLoginStatusCallback extends BaseUseCaseCallback<LoginStatus> {

    public AccountLoginStatusCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(final LoginStatus loginStatus) {
        try {
            callbackContext.success(jsonConverter.loginStatusToJson(loginStatus));
        } catch (JSONException e) {
            // The converter throws before success is called, so a conversion failure sends only
            // the shared ERROR_CREATING_JSON error.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
