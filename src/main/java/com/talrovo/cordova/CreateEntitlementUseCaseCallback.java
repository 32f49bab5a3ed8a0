/*
 * Converts the EntitlementSummary returned by the use case to JSON and sends it as the success
 * result. It uses entitlementSummaryToJson, the same shape the update callback returns.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.account.EntitlementSummary;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class CreateEntitlementUseCaseCallback extends BaseUseCaseCallback<EntitlementSummary> {

    public CreateEntitlementUseCaseCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(final EntitlementSummary entitlementSummary) {
        try {
            callbackContext.success(jsonConverter.entitlementSummaryToJson(entitlementSummary));
        } catch (JSONException e) {
            // A JSONException means success was never sent, so the caller gets the shared
            // ERROR_CREATING_JSON error.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
