/*
 * Resolves a Cordova call with the TicketDetails the SDK returns, as converted by
 * JsonConverter.ticketDetailsToJson. Unlike the order and refund-preview callbacks, it keeps
 * nothing in ObjectStorage.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.ticket.TicketDetails;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class TicketDetailsUseCaseCallback extends BaseUseCaseCallback<TicketDetails> {

    public TicketDetailsUseCaseCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * If the ticket cannot be turned into JSON, JavaScript gets the fixed ERROR_CREATING_JSON message
     * instead.
     */
    @Override
    public void onResponse(final TicketDetails ticketDetails) {
        try {
            // The whole ticket goes back as a single JSONObject in one success call.
            callbackContext.success(jsonConverter.ticketDetailsToJson(ticketDetails));
        } catch (JSONException e) {
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
