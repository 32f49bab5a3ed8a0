// Stand-in for Google Pay's com.google.android.gms.wallet (play-services-wallet is not served): shows no sheet,
// but hands the task's outcome to the activity's onActivityResult, as the sheet's result would arrive.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {}

    /**
     * Takes only a PaymentData task, while the library's resolveTask accepts a task of any
     * AutoResolvableResult type.
     */
    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(completed -> {
            Intent data = new Intent();
            int resultCode;
            if (completed.isCanceled()) {
                resultCode = Activity.RESULT_CANCELED;
            } else if (completed.isSuccessful()) {
                resultCode = Activity.RESULT_OK;
                data.putExtra(PaymentData.EXTRA_PAYMENT_DATA, completed.getResult().toJson());
            } else {
                resultCode = RESULT_ERROR;
                Exception e = completed.getException();
                data.putExtra(EXTRA_STATUS, e instanceof ApiException ? ((ApiException) e).getStatus() : new Status(8, e.getMessage()));
            }
            new Handler(Looper.getMainLooper()).post(() -> deliver(activity, requestCode, resultCode, data));
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
    }

    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
