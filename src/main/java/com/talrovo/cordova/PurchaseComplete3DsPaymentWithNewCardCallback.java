package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.purchase.PurchaseResult;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class PurchaseComplete3DsPaymentWithNewCardCallback extends BaseUseCaseCallback<PurchaseResult> {

    public PurchaseComplete3DsPaymentWithNewCardCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * If the purchase result cannot be turned into JSON, JavaScript gets ERROR_CREATING_JSON even
     * though the payment was taken.
     */
    @Override
    public void onResponse(final PurchaseResult purchaseResult) {
        try {
            callbackContext.success(jsonConverter.purchaseResultToJson(purchaseResult));
        } catch (JSONException e) {
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
