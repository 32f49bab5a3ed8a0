/*
 * Bridges a Cordova web app to the ticketing SDK. execute() matches each action string from
 * JavaScript to a private handler. The handler reads its arguments from the JSONArray, calls the
 * SDK, and replies through the CallbackContext. The reply comes either straight from a synchronous
 * UseCaseResult or from a callback object that receives the same context and the shared
 * JsonConverter. Nearly every handler dereferences sdkInstance, so "init" has to complete first,
 * and "initUniversalTicket" has to run before "showUniversalTicket". Orders, finalised orders,
 * refund previews and saved cards pass between calls through static ObjectStorage fields rather
 * than through arguments.
 */
package com.talrovo.cordova;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.talrovo.android.platform.crypto.EncryptionKeyLoader;
import com.talrovo.android.platform.system.EntropyGatherer;
import com.talrovo.platform.crypto.EncryptionHelper;
import com.talrovo.platform.crypto.EncryptionManagerFactory;
import com.logentries.logger.AndroidLogger;
import com.belsavik.talrovo.sdk.AndroidTalroVoSdk;
import com.belsavik.talrovo.sdk.AndroidTalroVoSdkBuilder;
import com.belsavik.talrovo.sdk.UseCaseResult;
import com.belsavik.talrovo.sdk.generators.abt.AccountBarcodeGenerator;
import com.belsavik.talrovo.sdk.generators.abt.PayloadGenerationResult;
import com.belsavik.talrovo.sdk.internal.models.purchase.SavedCardPaymentData;
import com.belsavik.talrovo.sdk.models.abt.AccountToken;
import com.belsavik.talrovo.sdk.models.abt.AccountTokensInfo;
import com.belsavik.talrovo.sdk.models.abt.BarcodeToken;
import com.belsavik.talrovo.sdk.models.account.EntitlementSummary;
import com.belsavik.talrovo.sdk.models.account.LoginStatus;
import com.belsavik.talrovo.sdk.models.account.ProductRestriction;
import com.belsavik.talrovo.sdk.models.brand_data.Station;
import com.belsavik.talrovo.sdk.models.data_migration.MigrationData;
import com.belsavik.talrovo.sdk.models.info.LocalEnvironmentInfo;
import com.belsavik.talrovo.sdk.models.purchase.Card;
import com.belsavik.talrovo.sdk.models.purchase.GooglePayPaymentData;
import com.belsavik.talrovo.sdk.models.purchase.NewCardPaymentData;
import com.belsavik.talrovo.sdk.models.purchase.OrderSummary;
import com.belsavik.talrovo.sdk.models.purchase.PaymentData;
import com.belsavik.talrovo.sdk.models.purchase.ProductSummary;
import com.belsavik.talrovo.sdk.models.purchase.PurchaseOptions;
import com.belsavik.talrovo.sdk.models.storedvalue.InCommBarcode;
import com.belsavik.talrovo.sdk.models.ticket.RefundPreview;
import com.belsavik.talrovo.sdk.models.ticket.TicketDetails;
import com.belsavik.talrovo.sdk.models.ticket_activation.TicketActivationPreview;
import com.belsavik.talrovo.sdk.platform.events.BarcodeTokenUpdatedEvent;
import com.belsavik.talrovo.sdk.platform.events.BlockedEvent;
import com.belsavik.talrovo.sdk.platform.events.LoginEvent;
import com.belsavik.talrovo.sdk.platform.events.LogoutEvent;
import com.belsavik.talrovo.sdk.platform.events.SessionExpiredEvent;
import com.belsavik.talrovo.sdk.platform.events.Subscription;
import com.belsavik.talrovo.sdk.platform.events.WalletSyncEvent;
import com.belsavik.talrovo.sdk.ui.configuration.screens.ticket.TicketScreenConfiguration;
import com.belsavik.talrovo.sdk.ui.configuration.screens.ticket_info.TicketInfoScreenConfiguration;
import com.belsavik.talrovo.sdk.ui.features.universalticket.UniversalTicketActivity;
import com.belsavik.talrovo.sdk.ui.features.universalticket.UniversalTicketScreenConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Talrovo extends CordovaPlugin{

    /**
     * Built by initSDK and kept across later init calls on this plugin object; null until then.
     * Apart from initSDK itself, addAppInfoToError is the only method that checks it for null, so
     * every other action needs init to have finished.
     */
    private AndroidTalroVoSdk sdkInstance;
    /**
     * Set by initUniversalTicket. showUniversalTicket hands it the caller's CallbackContext before
     * opening the ticket screen, so showUniversalTicket called before initUniversalTicket
     * dereferences null.
     */
    private ConfigureUniversalTicketActions myTicketProvider;

    /**
     * Created in pluginInitialize, before any action runs. walletAllTickets and
     * purchaseGetSavedCards use it to run a synchronous SDK call and then hand the UseCaseResult
     * to a callback.
     */
    private UseCaseExecutor useCaseExecutor;

    // Subscriptions
    private ArrayList<Subscription> subscriptions = new ArrayList<>();

    /**
     * Created lazily by the first log or logSdkError call, from the token in its second argument,
     * and kept for later calls. If creation throws IOException it stays null, and the next call
     * tries again.
     */
    private AndroidLogger logger;

    /**
     * Public, and never assigned in this class. createAccountBarcodeGenerator passes this plugin
     * object to its callback, and generateAccountBarcode reads this field directly, so a generator
     * must be in place before that action.
     */
    public AccountBarcodeGenerator accountBarcodeGenerator;

    /**
     * Built in initSDK from the brand's key asset. Its getInstance() result is also handed to
     * SdkMigrationHelper during first-run migration.
     */
    private EncryptionManagerFactory encryptionManagerFactory;

    /**
     * Wraps encryptionManagerFactory and is used only by encryptMpgRequest and decryptMpgResponse,
     * which therefore need init to have run.
     */
    private EncryptionHelper encryptionHelper;

    /**
     * One converter, shared by every handler and handed to every callback object, turns SDK
     * results and errors into JSON for JavaScript.
     */
    private final JsonConverter jsonConverter = new JsonConverter();

    /**
     * Text sent to JavaScript when turning an SDK result or error into JSON throws JSONException
     * inside a handler that catches it.
     */
    private static final String ERROR_CREATING_JSON = "Error creating JSON";


    /**
     * Dispatches on exact, case-sensitive string equality, testing the actions one after another.
     * The first match runs its handler and returns true, even when the reply arrives later through
     * an asynchronous callback. An action that matches nothing falls through to false, which
     * Cordova treats as an unknown action.
     */
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {

        // A JSONException that a handler lets escape ends up in the catch below. This covers a
        // missing argument or key, and a converter failure the handler does not catch itself.
        // Other exceptions are not caught here, such as a NullPointerException from a handler run
        // before init.
        try{

            if(action.equals("init")){ // Initialise SDK

                // init and initUniversalTicket both hold the class lock, so two of them never
                // overlap, even across plugin instances. Every other action runs without a lock.
                synchronized (Talrovo.class) {

                    initSDK(callbackContext, data);
                    return true;

                }

            }

            if (action.equals("onEvent")) { // Subscribe to SDK events

                onEvent(callbackContext);
                return true;

            }

            if (action.equals("enrolMobileBarcode")) {

                enrolMobileBarcode(callbackContext);
                return true;

            }

            if (action.equals("enrolBarcodeTokenWithLabel")) {

                enrolBarcodeTokenWithLabel(callbackContext, data);
                return true;

            }

            if (action.equals("updateTokenLabel")) {

                updateTokenLabel(callbackContext, data);
                return true;

            }

            if (action.equals("createAccountBarcodeGenerator")) {

                createAccountBarcodeGenerator(callbackContext);
                return true;

            }

            if (action.equals("generateAccountBarcode")) {

                generateAccountBarcode(callbackContext);
                return true;

            }

            if (action.equals("syncBarcodeToken")) {

                syncBarcodeToken(callbackContext);
                return true;

            }

            if (action.equals("getTravelTokens")) {

                getTravelTokens(callbackContext);
                return true;

            }

            if (action.equals("accountTokensInfo")) {

                accountTokensInfo(callbackContext);
                return true;

            }

            if (action.equals("getBarcodeToken")) {

                getBarcodeToken(callbackContext);
                return true;

            }

            if (action.equals("registerSmartCard")) {

                registerSmartCard(callbackContext, data);
                return true;

            }

            if (action.equals("associateSmartCard")) {

                associateSmartCard(callbackContext, data);
                return true;

            }

            if (action.equals("walletId")) {

                walletId(callbackContext);
                return true;

            }

            if (action.equals("walletStatus")) {

                walletStatus(callbackContext);
                return true;

            }

            if (action.equals("walletSync")) {

                walletSync(callbackContext);
                return true;

            }

            if (action.equals("walletContents")) {

                walletContents(callbackContext);
                return true;

            }

            if (action.equals("walletAllTickets")) {

                walletAllTickets(callbackContext);
                return true;

            }

            if(action.equals("refreshTicketShortcuts")) {

                // No CallbackContext is passed, so JavaScript receives no success or error reply
                // for this action unless its arguments fail to parse.
                refreshTicketShortcuts(data);
                return true;

            }

            if(action.equals("accountLoginStatus")){

                accountLoginStatus(callbackContext);
                return true;

            }

            if (action.equals("accountLogin")) { // Account login

                accountLogin(callbackContext, data);
                return true;

            }

            if (action.equals("accountLoginWithExternalToken")) { // Account login with external token

                accountLoginWithExternalToken(callbackContext, data);
                return true;

            }

            if (action.equals("accountLogout")) { // Account logout

                accountLogout(callbackContext);
                return true;

            }

            if (action.equals("accountCreate")) { // Create account

                accountCreate(callbackContext, data);
                return true;

            }

            if (action.equals("accountChangePassword")) { // Change password

                accountChangePassword(callbackContext, data);
                return true;

            }

            if (action.equals("accountResetPassword")) { // Reset password

                accountResetPassword(callbackContext, data);
                return true;

            }

            if (action.equals("initUniversalTicket")) {

                // Same class lock as init, so the provider is not built while init is still
                // replacing sdkInstance.
                synchronized (Talrovo.class) {

                initUniversalTicket(callbackContext, data);
                return true;

                }
            }

            if (action.equals("showUniversalTicket")) {

                showUniversalTicket(callbackContext, data);
                return true;

            }

            if (action.equals("requestTicketReceipt")) {

                requestTicketReceipt(callbackContext, data);
                return true;

            }

            if (action.equals("viewRefundPreview")) {

                viewRefundPreview(callbackContext, data);
                return true;

            }

            if (action.equals("confirmTicketRefund")) {

                confirmTicketRefund(callbackContext, data);
                return true;

            }

            if (action.equals("log")) { // Log error to Logentries (for web-dashboard errors) - DEPRECATED, use logSdkError instead

                log(callbackContext, data);
                return true;

            }

            if (action.equals("logSdkError")) { // Log error to Logentries (for error events sent from the SDK)

                logSdkError(callbackContext, data);
                return true;

            }

            if(action.equals("storageGetData")){ // Get data from the SDK's local storage

                storageGetData(callbackContext, data);
                return true;

            }

            if(action.equals("storageSaveData")){ // Save data to the SDK's local storage

                storageSaveData(callbackContext, data);
                return true;

            }

            if(action.equals("storageDeleteData")){

                storageDeleteData(callbackContext, data);
                return true;

            }

            if (action.equals("brandDataSetInitialStations")) { // Set initial brand data stations

                brandDataSetInitialStations(callbackContext, data);
                return true;

            }

            if (action.equals("brandDataGetOriginStations")) { // Brand data - Get list of available origin stations

                brandDataGetOriginStations(callbackContext);
                return true;

            }

            if (action.equals("brandDataGetDestinationStations")) { // Brand data - Given an origin station, get list of available destination stations

                brandDataGetDestinationStations(callbackContext, data);
                return true;

            }

            if (action.equals("getLocalEnvironment")) {

                getLocalEnvironment(callbackContext);
                return true;

            }

            if (action.equals("purchaseCreateOrder")) { // Purchase - Create order

                purchaseCreateOrder(callbackContext);
                return true;

            }

            if (action.equals("purchaseCreateOrderWithSelectionKeys")) {

                purchaseCreateOrderWithSelectionKeys(callbackContext, data);
                return true;

            }

            if (action.equals("purchaseAddProduct")) { // Purchase - Add product to OrderSummary

                purchaseAddProduct(callbackContext, data);
                return true;

            }

            if (action.equals("purchaseRemoveProduct")) { // Purchase - Remove product from OrderSummary

                purchaseRemoveProduct(callbackContext, data);
                return true;

            }

            if (action.equals("purchaseCreateOrderWithStations")) { // Purchase - Given an origin and destination station, create a multi-tier order

                purchaseCreateOrderWithStations(callbackContext, data);
                return true;

            }

            if (action.equals("purchaseFinaliseOrder")) { // Purchase - Finalise the array of products

                purchaseFinaliseOrder(callbackContext);
                return true;

            }

            if (action.equals("purchaseCompletePurchaseWithSplitPayment")) { // Purchase - Complete purchase with split payment

                purchaseCompletePurchaseWithSplitPayment(callbackContext, data);
                return true;

            }

            if (action.equals("purchaseCompletePurchaseWithNewCard")) { // Purchase - Complete purchase with new card

                purchaseCompletePurchaseWithNewCard(callbackContext, data);
                return true;

            }

            if (action.equals("purchaseCompletePurchaseWithSavedCard")) { // Purchase - Complete purchase with saved card

                purchaseCompletePurchaseWithSavedCard(callbackContext, data);
                return true;

            }

            if (action.equals("purchaseComplete3DsPaymentWithNewCard")) {

                purchaseComplete3DsPaymentWithNewCard(callbackContext, data);
                return true;

            }

            if (action.equals("purchaseComplete3DsPaymentWithSavedCard")) {

                purchaseComplete3DsPaymentWithSavedCard(callbackContext, data);
                return true;

            }

            if (action.equals("purchaseCompleteGooglePay")) {

                purchaseCompleteGooglePay(callbackContext, data);
                return true;

            }

            if(action.equals("purchaseGetSavedCards")){ // Purchase - Retrieve saved cards

                purchaseGetSavedCards(callbackContext);
                return true;

            }

            if(action.equals("purchaseDeleteCard")){ // Purchase - Delete card

                purchaseDeleteCard(callbackContext, data);
                return true;
            }

            if (action.equals("resetDeviceData")) { // Reset device data

                resetDeviceData(callbackContext);
                return true;

            }

            if (action.equals("ticketDetails")) {

                ticketDetails(callbackContext, data);
                return true;

            }


            if (action.equals("ticketActivate")) {

                ticketActivate(callbackContext, data);
                return true;

            }

            if (action.equals("ticketVisualValidationColours")) {

                ticketVisualValidationColours(callbackContext, data);
                return true;

            }

            if (action.equals("ticketBarcode")) {

                ticketBarcode(callbackContext, data);
                return true;

            }

            // BROKER REQUEST

            if (action.equals("executeBrokerRequest")) {

                executeBrokerRequest(callbackContext, data);
                return true;

            }

            // MPG CYPHER

            if (action.equals("encryptMpgRequest")) {

                encryptMpgRequest(callbackContext, data);
                return true;

            }


            if (action.equals("decryptMpgResponse")) {

                decryptMpgResponse(callbackContext, data);
                return true;

            }

            // SVA

            if (action.equals("svaGetAddFundsInfo")) {

                svaGetAddFundsInfo(callbackContext);
                return true;

            }

            if (action.equals("svaCompleteAddFundsWithNewCard")) {

                svaCompleteAddFundsWithNewCard(callbackContext, data);
                return true;

            }

            if (action.equals("svaCompleteAddFundsWithSavedCard")) {

                svaCompleteAddFundsWithSavedCard(callbackContext, data);
                return true;

            }

            if (action.equals("purchaseGetPayzoneBarcode")) { // Purchase payzone

                purchaseGetPayzoneBarcode(callbackContext);
                return true;

            }

            if (action.equals("brandDataGetStationWithExternalId")) {

                brandDataGetStationWithExternalId(callbackContext, data);
                return true;

            }

            if (action.equals("brandDataGetStationWithInternalId")) {

                brandDataGetStationWithInternalId(callbackContext, data);
                return true;

            }

            if (action.equals("inAppMessagingGetMainMessages")) {

                inAppMessagingGetMainMessages(callbackContext);
                return true;

            }

            if (action.equals("getIncommBarcode")) {

                getIncommBarcode(callbackContext, data);
                return true;

            }

            if (action.equals("purchaseCompletePurchaseWithStoredValue")) {

                purchaseCompletePurchaseWithStoredValue(callbackContext);
                return true;

            }

            if (action.equals("svaGetStoredValueInfo")) {

                svaGetStoredValueInfo(callbackContext);
                return true;

            }

            if (action.equals("accountHistory")) {

                getAccountHistory(callbackContext, data);
                return true;

            }

            if (action.equals("getTokenHistory")) {

                getTokenHistory(callbackContext, data);
                return true;

            }

            if (action.equals("purchaseRequestApplePay")) { // Android shouldn't be attempting to execute this method

                // Answers with an error instead of returning false, so the JavaScript caller gets
                // a readable message rather than an unknown-action result.
                callbackContext.error("Requesting Apple Pay on Android. Something is wrong.");
                return true;

            }

            if (action.equals("cancelEntitlement")) { // Cancel an entitlement on a user's account

                cancelEntitlement(callbackContext, data);
                return true;

            }

            if (action.equals("createEntitlement")) { // Creates a new entitlement on a user's account

                createEntitlement(callbackContext, data);
                return true;

            }

            if (action.equals("createTokenEntitlement")) { // Creates a new entitlement for a travel token

                createTokenEntitlement(callbackContext, data);
                return true;

            }
            if (action.equals("updateTokenEntitlement")) { // Update an entitlement for a travel token

                updateTokenEntitlement(callbackContext, data);
                return true;

            }

            if (action.equals("cancelTokenEntitlement")) { // Cancel an entitlement for a travel token

                cancelTokenEntitlement(callbackContext, data);
                return true;

            }

            if (action.equals("getAccountEntitlements")) { // Gets the user's account entitlements

                getAccountEntitlements(callbackContext);
                return true;

            }

            if (action.equals("getAvailableProductRestrictions")) { // Gets the available entitlement product restrictions

                getAvailableProductRestrictions(callbackContext);
                return true;

            }

            if (action.equals("updateEntitlement")) { // updates an account entitlement

                updateEntitlement(callbackContext, data);
                return true;

            }

        } catch (JSONException jsonError){

            // The reply is this fixed string, whatever the handler or key was. After it, control
            // falls through to return false.
            callbackContext.error("ERROR_READING_JSON");

        }

        // Reached for unrecognised actions and after the JSON error above.
        return false;

    }


    /* Main initialise */

    @Override
    protected void pluginInitialize() {

        // Cordova has already set the cordova field when it calls this, so the executor can be
        // built from it here, before any execute call.
        super.pluginInitialize();

        useCaseExecutor = new UseCaseExecutor(cordova);

    }

    /**
     * Initialises the TalroVo SDK, migrating data from a previous install
     * on the first run.
     *
     * @param callbackContext Provides completion callback for asynchronous use cases.
     * @param data {@link JSONArray} containing details of how to initialise the SDK
     *
     * @throws JSONException if the configuration cannot be read
     */
    private void initSDK(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // Only IOException is caught here, for example when the configuration asset cannot be
        // opened, and its message goes to JavaScript. A JSONException from a missing config key
        // propagates to execute.
        try {

            // The first argument is one object holding brandId, stage, colorPrimary,
            // colorSecondary and colorText. Each is read with getString, so a missing key throws
            // JSONException.
            JSONObject config = data.getJSONObject(0);
            String brandId = config.getString("brandId");
            // Headless mode comes from the Cordova preference TALROVO_BRAND_ID, not from the
            // brandId in the init arguments, and the match ignores case. "Headless" and "HEADLESS"
            // both turn it on.
            boolean isHeadless = preferences.getString("TALROVO_BRAND_ID", "").toLowerCase().equals("headless");
            String stage = config.getString("stage");
            TalrovoFlags talrovoFlags = new TalrovoFlags(cordova.getActivity());

            // The key asset name is the brand id plus ".p.dat"; for example, brandId "demo" loads
            // "demo.p.dat" from the app's assets.
            String cryptKey = brandId + ".p.dat";
            EncryptionKeyLoader encryptionKeyLoader = new EncryptionKeyLoader(cryptKey, cordova.getActivity().getAssets());
            this.encryptionManagerFactory = new EncryptionManagerFactory(
                    encryptionKeyLoader, new EntropyGatherer());

            this.encryptionHelper = new EncryptionHelper(encryptionManagerFactory);

            // While this flag reads false, migration from an earlier install is attempted. It is
            // set further down only after an SDK instance has been built without an IOException.
            boolean hasInit = talrovoFlags.getSdkInitialised();

            // Together these decide the shape of the success reply at the end. Both null gives the
            // plain result; otherwise an error takes precedence over data.
            MigrationData migrationData = null;
            Exception migrationError = null;

            if(!hasInit) {

                SdkMigrationHelper migrationHelper = null;

                // Each migration step has its own try, so a failure is recorded in migrationError
                // instead of aborting init. A later failure overwrites an earlier one, so only the
                // last error reaches JavaScript.
                try {
                    migrationHelper = new SdkMigrationHelper(brandId, stage, cordova, this.encryptionManagerFactory.getInstance());
                } catch (Exception ex) {
                    migrationError = ex;
                }

                if (migrationHelper != null) {

                    try {
                        // A null result means there is nothing to migrate, and the branch below
                        // builds the SDK without migration data.
                        migrationData = migrationHelper.createMigrationData();

                        // With no migration data, the SDK is built here without migration, so
                        // the stored keys below still have somewhere to go.
                        if(migrationData != null) {
                            sdkInstance = createSdkInstanceAndMigrate(migrationData, brandId);
                        } else if (sdkInstance == null) {
                            // The null check keeps an instance that this plugin object already
                            // holds from an earlier init.
                            sdkInstance = createSdkInstance(brandId);
                        }

                        // These three keys are copied only once sdkInstance exists, because
                        // migrateStoredData writes through its storage use cases. A key that fails
                        // to load or save is skipped silently.
                        this.migrateStoredData("onboardingsSeen", migrationHelper);
                        this.migrateStoredData("recentTrips", migrationHelper);
                        this.migrateStoredData("favouriteTrips", migrationHelper);

                    } catch (Exception ex) {
                        migrationError = ex;
                    }

                    try {
                        // Runs whether or not the steps above failed. An exception here replaces
                        // any earlier migrationError.
                        migrationHelper.clearMigrationData();
                    } catch (Exception ex) {
                        migrationError = ex;
                    }

                }

            }

            // This covers three cases: a run after the first, an SdkMigrationHelper constructor
            // that threw, and a migration step that threw before an instance was built. An
            // instance built above is kept as it is.
            if (sdkInstance == null) {
                sdkInstance = createSdkInstance(brandId);
            }

            // In headless mode the instance built so far, migrated or not, is dropped. A fresh one
            // is built from the same brand configuration without migration data, and an
            // IOException here goes to the catch below.
            if(isHeadless && sdkInstance != null) {
                sdkInstance = null;
                sdkInstance = createSdkInstance(brandId);
            }

            // Reached only if building did not throw IOException, so a failed build leaves the
            // flag unset and the next init tries migration again.
            if(!hasInit) {
                talrovoFlags.setSdkInitialised();
            }

            // The colours are read after the SDK is built and the flag is set. A missing colour
            // key therefore fails init through JSONException even though the instance and flag are
            // already in place.
            String colourPrimary = config.getString("colorPrimary");
            String colourSecondary = config.getString("colorSecondary");
            String colourText = config.getString("colorText");

            // colorPrimary fills the navigation bar, the ticket button and the barcode toggle
            // background, while colorText sets the bar tint and the button text.
            TicketScreenConfiguration ticketScreenConfiguration = sdkInstance.getUiConfiguration().getTicketScreenConfiguration();
            ticketScreenConfiguration.setNavigationBarBackgroundColour(colourPrimary);
            ticketScreenConfiguration.setNavigationBarTintColour(colourText);
            ticketScreenConfiguration.setTicketButtonBackgroundColour(colourPrimary);
            ticketScreenConfiguration.setTicketButtonTextColour(colourText);
            ticketScreenConfiguration.setVisValBarcodeToggleBackgroundColour(colourPrimary);

            // colorSecondary sets both the inactive tab background and the active tab text.
            // colorText is used for inactive tab text and the navigation bar tint.
            TicketInfoScreenConfiguration ticketInfoScreenConfiguration = sdkInstance.getUiConfiguration().getTicketInfoScreenConfiguration();
            ticketInfoScreenConfiguration.setInactiveTabBackgroundColour(colourSecondary);
            ticketInfoScreenConfiguration.setActiveTabTextColour(colourSecondary);
            ticketInfoScreenConfiguration.setInactiveTabTextColour(colourText);
            ticketInfoScreenConfiguration.setNavigationBarBackgroundColour(colourPrimary);
            ticketInfoScreenConfiguration.setNavigationBarTintColour(colourText);

            // Success is sent even when migration failed; the error or migration data travels
            // inside the JSON, so JavaScript can tell the cases apart. If data was created and a
            // later step then failed, the error form is chosen.
            if(migrationData == null && migrationError == null) {
                callbackContext.success(jsonConverter.initialisationToJson());
            } else {
                JSONObject jsonObject = migrationError != null
                        ? jsonConverter.initialisationWithMigrationErrorToJson(migrationError)
                        : jsonConverter.initialisationWithMigrationToJson(migrationData);
                callbackContext.success(jsonObject);
            }

        } catch (IOException ioException) {

            callbackContext.error(ioException.getMessage());

        }

    }

    /**
     * Opens public/assets/configuration/<brandId>.config.justrideconfig from the app assets; for
     * example, brandId "demo" reads public/assets/configuration/demo.config.justrideconfig. It
     * starts a builder with the Application and that stream, and open throws IOException if the
     * asset is absent. The stream is handed to the builder and not closed here.
     */
    private AndroidTalroVoSdkBuilder createSdkBuilder(String brandId) throws IOException {

        String filename = brandId + ".config.justrideconfig";

        Application applicationContext = cordova.getActivity().getApplication();
        InputStream inputStream = applicationContext.getAssets().open("public/assets/configuration/" + filename);

        return AndroidTalroVoSdk.builder().application(applicationContext).configuration(inputStream);

    }

    /**
     * Builds without migration data. Used when there is nothing to migrate, on runs after the
     * first, and to rebuild in headless mode.
     */
    private AndroidTalroVoSdk createSdkInstance(String brandId) throws IOException {

        return createSdkBuilder(brandId).build();

    }

    /**
     * Same builder as createSdkInstance, with the migration data attached before build.
     */
    private AndroidTalroVoSdk createSdkInstanceAndMigrate(MigrationData migrationData, String brandId) throws IOException {

        return createSdkBuilder(brandId).migrationData(migrationData).build();

    }

    /**
     * Needs sdkInstance, so init must have completed. The "actions" array from the first argument
     * object goes to ConfigureUniversalTicketActions along with the app's Resources and package
     * name. The new provider replaces any earlier one, both in this field and in the SDK's UI
     * configuration.
     */
    private void initUniversalTicket(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject config = data.getJSONObject(0);
        JSONArray utActions = config.getJSONArray("actions");

        Resources androidResources = cordova.getContext().getResources();
        String packageName = cordova.getContext().getPackageName();

        // Setup Universal Ticket Actions
        myTicketProvider = new ConfigureUniversalTicketActions(sdkInstance, jsonConverter, utActions, androidResources, packageName);

        // Register the provider with the SDK's UI configuration
        sdkInstance.getUiConfiguration().setUniversalTicketActionsProvider(myTicketProvider);

        callbackContext.success();

    }

    /* Enrol mobile barcode */
    private void enrolMobileBarcode(CallbackContext callbackContext){

        // Asynchronous: this method returns before the SDK answers, and the callback, which holds
        // the context, sends the reply.
        sdkInstance.getAccountBasedTicketingUseCases().enrolBarcodeToken(new EnrolMobileBarcodeUesCaseCallback(callbackContext, jsonConverter));

    }

    /* Enrol mobile barcode token (synchronous use case) */
    private void enrolBarcodeTokenWithLabel(CallbackContext callbackContext,  JSONArray data) throws JSONException {

        // Synchronous counterpart of enrolMobileBarcode, taking the label from the first argument.
        // Both branches catch JSONException from the converter, so it never reaches execute.
        String name = data.getString(0);

        UseCaseResult<BarcodeToken> response = sdkInstance.getAccountBasedTicketingUseCases().enrolBarcodeToken(name);

        if (response.hasFailed()) {
            try {
                callbackContext.error(jsonConverter.errorToJson(response.getError()));
            } catch(JSONException jsonError){
                callbackContext.error(ERROR_CREATING_JSON);
            }
        } else {
            try {
                callbackContext.success(jsonConverter.barcodeTokenToJson(response.getResponse()));
            } catch(JSONException jsonError){
                callbackContext.error(ERROR_CREATING_JSON);
            }
        }

    }

    /* Update mobile barcode with new name */
    private void updateTokenLabel(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // The first argument is the new label, and the second is the token as JSON, rebuilt into
        // an AccountToken by SdkObjectBuilder.
        String newTokenName = data.getString(0);
        JSONObject tokenJson = data.getJSONObject(1);

        AccountToken token = SdkObjectBuilder.buildAccountToken(tokenJson);

        UseCaseResult<Void> response = sdkInstance.getAccountBasedTicketingUseCases().updateTokenLabel(token, newTokenName);

        if (response.hasFailed()) {
            try {
                callbackContext.error(jsonConverter.errorToJson(response.getError()));
            } catch(JSONException jsonError){
                callbackContext.error(ERROR_CREATING_JSON);
            }
        } else {
            // Success carries no payload, because the use case returns Void.
            callbackContext.success();
        }

    }

    /* Create an account barcode generator */
    private void createAccountBarcodeGenerator(CallbackContext callbackContext) {

        // The callback receives this plugin as well as the context, which gives it a way to reach
        // the public accountBarcodeGenerator field that generateAccountBarcode reads.
        sdkInstance.getAccountBasedTicketingUseCases().getAccountBarcodeGenerator(new CreateAccountBarcodeGeneratorUseCaseCallback(callbackContext, jsonConverter, this));

    }

    /* Generate account barcode without callback - Executed once an account barcode generator has been created */
    private void generateAccountBarcode(CallbackContext callbackContext) {

        // Synchronous call on the stored generator, which is null until
        // createAccountBarcodeGenerator has produced one. On success the payload is sent by itself
        // rather than wrapped in JSON.
        PayloadGenerationResult response = accountBarcodeGenerator.generatePayload();

        if (response.hasFailed()) {
            try {
                callbackContext.error(jsonConverter.errorToJson(response.getError()));
            } catch(JSONException jsonError){
                callbackContext.error(ERROR_CREATING_JSON);
            }
        } else {
            callbackContext.success(response.getPayload());
        }

    }

    /* Synchronise barcode token */
    private void syncBarcodeToken(CallbackContext callbackContext){

        sdkInstance.getAccountBasedTicketingUseCases().syncBarcodeToken(new SyncBarcodeTokenUseCaseCallback(callbackContext, jsonConverter));

    }

    /* Get travel tokens */
    private void getTravelTokens(CallbackContext callbackContext){

        sdkInstance.getAccountBasedTicketingUseCases().getAllAccountTokens(new GetTravelTokensUseCaseCallback(callbackContext, jsonConverter));

    }

    /* Account tokens info */
    private void accountTokensInfo(CallbackContext callbackContext){

        // Synchronous: the token info is converted to JSON and sent before this method returns,
        // with converter failures mapped to ERROR_CREATING_JSON.
        UseCaseResult<AccountTokensInfo> response = sdkInstance.getAccountBasedTicketingUseCases().getAccountTokensInfo();

        if (response.hasFailed()) {
            try {
                callbackContext.error(jsonConverter.errorToJson(response.getError()));
            } catch(JSONException jsonError){
                callbackContext.error(ERROR_CREATING_JSON);
            }
        } else {
            try {
                callbackContext.success(jsonConverter.accountTokensInfoToJson(response.getResponse()));
            } catch(JSONException jsonError){
                callbackContext.error(ERROR_CREATING_JSON);
            }
        }

    }

    /* Get barcode token */
    private void getBarcodeToken(CallbackContext callbackContext) {

        sdkInstance.getAccountBasedTicketingUseCases().getBarcodeToken(new GetBarcodeTokenUseCaseCallback(callbackContext, jsonConverter));

    }

    /* Register smart card (number and optional last name) */
    private void registerSmartCard(CallbackContext callbackContext, JSONArray data) throws JSONException{

        // The card number is required at index 0. The last name at index 1 may be left out, in
        // which case optString's null fallback is passed on.
        String smartCardNumber = data.getString(0);
        String lastName = data.optString(1, null);

        // Calls the same associateSmartCard use case as the associateSmartCard handler, but with
        // only the number and last name.
        UseCaseResult<List<AccountToken>> response = sdkInstance.getAccountBasedTicketingUseCases().associateSmartCard(smartCardNumber, lastName);

        if (response.hasFailed()) {
            // Follow the same error/success pattern established for the getTravelTokens use case
            new GetTravelTokensUseCaseCallback(callbackContext, jsonConverter).onError(response.getError());
        } else {
            // Calling onResponse directly reuses that callback's JSON conversion for the token
            // list without running an asynchronous use case.
            new GetTravelTokensUseCaseCallback(callbackContext, jsonConverter).onResponse(response.getResponse());
        }

    }

    // Given a JSONArray extract an optional string (may be null)
    private String getStringOrNull(JSONArray data, int index) throws JSONException {

        // isNull is true both for a missing index and for a JSON null. For example, ["123","abc"]
        // and ["123","abc",null] both give null for index 2, and any other value is read with
        // getString.
        String result = null;

        if (!data.isNull(index)) {
            result = data.getString(index);
        }

        return result;

    }

    /* Associate smart card */
    private void associateSmartCard(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // Card number and card code at indexes 0 and 1 are required. Issuer id and last name at 2
        // and 3 may be absent or null. Unlike registerSmartCard, success sends no token list back.
        String smartCardNumber = data.getString(0);
        String cardCode = data.getString(1);
        String issuerId = getStringOrNull(data, 2);
        String lastName = getStringOrNull(data, 3);

        UseCaseResult<List<AccountToken>> response = sdkInstance.getAccountBasedTicketingUseCases().associateSmartCard(smartCardNumber, lastName, cardCode, issuerId);

        if (response.hasFailed()) {
            try {
                callbackContext.error(jsonConverter.errorToJson(response.getError()));
            } catch(JSONException jsonError){
                callbackContext.error(ERROR_CREATING_JSON);
            }
        } else {
            callbackContext.success();
        }

    }

    /* Wallet Id */
    private void walletId(CallbackContext callbackContext) {

        // Asynchronous: the wallet id is delivered through the callback, which holds this call's
        // context.
        sdkInstance.getWalletUseCases().getWalletId(new WalletIdUseCaseCallback(callbackContext, jsonConverter));

    }

    /* Wallet status */
    private void walletStatus(CallbackContext callbackContext) {

        // Asynchronous status lookup, answered by WalletStatusUseCaseCallback.
        sdkInstance.getWalletUseCases().getWalletStatus(new WalletStatusUseCaseCallback(callbackContext, jsonConverter));

    }

    /* Wallet sync */
    private void walletSync(CallbackContext callbackContext) {

        // Sync reuses WalletStatusUseCaseCallback, so its reply has the same form as walletStatus.
        sdkInstance.getWalletUseCases().syncWallet(new WalletStatusUseCaseCallback(callbackContext, jsonConverter));

    }

    /* Wallet contents */
    private void walletContents(CallbackContext callbackContext) {

        // Asynchronous contents lookup, answered by WalletContentsUseCaseCallback.
        sdkInstance.getWalletUseCases().getWalletContents(new WalletContentsUseCaseCallback(callbackContext, jsonConverter));

    }

    /* Wallet all tickets */
    private void walletAllTickets(CallbackContext callbackContext) {

        // getAllTicketDetails is synchronous, so it is wrapped as a UseCase and handed to the
        // executor with a callback. The executor runs it and passes its UseCaseResult to the
        // lambda below, which builds the JSON and replies.
        UseCaseExecutor.UseCase<List<TicketDetails>> walletAllTicketsUseCase =
                () -> sdkInstance.getWalletUseCases().getAllTicketDetails();

        UseCaseExecutor.Callback<List<TicketDetails>> allTicketsCallback = response -> {
            try {
                if (response.hasFailed()) {
                    callbackContext.error(jsonConverter.errorToJson(response.getError()));
                } else {
                    List<TicketDetails> details = response.getResponse();
                    callbackContext.success(jsonConverter.ticketDetailsListToJson(details));
                }
            } catch(JSONException jsonError){
                callbackContext.error(ERROR_CREATING_JSON);
            }
        };
        useCaseExecutor.execute(walletAllTicketsUseCase, allTicketsCallback);

    }

    /* Get account history */
    private void getAccountHistory(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // startDate and endDate are epoch milliseconds, as Date(long) expects; for example,
        // 86400000 is one day after the epoch. size is required, and pageId, when absent, becomes
        // null and is passed as the last key.
        JSONObject config = data.getJSONObject(0);
        Date startDate = new Date(config.getLong("startDate"));
        Date endDate = new Date(config.getLong("endDate"));
        int size = config.getInt("size");
        String lastKey = config.optString("pageId", null);

        sdkInstance.getAccountUseCases().getAccountHistory(size, lastKey, startDate, endDate, new GetAccountHistoryUseCaseCallback(callbackContext, jsonConverter));

    }

    /* Get token history */
    private void getTokenHistory(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // Takes the same date and paging arguments as account history plus the travel token as
        // JSON. The call is synchronous and its String result goes back to JavaScript as is.
        JSONObject config = data.getJSONObject(0);
        JSONObject travelTokenJSON = config.getJSONObject("travelToken");
        Date startDate = new Date(config.getLong("startDate"));
        Date endDate = new Date(config.getLong("endDate"));
        int size = config.getInt("size");
        String lastKey = config.optString("pageId", null);

        AccountToken token = SdkObjectBuilder.buildAccountToken(travelTokenJSON);

        UseCaseResult<String> response = sdkInstance.getAccountBasedTicketingUseCases().getTokenHistory(token, size, lastKey, startDate, endDate);

        if(response.hasFailed()) {
            try {
                callbackContext.error(jsonConverter.errorToJson(response.getError()));
            } catch(JSONException jsonError){
                callbackContext.error(ERROR_CREATING_JSON);
            }
        } else {
            callbackContext.success(response.getResponse());
        }

    }

    /* Refresh ticket shortcuts */
    private void refreshTicketShortcuts(JSONArray data) throws JSONException{

        // Uses the application context rather than the activity. The first argument is a reason
        // string passed straight to RefreshDynamicTicketShortcuts, and the second is the ticket
        // details converted into shortcut entries.
        Context context = cordova.getActivity().getApplicationContext();

        String reason = data.getString(0);
        JSONArray jsonTicketDetails = data.getJSONArray(1);

        List<TicketDetailsForShortcut> ticketDetailsForShortcuts = jsonConverter.ticketDetailsJsonArrayToTicketDetailsForShortcutList(jsonTicketDetails);

        new RefreshDynamicTicketShortcuts().refresh(context, ticketDetailsForShortcuts, reason);

    }

    /* Account login status */
    private void accountLoginStatus(CallbackContext callbackContext){

        // Asynchronous login status; the synchronous form of the same lookup is used in
        // addAppInfoToError.
        sdkInstance.getAccountUseCases().getLoginStatus(new AccountLoginStatusCallback(callbackContext, jsonConverter));

    }

    /* Account login */
    private void accountLogin(CallbackContext callbackContext, JSONArray data) throws JSONException{

        // Expects username, password and deviceChange in one object. getBoolean throws when
        // deviceChange is missing, so the flag must always be sent.
        JSONObject jsonLogin = data.getJSONObject(0);
        String username = jsonLogin.getString("username");
        String password = jsonLogin.getString("password");
        boolean deviceChange = jsonLogin.getBoolean("deviceChange");

        sdkInstance.getAccountUseCases().accountLogin(username, password, deviceChange, new AccountLoginCallback(callbackContext, jsonConverter));

    }

    /* Account Login with external token */
    private void accountLoginWithExternalToken(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonLoginObject = data.getJSONObject(0);
        String token = jsonLoginObject.getString("externalToken");
        boolean deviceChange = jsonLoginObject.getBoolean("deviceChange");

        // Shares AccountLoginCallback with the password login, so both login paths reply in one
        // format.
        sdkInstance.getAccountUseCases().loginWithExternalToken(token, deviceChange, new AccountLoginCallback(callbackContext, jsonConverter));

    }

    /* Account logout */
    private void accountLogout(CallbackContext callbackContext){

        // Asynchronous logout, answered by AccountLogoutCallback.
        sdkInstance.getAccountUseCases().accountLogout(new AccountLogoutCallback(callbackContext, jsonConverter));

    }


    /* Account create */
    private void accountCreate(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonLogin = data.getJSONObject(0);
        String username = jsonLogin.getString("username");
        String password = jsonLogin.getString("password");

        // Takes username and password from the first argument object, both required.
        sdkInstance.getAccountUseCases().createAccount(username, password, new AccountCreateCallback(callbackContext, jsonConverter));

    }

    /* Change account password */
    private void accountChangePassword(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonChangePasswordRequest = data.getJSONObject(0);
        String oldPassword = jsonChangePasswordRequest.getString("oldPassword");
        String newPassword = jsonChangePasswordRequest.getString("newPassword");

        // Old and new password are both required strings from the first argument object.
        sdkInstance.getAccountUseCases().changeAccountPassword(oldPassword, newPassword, new AccountChangePasswordCallback(callbackContext, jsonConverter));

    }

    /* Reset account password */
    private void accountResetPassword(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonResetPasswordRequest = data.getJSONObject(0);
        String username = jsonResetPasswordRequest.getString("username");

        // Needs only the username; the reply comes through AccountResetPasswordCallback.
        sdkInstance.getAccountUseCases().resetAccountPassword(username, new AccountResetPasswordCallback(callbackContext, jsonConverter));

    }

    /* Show Universal Ticket */
    private void showUniversalTicket(CallbackContext callbackContext, JSONArray data) throws JSONException{

        JSONObject jsonObject = data.getJSONObject(0);
        String ticketId = jsonObject.getString("ticketId");

        UniversalTicketScreenConfiguration universalTicketScreenConfiguration = new UniversalTicketScreenConfiguration();

        // The provider is given this call's CallbackContext before the activity starts, replacing
        // the one from any earlier call. No success or error is sent here, and a fresh default
        // screen configuration is used each time.
        myTicketProvider.setCallbackContext(callbackContext);
        UniversalTicketActivity.Companion.startActivity(sdkInstance, cordova.getActivity(), ticketId, universalTicketScreenConfiguration);

    }

    /* Request ticket receipt */
    private void requestTicketReceipt(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        String ticketId = jsonObject.getString("ticketId");

        // Needs only ticketId from the first argument object; the reply comes through
        // RequestTicketReceiptCallback.
        sdkInstance.getTicketUseCases().requestTicketReceipt(ticketId, new RequestTicketReceiptCallback(callbackContext, jsonConverter));

    }

    /* View refund preview */
    private void viewRefundPreview(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        String ticketId = jsonObject.getString("ticketId");

        // Needs only ticketId. The preview result is handled by
        // RequestTicketRefundPreviewCallback.
        sdkInstance.getTicketUseCases().requestTicketRefundPreview(ticketId, new RequestTicketRefundPreviewCallback(callbackContext, jsonConverter));

    }

    /* Confirm ticket refund */
    private void confirmTicketRefund(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // Ignores its arguments and confirms whatever preview is held in the static
        // ObjectStorage.refundPreview, a field this class never assigns.
        RefundPreview refundPreview = ObjectStorage.refundPreview;

        sdkInstance.getTicketUseCases().confirmTicketRefund(refundPreview, new ConfirmTicketRefundCallback(callbackContext, jsonConverter));

    }

    /* Get ticket details */
    private void ticketDetails(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        String ticketId = jsonObject.getString("ticketId");

        // Asynchronous ticket details lookup by ticketId, answered by
        // TicketDetailsUseCaseCallback.
        sdkInstance.getTicketUseCases().getTicketDetails(ticketId, new TicketDetailsUseCaseCallback(callbackContext, jsonConverter));

    }

    /* Log (for web-dashboard errors) (DEPRECATED, please use logSdkError) */
    @Deprecated
    private void log(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // The logger is built once, from the android key of the second argument, for example
        // [{...}, {"android": "<token>"}]. Later calls skip index 1. If creation throws, the stack
        // trace is printed and the error branch below replies.
        if(logger == null) { // Initialise logger

            Activity activity = cordova.getActivity();

            JSONObject keys = data.getJSONObject(1);
            String logToken = keys.getString("android");

            try {

                logger = AndroidLogger.createInstance(
                        activity.getApplicationContext(),  // Application context
                        false,
                        false,
                        false,
                        null,
                        0,
                        logToken,  // Log token
                        false
                );

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        if(logger != null) { // If logger initialised, log error data to Logentries dashboard

            JSONObject jsonObject = data.getJSONObject(0);

            // The error field may be an object, a string or absent. An object is used as it is,
            // and a string becomes {"message": string}; for example, {"error":"timeout"} becomes
            // {"message":"timeout"}. Otherwise the whole first argument is stringified into
            // message.
            JSONObject errorData = jsonObject.optJSONObject("error");

            if (errorData == null) {

                String errorString = jsonObject.optString("error", null);
                if (errorString == null) {
                    errorString = jsonObject.toString();
                }

                errorData = new JSONObject();
                errorData.put("message", errorString);

            }

            // The error object is then extended in place with sdk true and, once the SDK exists,
            // app and account details.
            addAppInfoToError(errorData);

            logger.log(errorData.toString());

            callbackContext.success();

        } else {

            callbackContext.error("Logger not initialised");

        }


    }

    /* Log SDK error */

    private void logSdkError(CallbackContext callbackContext, JSONArray data) throws JSONException{

        // Uses the same lazy logger setup as log, but the first argument is sent unchanged, with
        // no message wrapping and no app details added.
        if(logger == null) { // Initialise logger

            Activity activity = cordova.getActivity();

            JSONObject keys = data.getJSONObject(1);
            String logToken = keys.getString("android");

            try {

                logger = AndroidLogger.createInstance(
                        activity.getApplicationContext(),  // Application context
                        false,
                        false,
                        false,
                        null,
                        0,
                        logToken,  // Log token
                        false
                );

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        if(logger != null) {
            // If logger initialised, log error data to Logentries dashboard

            JSONObject jsonObject = data.getJSONObject(0);
            logger.log(jsonObject.toString());

            callbackContext.success();

        } else {

            callbackContext.error("Logger not initialised");

        }

    }

    /**
     * Adds fields to the given object in place. Each lookup sits in its own try, so a
     * JSONException from one put only skips the rest of that block, and a failed SDK lookup simply
     * adds nothing.
     */
    private void addAppInfoToError(JSONObject data) throws JSONException {

        // Identify that this error has come from the SDK
        data.put("sdk", true);

        // Before init there is no SDK to ask, and the error is logged without the fields below.
        if (sdkInstance == null) {
            return;
        }

        try {

            // Adds appId, brandId, version, model and platform from the SDK's local environment
            // info.
            UseCaseResult<LocalEnvironmentInfo> localEnvironmentInfoResponse = sdkInstance.getLocalEnvironmentInfo();

            if(!localEnvironmentInfoResponse.hasFailed()) {

                LocalEnvironmentInfo localEnvironmentInfo = localEnvironmentInfoResponse.getResponse();

                data.put("appId", localEnvironmentInfo.getAppId());
                data.put("brandId", localEnvironmentInfo.getBrandId());
                data.put("version", localEnvironmentInfo.getAppVersion());
                data.put("model", localEnvironmentInfo.getDeviceModel());
                data.put("platform", localEnvironmentInfo.getPlatformName());

            }

        } catch(JSONException e) {}

        try {

            // accountId is added only when the status call succeeds and reports a logged-in user.
            UseCaseResult<LoginStatus> getLoginStatusResponse = sdkInstance.getAccountUseCases().getLoginStatus();

            if(!getLoginStatusResponse.hasFailed()) {

                LoginStatus loginStatus = getLoginStatusResponse.getResponse();

                if(loginStatus.isLoggedIn()) {
                    data.put("accountId", loginStatus.getUserAccount().getAccountId());
                }

            }

        } catch(JSONException e) {}

    }

    /* Storage - Get data */
    private void storageGetData(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        String storageKey = jsonObject.getString("storageKey");

        // Asynchronous read by storageKey, answered by StorageGetDataCallback.
        sdkInstance.getStorageUseCases().getData(storageKey, new StorageGetDataCallback(callbackContext, jsonConverter));

    }

    /* Storage - Save data */
    private void storageSaveData(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        String storageKey = jsonObject.getString("storageKey");
        // getBytes() with no charset uses the platform default, which on Android is UTF-8, so the
        // stored bytes are the UTF-8 form of the string.
        byte[] storageValue = jsonObject.getString("storageValue").getBytes();

        sdkInstance.getStorageUseCases().saveData(storageKey, storageValue, new StorageSaveDataCallback(callbackContext, jsonConverter));

    }

    /* Storage - Delete data */
    private void storageDeleteData(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        String storageKey = jsonObject.getString("storageKey");

        // Asynchronous delete by storageKey, answered by StorageDeleteDataCallback.
        sdkInstance.getStorageUseCases().deleteData(storageKey, new StorageDeleteDataCallback(callbackContext, jsonConverter));

    }

    /* On Event */
    private void onEvent(CallbackContext callbackContext){

        // Every earlier subscription is cancelled before subscribing again, so repeated onEvent
        // calls never leave two sets of listeners on this plugin object. All six event types then
        // report through this one CallbackContext.
        for(Subscription subscription : subscriptions) {
            subscription.cancel();
        }

        // A new list replaces the old one rather than clearing it.
        subscriptions = new ArrayList<>();

        subscriptions.add(sdkInstance.getNotificationService().subscribe(LoginEvent.class, new LoginEventCallback(callbackContext, jsonConverter)));
        subscriptions.add(sdkInstance.getNotificationService().subscribe(LogoutEvent.class, new LogoutEventCallback(callbackContext, jsonConverter)));
        subscriptions.add(sdkInstance.getNotificationService().subscribe(BlockedEvent.class, new BlockedEventCallback(callbackContext, jsonConverter)));
        subscriptions.add(sdkInstance.getNotificationService().subscribe(SessionExpiredEvent.class, new SessionExpiredEventCallback(callbackContext, jsonConverter)));
        subscriptions.add(sdkInstance.getNotificationService().subscribe(WalletSyncEvent.class, new WalletSyncEventCallback(callbackContext, jsonConverter)));
        subscriptions.add(sdkInstance.getNotificationService().subscribe(BarcodeTokenUpdatedEvent.class, new BarcodeTokenUpdatedEventCallback(callbackContext, jsonConverter)));

    }

    /* Brand Data - setInitialStations */
    private void brandDataSetInitialStations(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        String stationsJsonString = jsonObject.getString("stationsJsonString");

        // stationsJsonString is passed to the SDK as a raw string. A JSONException from
        // errorToJson is not caught here and reaches execute, which replies ERROR_READING_JSON.
        UseCaseResult<Void> response = sdkInstance.getBrandDataUseCases().setInitialStations(stationsJsonString);

        if (response.hasFailed()) {
            callbackContext.error(jsonConverter.errorToJson(response.getError()));
        } else {
            callbackContext.success();
        }

    }

    /* Brand Data - Get Origin Stations */
    private void brandDataGetOriginStations(CallbackContext callbackContext) {

        sdkInstance.getBrandDataUseCases().getOriginStations(new BrandDataGetOriginStationsCallback(callbackContext, jsonConverter));

    }

    /* Brand Data - Get Destination Stations */
    private void brandDataGetDestinationStations(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        // getInt also accepts a numeric string such as "12". The value is boxed for the call.
        Integer originStationId = jsonObject.getInt("originStationId");

        sdkInstance.getBrandDataUseCases().getDestinationStations(originStationId, new BrandDataGetDestinationStationsCallback(callbackContext, jsonConverter));

    }

    /* Brand Data - Get Station with External Id */
    private void brandDataGetStationWithExternalId(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);

        String externalId = jsonObject.getString("externalId");
        String externalIdType = jsonObject.getString("externalIdType");

        // externalId and externalIdType are both required strings; the station comes back through
        // BrandDataGetStationCallback.
        sdkInstance.getBrandDataUseCases().getStationWithExternalId(externalId, externalIdType, new BrandDataGetStationCallback(callbackContext, jsonConverter));

    }

    /* Brand Data - Get Station with Internal Id */
    private void brandDataGetStationWithInternalId(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);

        Integer internalId = jsonObject.getInt("internalId");

        // Synchronous lookup; the station or error is converted here, with converter failures
        // mapped to ERROR_CREATING_JSON.
        UseCaseResult<Station> brandDataUseCaseResult = sdkInstance.getBrandDataUseCases().getStationWithInternalId(internalId);

        try {
            if (!brandDataUseCaseResult.hasFailed()) {

                Station result = brandDataUseCaseResult.getResponse();

                callbackContext.success(jsonConverter.stationToJson(result));

            } else {

                callbackContext.error(jsonConverter.errorToJson(brandDataUseCaseResult.getError()));

            }
        } catch (JSONException jsonError) {
            callbackContext.error(ERROR_CREATING_JSON);
        }


    }

    /**
     * Synchronous: the same local environment info that addAppInfoToError reads is sent back as
     * JSON.
     */
    private void getLocalEnvironment(CallbackContext callbackContext) {

        UseCaseResult<LocalEnvironmentInfo> response = sdkInstance.getLocalEnvironmentInfo();

        try {
            if (!response.hasFailed()) {

                LocalEnvironmentInfo result = response.getResponse();

                callbackContext.success(jsonConverter.localEnvironmentInfoToJson(result));

            } else {

                callbackContext.error(jsonConverter.errorToJson(response.getError()));

            }
        } catch (JSONException jsonError) {
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }

    /* Purchase - Create order */
    private void purchaseCreateOrder(CallbackContext callbackContext) {

        // All three order creation handlers share PurchaseCreateOrderCallback, so their replies
        // have one form.
        sdkInstance.getPurchaseUseCases().createOrder(new PurchaseCreateOrderCallback(callbackContext, jsonConverter));

    }

    private void purchaseCreateOrderWithSelectionKeys(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // Every element of the argument array is taken as a selection key. This uses the
        // converter's jsonArrayToList, not the private helper of the same name below.
        List<String> selectionKeys = jsonConverter.jsonArrayToList(data);

        sdkInstance.getPurchaseUseCases().createOrder(selectionKeys, new PurchaseCreateOrderCallback(callbackContext, jsonConverter));

    }

    /* Purchase - Create order from origin and destination stations */
    private void purchaseCreateOrderWithStations(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        JSONObject origin = jsonObject.getJSONObject("origin");
        JSONObject destination = jsonObject.getJSONObject("destination");

        // The origin and destination station JSON are rebuilt into SDK Station objects before the
        // call.
        sdkInstance.getPurchaseUseCases().createOrder(
                SdkObjectBuilder.buildStation(origin),
                SdkObjectBuilder.buildStation(destination),
                new PurchaseCreateOrderCallback(callbackContext, jsonConverter)
        );

    }

    /* Purchase - Add product to order */
    private void purchaseAddProduct(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        Integer productId = jsonObject.getInt("productId");
        Integer quantity = jsonObject.getInt("quantity");

        // The order comes from the static ObjectStorage.orderSummary, not from the arguments, and
        // this class never assigns that field. The product is looked up by id among that order's
        // available products.
        OrderSummary orderSummary = ObjectStorage.orderSummary;

        // selectProductById returns null when no available product has the id, and that null is
        // passed on to the SDK.
        ProductSummary product = selectProductById(productId, orderSummary.getAvailableProducts());

        sdkInstance.getPurchaseUseCases().addProductToOrder(orderSummary, product, quantity, new PurchaseUpdateOrderCallback(callbackContext, jsonConverter));

    }

    /* Purchase - Remove product from order */
    private void purchaseRemoveProduct(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        Integer productId = jsonObject.getInt("productId");
        Integer quantity = jsonObject.getInt("quantity");

        // Same order source and lookup as purchaseAddProduct; only the use case differs.
        OrderSummary orderSummary = ObjectStorage.orderSummary;

        ProductSummary product = selectProductById(productId, orderSummary.getAvailableProducts());

        sdkInstance.getPurchaseUseCases().removeProductFromOrder(orderSummary, product, quantity, new PurchaseUpdateOrderCallback(callbackContext, jsonConverter));

    }

    /**
     * Linear scan that returns the first product whose getProductId() equals productId; for
     * example, ids 3, 7, 7 with productId 7 return the first 7. An empty list or no match gives
     * null.
     */
    private ProductSummary selectProductById(Integer productId, List<ProductSummary> availableProducts) {

        for(ProductSummary currentProduct : availableProducts) {

            if(currentProduct.getProductId().equals(productId)) {
                return currentProduct;
            }

        }

        return null;

    }

    /* Purchase Finalise Order */
    private void purchaseFinaliseOrder(CallbackContext callbackContext) {

        // Finalises the order in ObjectStorage.orderSummary. The complete handlers below read
        // ObjectStorage.finalisedOrder instead, which this class never assigns.
        OrderSummary orderSummary = ObjectStorage.orderSummary;

        sdkInstance.getPurchaseUseCases().finaliseOrder(orderSummary, new FinalisedOrderCallback(callbackContext, jsonConverter));

    }

    /* Purchase - Complete Purchase with Split payment */
    private void purchaseCompletePurchaseWithSplitPayment(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // Default options with nothing set, as for the other card payment handlers.
        PurchaseOptions purchaseOptions = new PurchaseOptions();

        // Four positional arguments: first payment JSON, its amount in pennies, second payment
        // JSON, its amount. For example, 1250 at index 1 means 1250 pennies.
        JSONObject firstPaymentMethod = data.getJSONObject(0);
        int firstPaymentMethodAmountInPennies = data.getInt(1);
        JSONObject secondPaymentMethod = data.getJSONObject(2);
        int secondPaymentMethodAmountInPennies = data.getInt(3);

        // If the Card has token property, the user has chosen to use a previously saved card. Otherwise it's a new card.
        PaymentData firstPayment = firstPaymentMethod.optString("token").isEmpty()
                ? SdkObjectBuilder.buildNewCardPaymentData(firstPaymentMethod)
                : SdkObjectBuilder.buildSavedCardPaymentData(firstPaymentMethod);
        // optString returns "" when token is missing, which selects the new card builder; any
        // non-empty token selects the saved card builder.
        PaymentData secondPayment = secondPaymentMethod.optString("token").isEmpty()
                ? SdkObjectBuilder.buildNewCardPaymentData(secondPaymentMethod)
                : SdkObjectBuilder.buildSavedCardPaymentData(secondPaymentMethod);

        sdkInstance.getPurchaseUseCases().completePurchase(
                ObjectStorage.finalisedOrder,
                firstPayment,
                firstPaymentMethodAmountInPennies,
                secondPayment,
                secondPaymentMethodAmountInPennies,
                purchaseOptions,
                new PurchaseCompletePurchaseWithSplitPaymentCallback(callbackContext, jsonConverter)
        );

    }

    /* Purchase - Complete purchase with new card */
    private void purchaseCompletePurchaseWithNewCard(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // The whole first argument is the new card payment JSON.
        JSONObject cardPayment = data.getJSONObject(0);

        PurchaseOptions purchaseOptions = new PurchaseOptions();

        sdkInstance.getPurchaseUseCases().completePurchase(
                ObjectStorage.finalisedOrder,
                SdkObjectBuilder.buildNewCardPaymentData(cardPayment),
                purchaseOptions,
                new PurchaseCompletePurchaseWithNewCardCallback(callbackContext, jsonConverter)
        );

    }

    /* Purchase - Complete purchase with saved card */
    private void purchaseCompletePurchaseWithSavedCard(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // The whole first argument is the saved card payment JSON.
        JSONObject cardPayment = data.getJSONObject(0);

        PurchaseOptions purchaseOptions = new PurchaseOptions();

        sdkInstance.getPurchaseUseCases().completePurchase(
                ObjectStorage.finalisedOrder,
                SdkObjectBuilder.buildSavedCardPaymentData(cardPayment),
                purchaseOptions,
                new PurchaseCompletePurchaseWithSavedCardCallback(callbackContext, jsonConverter)
        );

    }

    private void purchaseComplete3DsPaymentWithNewCard(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // The first argument holds newCardPaymentData and supported3DSVersions. Each version is
        // read with getString and set on the PurchaseOptions that goes to complete3DSPurchase.
        JSONObject threeDsPayment = data.getJSONObject(0);
        JSONObject cardPayment = threeDsPayment.getJSONObject("newCardPaymentData");
        List<String> supportedThreeDsVersions = jsonArrayToList(threeDsPayment.getJSONArray("supported3DSVersions"));

        PurchaseOptions purchaseOptions = new PurchaseOptions();
        purchaseOptions.setSupported3DSVersions(supportedThreeDsVersions);

        sdkInstance.getPurchaseUseCases().complete3DSPurchase(
                ObjectStorage.finalisedOrder,
                SdkObjectBuilder.buildNewCardPaymentData(cardPayment),
                purchaseOptions,
                new PurchaseComplete3DsPaymentWithNewCardCallback(callbackContext, jsonConverter)
        );

    }

    private void purchaseComplete3DsPaymentWithSavedCard(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // Same as the new card 3DS flow, but reads savedCardPaymentData and builds saved card
        // payment data.
        JSONObject threeDsPayment = data.getJSONObject(0);
        JSONObject cardPayment = threeDsPayment.getJSONObject("savedCardPaymentData");
        List<String> supportedThreeDsVersions = jsonArrayToList(threeDsPayment.getJSONArray("supported3DSVersions"));

        PurchaseOptions purchaseOptions = new PurchaseOptions();
        purchaseOptions.setSupported3DSVersions(supportedThreeDsVersions);

        sdkInstance.getPurchaseUseCases().complete3DSPurchase(
                ObjectStorage.finalisedOrder,
                SdkObjectBuilder.buildSavedCardPaymentData(cardPayment),
                purchaseOptions,
                new PurchaseComplete3DsPaymentWithSavedCardCallback(callbackContext, jsonConverter)
        );

    }

    /**
     * Reads every element with getString, in order. An empty array gives an empty list, and a
     * JSONException from any element aborts the whole conversion.
     */
    private List<String> jsonArrayToList(JSONArray json) throws JSONException {

        List<String> result = new ArrayList<>();

        for(int i=0; i < json.length(); i++) {
            String value = json.getString(i);
            result.add(value);
        }

        return result;

    }

    private void purchaseCompletePurchaseWithStoredValue(CallbackContext callbackContext) throws JSONException {

        // No card data is needed; the finalised order and default options are all that is passed.
        PurchaseOptions purchaseOptions = new PurchaseOptions();

        sdkInstance.getPurchaseUseCases().completePaymentWithStoredValue(
                ObjectStorage.finalisedOrder,
                purchaseOptions,
                new PurchaseCompletePurchaseWithStoredValueCallback(callbackContext, jsonConverter)
        );

    }

    /* Purchase - Complete purchase with Google Pay */
    private void purchaseCompleteGooglePay(CallbackContext callbackContext, JSONArray data) throws JSONException {
        // The payment arrives as a JSON string at index 0 and is parsed here. cardholderName,
        // emailAddress, token and billingPostcode are all required.
        String rawPaymentJSON = data.getString(0);
        JSONObject paymentJSON = new JSONObject(rawPaymentJSON);

        GooglePayPaymentData gPayment = new GooglePayPaymentData(
            paymentJSON.getString("cardholderName"),
            paymentJSON.getString("emailAddress"),
            paymentJSON.getString("token"),
            paymentJSON.getString("billingPostcode")
        );

        // null is passed in place of a PurchaseOptions object, and the reply reuses the saved card
        // callback.
        sdkInstance.getPurchaseUseCases().completePurchase(
            ObjectStorage.finalisedOrder,
            gPayment,
            null,
            new PurchaseCompletePurchaseWithSavedCardCallback(callbackContext, jsonConverter)
        );

    }


    /* Purchase - Get saved cards */
    private void purchaseGetSavedCards(CallbackContext callbackContext) throws JSONException {

        // On success the list is stored in ObjectStorage.savedCards before replying.
        // purchaseDeleteCard looks cards up in that stored list, so this must run before a delete.
        UseCaseExecutor.UseCase<List<Card>> purchaseSavedCardsUseCase =
                () -> sdkInstance.getPurchaseUseCases().getSavedCards();

        UseCaseExecutor.Callback<List<Card>> savedCardsCallback = response -> {
            try {
                if (response.hasFailed()) {
                    callbackContext.error(jsonConverter.errorToJson(response.getError()));
                } else {
                    ObjectStorage.savedCards = response.getResponse();
                    callbackContext.success(jsonConverter.cardsListToJSON(ObjectStorage.savedCards));
                }
            } catch(JSONException jsonError){
                callbackContext.error(ERROR_CREATING_JSON);
            }
        };
        useCaseExecutor.execute(purchaseSavedCardsUseCase, savedCardsCallback);


    }

    /* Purchase - Delete card */
    private void purchaseDeleteCard(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        String savedToken = jsonObject.getString("savedToken");

        // The card is found by savedToken in ObjectStorage.savedCards as last filled by
        // purchaseGetSavedCards. A token not in that list gives null, which is passed to
        // removeSavedCard.
        Card card = selectCardByToken(savedToken, ObjectStorage.savedCards);

        UseCaseResult<Void> response = sdkInstance.getPurchaseUseCases().removeSavedCard(card);

        if (response.hasFailed()) {
            callbackContext.error(jsonConverter.errorToJson(response.getError()));
        } else {
            callbackContext.success();
        }

    }


    /**
     * Linear scan for the first card whose getSavedToken() equals the token; null when nothing
     * matches.
     */
    private Card selectCardByToken(String savedToken, List<Card> availableCards) {

        for(Card currentCard : availableCards) {

            if(currentCard.getSavedToken().equals(savedToken)) {
                return currentCard;
            }

        }

        return null;

    }

    /* Reset Device Data */
    private void resetDeviceData(CallbackContext callbackContext) {

        // Synchronous reset; the converter error is mapped to ERROR_CREATING_JSON, and success
        // carries no payload.
        UseCaseResult<Void> response = sdkInstance.resetDeviceData();

        if (response.hasFailed()) {
            try {
                callbackContext.error(jsonConverter.errorToJson(response.getError()));
            } catch(JSONException jsonError){
                callbackContext.error(ERROR_CREATING_JSON);
            }
        } else {
            callbackContext.success();
        }


    }

    /* Activate ticket */
    private void ticketActivate(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // Two steps. The activation preview is fetched synchronously, and on success it is
        // confirmed at once through the asynchronous confirm call, so JavaScript never sees the
        // preview. A failed preview is reported and nothing is confirmed.
        JSONObject jsonObject = data.getJSONObject(0);
        String ticketId = jsonObject.getString("ticketId");

        UseCaseResult<TicketActivationPreview> response = sdkInstance.getTicketUseCases().requestTicketActivationPreview(ticketId);

        try {
            if (!response.hasFailed()) {

                TicketActivationPreview result = response.getResponse();

                sdkInstance.getTicketUseCases().confirmTicketActivation(result, new TicketConfirmActivationCallback(callbackContext, jsonConverter));

            } else {

                callbackContext.error(jsonConverter.errorToJson(response.getError()));

            }
        } catch (JSONException jsonError) {
            callbackContext.error(ERROR_CREATING_JSON);
        }

    }

    /* Ticket visual validation colours */
    private void ticketVisualValidationColours(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        String ticketId = jsonObject.getString("ticketId");

        // The second argument to the generator call is always false here, and the reply comes
        // through TicketVisualValidationColoursCallback.
        sdkInstance.getTicketUseCases().getVisualValidationColoursGenerator(ticketId, false, new TicketVisualValidationColoursCallback(callbackContext, jsonConverter));

    }

    /* Ticket barcode */
    private void ticketBarcode(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        String ticketId = jsonObject.getString("ticketId");

        // Asynchronous: the barcode generator for ticketId is delivered to
        // BarcodeGeneratorCallback.
        sdkInstance.getTicketUseCases().getBarcodeGenerator(ticketId, new BarcodeGeneratorCallback(callbackContext, jsonConverter));

    }

    // Broker request

    private void executeBrokerRequest(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // httpMethod, endpoint and requestBody are all required strings, passed to the SDK
        // unchanged.
        JSONObject jsonObject = data.getJSONObject(0);

        String httpMethod = jsonObject.getString("httpMethod");
        String endpoint = jsonObject.getString("endpoint");
        String requestBody = jsonObject.getString("requestBody");

        sdkInstance.executeBrokerRequest(
                httpMethod,
                endpoint,
                requestBody,
                new BrokerRequestCallback(callbackContext, jsonConverter)
        );

    }

    /* MPG Payments */

    private void encryptMpgRequest(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // Uses the encryptionHelper built by initSDK. An IOException from encrypt is reported with
        // its message, and the encrypted string is sent as is.
        JSONObject jsonObject = data.getJSONObject(0);
        String decrypted = jsonObject.getString("data");

        try {
            String encrypted = encryptionHelper.encrypt(decrypted);
            callbackContext.success(encrypted);
        } catch(IOException ex) {
            callbackContext.error(ex.getMessage());
        }

    }

    private void decryptMpgResponse(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        String encrypted = jsonObject.getString("data");

        // Unlike encrypt, any Exception from decrypt is caught and reported with its message.
        try {
            String decrypted = encryptionHelper.decrypt(encrypted);
            callbackContext.success(decrypted);
        } catch(Exception ex) {
            callbackContext.error(ex.getMessage());
        }

    }

    /* Stored Value Account - Get add funds info */

    private void svaGetAddFundsInfo(CallbackContext callbackContext) {

        // Asynchronous top-up info lookup, answered by SvaGetTopUpInfoCallback.
        sdkInstance.getStoredValueUseCases().getTopUpInfo(new SvaGetTopUpInfoCallback(callbackContext, jsonConverter));

    }

    // SVA - Complete add funds with new card

    private void svaCompleteAddFundsWithNewCard(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // The first argument holds newCardPaymentData, amount as a long, and addFundsRequestId.
        // The new and saved card variants differ only in which payment data they build.
        JSONObject jsonObject = data.getJSONObject(0);

        NewCardPaymentData newCardPaymentData = SdkObjectBuilder.buildNewCardPaymentData(
                 jsonObject.getJSONObject("newCardPaymentData")
        );

        Long amount = jsonObject.getLong("amount");
        String addFundsRequestId = jsonObject.getString("addFundsRequestId");

        PurchaseOptions purchaseOptions = new PurchaseOptions();

        sdkInstance.getStoredValueUseCases().completeTopUp(
                newCardPaymentData,
                amount,
                addFundsRequestId,
                purchaseOptions,
                new SvaCompleteAddFundsCallback(callbackContext, jsonConverter)
        );

    }

    // SVA - Complete add funds with saved card

    private void svaCompleteAddFundsWithSavedCard(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // Same arguments as the new card variant, with savedCardPaymentData in place of
        // newCardPaymentData.
        JSONObject jsonObject = data.getJSONObject(0);

        SavedCardPaymentData savedCardPaymentData = SdkObjectBuilder.buildSavedCardPaymentData(
                jsonObject.getJSONObject("savedCardPaymentData")
        );

        Long amount = jsonObject.getLong("amount");
        String addFundsRequestId = jsonObject.getString("addFundsRequestId");

        PurchaseOptions purchaseOptions = new PurchaseOptions();

        sdkInstance.getStoredValueUseCases().completeTopUp(
                savedCardPaymentData,
                amount,
                addFundsRequestId,
                purchaseOptions,
                new SvaCompleteAddFundsCallback(callbackContext, jsonConverter)
        );

    }

    private void svaGetStoredValueInfo(CallbackContext callbackContext) throws JSONException {

        // Asynchronous lookup, answered by SvaGetStoredValueInfoCallback.
        sdkInstance.getStoredValueUseCases().getStoredValueInfo(new SvaGetStoredValueInfoCallback(callbackContext, jsonConverter));

    }

    // Copies data stored by a previous install into the SDK's storage, ignoring failures
    private void migrateStoredData(String key, SdkMigrationHelper migrationHelper) {

        try {

            // Loads the earlier install's value for key and stores its UTF-8 JSON bytes under the
            // same key through the synchronous saveData. The save result is not checked, and any
            // exception from loading, converting or saving is swallowed.
            byte[] data = migrationHelper.loadStoredData(key).getJSONUTF8Bytes();

            sdkInstance.getStorageUseCases().saveData(key, data);

        } catch (Exception error) {}

    }

    private void purchaseGetPayzoneBarcode(CallbackContext callbackContext) throws JSONException {

        // Synchronous; the barcode string is sent as is. A JSONException from errorToJson reaches
        // execute.
        UseCaseResult<String> response = sdkInstance.getPurchaseUseCases().getPayzoneBarcode();

        if (response.hasFailed()) {
            callbackContext.error(jsonConverter.errorToJson(response.getError()));
        } else {
            callbackContext.success(response.getResponse());
        }

    }

    private void inAppMessagingGetMainMessages(CallbackContext callbackContext) throws JSONException {

        // Synchronous; the message string goes back unconverted, and converter failures reach
        // execute.
        UseCaseResult<String> response = sdkInstance.getInAppMessagingUseCases().getMainMessage();

        if (response.hasFailed()) {
            callbackContext.error(jsonConverter.errorToJson(response.getError()));
        } else {
            callbackContext.success(response.getResponse());
        }
    }

    private void getIncommBarcode(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);
        String topUpRequestId = jsonObject.getString("topUpRequestId");

        // Synchronous lookup by topUpRequestId. Converter failures are not caught here and reach
        // execute.
        UseCaseResult<InCommBarcode> response = sdkInstance.getStoredValueUseCases().getInCommBarcode(topUpRequestId);

        if (response.hasFailed()) {
            callbackContext.error(jsonConverter.errorToJson(response.getError()));
        } else {
            callbackContext.success(jsonConverter.inCommResponseToJson(response.getResponse()));
        }

    }

    /* Cancel an entitlement */
    private void cancelEntitlement(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);

        // The first argument is rebuilt into an EntitlementSummary. On success nothing from the
        // returned summary is sent back.
        EntitlementSummary summary = SdkObjectBuilder.buildEntitlementSummary(jsonObject);

        UseCaseResult<EntitlementSummary> response = sdkInstance.getAccountUseCases().cancelEntitlement(summary);

        if (response.hasFailed()) {
            callbackContext.error(jsonConverter.errorToJson(response.getError()));
        } else {
            callbackContext.success();
        }

    }

    /* Creates a new entitlement */
    private void createEntitlement(CallbackContext callbackContext, JSONArray data) throws JSONException {

        JSONObject jsonObject = data.getJSONObject(0);

        // our product Id is optional and may be null
        String productId = null;
        // isNull treats both a missing index 1 and a JSON null as absent, leaving productId null.
        if (!data.isNull(1)) {
            productId = data.getString(1);
        }

        // build our product restriction
        ProductRestriction restriction = SdkObjectBuilder.buildProductRestriction(jsonObject);

        // Execute use case
        sdkInstance.getAccountUseCases().createEntitlement(restriction, productId, new CreateEntitlementUseCaseCallback(callbackContext, jsonConverter));

    }

    /* Creates a new token entitlement */
    private void createTokenEntitlement(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // extract our values
        JSONObject jsonAccountToken = data.getJSONObject(0);
        // Both the token and the product restriction are required objects, at indexes 0 and 1.
        JSONObject jsonProductRestriction = data.getJSONObject(1);

        // our product Id is optional and may be null
        String productId = null;
        // Same optional handling as createEntitlement, here at index 2.
        if (!data.isNull(2)) {
            productId = data.getString(2);
        }

        // build the objects
        AccountToken token = SdkObjectBuilder.buildAccountToken(jsonAccountToken);
        ProductRestriction productRestriction = SdkObjectBuilder.buildProductRestriction(jsonProductRestriction);

        // execute our use case
        UseCaseResult<EntitlementSummary> response = sdkInstance.getAccountBasedTicketingUseCases().createTokenEntitlement(token, productRestriction, productId);

        // handle the response (note type is EntitlementSummary)
        if (response.hasFailed()) {
            try {
                callbackContext.error(jsonConverter.errorToJson(response.getError()));
            } catch (JSONException jsonError) {
                callbackContext.error(ERROR_CREATING_JSON);
            }
        } else {
            try {
                callbackContext.success(jsonConverter.entitlementSummaryToJson(response.getResponse()));
            } catch (JSONException jsonError) {
                callbackContext.error(ERROR_CREATING_JSON);
            }
        }

    }

    /* Updates a token's entitlement */
    private void updateTokenEntitlement(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // extract arguments
        JSONObject jsonAccountEntitlement = data.getJSONObject(0);
        // Unlike the create calls, productId is read with getString and so is required; a missing
        // value throws JSONException.
        String productId = data.getString(1);

        // build objects
        EntitlementSummary summary = SdkObjectBuilder.buildEntitlementSummary(jsonAccountEntitlement);

        // execute the use case
        UseCaseResult<EntitlementSummary> response = sdkInstance.getAccountBasedTicketingUseCases().updateTokenEntitlement(summary, productId);

        // handle the result
        if (response.hasFailed()) {
            try {
                callbackContext.error(jsonConverter.errorToJson(response.getError()));
            } catch (JSONException jsonError) {
                callbackContext.error(ERROR_CREATING_JSON);
            }
        } else {
            try {
                callbackContext.success(jsonConverter.entitlementSummaryToJson(response.getResponse()));
            } catch (JSONException jsonError) {
                callbackContext.error(ERROR_CREATING_JSON);
            }
        }

    }

    /* Cancel a token entitlement */
    private void cancelTokenEntitlement(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // the function argument
        JSONObject jsonObject = data.getJSONObject(0);

        // build the entitlement
        EntitlementSummary summary = SdkObjectBuilder.buildEntitlementSummary(jsonObject);

        // execute the use case
        UseCaseResult<EntitlementSummary> response = sdkInstance.getAccountBasedTicketingUseCases().cancelTokenEntitlement(summary);

        // handle the result
        if (response.hasFailed()) {
            try {
                callbackContext.error(jsonConverter.errorToJson(response.getError()));
            } catch (JSONException jsonError) {
                callbackContext.error(ERROR_CREATING_JSON);
            }
        } else {
            try {
                callbackContext.success(jsonConverter.entitlementSummaryToJson(response.getResponse()));
            } catch (JSONException jsonError) {
                callbackContext.error(ERROR_CREATING_JSON);
            }
        }

    }

    /* Get the user's account entitlements */
    private void getAccountEntitlements(CallbackContext callbackContext) throws JSONException {

        // Execute the use case
        sdkInstance.getAccountUseCases().getAccountEntitlements(
                new GetAccountEntitlementsUseCaseCallback(
                        callbackContext,
                        jsonConverter
                )
        );

    }

    /* Gets the available entitlement product restrictions */
    private void getAvailableProductRestrictions(CallbackContext callbackContext) throws JSONException {

        // Execute the use case
        sdkInstance.getAccountUseCases().getAvailableProductRestrictions(
                new GetAvailableProductRestrictionsUseCaseCallback(
                        callbackContext,
                        jsonConverter
                )
        );

    }

    /* Updates an entitlement product based upon the supplied entitlement summary */
    private void updateEntitlement(CallbackContext callbackContext, JSONArray data) throws JSONException {

        // extract the arguments
        JSONObject jsonAccountEntitlement = data.getJSONObject(0);
        // productId is required here too; a missing index 1 throws JSONException before any use
        // case runs.
        String productId = data.getString(1);

        // build the objects
        EntitlementSummary summary = SdkObjectBuilder.buildEntitlementSummary(jsonAccountEntitlement);

        // Execute the use case
        sdkInstance.getAccountUseCases().updateEntitlement(
                summary,
                productId,
                new UpdateEntitlementForEntitlementSummaryUseCaseCallback(
                        callbackContext,
                        jsonConverter
                )
        );

    }

}
