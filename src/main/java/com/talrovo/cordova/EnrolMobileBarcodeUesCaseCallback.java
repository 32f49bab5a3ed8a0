/*
 * Reports a bare success to the Cordova caller when the use case responds. The BarcodeToken it
 * receives is not converted or passed on.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.abt.BarcodeToken;

import org.apache.cordova.CallbackContext;

public class EnrolMobileBarcodeUesCaseCallback extends BaseUseCaseCallback<BarcodeToken> {

    public EnrolMobileBarcodeUesCaseCallback(CallbackContext callbackContext, JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(BarcodeToken barcodeToken) {
        callbackContext.success();
    }
}
