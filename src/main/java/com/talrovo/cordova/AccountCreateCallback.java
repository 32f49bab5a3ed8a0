/*
 * Converts the created UserAccount to JSON with the shared converter and returns it to the Cordova
 * caller as the success result.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.account.UserAccount;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class AccountCreateCallback extends BaseUseCaseCallback<UserAccount> {

    public AccountCreateCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(final UserAccount userAccount) {
        try {
            callbackContext.success(jsonConverter.userAccountToJson(userAccount));
        } catch (JSONException e) {
            // A JSONException is thrown before success is called, so the caller gets only the
            // shared ERROR_CREATING_JSON error.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }

}
