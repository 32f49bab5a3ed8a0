/*
 * Receives a refund preview from the SDK and keeps it in ObjectStorage for a later confirmation.
 * It then resolves the Cordova call with the preview's JSON, or rejects it with
 * ERROR_CREATING_JSON.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.ticket.RefundPreview;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class RequestTicketRefundPreviewCallback extends BaseUseCaseCallback<RefundPreview> {

    public RequestTicketRefundPreviewCallback(final CallbackContext callbackContext, final JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    /**
     * The preview is kept in ObjectStorage.refundPreview before replying, because confirmTicketRefund
     * confirms the preview kept there.
     */
    @Override
    public void onResponse(final RefundPreview refundPreview) {
        // Each new preview overwrites the last. It is stored even if conversion fails, so the
        // stored preview always matches the SDK's latest answer.
        ObjectStorage.refundPreview = refundPreview;
        try {
            callbackContext.success(jsonConverter.refundPreviewToJson(refundPreview));
        } catch (JSONException e) {
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
