/*
 * Sends each barcode token update to the web app as "barcodeTokenUpdated" JSON, with the token
 * under barcodeToken. The barcodeToken key is dropped when the event carries no token.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.platform.events.BarcodeTokenUpdatedEvent;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeTokenUpdatedEventCallback extends BaseEventCallback<BarcodeTokenUpdatedEvent> {

    public BarcodeTokenUpdatedEventCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    protected JSONObject toJson(final BarcodeTokenUpdatedEvent event) throws JSONException {
        return jsonConverter.barcodeTokenUpdatedEventToJson(event);
    }
}
