/*
 * Drives the TalrovoNative Cordova plugin end to end. Each test sends an action with a JSON
 * argument array through CordovaHost, which builds a Robolectric activity and Cordova's plugin
 * manager from the project's config.xml, then reads back the recorded PluginResult as a status and
 * text. Static setters on PaymentsClient decide how readiness and the payment sheet answer. Window
 * attributes, activity state and permission requests are read straight off the host's activity.
 */
package com.talrovo.cordovaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.WindowManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import com.talrovo.host.CordovaHost;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalrovoNativeTest {

    private static final String READY_ARGS = "[{\"networks\":[\"VISA\"],\"methods\":[\"PAN_ONLY\"]}]";
    /**
     * The payment data request travels as a JSON string inside the argument object, so it is
     * escaped twice: once for the outer array and once for the inner document.
     */
    private static final String SHEET_ARGS = "[{\"paymentDataRequestJson\":\"{\\\"apiVersion\\\":2}\"}]";

    private CordovaHost host;

    @Before
    public void setUp() {
        // The PaymentsClient setters are static and outlive a test, so resetting them here starts
        // every test from not ready to pay with a cancelled sheet. The new host gives each test a
        // fresh activity.
        PaymentsClient.setReadyToPay(false);
        PaymentsClient.setSheetResult(Tasks.forCanceled());
        host = new CordovaHost();
    }

    /**
     * Every action goes to the TalrovoNative service. The host has already idled the main looper,
     * and ok() and message() wait up to five seconds for the first result.
     */
    private CordovaHost.Call call(String action, String args) throws Exception {
        return host.execute("TalrovoNative", action, args);
    }

    @Test
    public void simpleActionsAnswerAsTheWebAppExpects() throws Exception {
        assertEquals("Hello from the native layer", call("hello", "[]").message());
        for (String action : new String[] {"userCredentialsRead", "userCredentialsStore", "userCredentialsDelete"}) {
            CordovaHost.Call credentials = call(action, "[]");
            // None of the credential actions is served on Android; each answers with an error
            // mentioning secure storage.
            assertFalse(credentials.ok());
            assertTrue(credentials.message().contains("secure storage"));
        }
        assertTrue(call("passSuppressionEnable", "[]").ok());
        assertTrue(call("passSuppressionDisable", "[]").ok());
        assertEquals("Calling ApplePay methods on Android. Something is wrong.", call("applePayRequest", "[]").message());
        assertFalse(call("applePayConfirm", "[]").ok());
    }

    @Test
    public void brightnessIsMaximisedThenHandedBack() throws Exception {
        call("maximiseScreenBrightness", "[]");
        assertEquals(1f, host.activity.getWindow().getAttributes().screenBrightness, 0f);
        call("resetScreenBrightness", "[]");
        // Resetting writes BRIGHTNESS_OVERRIDE_NONE (-1), so the window follows the system
        // brightness again instead of a stored earlier level.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, host.activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void screenCaptureIsBlockedThenAllowed() throws Exception {
        call("screenCaptureDisable", "[]");
        // Only the FLAG_SECURE bit is checked; other window flags may be set too.
        assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        call("screenCaptureEnable", "[]");
        assertEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void readinessIsReportedBothWays() throws Exception {
        String request = "[{\"isReadyToPayRequestJson\":\"{\\\"apiVersion\\\":2}\"}]";
        CordovaHost.Call available = call("isPlatformPaymentAvailable", READY_ARGS);
        // Not being ready is an error result with message "0", so the web app's failure callback
        // runs. The SDK readiness action gives "0" or "1" as its message.
        assertFalse(available.ok());
        assertEquals("0", available.message());
        assertEquals("0", call("sdkIsReadyToPayWithGoogle", request).message());

        PaymentsClient.setReadyToPay(true);
        assertTrue(call("isPlatformPaymentAvailable", READY_ARGS).ok());
        assertEquals("1", call("sdkIsReadyToPayWithGoogle", request).message());
    }

    @Test
    public void googlePaySheetResultComesBackThroughActivityResult() throws Exception {
        String paid = "{\"email\":\"ann@example.com\",\"paymentMethodData\":{\"info\":{\"billingAddress\":"
                + "{\"postalCode\":\"AB1 2CD\",\"name\":\"Ann Lee\"}},\"tokenizationData\":{\"token\":\"tok-1\"}}}";
        // The sheet resolves to payment data with a billing address, an email and a token. The
        // plugin flattens these into the four top-level fields checked below.
        PaymentsClient.setSheetResult(Tasks.forResult(PaymentData.fromJson(paid)));
        JSONObject payment = new JSONObject(call("googlePayRequest", SHEET_ARGS).message());
        assertEquals("AB1 2CD", payment.getString("billingPostcode"));
        assertEquals("Ann Lee", payment.getString("cardholderName"));
        assertEquals("ann@example.com", payment.getString("emailAddress"));
        assertEquals("tok-1", payment.getString("token"));

        PaymentsClient.setSheetResult(Tasks.forCanceled());
        CordovaHost.Call cancelled = call("googlePayRequest", SHEET_ARGS);
        // A cancelled sheet is not an error: the status is OK, and only the message says the user
        // backed out.
        assertTrue(cancelled.ok());
        assertEquals("User canceled the Google Pay payment", cancelled.message());

        PaymentsClient.setSheetResult(Tasks.forException(new ApiException(new Status(8, "Internal error"))));
        assertEquals("Failed getting the payment data from Google Pay: Internal error", call("googlePayRequest", SHEET_ARGS).message());

        assertEquals("Failed showing the Google Pay sheet", call("googlePayRequest", "[{\"paymentDataRequestJson\":\"not json\"}]").message());
    }

    @Test
    public void paymentDataRequestConvertsMinorUnits() throws Exception {
        JSONObject request = new JSONObject("{\"googlePayGatewayInfo\":{\"gateway\":\"gw\",\"gatewayMerchantId\":\"m1\","
                + "\"networks\":[\"VISA\"],\"methods\":[\"PAN_ONLY\"]},\"transactionInfo\":{\"totalPrice\":\"1250\","
                + "\"totalPriceStatus\":\"FINAL\",\"currencyCode\":\"GBP\"}}");
        // The helper is called directly, without the host. totalPrice arrives in minor units and
        // is scaled by the currency's fraction digits, so GBP 1250 (two digits) becomes 12.50.
        JSONObject built = GooglePay.getPaymentDataRequest(request);
        assertEquals("12.50", built.getJSONObject("transactionInfo").getString("totalPrice"));
        assertEquals("m1", built.getJSONArray("allowedPaymentMethods").getJSONObject(0)
                .getJSONObject("tokenizationSpecification").getJSONObject("parameters").getString("gatewayMerchantId"));
        assertTrue(built.getBoolean("emailRequired"));

        // A formatter that followed the German default locale would give 12,50; the expected dot
        // shows the amount ignores the default locale.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("12.50", GooglePay.getPaymentDataRequest(request).getJSONObject("transactionInfo").getString("totalPrice"));
        // JPY has no minor unit, so 1250 stays 1250 with no decimal point.
        request.getJSONObject("transactionInfo").put("currencyCode", "JPY");
        assertEquals("1250", GooglePay.getPaymentDataRequest(request).getJSONObject("transactionInfo").getString("totalPrice"));
    }

    @Test
    public void exitAppFinishesTheActivity() throws Exception {
        CordovaHost.Call exit = call("exitApp", "[]");
        // exitApp is handled but sends no result, so no JavaScript callback fires for it.
        assertTrue(exit.handled);
        assertTrue(host.activity.isFinishing());
        assertTrue(exit.results.isEmpty());
    }

    @Test
    public void locationPermissionIsAskedOnlyOnce() {
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        // The request was made while the host in setUp started; a second start records none, so
        // the ask is not repeated.
        CordovaHost laterStart = new CordovaHost();
        assertNull(shadowOf(laterStart.activity).getLastRequestedPermission());
    }

    @Test
    public void unknownActionAndMalformedArguments() throws Exception {
        // execute returns false for an unknown action, and the host then answers with
        // INVALID_ACTION, as Cordova's PluginManager does.
        assertFalse(call("noSuchAction", "[]").handled);
        CordovaHost.Call malformed = call("isPlatformPaymentAvailable", "[{\"networks\":[]}]");
        assertFalse(malformed.ok());
        assertTrue(malformed.message().contains("methods"));
    }
}
