/*
 * Converts the list of AccountToken objects with travelTokenListToJson and returns the resulting
 * JSON to the Cordova caller as the success result.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.abt.AccountToken;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class GetTravelTokensUseCaseCallback extends BaseUseCaseCallback<List<AccountToken>> {

    public GetTravelTokensUseCaseCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(final List<AccountToken> travelTokens) {
        try {
            callbackContext.success(jsonConverter.travelTokenListToJson(travelTokens));
        } catch (JSONException e) {
            // A conversion failure skips success, and the shared ERROR_CREATING_JSON error is sent
            // in its place.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
