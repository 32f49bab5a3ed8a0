package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.purchase.FinalisedOrder;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class FinalisedOrderCallback extends BaseUseCaseCallback<FinalisedOrder> {

    public FinalisedOrderCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * The finalised order is kept in ObjectStorage.finalisedOrder before replying, because the
     * complete-purchase actions pay the order kept there.
     */
    @Override
    public void onResponse(final FinalisedOrder finalisedOrder) {
        ObjectStorage.finalisedOrder = finalisedOrder;
        try {
            callbackContext.success(jsonConverter.finalisedOrderToJson(finalisedOrder));
        } catch (JSONException e) {
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
