/*
 * Supplies the JSONObject for a WalletSyncEvent through BaseEventCallback's toJson override.
 * Unlike the logout and session-expiry callbacks, the event is passed on, so its contents reach
 * the JSON.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.platform.events.WalletSyncEvent;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletSyncEventCallback extends BaseEventCallback<WalletSyncEvent> {

    public WalletSyncEventCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    protected JSONObject toJson(final WalletSyncEvent event) throws JSONException {
        return jsonConverter.walletSyncEventToJson(event);
    }
}
