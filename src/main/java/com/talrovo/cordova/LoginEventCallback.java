/*
 * Supplies the JSONObject for a LoginEvent through the toJson override of BaseEventCallback,
 * handing the event's contents to JsonConverter.loginEventToJson.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.platform.events.LoginEvent;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginEventCallback extends BaseEventCallback<LoginEvent> {

    public LoginEventCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    protected JSONObject toJson(final LoginEvent event) throws JSONException {
        return jsonConverter.loginEventToJson(event);
    }
}
