/*
 * Receives a VisualValidationColoursGenerator rather than ready colours.
 * JsonConverter.visualValidationColoursToJson turns it into JSON for the Cordova call, and a
 * conversion failure sends ERROR_CREATING_JSON.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.generators.VisualValidationColoursGenerator;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class TicketVisualValidationColoursCallback extends BaseUseCaseCallback<VisualValidationColoursGenerator> {

    public TicketVisualValidationColoursCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * The colours are generated now, for the current time, and sent back as JSON.
     */
    @Override
    public void onResponse(final VisualValidationColoursGenerator generator) {
        try {
            callbackContext.success(jsonConverter.visualValidationColoursToJson(generator));
        } catch (JSONException e) {
            // The JSONException's own message is dropped, so JavaScript sees only the fixed text.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
