package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.storedvalue.StoredValueInfo;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class SvaCompleteAddFundsCallback extends BaseUseCaseCallback<StoredValueInfo> {

    public SvaCompleteAddFundsCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * The new balance is sent back; a conversion failure sends ERROR_CREATING_JSON even though the
     * funds were added.
     */
    @Override
    public void onResponse(final StoredValueInfo storedValueInfo) {
        try {
            callbackContext.success(jsonConverter.storedValueInfoToJson(storedValueInfo));
        } catch (JSONException e) {
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
