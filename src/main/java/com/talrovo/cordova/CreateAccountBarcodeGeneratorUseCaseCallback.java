package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.generators.abt.AccountBarcodeGenerator;

import org.apache.cordova.CallbackContext;

public class CreateAccountBarcodeGeneratorUseCaseCallback extends BaseUseCaseCallback<AccountBarcodeGenerator> {

    private Talrovo talrovo;

    public CreateAccountBarcodeGeneratorUseCaseCallback(CallbackContext callbackContext,
                                                        JsonConverter jsonConverter,
                                                        Talrovo talrovo) {
        super(callbackContext, jsonConverter);
        this.talrovo = talrovo;
    }

    /**
     * The generator is stored on the shared Talrovo instance before success is reported. It is
     * therefore already set when JavaScript learns the call succeeded.
     */
    @Override
    public void onResponse(AccountBarcodeGenerator abg) {
        talrovo.accountBarcodeGenerator = abg;
        callbackContext.success();
    }
}
