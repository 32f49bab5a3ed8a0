/*
 * Exposes native Android features to the Cordova web layer: execute dispatches on the action name
 * and answers through the given CallbackContext. Window changes, such as screen brightness and
 * screen capture, are posted to the UI thread. For Google Pay, two actions check readiness and
 * "googlePayRequest" opens the payment sheet. That sheet's result comes back later through
 * onActivityResult, matched by GooglePay.REQUEST_CODE_GOOGLE_PAY_CODE, and is delivered to the
 * callback kept in storedCallbackContext. pluginInitialize also sets up storage and asks for
 * geolocation permission when it is missing.
 */
package com.talrovo.cordovaplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalrovoNative extends CordovaPlugin {
    /**
     * Built once at start-up and used only by sdkIsReadyToPayWithGoogle; the other Google Pay
     * paths build a fresh client each time.
     */
    private PaymentsClient paymentsClient;
    /**
     * Holds the callback of the latest googlePayRequest until its activity result arrives; a
     * second request before then replaces the first, and the first is never answered.
     */
    private CallbackContext storedCallbackContext;

    private GeolocationPermissionsHelper geolocationPermissionsHelper;
    private TalrovoNativeStorage talrovoNativeStorage;

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // The environment follows isProduction, so release builds use the production wallet.
        paymentsClient = GooglePay.getPaymentsClient(webView.getContext(), isProduction());

        // Initialise TalrovoNativeStorage and ask for geolocation permission
        talrovoNativeStorage = new TalrovoNativeStorage(cordova.getContext());
        // The helper receives both this plugin and the storage, so the storage must be created
        // first.
        geolocationPermissionsHelper = new GeolocationPermissionsHelper(this, talrovoNativeStorage);
        geolocationPermissionsHelper.askForGeolocationPermissionIfMissing();
    }

    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) {
        // Any exception thrown by an action is reported to the error callback with its message,
        // and true is still returned, so Cordova treats the action as handled.
        try {
            if (action.equals("hello")) {
                callbackContext.success("Hello from the native layer");
                return true;
            }

            else if (action.equals("userCredentialsRead") || action.equals("userCredentialsStore") || action.equals("userCredentialsDelete")) {
                // Credential actions are recognised but always fail on this platform.
                callbackContext.error("We don't handle credentials on Android because it doesn't have a secure storage.");
                return true;
            }

            else if (action.equals("passSuppressionEnable") || action.equals("passSuppressionDisable")) {
                // Accepted as no-ops that succeed right away.
                callbackContext.success();
                return true;
            }

            else if (action.equals("maximiseScreenBrightness")) {
                // Window changes must run on the UI thread.
                this.cordova.getActivity().runOnUiThread(new SetScreenBrightnessThread(this.cordova.getActivity().getWindow(), WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL));
                // Success is reported as soon as the change is posted, before the UI thread has
                // applied it.
                callbackContext.success();
                return true;
            }

            else if (action.equals("resetScreenBrightness")) {
                this.cordova.getActivity().runOnUiThread(new SetScreenBrightnessThread(this.cordova.getActivity().getWindow(), WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE));
                callbackContext.success();
                return true;
            }

            else if (action.equals("screenCaptureDisable")) {
                // Passing false turns screen capture off; screenCaptureEnable passes true.
                this.cordova.getActivity().runOnUiThread(new ScreenCaptureThread(false, this.cordova.getActivity()));
                callbackContext.success();
                return true;
            }

            else if (action.equals("screenCaptureEnable")) {
                this.cordova.getActivity().runOnUiThread(new ScreenCaptureThread(true, this.cordova.getActivity()));
                callbackContext.success();
                return true;
            }

            else if (action.equals("isPlatformPaymentAvailable")) {
                isGooglePayAvailable(args, callbackContext);
                return true;
            }

            else if (action.equals("sdkIsReadyToPayWithGoogle")) {
                sdkIsReadyToPayWithGoogle(args, callbackContext);
                return true;
            }

            else if (action.equals("exitApp")) {
                // No callback is invoked; the activity just finishes.
                this.cordova.getActivity().finish();
                return true;
            }

            else if (action.equals("applePayRequest") || action.equals("applePayConfirm")) {
                callbackContext.error("Calling ApplePay methods on Android. Something is wrong.");
                return true;
            }

            else if (action.equals("googlePayRequest")) {
                requestGooglePaySheet(args, callbackContext);
                return true;
            }
            else {
                // Returning false tells Cordova the action is unknown.
                return false;
            }
        }
        catch(Exception e) {
            callbackContext.error(e.getMessage());
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored here.
        if (requestCode == GooglePay.REQUEST_CODE_GOOGLE_PAY_CODE) {
            handleGooglePayPaymentDataResult(resultCode, data);
        }
    }

    private void sdkIsReadyToPayWithGoogle(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The caller sends a ready-made request as the "isReadyToPayRequestJson" string in the
        // first argument.
        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(args.getJSONObject(0).getString("isReadyToPayRequestJson"));

        Task<Boolean> task = paymentsClient.isReadyToPay(request);
        task.addOnCompleteListener(task1 -> {
            // Reports 1 when the client is ready to pay and 0 when it is not or the task fails;
            // this action never reaches the error callback.
            if (task1.isSuccessful() && Boolean.TRUE.equals(task1.getResult())) {
                callbackContext.success(1);
            } else {
                // A task that succeeds but reports "not ready" also takes this branch, so a null
                // exception may be logged.
                Log.w("isReadyToPay failed", task1.getException());
                callbackContext.success(0);
            }
        });
    }

    private void isGooglePayAvailable(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Get Google Pay Gateway supported methods and networks
        JSONObject googlePayGatewayInfo = args.getJSONObject(0);
        // Unlike sdkIsReadyToPayWithGoogle, the request is built on this side from the caller's
        // networks and methods.
        JSONObject isReadyToPayRequestJson = GooglePay.getIsReadyToPayRequest(
            googlePayGatewayInfo.getJSONArray("networks"),
            googlePayGatewayInfo.getJSONArray("methods")
        );
        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayRequestJson.toString());

        Task<Boolean> task = GooglePay.getPaymentsClient(webView.getContext(), isProduction()).isReadyToPay(request);

        task.addOnCompleteListener(t -> {
            try {
                // getResult(ApiException.class) rethrows a failed task's ApiException; a result of
                // "not ready" sends error(0), while readiness sends success with no value.
                if (Boolean.TRUE.equals(t.getResult(ApiException.class))) {
                    callbackContext.success();
                }
                else {
                    callbackContext.error(0);
                }
            }
            catch(ApiException e)
            {
                callbackContext.error(e.getMessage());
            }
        });
    }

    private void requestGooglePaySheet(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The first argument carries the full request as the "paymentDataRequestJson" string.
        PaymentDataRequest request = PaymentDataRequest.fromJson(args.getJSONObject(0).getString("paymentDataRequestJson"));
        if (request != null) {
            this.storedCallbackContext = callbackContext;
            // Cordova must be told to send the activity result to this plugin before the sheet is
            // launched, or onActivityResult is never called here.
            cordova.setActivityResultCallback(this);
            // AutoResolveHelper shows the sheet and later delivers the outcome to onActivityResult
            // under this request code.
            AutoResolveHelper.resolveTask(
                GooglePay.getPaymentsClient(webView.getContext(), isProduction()).loadPaymentData(request),
                cordova.getActivity(),
                GooglePay.REQUEST_CODE_GOOGLE_PAY_CODE
            );
        }
        else {
            callbackContext.error("Failed showing the Google Pay sheet");
        }
    }

    private void handleGooglePayPaymentDataResult(int resultCode, Intent data) {
        // Any other result code leaves the stored callback unanswered.
        switch (resultCode) {
            // Payment was successful
            case Activity.RESULT_OK:
                final PaymentData paymentData = PaymentData.getFromIntent(data);

                try {
                    if (paymentData != null)
                        storedCallbackContext.success(GooglePay.parsePaymentDataToJson(paymentData));
                    else
                        storedCallbackContext.error("Got back null payment data from the Google Pay sheet");
                } catch (JSONException e) {
                    storedCallbackContext.error("Failed parsing the Google Pay payment data: " + e.getMessage());
                }
                break;

            // Payment was cancelled by the user
            case Activity.RESULT_CANCELED:
                // A cancel is reported through the success callback, with a plain string instead
                // of the parsed payment object.
                storedCallbackContext.success("User canceled the Google Pay payment");
                break;

            case AutoResolveHelper.RESULT_ERROR:
                Status status = AutoResolveHelper.getStatusFromIntent(data);
                storedCallbackContext.error("Failed getting the payment data from Google Pay: " + status.getStatusMessage());
                break;
        }
    }

    /**
     * Helper method for knowing if we are in a production environment, based on the
     * "BuildConfig.BUILD_TYPE" variable
     *
     * @return: true, if we are on a production environment, false otherwise
     */
    private boolean isProduction() {
        // The comparison ignores case, so a build type of "Release" also counts as production.
        return BuildConfig.BUILD_TYPE.toLowerCase().equals("release");
    }
}
