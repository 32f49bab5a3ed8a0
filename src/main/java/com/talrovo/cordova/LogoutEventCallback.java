/*
 * Supplies the JSONObject for a LogoutEvent through the toJson override of BaseEventCallback.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.platform.events.LogoutEvent;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoutEventCallback extends BaseEventCallback<LogoutEvent> {

    public LogoutEventCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    protected JSONObject toJson(final LogoutEvent event) throws JSONException {
        // The event is not read, so every logout becomes the same JSON, built by eventToJson from
        // the fixed name "logout".
        return jsonConverter.eventToJson("logout");
    }
}
