// Stand-in for Google Pay's com.google.android.gms.wallet (play-services-wallet is not served): a readiness request.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {

    private IsReadyToPayRequest() {}

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest();
    }
}
