/*
 * Converts the list of TicketDetails to JSON with ticketDetailsListToJson and returns it to the
 * Cordova caller as the success result of the call.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.ticket.TicketDetails;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class TicketDetailsListUseCaseCallback extends BaseUseCaseCallback<List<TicketDetails>> {

    public TicketDetailsListUseCaseCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(final List<TicketDetails> ticketDetailsList) {
        try {
            callbackContext.success(jsonConverter.ticketDetailsListToJson(ticketDetailsList));
        } catch (JSONException e) {
            // A JSONException means success was never called, so the caller receives only the
            // shared ERROR_CREATING_JSON error.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
