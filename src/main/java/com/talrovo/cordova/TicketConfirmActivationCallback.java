package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.ticket.TicketDetails;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class TicketConfirmActivationCallback extends BaseUseCaseCallback<TicketDetails> {

    public TicketConfirmActivationCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * The activated ticket is sent back; a conversion failure sends ERROR_CREATING_JSON even though
     * the ticket was activated.
     */
    @Override
    public void onResponse(final TicketDetails ticketDetails) {
        try {
            callbackContext.success(jsonConverter.ticketDetailsToJson(ticketDetails));
        } catch (JSONException e) {
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
