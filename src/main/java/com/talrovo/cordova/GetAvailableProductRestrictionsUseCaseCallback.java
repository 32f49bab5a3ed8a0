/*
 * Converts the list of ProductRestriction objects to JSON with productRestrictionListToJson and
 * returns it to the Cordova caller as the success result.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.account.ProductRestriction;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class GetAvailableProductRestrictionsUseCaseCallback extends BaseUseCaseCallback<List<ProductRestriction>> {

    public GetAvailableProductRestrictionsUseCaseCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(final List<ProductRestriction> productRestrictions) {
        try {
            callbackContext.success(jsonConverter.productRestrictionListToJson(productRestrictions));
        } catch (JSONException e) {
            // If the converter throws JSONException, success is skipped and the caller receives
            // the shared ERROR_CREATING_JSON error instead.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
