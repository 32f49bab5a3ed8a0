package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.ticket.TicketDetails;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class ConfirmTicketRefundCallback extends BaseUseCaseCallback<TicketDetails> {

    public ConfirmTicketRefundCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * The refunded ticket is sent back; a conversion failure sends ERROR_CREATING_JSON even though
     * the refund went through.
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
