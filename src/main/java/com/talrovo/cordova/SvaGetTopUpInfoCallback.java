package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.storedvalue.TopUpInfo;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class SvaGetTopUpInfoCallback extends BaseUseCaseCallback<TopUpInfo> {

    public SvaGetTopUpInfoCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * If the top-up info cannot be turned into JSON, JavaScript gets the fixed ERROR_CREATING_JSON
     * message instead.
     */
    @Override
    public void onResponse(final TopUpInfo topUpInfo) {
        try {
            callbackContext.success(jsonConverter.topUpInfoToJson(topUpInfo));
        } catch (JSONException e) {
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
