package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.SdkError;
import com.belsavik.talrovo.sdk.UseCaseCallback;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

/**
 * What every use-case callback shares: the call's CallbackContext, the plugin's converter, and
 * the SDK's error sent back as JSON made by errorToJson.
 */
public abstract class BaseUseCaseCallback<T> implements UseCaseCallback<T> {

    protected static final String ERROR_CREATING_JSON = "Error creating JSON";

    protected final CallbackContext callbackContext;
    protected final JsonConverter jsonConverter;

    public BaseUseCaseCallback(CallbackContext callbackContext, JsonConverter jsonConverter) {
        this.callbackContext = callbackContext;
        this.jsonConverter = jsonConverter;
    }

    @Override
    public void onError(SdkError error) {
        try {
            callbackContext.error(jsonConverter.errorToJson(error));
        } catch (JSONException e) {
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
