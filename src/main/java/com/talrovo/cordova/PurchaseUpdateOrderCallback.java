/*
 * Receives an updated OrderSummary from the SDK and stores it as the shared current order in
 * ObjectStorage. It then answers the Cordova call with the order's JSON, or with
 * ERROR_CREATING_JSON.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.purchase.OrderSummary;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class PurchaseUpdateOrderCallback extends BaseUseCaseCallback<OrderSummary> {

    public PurchaseUpdateOrderCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * The changed order replaces the one in ObjectStorage.orderSummary before replying, so later
     * changes build on it.
     */
    @Override
    public void onResponse(final OrderSummary orderSummary) {
        // Stored even when the conversion below fails, so the native order stays current whatever
        // JavaScript is told.
        ObjectStorage.orderSummary = orderSummary;
        try {
            callbackContext.success(jsonConverter.orderSummaryToJson(orderSummary));
        } catch (JSONException e) {
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
