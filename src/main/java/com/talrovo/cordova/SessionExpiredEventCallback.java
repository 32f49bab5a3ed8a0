/*
 * Supplies the JSONObject for a SessionExpiredEvent through the toJson override of
 * BaseEventCallback.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.platform.events.SessionExpiredEvent;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionExpiredEventCallback extends BaseEventCallback<SessionExpiredEvent> {

    public SessionExpiredEventCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    protected JSONObject toJson(final SessionExpiredEvent event) throws JSONException {
        // The event's fields are not read, so each expiry becomes the same JSON, built by
        // eventToJson from the name "sessionExpired".
        return jsonConverter.eventToJson("sessionExpired");
    }
}
