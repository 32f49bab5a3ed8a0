/*
 * Turns JSONObjects into SDK model objects, with one static method per model type and no shared
 * state. Each key is read either as required or as optional behind a has() check. A required key
 * throws JSONException from getInt, getString, getBoolean or getLong if it is absent or cannot be
 * coerced. No method catches that exception, so one bad required field fails the whole build and
 * no partial object comes back.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.internal.models.purchase.SavedCardPaymentData;
import com.belsavik.talrovo.sdk.models.abt.AccountToken;
import com.belsavik.talrovo.sdk.models.account.EntitlementStatus;
import com.belsavik.talrovo.sdk.models.account.EntitlementSummary;
import com.belsavik.talrovo.sdk.models.account.ProductRestriction;
import com.belsavik.talrovo.sdk.models.brand_data.Station;
import com.belsavik.talrovo.sdk.models.purchase.NewCardPaymentData;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkObjectBuilder {

    /**
     * Every field is optional and becomes null when its key is absent. A key that holds a JSON
     * null still passes has() and then throws. For example, {"name":"x"} gives a restriction whose
     * name is x and whose other six fields are null.
     */
    public static ProductRestriction buildProductRestriction(final JSONObject jObject) throws JSONException {
        final Integer productRestrictionId = jObject.has("productRestrictionId") ? jObject.getInt("productRestrictionId") : null;
        final Integer entitlementDurationDays = jObject.has("entitlementDurationDays") ? jObject.getInt("entitlementDurationDays") : null;
        final String name = jObject.has("name") ? jObject.getString("name") : null;
        final String displayName = jObject.has("displayName") ? jObject.getString("displayName") : null;
        final String productRestrictionDescription = jObject.has("productRestrictionDescription") ? jObject.getString("productRestrictionDescription") : null;
        final Boolean isProofRequired = jObject.has("isProofRequired") ? jObject.getBoolean("isProofRequired") : null;
        final Boolean isSelfServiceSignUpPermitted = jObject.has("isSelfServiceSignUpPermitted") ? jObject.getBoolean("isSelfServiceSignUpPermitted") : null;

        // The constructor takes the duration after the description, not in the order the fields
        // are read above.
        return new ProductRestriction(productRestrictionId, name, displayName, productRestrictionDescription, entitlementDurationDays, isProofRequired, isSelfServiceSignUpPermitted);
    }

    public static EntitlementSummary buildEntitlementSummary(final JSONObject jObject) throws JSONException {
        // The four values read with no has() guard are required, and any missing one throws before
        // the optional fields are read.
        final Integer entitlementId = jObject.getInt("entitlementId");
        final Boolean enabled = jObject.getBoolean("enabled");
        final String productRestrictionName = jObject.getString("productRestrictionName");
        final EntitlementStatus entitlementStatus = EntitlementStatus.parse(jObject.getString("status"));

        final String proofId = jObject.has("proofId") ? jObject.getString("proofId") : null;
        // Dates arrive as milliseconds since the epoch, so a creationDate of 86400000 gives a date
        // one day after the epoch.
        final Date creationDate = jObject.has("creationDate") ? new Date(jObject.getLong("creationDate")) : null;
        final Date expirationDate = jObject.has("expirationDate") ? new Date(jObject.getLong("expirationDate")) : null;
        final Integer productRestrictionId = jObject.has("productRestrictionId") ? jObject.getInt("productRestrictionId") : null;
        // The JSON key displayName fills the summary's product display name.
        final String productDisplayName = jObject.has("displayName") ? jObject.getString("displayName") : null;
        final String displayStyle = jObject.has("displayStyle") ? jObject.getString("displayStyle") : null;

        return new EntitlementSummary(entitlementId, proofId, creationDate, expirationDate, enabled, productRestrictionName, productRestrictionId, productDisplayName, entitlementStatus, displayStyle);
    }

    /**
     * All seven keys are required. The JSON key is fullPan, while the setter is setFullPAN.
     */
    public static NewCardPaymentData buildNewCardPaymentData(final JSONObject jObject) throws JSONException {
        return new NewCardPaymentData.Builder()
                .setCardholderName(jObject.getString("cardholderName"))
                .setCardExpiryDate(jObject.getString("cardExpiryDate"))
                .setSecurityCode(jObject.getString("securityCode"))
                .setEmailAddress(jObject.getString("emailAddress"))
                .setPostalCode(jObject.getString("postalCode"))
                .setFullPAN(jObject.getString("fullPan"))
                .setShouldSave(jObject.getBoolean("shouldSave"))
                .build();
    }

    public static SavedCardPaymentData buildSavedCardPaymentData(final JSONObject jObject) throws JSONException {
        return new SavedCardPaymentData.Builder()
                .setToken(jObject.getString("token"))
                .setSecurityCode(jObject.getString("securityCode"))
                .setEmailAddress(jObject.getString("emailAddress"))
                .build();
    }

    public static Station buildStation(final JSONObject jObject) throws JSONException {
        // stationId, the four name and zone strings and the two flags are required. getString
        // coerces other values, so a numeric zoneId of 3 becomes the text 3.
        return new Station.Builder(jObject.getInt("stationId"))
                .setName(jObject.getString("name"))
                .setShortName(jObject.getString("shortName"))
                .setLongName(jObject.getString("longName"))
                .setZoneId(jObject.getString("zoneId"))
                .setSubBrand(jObject.has("subBrand") ? jObject.getString("subBrand") : "")
                .setLat(jObject.has("lat") ? doubleToBigDecimal(jObject.getDouble("lat")) : null)
                .setLon(jObject.has("lon") ? doubleToBigDecimal(jObject.getDouble("lon")) : null)
                .setHidden(jObject.getBoolean("hidden"))
                .setImportant(jObject.getBoolean("important"))
                .build();
    }

    public static AccountToken buildAccountToken(final JSONObject jObject) throws JSONException {
        // Only tokenId is read from the JSON; the other eight arguments are fixed values.
        return new AccountToken(jObject.getString("tokenId"),
                null,
                null,
                null,
                false,
                false,
                null,
                null,
                null
        );
    }

    private static BigDecimal doubleToBigDecimal(final Double d) {
        // BigDecimal.valueOf goes through the double's shortest decimal string. So 0.1 becomes
        // exactly 0.1, not the long binary expansion that new BigDecimal(0.1) would give.
        return BigDecimal.valueOf(d);
    }
}
