package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.storedvalue.StoredValueInfo;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class SvaGetStoredValueInfoCallback extends BaseUseCaseCallback<StoredValueInfo> {

    public SvaGetStoredValueInfoCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * If the stored-value info cannot be turned into JSON, JavaScript gets the fixed
     * ERROR_CREATING_JSON message instead.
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
