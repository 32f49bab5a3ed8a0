/*
 * Converts the updated EntitlementSummary with entitlementSummaryToJson and returns it as the
 * success result. This is the same JSON shape the create-entitlement callback sends.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.account.EntitlementSummary;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class UpdateEntitlementForEntitlementSummaryUseCaseCallback extends BaseUseCaseCallback<EntitlementSummary> {

    public UpdateEntitlementForEntitlementSummaryUseCaseCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(final EntitlementSummary entitlementSummary) {
        try {
            callbackContext.success(jsonConverter.entitlementSummaryToJson(entitlementSummary));
        } catch (JSONException e) {
            // Conversion throws before success is called, so the caller receives only the
            // ERROR_CREATING_JSON error.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
