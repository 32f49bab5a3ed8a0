package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.platform.events.EventListener;
import com.belsavik.talrovo.sdk.platform.events.BlockedEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class BlockedEventCallback implements EventListener<BlockedEvent> {

    private final CallbackContext callbackContext;
    private final JsonConverter jsonConverter;

    public BlockedEventCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        this.callbackContext = callbackContext;
        this.jsonConverter = jsonConverter;
    }

    /**
     * Each event goes to the onEvent call's callback as JSON naming the event. The result is kept,
     * so later events reach the same callback.
     */
    @Override
    public void onEvent(final BlockedEvent event) {
        PluginResult result;
        try {
            result = new PluginResult(PluginResult.Status.OK, jsonConverter.eventToJson("blocked"));
        } catch (JSONException e) {
            result = new PluginResult(PluginResult.Status.ERROR, BaseUseCaseCallback.ERROR_CREATING_JSON);
        }
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
}
