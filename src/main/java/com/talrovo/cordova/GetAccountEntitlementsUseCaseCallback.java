/*
 * Converts the list of EntitlementSummary objects with entitlementSummaryListToJson and returns it
 * as the success result. Each element is serialised in the same shape that single-summary
 * callbacks use.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.account.EntitlementSummary;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class GetAccountEntitlementsUseCaseCallback extends BaseUseCaseCallback<List<EntitlementSummary>> {

    public GetAccountEntitlementsUseCaseCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(final List<EntitlementSummary> entitlementSummaries) {
        try {
            callbackContext.success(jsonConverter.entitlementSummaryListToJson(entitlementSummaries));
        } catch (JSONException e) {
            // Conversion fails before success is called, so only the ERROR_CREATING_JSON error
            // reaches the caller.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
