/*
 * Builds the JSON bodies for Google Pay API version 2.0 and turns its reply back into a small flat
 * object. TalrovoNative calls getPaymentsClient to get a client for the test or production
 * environment. It sends getIsReadyToPayRequest for readiness checks and getPaymentDataRequest to
 * open the payment sheet. It passes the returned PaymentData to parsePaymentDataToJson. Both
 * request builders share getBaseRequest and getBaseCardPaymentMethod, so any card option set there
 * applies to readiness checks and payment requests alike.
 */
package com.talrovo.cordovaplugin;

import android.content.Context;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {
    /**
     * Must match the code checked in TalrovoNative.onActivityResult, or the payment result is
     * ignored.
     */
    public static final int REQUEST_CODE_GOOGLE_PAY_CODE = 900913;

    /**
     * Each call builds a new client; the flag only chooses between the production and test wallet
     * environments.
     */
    public static PaymentsClient getPaymentsClient(Context context, boolean isProduction) {
        return Wallet.getPaymentsClient(
            context,
            new Wallet.WalletOptions.Builder()
                .setEnvironment(isProduction ? WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST)
                .build()
        );
    }

    /**
     * The readiness request holds one CARD method with no tokenization specification, so only
     * networks and auth methods are checked.
     */
    public static JSONObject getIsReadyToPayRequest(JSONArray supportedNetworks, JSONArray supportedMethods) throws JSONException {
        return getBaseRequest()
            .put("allowedPaymentMethods", new JSONArray()
                .put(getBaseCardPaymentMethod(supportedNetworks, supportedMethods)));
    }

    /**
     * Expects a googlePayGatewayInfo object with gateway, gatewayMerchantId, networks and methods,
     * and a transactionInfo object with totalPrice, totalPriceStatus and currencyCode; any missing
     * key throws JSONException.
     */
    public static JSONObject getPaymentDataRequest(JSONObject paymentDataRequestJson) throws JSONException {
        JSONObject cardPaymentMethod = getCardPaymentMethod(paymentDataRequestJson.getJSONObject("googlePayGatewayInfo"));
        JSONObject transactionInfo = paymentDataRequestJson.getJSONObject("transactionInfo");
        JSONObject paymentDataRequest = getBaseRequest();

        paymentDataRequest.put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod));
        paymentDataRequest.put("transactionInfo", new JSONObject()
            .put("totalPrice", convertPriceToGooglePayFormat(transactionInfo.getString("totalPrice"), transactionInfo.getString("currencyCode")))
            .put("totalPriceStatus", transactionInfo.getString("totalPriceStatus"))
            .put("currencyCode", transactionInfo.getString("currencyCode")));
        // Asking for the email is required, because parsePaymentDataToJson reads "email" with
        // getString, which throws if it is absent.
        paymentDataRequest.put("emailRequired", true);

        return paymentDataRequest;
    }

    /**
     * Returns billingPostcode, cardholderName, emailAddress and token; any missing step in the
     * nested path throws JSONException rather than giving a null field.
     */
    public static JSONObject parsePaymentDataToJson(PaymentData paymentData) throws JSONException {
        JSONObject paymentDataJson = new JSONObject(paymentData.toJson());
        String fullPostalCode = paymentDataJson.getJSONObject("paymentMethodData").getJSONObject("info").getJSONObject("billingAddress").getString("postalCode");
        String fullName = paymentDataJson.getJSONObject("paymentMethodData").getJSONObject("info").getJSONObject("billingAddress").getString("name");
        String email = paymentDataJson.getString("email");
        String token = paymentDataJson.getJSONObject("paymentMethodData").getJSONObject("tokenizationData").getString("token");
        JSONObject parsedPaymentData = new JSONObject();
        parsedPaymentData.put("billingPostcode", fullPostalCode);
        parsedPaymentData.put("cardholderName", fullName);
        parsedPaymentData.put("emailAddress", email);
        parsedPaymentData.put("token", token);
        return parsedPaymentData;
    }

    /**
     * Every request built here starts from these two version fields.
     */
    private static JSONObject getBaseRequest() throws JSONException {
        return new JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0);
    }

    /**
     * The billing address is requested so that the reply carries the billingAddress postalCode and
     * name that parsePaymentDataToJson reads.
     */
    private static JSONObject getBaseCardPaymentMethod(JSONArray supportedNetworks, JSONArray supportedMethods) throws JSONException {
        return new JSONObject()
            .put("type", "CARD")
            .put("parameters", new JSONObject()
                .put("allowedCardNetworks", supportedNetworks)
                .put("allowedAuthMethods", supportedMethods)
                .put("billingAddressRequired", true));
    }

    /**
     * Adds a PAYMENT_GATEWAY tokenization to the base card method, so the returned token is meant
     * for the named gateway and merchant id.
     */
    private static JSONObject getCardPaymentMethod(JSONObject googlePayGatewayInfo) throws JSONException {
        JSONObject tokenizationSpecification = new JSONObject();
        tokenizationSpecification.put("type", "PAYMENT_GATEWAY");
        tokenizationSpecification.put("parameters", new JSONObject()
            .put("gateway", googlePayGatewayInfo.getString("gateway"))
            .put("gatewayMerchantId", googlePayGatewayInfo.getString("gatewayMerchantId")));

        JSONObject cardPaymentMethod = getBaseCardPaymentMethod(googlePayGatewayInfo.getJSONArray("networks"), googlePayGatewayInfo.getJSONArray("methods"));
        cardPaymentMethod.put("tokenizationSpecification", tokenizationSpecification);
        return cardPaymentMethod;
    }

    /**
     * Price arrives in minor units as a string, e.g. "1250" becomes "12.50" whatever the device's
     * locale; for "JPY", which has no minor unit, it is passed through unchanged.
     */
    private static String convertPriceToGooglePayFormat(String price, String currencyCode) {
        // The match is case-sensitive, so "jpy" would still be divided by 100.
        if (currencyCode.equals("JPY"))
            return price;

        // For example "5" becomes 0.05 and prints as "0.05", since "#0.00" always keeps one
        // integer digit; a non-numeric price throws NumberFormatException.
        return new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(Double.valueOf(price) / 100);
    }
}
