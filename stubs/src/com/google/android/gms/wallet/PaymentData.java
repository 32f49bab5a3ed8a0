// Stand-in for Google Pay's com.google.android.gms.wallet (play-services-wallet is not served): the sheet's payment data.
package com.google.android.gms.wallet;

import android.content.Intent;

/**
 * Unlike the library's Parcelable PaymentData, this stub holds only its JSON text.
 */
public final class PaymentData {
    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String json) {
        return new PaymentData(json);
    }

    public static PaymentData getFromIntent(Intent intent) {
        String json = intent == null ? null : intent.getStringExtra(EXTRA_PAYMENT_DATA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
