package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.platform.events.EventListener;
import com.belsavik.talrovo.sdk.platform.events.LoginEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class LoginEventCallback implements EventListener<LoginEvent> {

    private final CallbackContext callbackContext;
    private final JsonConverter jsonConverter;

    public LoginEventCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        this.callbackContext = callbackContext;
        this.jsonConverter = jsonConverter;
    }

    /**
     * Each event goes to the onEvent call's callback as JSON naming the event. The result is kept,
     * so later events reach the same callback.
     */
    @Override
    public void onEvent(final LoginEvent event) {
        PluginResult result;
        try {
            result = new PluginResult(PluginResult.Status.OK, jsonConverter.loginEventToJson(event));
        } catch (JSONException e) {
            result = new PluginResult(PluginResult.Status.ERROR, BaseUseCaseCallback.ERROR_CREATING_JSON);
        }
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
}
