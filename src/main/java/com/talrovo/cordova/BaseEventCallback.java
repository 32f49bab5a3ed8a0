package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.platform.events.EventListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every event callback shares: each event goes to the onEvent call's callback as JSON naming
 * the event. The result is kept, so later events reach the same callback.
 */
public abstract class BaseEventCallback<E> implements EventListener<E> {

    private final CallbackContext callbackContext;
    protected final JsonConverter jsonConverter;

    public BaseEventCallback(CallbackContext callbackContext, JsonConverter jsonConverter) {
        this.callbackContext = callbackContext;
        this.jsonConverter = jsonConverter;
    }

    protected abstract JSONObject toJson(E event) throws JSONException;

    @Override
    public void onEvent(final E event) {
        PluginResult result;
        try {
            result = new PluginResult(PluginResult.Status.OK, toJson(event));
        } catch (JSONException e) {
            result = new PluginResult(PluginResult.Status.ERROR, BaseUseCaseCallback.ERROR_CREATING_JSON);
        }
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
}
