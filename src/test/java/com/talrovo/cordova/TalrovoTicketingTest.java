/*
 * Covers the plugin's purchase, payment, wallet, ticket, barcode, token and entitlement actions,
 * with init run before every test. Several actions work on state the plugin keeps between calls.
 * An order is created, filled and finalised, and each completion action pays for that kept order.
 * A refund is previewed and then confirmed without arguments. Payments fail with PAYMENT_NOT_TAKEN
 * until the static gateway is set to approve them. Screen and shortcut actions are checked through
 * Robolectric, by starting the activity that was launched or by reading the shortcut manager.
 */
package com.talrovo.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.pm.ShortcutManagerCompat;

import com.belsavik.talrovo.sdk.PaymentGateway;
import com.belsavik.talrovo.sdk.ui.features.universalticket.UniversalTicketActivity;
import com.talrovo.host.CordovaHost;
import com.talrovo.host.HostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TalrovoTicketingTest extends TalrovoTestSupport {

    /**
     * %s is filled with shouldSave, so the same card can be paid with and either saved or not.
     */
    private static final String CARD = "{\"cardholderName\":\"Ann Lee\",\"cardExpiryDate\":\"12/29\",\"securityCode\":\"123\","
            + "\"emailAddress\":\"ann@example.com\",\"postalCode\":\"AB1\",\"fullPan\":\"4111111111111234\",\"shouldSave\":%s}";

    @Before
    public void initialise() throws Exception {
        ok("init", INIT);
    }

    private static String newCard(boolean save) {
        return String.format(CARD, save);
    }

    private static String ticket(String ticketId) {
        return "[{\"ticketId\":\"" + ticketId + "\"}]";
    }

    /** Orders the first adult product and finalises the order; gives the total. */
    private int finaliseAdultSingles(int quantity) throws Exception {
        // The keys adult and single narrow the offer, and product 1 is the one the wallet then
        // lists as "Adult single".
        ok("purchaseCreateOrderWithSelectionKeys", "[\"adult\",\"single\"]");
        ok("purchaseAddProduct", "[{\"productId\":1,\"quantity\":" + quantity + "}]");
        return okJson("purchaseFinaliseOrder", "[]").getInt("totalInPennies");
    }

    private String buyOneTicket() throws Exception {
        PaymentGateway.setPaymentsApproved(true);
        finaliseAdultSingles(1);
        // Approval stays on for the rest of the calling test.
        return okJson("purchaseCompletePurchaseWithNewCard", "[" + newCard(false) + "]").getJSONArray("ticketIds").getString(0);
    }

    @Test
    public void ordersAreBuiltOnTheKeptOrder() throws Exception {
        assertEquals(3, okJson("purchaseCreateOrder", "[]").getJSONArray("availableProducts").length());
        JSONObject journey = okJson("purchaseCreateOrderWithStations", "[{\"origin\":{\"stationId\":1,\"name\":\"Northgate\",\"shortName\":\"NG\","
                + "\"longName\":\"Northgate\",\"zoneId\":\"1\",\"hidden\":false,\"important\":true},\"destination\":{\"stationId\":2,\"name\":\"Harbour\","
                + "\"shortName\":\"HB\",\"longName\":\"Harbour\",\"zoneId\":\"2\",\"hidden\":false,\"important\":false}}]");
        // An order for a journey between two stations leads with product 11.
        assertEquals(11, journey.getJSONArray("availableProducts").getJSONObject(0).getInt("productId"));

        assertEquals(2, okJson("purchaseCreateOrderWithSelectionKeys", "[\"adult\"]").getJSONArray("availableProducts").length());
        ok("purchaseAddProduct", "[{\"productId\":2,\"quantity\":3}]");
        // Three of product 2 less one leaves two, and the total of 1200 makes each one 600.
        assertEquals(1200, okJson("purchaseRemoveProduct", "[{\"productId\":2,\"quantity\":1}]").getInt("totalInPennies"));
        // Product 3 is not offered in an adult order, so it cannot be added.
        assertEquals("PRODUCT_NOT_IN_ORDER", errorCode("purchaseAddProduct", "[{\"productId\":3,\"quantity\":1}]"));
        JSONObject finalised = okJson("purchaseFinaliseOrder", "[]");
        assertEquals(1200, finalised.getInt("totalInPennies"));
        assertEquals(1, finalised.getJSONArray("products").length());
        // No product matches both keys.
        assertEquals("NO_PRODUCTS", errorCode("purchaseCreateOrderWithSelectionKeys", "[\"adult\",\"child\"]"));
    }

    @Test
    public void paymentsNeedApprovalAndPutTicketsInTheWallet() throws Exception {
        int total = finaliseAdultSingles(2);
        assertEquals("PAYMENT_NOT_TAKEN", errorCode("purchaseCompletePurchaseWithNewCard", "[" + newCard(true) + "]"));
        // A refused payment puts no tickets in the wallet.
        assertEquals(0, okArray("walletAllTickets", "[]").length());

        PaymentGateway.setPaymentsApproved(true);
        JSONObject paid = okJson("purchaseCompletePurchaseWithNewCard", "[" + newCard(true) + "]");
        assertEquals(total, paid.getInt("amountPaidInPennies"));
        assertEquals(2, paid.getJSONArray("ticketIds").length());
        JSONArray cards = okArray("purchaseGetSavedCards", "[]");
        // The masked number shows the card's last four digits, 1234.
        assertEquals("**** 1234", cards.getJSONObject(0).getString("maskedPan"));
        String savedCard = "{\"token\":\"" + cards.getJSONObject(0).getString("savedToken") + "\",\"securityCode\":\"123\",\"emailAddress\":\"a@b.c\"}";

        ok("purchaseCompletePurchaseWithSavedCard", "[" + savedCard + "]");
        ok("purchaseCompletePurchaseWithSplitPayment", "[" + savedCard + ",200," + newCard(false) + ",300]");
        // A split of 200 + 300 = 500 pays for the kept order, while 200 + 200 = 400 falls short.
        assertEquals("AMOUNTS_BELOW_TOTAL", errorCode("purchaseCompletePurchaseWithSplitPayment", "[" + savedCard + ",200," + newCard(false) + ",200]"));
        assertEquals("2.2.0", okJson("purchaseComplete3DsPaymentWithNewCard",
                "[{\"newCardPaymentData\":" + newCard(false) + ",\"supported3DSVersions\":[\"2.1.0\",\"2.2.0\"]}]").getString("threeDSVersion"));
        ok("purchaseComplete3DsPaymentWithSavedCard", "[{\"savedCardPaymentData\":" + savedCard + ",\"supported3DSVersions\":[\"2.1.0\"]}]");
        ok("purchaseCompleteGooglePay", "[\"{\\\"cardholderName\\\":\\\"Ann\\\",\\\"emailAddress\\\":\\\"a@b.c\\\",\\\"token\\\":\\\"gp\\\",\\\"billingPostcode\\\":\\\"AB1\\\"}\"]");
        assertTrue(ok("purchaseGetPayzoneBarcode", "[]").endsWith("000500"));
        // 12 is six successful completions of the same two-ticket order, and the refused first
        // attempt added none.
        assertEquals(12, okArray("walletAllTickets", "[]").length());

        ok("purchaseDeleteCard", "[{\"savedToken\":\"" + cards.getJSONObject(0).getString("savedToken") + "\"}]");
        assertEquals("UNKNOWN_CARD", errorCode("purchaseDeleteCard", "[{\"savedToken\":\"nope\"}]"));
        // A deleted card can no longer pay.
        assertEquals("UNKNOWN_CARD", errorCode("purchaseCompletePurchaseWithSavedCard", "[" + savedCard + "]"));
        assertEquals("Requesting Apple Pay on Android. Something is wrong.", call("purchaseRequestApplePay", "[]").message());
    }

    @Test
    public void storedValueIsToppedUpAndSpent() throws Exception {
        String requestId = okJson("svaGetAddFundsInfo", "[]").getString("topUpRequestId");
        // shouldSave is true, so a successful top-up saves the card for the next step.
        String topUp = "[{\"newCardPaymentData\":" + newCard(true) + ",\"amount\":1000,\"addFundsRequestId\":\"" + requestId + "\"}]";
        assertEquals("PAYMENT_NOT_TAKEN", errorCode("svaCompleteAddFundsWithNewCard", topUp));
        PaymentGateway.setPaymentsApproved(true);
        assertEquals(1000, okJson("svaCompleteAddFundsWithNewCard", topUp).getLong("balanceInPennies"));
        String savedToken = okArray("purchaseGetSavedCards", "[]").getJSONObject(0).getString("savedToken");
        assertEquals(1500, okJson("svaCompleteAddFundsWithSavedCard", "[{\"savedCardPaymentData\":{\"token\":\"" + savedToken
                + "\",\"securityCode\":\"1\",\"emailAddress\":\"a@b.c\"},\"amount\":500,\"addFundsRequestId\":\"" + requestId + "\"}]").getLong("balanceInPennies"));
        assertEquals(20, okJson("getIncommBarcode", "[{\"topUpRequestId\":\"" + requestId + "\"}]").getString("barcode").length());
        assertEquals("UNKNOWN_TOP_UP_REQUEST", errorCode("getIncommBarcode", "[{\"topUpRequestId\":\"nope\"}]"));

        finaliseAdultSingles(4);
        ok("purchaseCompletePurchaseWithStoredValue", "[]");
        // Four singles cost 1500 − 500 = 1000, which makes 250 each.
        assertEquals(500, okJson("svaGetStoredValueInfo", "[]").getLong("balanceInPennies"));
        // Paying for the kept order again needs 1000 against a balance of 500.
        assertEquals("INSUFFICIENT_FUNDS", errorCode("purchaseCompletePurchaseWithStoredValue", "[]"));
    }

    @Test
    public void walletShowsTheTicketsBought() throws Exception {
        String walletId = ok("walletId", "[]");
        String ticketId = buyOneTicket();
        JSONObject status = okJson("walletStatus", "[]");
        assertEquals(walletId, status.getString("walletId"));
        assertEquals(1, status.getInt("ticketCount"));
        // lastSyncDate appears only after a sync.
        assertFalse(status.has("lastSyncDate"));
        assertTrue(okJson("walletSync", "[]").has("lastSyncDate"));
        assertEquals(ticketId, okJson("walletContents", "[]").getJSONArray("tickets").getJSONObject(0).getString("ticketId"));
        assertEquals("Adult single", okArray("walletAllTickets", "[]").getJSONObject(0).getString("productName"));
    }

    @Test
    public void ticketsAreActivatedValidatedAndRefunded() throws Exception {
        String ticketId = buyOneTicket();
        assertEquals("INACTIVE", okJson("ticketDetails", ticket(ticketId)).getString("status"));
        ok("requestTicketReceipt", ticket(ticketId));
        assertEquals("TICKET_NOT_ACTIVE", errorCode("ticketBarcode", ticket(ticketId)));
        JSONObject active = okJson("ticketActivate", ticket(ticketId));
        assertEquals("ACTIVE", active.getString("status"));
        // Activation opens a 90-minute window, which is 90 × 60000 = 5,400,000 ms.
        assertEquals(90 * 60000L, active.getLong("activationEndDate") - active.getLong("activationStartDate"));
        assertEquals("TICKET_NOT_INACTIVE", errorCode("ticketActivate", ticket(ticketId)));
        // The first colour must be an uppercase #RRGGBB value.
        assertTrue(okJson("ticketVisualValidationColours", ticket(ticketId)).getJSONArray("colours").getString(0).matches("#[0-9A-F]{6}"));
        assertTrue(ok("ticketBarcode", ticket(ticketId)).startsWith("TKT:" + ticketId + ":"));
        // Only inactive tickets can have a refund preview.
        assertEquals("TICKET_NOT_INACTIVE", errorCode("viewRefundPreview", ticket(ticketId)));

        String second = buyOneTicket();
        // The unused second ticket previews a refund of 250, the single's price.
        assertEquals(250, okJson("viewRefundPreview", ticket(second)).getInt("refundAmountInPennies"));
        // Confirming takes no arguments and acts on the preview just viewed.
        assertEquals("REFUNDED", okJson("confirmTicketRefund", "[]").getString("status"));
        assertEquals("UNKNOWN_TICKET", errorCode("ticketDetails", ticket("T99")));
    }

    @Test
    public void universalTicketActionsReachTheKeptCallback() throws Exception {
        String ticketId = buyOneTicket();
        ok("initUniversalTicket", "[{\"actions\":[{\"id\":\"refund\",\"title\":\"Refund\"},{\"id\":\"receipt\",\"title\":\"Receipt\"}]}]");
        CordovaHost.Call shown = call("showUniversalTicket", ticket(ticketId));
        // Showing a ticket starts an activity; its intent is passed on to build that screen.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        UniversalTicketActivity screen = Robolectric.buildActivity(UniversalTicketActivity.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Child 3 of the screen's layout holds the button for the second action registered.
        Button receipt = (Button) layout.getChildAt(3);
        assertEquals("Receipt", receipt.getText().toString());
        // The button takes colorPrimary, 0B5FA5, with a full 0xFF alpha.
        assertEquals(0xFF0B5FA5, ((ColorDrawable) receipt.getBackground()).getColor());
        receipt.performClick();
        JSONObject tapped = new JSONObject(shown.message());
        assertEquals("receipt", tapped.getString("action"));
        assertEquals(ticketId, tapped.getJSONObject("ticket").getString("ticketId"));
        // The tap answers on the call that showShowniversalTicket left open, and the callback is
        // kept open for further taps.
        assertTrue(shown.result().getKeepCallback());
    }

    @Test
    public void ticketShortcutsFollowTheTicketsGiven() throws Exception {
        ComponentName launcher = new ComponentName(host.activity, HostActivity.class);
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(launcher);
        // The launcher activity and its MAIN/LAUNCHER filter are registered so that shortcuts have
        // a launcher component to target.
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(launcher, launch);
        CordovaHost.Call refresh = call("refreshTicketShortcuts", "[\"purchase\",[{\"ticketId\":\"T1\",\"productName\":\"Adult single\"},"
                + "{\"ticketId\":\"T2\",\"productName\":\"Adult day\"}]]");
        // Refreshing shortcuts sends nothing back to the callback.
        assertTrue(refresh.results.isEmpty());
        assertEquals(2, ShortcutManagerCompat.getDynamicShortcuts(host.activity).size());
        assertEquals("Adult day", ShortcutManagerCompat.getDynamicShortcuts(host.activity).get(1).getShortLabel().toString());
        // Shortcuts follow the order of the list given, and each one opens the launcher activity.
        assertEquals(launcher, ShortcutManagerCompat.getDynamicShortcuts(host.activity).get(1).getIntent().getComponent());
        call("refreshTicketShortcuts", "[\"logout\",[]]");
        // A logout refresh with an empty list removes every shortcut.
        assertEquals(0, ShortcutManagerCompat.getDynamicShortcuts(host.activity).size());
    }

    @Test
    public void barcodeTokenAndAccountBarcode() throws Exception {
        assertEquals("NOT_LOGGED_IN", errorCode("enrolMobileBarcode", "[]"));
        login("ann");
        // Once logged in but before enrolling, there is no barcode token.
        assertEquals("NO_BARCODE_TOKEN", errorCode("getBarcodeToken", "[]"));
        ok("enrolMobileBarcode", "[]");
        JSONObject token = okJson("enrolBarcodeTokenWithLabel", "[\"My phone\"]");
        assertEquals("My phone", okJson("getBarcodeToken", "[]").getString("label"));
        ok("syncBarcodeToken", "[]");
        ok("updateTokenLabel", "[\"Work phone\",{\"tokenId\":\"" + token.getString("tokenId") + "\"}]");
        assertEquals("Work phone", okJson("getBarcodeToken", "[]").getString("label"));
        assertEquals("UNKNOWN_TOKEN", errorCode("updateTokenLabel", "[\"x\",{\"tokenId\":\"nope\"}]"));

        ok("createAccountBarcodeGenerator", "[]");
        String first = ok("generateAccountBarcode", "[]");
        // The two codes are generated a few milliseconds apart, so they must differ.
        Thread.sleep(5);
        String second = ok("generateAccountBarcode", "[]");
        assertTrue(first.startsWith("ABT:" + token.getString("tokenId") + ":"));
        assertNotEquals(first, second);
        ok("accountLogout", "[]");
        // After logout the generator refuses to make codes.
        assertEquals("BARCODE_REVOKED", errorCode("generateAccountBarcode", "[]"));
    }

    @Test
    public void travelTokensAndTheirHistory() throws Exception {
        login("ann");
        ok("enrolMobileBarcode", "[]");
        JSONArray tokens = okArray("registerSmartCard", "[\"6338001\",\"Lee\"]");
        // The two tokens are the one from enrolMobileBarcode and the new smart card.
        assertEquals(2, tokens.length());
        ok("associateSmartCard", "[\"6338002\",\"0042\",null,\"Lee\"]");
        ok("associateSmartCard", "[\"6338002\",\"0042\"]");
        JSONArray travelTokens = okArray("getTravelTokens", "[]");
        // Associating the same card a second time, with fewer arguments, adds no token, so 2 + 1
        // makes 3.
        assertEquals(3, travelTokens.length());
        assertEquals("6338002", travelTokens.getJSONObject(2).getString("smartCardNumber"));
        assertEquals(3, okJson("accountTokensInfo", "[]").getInt("tokenCount"));

        String card = travelTokens.getJSONObject(1).toString();
        String history = "[{\"travelToken\":" + card + ",\"startDate\":0,\"endDate\":" + (System.currentTimeMillis() + 60000) + ",\"size\":10}]";
        assertEquals("Smart card 6338001 added", okJson("getTokenHistory", history).getJSONArray("items").getJSONObject(0).getString("description"));
        // replace swaps every copy of the token id, so the token is no longer known.
        assertEquals("UNKNOWN_TOKEN", errorCode("getTokenHistory", history.replace(travelTokens.getJSONObject(1).getString("tokenId"), "nope")));
    }

    @Test
    public void entitlementsOfTheAccountAndOfAToken() throws Exception {
        login("ann");
        JSONArray restrictions = okArray("getAvailableProductRestrictions", "[]");
        assertEquals("STUDENT", restrictions.getJSONObject(0).getString("name"));
        JSONObject student = okJson("createEntitlement", "[" + restrictions.getJSONObject(0) + "]");
        // Created without a product, the entitlement stays PENDING.
        assertEquals("PENDING", student.getString("status"));
        JSONObject senior = okJson("createEntitlement", "[" + restrictions.getJSONObject(1) + ",\"2\"]");
        assertEquals("ACTIVE", senior.getString("status"));
        // Created with product "2", it is ACTIVE and named after that product.
        assertEquals("Adult day", senior.getString("displayName"));
        assertEquals(2, okArray("getAccountEntitlements", "[]").length());
        assertEquals("Adult single", okJson("updateEntitlement", "[" + senior + ",\"1\"]").getString("displayName"));
        ok("cancelEntitlement", "[" + senior + "]");
        // Cancelled entitlements stay in the account's list.
        assertEquals("CANCELLED", okArray("getAccountEntitlements", "[]").getJSONObject(1).getString("status"));
        assertEquals("UNKNOWN_RESTRICTION", errorCode("createEntitlement", "[{\"productRestrictionId\":9}]"));
        assertEquals("UNKNOWN_PRODUCT", errorCode("updateEntitlement", "[" + senior + ",\"99\"]"));

        // Registered without enrolMobileBarcode in this test, and the first token returned is
        // used.
        JSONObject smartCard = okArray("registerSmartCard", "[\"6338001\"]").getJSONObject(0);
        JSONObject tokenEntitlement = okJson("createTokenEntitlement", "[" + smartCard + "," + restrictions.getJSONObject(1) + "]");
        assertEquals("Adult day", okJson("updateTokenEntitlement", "[" + tokenEntitlement + ",\"2\"]").getString("displayName"));
        assertEquals("CANCELLED", okJson("cancelTokenEntitlement", "[" + tokenEntitlement + "]").getString("status"));
        // An account entitlement cannot be cancelled as a token entitlement.
        assertEquals("UNKNOWN_ENTITLEMENT", errorCode("cancelTokenEntitlement", "[" + senior + "]"));
        // Token entitlements do not appear in the account's list.
        assertEquals(2, okArray("getAccountEntitlements", "[]").length());
    }
}
