// Stand-in for Google Pay's com.google.android.gms.wallet (play-services-wallet is not served). A billing
// stand-in: it is not ready to pay and its sheet is cancelled, unless a test's own call sets otherwise.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    private static boolean readyToPay = false;
    private static Task<PaymentData> sheetResult = Tasks.forCanceled();

    PaymentsClient() {}

    /** For tests only: what isReadyToPay answers. */
    public static void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }

    /** For tests only: how the next sheets end (paid, an ApiException, or cancelled). */
    public static void setSheetResult(Task<PaymentData> result) {
        sheetResult = result;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(readyToPay);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return sheetResult;
    }
}
