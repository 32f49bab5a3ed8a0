package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.platform.events.EventListener;
import com.belsavik.talrovo.sdk.platform.events.WalletSyncEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class WalletSyncEventCallback implements EventListener<WalletSyncEvent> {

    private final CallbackContext callbackContext;
    private final JsonConverter jsonConverter;

    public WalletSyncEventCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        this.callbackContext = callbackContext;
        this.jsonConverter = jsonConverter;
    }

    /**
     * Each event goes to the onEvent call's callback as JSON naming the event. The result is kept,
     * so later events reach the same callback.
     */
    @Override
    public void onEvent(final WalletSyncEvent event) {
        PluginResult result;
        try {
            result = new PluginResult(PluginResult.Status.OK, jsonConverter.walletSyncEventToJson(event));
        } catch (JSONException e) {
            result = new PluginResult(PluginResult.Status.ERROR, BaseUseCaseCallback.ERROR_CREATING_JSON);
        }
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
}
