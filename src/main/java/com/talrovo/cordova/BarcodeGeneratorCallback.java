package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.generators.BarcodeGenerator;
import com.belsavik.talrovo.sdk.generators.abt.PayloadGenerationResult;

import org.apache.cordova.CallbackContext;

public class BarcodeGeneratorCallback extends BaseUseCaseCallback<BarcodeGenerator> {

    public BarcodeGeneratorCallback(CallbackContext callbackContext, JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * The ticket's barcode payload is generated now and sent back as a plain string, like
     * generateAccountBarcode; a failed generation sends the SDK's error.
     */
    @Override
    public void onResponse(BarcodeGenerator barcodeGenerator) {
        PayloadGenerationResult result = barcodeGenerator.generatePayload();
        if (result.hasFailed()) {
            onError(result.getError());
        } else {
            callbackContext.success(result.getPayload());
        }
    }
}
