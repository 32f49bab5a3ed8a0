package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.purchase.OrderSummary;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class PurchaseCreateOrderCallback extends BaseUseCaseCallback<OrderSummary> {

    public PurchaseCreateOrderCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * The order is kept in ObjectStorage.orderSummary before replying, because adding, removing and
     * finalising work on the order kept there.
     */
    @Override
    public void onResponse(final OrderSummary orderSummary) {
        ObjectStorage.orderSummary = orderSummary;
        try {
            callbackContext.success(jsonConverter.orderSummaryToJson(orderSummary));
        } catch (JSONException e) {
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
