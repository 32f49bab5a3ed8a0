/*
 * Builds org.json objects field by field, one method per SDK model. Nested models reuse the other
 * converters: ticketDetailsToJson appears in wallet contents and ticket actions, userAccountToJson
 * in login replies and events, and eventToJson starts every event. JSONObject.put with a null
 * value removes the key, which is how null fields and null dates from time() drop out.
 * jsonArrayToList and the shortcut reader convert in the other direction. No state is held, so one
 * instance can serve every call.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.SdkError;
import com.belsavik.talrovo.sdk.generators.VisualValidationColoursGenerator;
import com.belsavik.talrovo.sdk.models.abt.AccountToken;
import com.belsavik.talrovo.sdk.models.abt.AccountTokensInfo;
import com.belsavik.talrovo.sdk.models.abt.BarcodeToken;
import com.belsavik.talrovo.sdk.models.account.EntitlementSummary;
import com.belsavik.talrovo.sdk.models.account.LoginResponse;
import com.belsavik.talrovo.sdk.models.account.LoginStatus;
import com.belsavik.talrovo.sdk.models.account.ProductRestriction;
import com.belsavik.talrovo.sdk.models.account.UserAccount;
import com.belsavik.talrovo.sdk.models.brand_data.Station;
import com.belsavik.talrovo.sdk.models.data_migration.MigrationData;
import com.belsavik.talrovo.sdk.models.info.LocalEnvironmentInfo;
import com.belsavik.talrovo.sdk.models.purchase.Card;
import com.belsavik.talrovo.sdk.models.purchase.FinalisedOrder;
import com.belsavik.talrovo.sdk.models.purchase.OrderSummary;
import com.belsavik.talrovo.sdk.models.purchase.ProductSummary;
import com.belsavik.talrovo.sdk.models.purchase.PurchaseResult;
import com.belsavik.talrovo.sdk.models.storedvalue.InCommBarcode;
import com.belsavik.talrovo.sdk.models.storedvalue.StoredValueInfo;
import com.belsavik.talrovo.sdk.models.storedvalue.TopUpInfo;
import com.belsavik.talrovo.sdk.models.ticket.RefundPreview;
import com.belsavik.talrovo.sdk.models.ticket.TicketDetails;
import com.belsavik.talrovo.sdk.models.wallet.WalletContents;
import com.belsavik.talrovo.sdk.models.wallet.WalletStatus;
import com.belsavik.talrovo.sdk.platform.events.BarcodeTokenUpdatedEvent;
import com.belsavik.talrovo.sdk.platform.events.LoginEvent;
import com.belsavik.talrovo.sdk.platform.events.WalletSyncEvent;
import com.belsavik.talrovo.sdk.ui.features.universalticket.UniversalTicketAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns SDK objects into the JSON that the web app reads, and the web app's JSON into lists. Dates
 * are epoch milliseconds; a null field is left out. Keys match those SdkObjectBuilder reads, so
 * objects sent to JavaScript can come back as arguments.
 */
public class JsonConverter {

    /**
     * BaseUseCaseCallback.onError sends this; a null message leaves only code.
     */
    public JSONObject errorToJson(SdkError error) throws JSONException {
        return new JSONObject()
                .put("code", error.getCode())
                .put("message", error.getMessage());
    }

    /**
     * The base of every initialisation reply; the two migration variants add one key to it.
     */
    public JSONObject initialisationToJson() throws JSONException {
        return new JSONObject().put("initialised", true);
    }

    /**
     * Gives {"initialised": true, "migration": {"walletId": ...}}.
     */
    public JSONObject initialisationWithMigrationToJson(MigrationData migrationData) throws JSONException {
        return initialisationToJson()
                .put("migration", new JSONObject().put("walletId", migrationData.getWalletId()));
    }

    public JSONObject initialisationWithMigrationErrorToJson(Exception migrationError) throws JSONException {
        // String.valueOf turns a null message into the text "null", so migrationError is present
        // even then.
        return initialisationToJson().put("migrationError", String.valueOf(migrationError.getMessage()));
    }

    /**
     * Shared by login replies, login status and login events, so all three carry the same account
     * shape.
     */
    public JSONObject userAccountToJson(UserAccount userAccount) throws JSONException {
        return new JSONObject()
                .put("accountId", userAccount.getAccountId())
                .put("username", userAccount.getUsername());
    }

    public JSONObject loginResponseToJson(LoginResponse loginResponse) throws JSONException {
        return new JSONObject().put("userAccount", userAccountToJson(loginResponse.getUserAccount()));
    }

    /**
     * isLoggedIn is always present; userAccount is checked first and is absent when there is no
     * account.
     */
    public JSONObject loginStatusToJson(LoginStatus loginStatus) throws JSONException {
        return new JSONObject()
                .put("isLoggedIn", loginStatus.isLoggedIn())
                .put("userAccount", loginStatus.getUserAccount() == null ? null : userAccountToJson(loginStatus.getUserAccount()));
    }

    /**
     * createdDate is epoch milliseconds, or absent when null.
     */
    public JSONObject barcodeTokenToJson(BarcodeToken barcodeToken) throws JSONException {
        return new JSONObject()
                .put("tokenId", barcodeToken.getTokenId())
                .put("label", barcodeToken.getLabel())
                .put("createdDate", time(barcodeToken.getCreatedDate()));
    }

    /**
     * Two counts only; the tokens themselves come from travelTokenListToJson.
     */
    public JSONObject accountTokensInfoToJson(AccountTokensInfo accountTokensInfo) throws JSONException {
        return new JSONObject()
                .put("tokenCount", accountTokensInfo.getTokenCount())
                .put("hasBarcodeToken", accountTokensInfo.getHasBarcodeToken());
    }

    /**
     * One object per token in list order; an empty list gives [].
     */
    public JSONArray travelTokenListToJson(List<AccountToken> travelTokens) throws JSONException {
        JSONArray result = new JSONArray();
        for (AccountToken token : travelTokens) {
            // Each of the nine keys is left out when its getter returns null.
            result.put(new JSONObject()
                    .put("tokenId", token.getTokenId())
                    .put("tokenType", token.getTokenType())
                    .put("label", token.getLabel())
                    .put("smartCardNumber", token.getSmartCardNumber())
                    .put("isBarcodeToken", token.isBarcodeToken())
                    .put("isBlocked", token.isBlocked())
                    .put("issuerId", token.getIssuerId())
                    .put("lastName", token.getLastName())
                    .put("createdDate", time(token.getCreatedDate())));
        }
        return result;
    }

    /**
     * lat and lon are converted to double before being put; a null coordinate leaves its key out.
     */
    public JSONObject stationToJson(Station station) throws JSONException {
        return new JSONObject()
                .put("stationId", station.getStationId())
                .put("name", station.getName())
                .put("shortName", station.getShortName())
                .put("longName", station.getLongName())
                .put("zoneId", station.getZoneId())
                .put("subBrand", station.getSubBrand())
                .put("lat", station.getLat() == null ? null : station.getLat().doubleValue())
                .put("lon", station.getLon() == null ? null : station.getLon().doubleValue())
                .put("hidden", station.isHidden())
                .put("important", station.isImportant());
    }

    /**
     * Each element goes through stationToJson, so the array holds the same shape as a single
     * station.
     */
    public JSONArray stationListToJson(List<Station> stations) throws JSONException {
        JSONArray result = new JSONArray();
        for (Station station : stations) {
            result.put(stationToJson(station));
        }
        return result;
    }

    /**
     * Five plain strings copied as the SDK reports them.
     */
    public JSONObject localEnvironmentInfoToJson(LocalEnvironmentInfo info) throws JSONException {
        return new JSONObject()
                .put("appId", info.getAppId())
                .put("brandId", info.getBrandId())
                .put("appVersion", info.getAppVersion())
                .put("deviceModel", info.getDeviceModel())
                .put("platformName", info.getPlatformName());
    }

    /**
     * Elements are read in order; a JSONException from any one aborts the whole list.
     */
    public List<String> jsonArrayToList(JSONArray json) throws JSONException {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            result.add(json.getString(i));
        }
        return result;
    }

    /**
     * cardExpiryDate is copied as the card gives it, not through time().
     */
    public JSONArray cardsListToJSON(List<Card> cards) throws JSONException {
        JSONArray result = new JSONArray();
        for (Card card : cards) {
            result.put(new JSONObject()
                    .put("savedToken", card.getSavedToken())
                    .put("maskedPan", card.getMaskedPan())
                    .put("cardholderName", card.getCardholderName())
                    .put("cardExpiryDate", card.getCardExpiryDate()));
        }
        return result;
    }

    /**
     * Links the barcode to its top-up request by topUpRequestId.
     */
    public JSONObject inCommResponseToJson(InCommBarcode inCommBarcode) throws JSONException {
        return new JSONObject()
                .put("topUpRequestId", inCommBarcode.getTopUpRequestId())
                .put("barcode", inCommBarcode.getBarcode());
    }

    /**
     * status is sent as the enum constant's name. displayName comes from getProductDisplayName,
     * and both dates are epoch milliseconds.
     */
    public JSONObject entitlementSummaryToJson(EntitlementSummary summary) throws JSONException {
        return new JSONObject()
                .put("entitlementId", summary.getEntitlementId())
                .put("proofId", summary.getProofId())
                .put("creationDate", time(summary.getCreationDate()))
                .put("expirationDate", time(summary.getExpirationDate()))
                .put("enabled", summary.getEnabled())
                .put("productRestrictionName", summary.getProductRestrictionName())
                .put("productRestrictionId", summary.getProductRestrictionId())
                .put("displayName", summary.getProductDisplayName())
                .put("status", summary.getStatus() == null ? null : summary.getStatus().name())
                .put("displayStyle", summary.getDisplayStyle());
    }

    /**
     * Same shape as entitlementSummaryToJson, in list order.
     */
    public JSONArray entitlementSummaryListToJson(List<EntitlementSummary> summaries) throws JSONException {
        JSONArray result = new JSONArray();
        for (EntitlementSummary summary : summaries) {
            result.put(entitlementSummaryToJson(summary));
        }
        return result;
    }

    /**
     * Restrictions are built inline; no single-restriction converter exists to reuse.
     */
    public JSONArray productRestrictionListToJson(List<ProductRestriction> restrictions) throws JSONException {
        JSONArray result = new JSONArray();
        for (ProductRestriction restriction : restrictions) {
            result.put(new JSONObject()
                    .put("productRestrictionId", restriction.getProductRestrictionId())
                    .put("name", restriction.getName())
                    .put("displayName", restriction.getDisplayName())
                    .put("productRestrictionDescription", restriction.getProductRestrictionDescription())
                    .put("entitlementDurationDays", restriction.getEntitlementDurationDays())
                    .put("isProofRequired", restriction.isProofRequired())
                    .put("isSelfServiceSignUpPermitted", restriction.isSelfServiceSignUpPermitted()));
        }
        return result;
    }

    /**
     * Three dates in epoch milliseconds, each absent when null. ticketId and productName are the
     * keys the shortcut reader below depends on.
     */
    public JSONObject ticketDetailsToJson(TicketDetails ticket) throws JSONException {
        return new JSONObject()
                .put("ticketId", ticket.getTicketId())
                .put("orderId", ticket.getOrderId())
                .put("productId", ticket.getProductId())
                .put("productName", ticket.getProductName())
                .put("priceInPennies", ticket.getPriceInPennies())
                .put("purchaseDate", time(ticket.getPurchaseDate()))
                .put("status", ticket.getStatus())
                .put("activationStartDate", time(ticket.getActivationStartDate()))
                .put("activationEndDate", time(ticket.getActivationEndDate()));
    }

    /**
     * Used by walletContentsToJson, so wallet tickets have the same shape as single tickets.
     */
    public JSONArray ticketDetailsListToJson(List<TicketDetails> tickets) throws JSONException {
        JSONArray result = new JSONArray();
        for (TicketDetails ticket : tickets) {
            result.put(ticketDetailsToJson(ticket));
        }
        return result;
    }

    /**
     * Reads the ticket details JSON that ticketDetailsToJson made: ticketId and productName.
     */
    public List<TicketDetailsForShortcut> ticketDetailsJsonArrayToTicketDetailsForShortcutList(JSONArray tickets) throws JSONException {
        List<TicketDetailsForShortcut> result = new ArrayList<>();
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject ticket = tickets.getJSONObject(i);
            // getString throws when either key is missing, so one incomplete ticket fails the
            // whole list. Two tickets in give two shortcuts out, in the same order.
            result.add(new TicketDetailsForShortcut(ticket.getString("ticketId"), ticket.getString("productName")));
        }
        return result;
    }

    public JSONObject walletContentsToJson(WalletContents walletContents) throws JSONException {
        // Only the tickets of the wallet contents are sent.
        return new JSONObject().put("tickets", ticketDetailsListToJson(walletContents.getTickets()));
    }

    /**
     * lastSyncDate is epoch milliseconds; this is also nested in walletSync events.
     */
    public JSONObject walletStatusToJson(WalletStatus walletStatus) throws JSONException {
        return new JSONObject()
                .put("walletId", walletStatus.getWalletId())
                .put("ticketCount", walletStatus.getTicketCount())
                .put("activeTicketCount", walletStatus.getActiveTicketCount())
                .put("lastSyncDate", time(walletStatus.getLastSyncDate()));
    }

    /**
     * Products go under availableProducts here but under products in finalisedOrderToJson, though
     * both use productListToJson.
     */
    public JSONObject orderSummaryToJson(OrderSummary orderSummary) throws JSONException {
        return new JSONObject()
                .put("orderId", orderSummary.getOrderId())
                .put("availableProducts", productListToJson(orderSummary.getAvailableProducts()))
                .put("totalInPennies", orderSummary.getTotalInPennies());
    }

    /**
     * FinalisedOrderCallback sends this after storing the order.
     */
    public JSONObject finalisedOrderToJson(FinalisedOrder finalisedOrder) throws JSONException {
        return new JSONObject()
                .put("orderId", finalisedOrder.getOrderId())
                .put("products", productListToJson(finalisedOrder.getProducts()))
                .put("totalInPennies", finalisedOrder.getTotalInPennies());
    }

    /**
     * The ticket ids are wrapped in a JSONArray.
     */
    public JSONObject purchaseResultToJson(PurchaseResult purchaseResult) throws JSONException {
        return new JSONObject()
                .put("orderId", purchaseResult.getOrderId())
                .put("ticketIds", new JSONArray(purchaseResult.getTicketIds()))
                .put("amountPaidInPennies", purchaseResult.getAmountPaidInPennies())
                .put("threeDSVersion", purchaseResult.getThreeDSVersion());
    }

    public JSONObject refundPreviewToJson(RefundPreview refundPreview) throws JSONException {
        return new JSONObject()
                .put("ticketId", refundPreview.getTicketId())
                .put("refundAmountInPennies", refundPreview.getRefundAmountInPennies());
    }

    /**
     * generateColours is called during conversion, so each call asks the generator afresh.
     */
    public JSONObject visualValidationColoursToJson(VisualValidationColoursGenerator generator) throws JSONException {
        return new JSONObject().put("colours", new JSONArray(generator.generateColours()));
    }

    public JSONObject topUpInfoToJson(TopUpInfo topUpInfo) throws JSONException {
        return new JSONObject()
                .put("topUpRequestId", topUpInfo.getTopUpRequestId())
                .put("balanceInPennies", topUpInfo.getBalanceInPennies());
    }

    public JSONObject storedValueInfoToJson(StoredValueInfo storedValueInfo) throws JSONException {
        return new JSONObject().put("balanceInPennies", storedValueInfo.getBalanceInPennies());
    }

    /**
     * Every event object starts as {"event": name}; the specific converters add their payload to
     * it.
     */
    public JSONObject eventToJson(String event) throws JSONException {
        return new JSONObject().put("event", event);
    }

    public JSONObject loginEventToJson(LoginEvent event) throws JSONException {
        // Gives {"event": "login", "userAccount": {...}}.
        return eventToJson("login").put("userAccount", userAccountToJson(event.getUserAccount()));
    }

    public JSONObject walletSyncEventToJson(WalletSyncEvent event) throws JSONException {
        // Gives {"event": "walletSync", "walletStatus": {...}}.
        return eventToJson("walletSync").put("walletStatus", walletStatusToJson(event.getWalletStatus()));
    }

    public JSONObject barcodeTokenUpdatedEventToJson(BarcodeTokenUpdatedEvent event) throws JSONException {
        // A null token is checked first, so barcodeToken is simply absent.
        return eventToJson("barcodeTokenUpdated")
                .put("barcodeToken", event.getBarcodeToken() == null ? null : barcodeTokenToJson(event.getBarcodeToken()));
    }

    /**
     * Only the action's id is sent, with the full ticket as ticketDetailsToJson makes it.
     */
    public JSONObject universalTicketActionToJson(UniversalTicketAction action, TicketDetails ticket) throws JSONException {
        return new JSONObject()
                .put("action", action.getId())
                .put("ticket", ticketDetailsToJson(ticket));
    }

    /**
     * Shared by order summaries and finalised orders, giving four keys per product in list order.
     */
    private JSONArray productListToJson(List<ProductSummary> products) throws JSONException {
        JSONArray result = new JSONArray();
        for (ProductSummary product : products) {
            result.put(new JSONObject()
                    .put("productId", product.getProductId())
                    .put("name", product.getName())
                    .put("priceInPennies", product.getPriceInPennies())
                    .put("quantity", product.getQuantity()));
        }
        return result;
    }

    /**
     * Epoch milliseconds, or null so that put drops the key.
     */
    private static Long time(Date date) {
        return date == null ? null : date.getTime();
    }
}
