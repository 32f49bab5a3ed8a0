// Stand-in for Google Pay's com.google.android.gms.wallet (play-services-wallet is not served): a payment sheet request.
package com.google.android.gms.wallet;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentDataRequest {

    private PaymentDataRequest() {}

    /** Gives null when the text is not a JSON object. */
    public static PaymentDataRequest fromJson(String json) {
        try {
            new JSONObject(json);
            return new PaymentDataRequest();
        } catch (JSONException e) {
            return null;
        }
    }
}
