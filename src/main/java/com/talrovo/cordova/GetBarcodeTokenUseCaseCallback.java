/*
 * Converts the BarcodeToken to JSON with barcodeTokenToJson and returns it to the Cordova caller
 * as success. The class also declares UseCaseCallback<BarcodeToken> directly.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.UseCaseCallback;
import com.belsavik.talrovo.sdk.models.abt.BarcodeToken;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class GetBarcodeTokenUseCaseCallback extends BaseUseCaseCallback<BarcodeToken> implements UseCaseCallback<BarcodeToken> {

    public GetBarcodeTokenUseCaseCallback(CallbackContext callbackContext, JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(BarcodeToken barcodeToken) {
        try {
            callbackContext.success(jsonConverter.barcodeTokenToJson(barcodeToken));
        } catch (JSONException e) {
            // The conversion throws before success is called, so the caller gets only the
            // ERROR_CREATING_JSON error.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
