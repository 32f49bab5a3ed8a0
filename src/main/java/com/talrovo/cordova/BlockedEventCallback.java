/*
 * Reports every blocked event as the same {"event": "blocked"}, because the event object is not
 * read.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.platform.events.BlockedEvent;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockedEventCallback extends BaseEventCallback<BlockedEvent> {

    public BlockedEventCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    protected JSONObject toJson(final BlockedEvent event) throws JSONException {
        return jsonConverter.eventToJson("blocked");
    }
}
