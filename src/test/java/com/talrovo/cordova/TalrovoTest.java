/*
 * Drives the plugin through its Cordova actions and checks the JSON each one answers with. The
 * areas covered are init and its colours, migration of a previous install's data, the event
 * callback, accounts and history, storage, brand stations, logging, encryption, broker calls and
 * in-app messages. Migration tests first plant data the way an earlier install would have left it,
 * then run init and read the data back through the storage and wallet actions. Every test except
 * the unknown-action one calls init.
 */
package com.talrovo.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belsavik.talrovo.sdk.AndroidTalroVoSdk;
import com.belsavik.talrovo.sdk.PaymentGateway;
import com.belsavik.talrovo.sdk.platform.events.BlockedEvent;
import com.belsavik.talrovo.sdk.platform.events.SessionExpiredEvent;
import com.belsavik.talrovo.sdk.ui.configuration.UiConfiguration;
import com.sun.net.httpserver.HttpServer;
import com.talrovo.android.platform.crypto.EncryptionKeyLoader;
import com.talrovo.android.platform.system.EntropyGatherer;
import com.talrovo.host.CordovaHost;
import com.talrovo.platform.crypto.EncryptionManager;
import com.talrovo.platform.crypto.EncryptionManagerFactory;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class TalrovoTest extends TalrovoTestSupport {

    /**
     * Holds three stations inside one string field, so its JSON is escaped twice. Station 1 is
     * visible and important and has an external id under NLC, station 2 is visible, and station 3
     * is hidden.
     */
    private static final String STATIONS = "[{\"stationsJsonString\":\"[{\\\"stationId\\\":1,\\\"name\\\":\\\"Northgate\\\",\\\"hidden\\\":false,"
            + "\\\"important\\\":true,\\\"externalIds\\\":{\\\"NLC\\\":\\\"1001\\\"}},{\\\"stationId\\\":2,\\\"name\\\":\\\"Harbour\\\","
            + "\\\"hidden\\\":false,\\\"important\\\":false},{\\\"stationId\\\":3,\\\"name\\\":\\\"Depot\\\",\\\"hidden\\\":true,\\\"important\\\":false}]\"}]";

    private static String key(String storageKey) {
        return "[{\"storageKey\":\"" + storageKey + "\"}]";
    }

    private SharedPreferences preferences(String name) {
        return host.activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void keepPreviousInstallValue(String key, String value) throws Exception {
        // Builds an encryption manager from the key asset and an entropy gatherer, so the stored
        // value is encrypted the way init's migration then decrypts it.
        EncryptionManager brandKey = new EncryptionManagerFactory(
                new EncryptionKeyLoader("demo.p.dat", host.activity.getAssets()), new EntropyGatherer()).getInstance();
        String encrypted = Base64.encodeToString(brandKey.encrypt(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        // commit writes the value at once, so the next init sees it. The preferences name pairs
        // the brand and stage that INIT carries.
        preferences("demo_production").edit().putString(key, encrypted).commit();
    }

    @Test
    public void initBuildsTheSdkAndAppliesTheColours() throws Exception {
        // The exact text shows that init answers with nothing else when there is nothing to
        // migrate.
        assertEquals("{\"initialised\":true}", ok("init", INIT));
        UiConfiguration ui = sdk().getUiConfiguration();
        // colorPrimary sets the navigation bar background.
        assertEquals("#0B5FA5", ui.getTicketScreenConfiguration().getNavigationBarBackgroundColour());
        // colorText sets the ticket button text.
        assertEquals("#FFFFFF", ui.getTicketScreenConfiguration().getTicketButtonTextColour());
        // colorSecondary sets the active tab text.
        assertEquals("#F2A900", ui.getTicketInfoScreenConfiguration().getActiveTabTextColour());

        AndroidTalroVoSdk first = sdk();
        ok("init", INIT);
        // Running init again with the same arguments keeps the same SDK instance.
        assertSame(first, sdk());
        host.webView.getPreferences().set("TALROVO_BRAND_ID", "Headless");
        ok("init", INIT);
        // Once the web view's TALROVO_BRAND_ID preference changes, the next init builds a new SDK.
        assertNotSame(first, sdk());
    }

    @Test
    public void initErrors() throws Exception {
        // replace changes only the brand id, the one "demo" in INIT. The failure message must name
        // that brand's config resource.
        assertTrue(call("init", INIT.replace("demo", "nowhere")).message().contains("nowhere.config.justrideconfig"));
        // Renaming the colorText key makes the arguments unreadable, so that key is required.
        assertReadingJsonError("init", INIT.replace("\"colorText\"", "\"colour\""));
    }

    @Test
    public void firstInitMigratesThePreviousInstallOnce() throws Exception {
        keepPreviousInstallValue("walletId", "previous-wallet");
        keepPreviousInstallValue("onboardingsSeen", "[\"welcome\"]");
        keepPreviousInstallValue("recentTrips", "[1,2]");
        JSONObject answer = okJson("init", INIT);
        // init reports the migrated wallet id under "migration".
        assertEquals("previous-wallet", answer.getJSONObject("migration").getString("walletId"));
        assertEquals("previous-wallet", ok("walletId", "[]"));
        assertEquals("[\"welcome\"]", ok("storageGetData", key("onboardingsSeen")));
        assertEquals("[1,2]", ok("storageGetData", key("recentTrips")));
        // Keys that were never stored in the old preferences are not created by the migration.
        assertEquals("NOT_FOUND", errorCode("storageGetData", key("favouriteTrips")));
        // The old preferences are emptied once their values have moved.
        assertTrue(preferences("demo_production").getAll().isEmpty());

        keepPreviousInstallValue("walletId", "another-wallet");
        // A value planted after the first migration is not taken up. init on a fresh host answers
        // with no migration block.
        assertEquals("{\"initialised\":true}", new CordovaHost().execute("Talrovo", "init", INIT).message());
    }

    @Test
    public void storedDataMigratesWithoutAPreviousWallet() throws Exception {
        keepPreviousInstallValue("recentTrips", "[1,2]");
        // With no previous wallet id there is no migration block, yet the stored data still moves
        // over.
        assertEquals("{\"initialised\":true}", ok("init", INIT));
        assertEquals("[1,2]", ok("storageGetData", key("recentTrips")));
    }

    @Test
    public void aFailedMigrationIsReportedAndInitCarriesOn() throws Exception {
        preferences("demo_production").edit().putString("walletId", "not encrypted").commit();
        assertTrue(okJson("init", INIT).has("migrationError"));
        // A value that cannot be decrypted is reported under migrationError, and init still
        // provides a wallet id.
        assertFalse(ok("walletId", "[]").isEmpty());
    }

    @Test
    public void storageInThePreviousLayoutReadsBackAfterMigration() throws Exception {
        byte[] masterKey = new byte[32];
        masterKey[0] = 7;
        // The 32-byte master key goes, base64 encoded, into the talrovo_storage preferences under
        // master_key.
        preferences("talrovo_storage").edit().putString("master_key", Base64.encodeToString(masterKey, Base64.DEFAULT)).commit();
        Cipher cbc = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(masterKey, "AES"), new IvParameterSpec(iv));
        // The 11-byte text ["Harbour"] pads to one 16-byte AES block, so the ciphertext is 16
        // bytes and the file 32.
        byte[] encrypted = cbc.doFinal("[\"Harbour\"]".getBytes(StandardCharsets.UTF_8));
        File previous = new File(host.activity.getFilesDir(), "belsavik");
        previous.mkdirs();
        byte[] file = new byte[16 + encrypted.length];
        // The file's first 16 bytes stay zero, the same bytes as iv, and the ciphertext follows
        // them.
        System.arraycopy(encrypted, 0, file, 16, encrypted.length);
        Files.write(new File(previous, "recentTrips.cbc").toPath(), file);

        ok("init", INIT);
        assertEquals("[\"Harbour\"]", ok("storageGetData", key("recentTrips")));
        // After the migration the whole old directory has to be gone.
        assertFalse(previous.exists());
    }

    @Test
    public void aFailingMigrationJobStopsTheLaterOnes() throws Exception {
        // The master key here is 16 bytes against 32 in the test above. The error message is
        // expected to mention 16 bytes.
        preferences("talrovo_storage").edit().putString("master_key", Base64.encodeToString(new byte[16], Base64.DEFAULT)).commit();
        File previous = new File(host.activity.getFilesDir(), "belsavik");
        previous.mkdirs();
        Files.write(new File(previous, "recentTrips.cbc").toPath(), new byte[32]);

        ok("init", INIT);
        // init itself succeeds; the failure shows up on a later storage read as
        // STORAGE_MIGRATION_FAILED.
        JSONObject error = new JSONObject(call("storageGetData", key("recentTrips")).message());
        assertEquals("STORAGE_MIGRATION_FAILED", error.getString("code"));
        assertTrue(error.getString("message"), error.getString("message").startsWith("Failed storage migration: "));
        assertTrue(error.getString("message").contains("16 bytes"));
        // The file must by now sit under the talrovo directory, so the step that put it there ran
        // before the failing one.
        assertTrue(new File(host.activity.getFilesDir(), "talrovo/recentTrips.cbc").exists());
    }

    @Test
    public void eventsReachTheLastOnEventCallback() throws Exception {
        ok("init", INIT);
        // The call stays open; each event appends one result to its results list.
        CordovaHost.Call first = call("onEvent", "[]");
        login("ann");
        assertEquals("login", new JSONObject(CordovaHost.text(first.result())).getString("event"));
        // keepCallback is set so that Cordova keeps the callback open for more results.
        assertTrue(first.result().getKeepCallback());

        // Registering a second callback takes over from the first.
        CordovaHost.Call second = call("onEvent", "[]");
        ok("enrolMobileBarcode", "[]");
        ok("walletSync", "[]");
        sdk().getNotificationService().publish(new BlockedEvent());
        // These two events are published straight through the SDK's notification service, not
        // through an action.
        sdk().getNotificationService().publish(new SessionExpiredEvent());
        ok("accountLogout", "[]");
        List<String> events = new ArrayList<>();
        for (PluginResult result : second.results) {
            events.add(new JSONObject(CordovaHost.text(result)).getString("event"));
        }
        // The events arrive in the order their triggers ran: enrolling the barcode, syncing the
        // wallet, the two published events, then logout.
        assertEquals(List.of("barcodeTokenUpdated", "walletSync", "blocked", "sessionExpired", "logout"), events);
        // The first callback got only the login event, from before it was replaced.
        assertEquals(1, first.results.size());
    }

    @Test
    public void accountActions() throws Exception {
        ok("init", INIT);
        // deviceChange is required; leaving it out gives ERROR_READING_JSON at the end of this
        // test.
        String ann = "[{\"username\":\"ann\",\"password\":\"pw\",\"deviceChange\":false}]";
        String accountId = okJson("accountCreate", ann).getString("accountId");
        assertEquals("ACCOUNT_EXISTS", errorCode("accountCreate", ann));
        assertEquals("INVALID_CREDENTIALS", errorCode("accountLogin", ann.replace("\"pw\"", "\"wrong\"")));
        // Creating an account does not log it in.
        assertFalse(okJson("accountLoginStatus", "[]").getBoolean("isLoggedIn"));
        assertEquals(accountId, okJson("accountLogin", ann).getJSONObject("userAccount").getString("accountId"));
        assertTrue(okJson("accountLoginStatus", "[]").getBoolean("isLoggedIn"));

        assertEquals("INVALID_CREDENTIALS", errorCode("accountChangePassword", "[{\"oldPassword\":\"wrong\",\"newPassword\":\"pw2\"}]"));
        ok("accountChangePassword", "[{\"oldPassword\":\"pw\",\"newPassword\":\"pw2\"}]");
        ok("accountResetPassword", "[{\"username\":\"ann\"}]");
        assertEquals("UNKNOWN_ACCOUNT", errorCode("accountResetPassword", "[{\"username\":\"bob\"}]"));
        ok("accountLogout", "[]");
        assertEquals("NOT_LOGGED_IN", errorCode("accountLogout", "[]"));
        // After the password change, the old password is rejected.
        assertEquals("INVALID_CREDENTIALS", errorCode("accountLogin", ann));
        ok("accountLogin", ann.replace("\"pw\"", "\"pw2\""));

        String external = "[{\"externalToken\":\"ext-7\",\"deviceChange\":true}]";
        String externalId = okJson("accountLoginWithExternalToken", external).getJSONObject("userAccount").getString("accountId");
        assertNotEquals(accountId, externalId);
        // An external token gets its own account, and logging in with the same token again returns
        // that same account.
        assertEquals(externalId, okJson("accountLoginWithExternalToken", external).getJSONObject("userAccount").getString("accountId"));
        assertReadingJsonError("accountLogin", "[{\"username\":\"ann\",\"password\":\"pw\"}]");
    }

    @Test
    public void accountHistoryPagesThroughTheDateRange() throws Exception {
        ok("init", INIT);
        login("ann");
        // Payment approval is static, and the support class clears it before each test.
        PaymentGateway.setPaymentsApproved(true);
        String card = "{\"cardholderName\":\"Ann\",\"cardExpiryDate\":\"12/29\",\"securityCode\":\"1\",\"emailAddress\":\"a@b.c\","
                + "\"postalCode\":\"P\",\"fullPan\":\"4111111111111111\",\"shouldSave\":false}";
        // Two top-ups are made, 500 then 700, each with a new add-funds request id.
        for (int amount : new int[] {500, 700}) {
            String requestId = okJson("svaGetAddFundsInfo", "[]").getString("topUpRequestId");
            ok("svaCompleteAddFundsWithNewCard", "[{\"newCardPaymentData\":" + card + ",\"amount\":" + amount + ",\"addFundsRequestId\":\"" + requestId + "\"}]");
        }
        // The window ends a minute ahead of now, so both top-ups fall inside it.
        String range = "\"startDate\":0,\"endDate\":" + (System.currentTimeMillis() + 60000);
        JSONObject page = okJson("accountHistory", "[{" + range + ",\"size\":1}]");
        // With one item per page, the first page holds the older top-up, 500, and carries a pageId
        // for the next page.
        assertEquals(500, page.getJSONArray("items").getJSONObject(0).getInt("amountInPennies"));
        JSONObject next = okJson("accountHistory", "[{" + range + ",\"size\":1,\"pageId\":\"" + page.getString("pageId") + "\"}]");
        assertEquals(700, next.getJSONArray("items").getJSONObject(0).getInt("amountInPennies"));
        // isNull holds whether pageId is JSON null or absent, so either way marks the last page.
        assertTrue(next.isNull("pageId"));
        // A window from 0 to 1 ms ends before both top-ups, so it returns no items.
        assertEquals(0, okJson("accountHistory", "[{\"startDate\":0,\"endDate\":1,\"size\":5}]").getJSONArray("items").length());
    }

    @Test
    public void storageSavesReadsAndDeletes() throws Exception {
        ok("init", INIT);
        // storageValue is a string holding JSON, and it comes back unchanged.
        ok("storageSaveData", "[{\"storageKey\":\"favouriteTrips\",\"storageValue\":\"[\\\"Harbour\\\"]\"}]");
        assertEquals("[\"Harbour\"]", ok("storageGetData", key("favouriteTrips")));
        ok("storageDeleteData", key("favouriteTrips"));
        assertEquals("NOT_FOUND", errorCode("storageGetData", key("favouriteTrips")));
    }

    @Test
    public void brandDataStations() throws Exception {
        ok("init", INIT);
        ok("brandDataSetInitialStations", STATIONS);
        // Origins are stations 1 and 2; hidden station 3 is left out.
        assertEquals(2, okArray("brandDataGetOriginStations", "[]").length());
        JSONArray destinations = okArray("brandDataGetDestinationStations", "[{\"originStationId\":1}]");
        assertEquals(1, destinations.length());
        // From station 1 only station 2 remains, since the origin itself and hidden station 3 are
        // left out.
        assertEquals("Harbour", destinations.getJSONObject(0).getString("name"));
        assertEquals(1, okJson("brandDataGetStationWithExternalId", "[{\"externalId\":\"1001\",\"externalIdType\":\"NLC\"}]").getInt("stationId"));
        // Lookup by internal id finds hidden stations too.
        assertEquals("Depot", okJson("brandDataGetStationWithInternalId", "[{\"internalId\":3}]").getString("name"));
        assertEquals("UNKNOWN_STATION", errorCode("brandDataGetStationWithInternalId", "[{\"internalId\":9}]"));
        // An external id is found only under its own id type.
        assertEquals("UNKNOWN_STATION", errorCode("brandDataGetStationWithExternalId", "[{\"externalId\":\"1001\",\"externalIdType\":\"CRS\"}]"));
        // A station object with no fields is rejected.
        assertEquals("INVALID_STATIONS", errorCode("brandDataSetInitialStations", "[{\"stationsJsonString\":\"[{}]\"}]"));
    }

    @Test
    public void localEnvironmentAndResetDeviceData() throws Exception {
        ok("init", INIT);
        JSONObject environment = okJson("getLocalEnvironment", "[]");
        assertEquals("com.belsavik.talrovo.sdk", environment.getString("appId"));
        assertEquals("demo", environment.getString("brandId"));
        assertEquals("Android", environment.getString("platformName"));

        login("ann");
        String walletId = ok("walletId", "[]");
        ok("resetDeviceData", "[]");
        assertFalse(okJson("accountLoginStatus", "[]").getBoolean("isLoggedIn"));
        // Resetting device data logs out and gives a new wallet id.
        assertNotEquals(walletId, ok("walletId", "[]"));
    }

    @Test
    public void logLinesReachTheLogger() throws Exception {
        ok("init", INIT);
        login("ann");
        // The second argument object supplies the token that prefixes each log line.
        ok("log", "[{\"error\":\"timeout\"},{\"android\":\"token-1\"}]");
        ok("logSdkError", "[{\"code\":\"E1\"}]");
        List<String> lines = Files.readAllLines(new File(host.activity.getFilesDir(), "logentries.log").toPath());
        assertTrue(lines.get(0).startsWith("token-1 "));
        // "token-1 " is 8 characters long, so substring(8) leaves just the JSON.
        JSONObject logged = new JSONObject(lines.get(0).substring(8));
        assertEquals("timeout", logged.getString("message"));
        assertTrue(logged.getBoolean("sdk"));
        assertEquals("demo", logged.getString("brandId"));
        // The logged line adds an sdk flag, the brand id and the logged-in account's id to the
        // message.
        assertFalse(logged.getString("accountId").isEmpty());
        // logSdkError writes its object unchanged, prefixed with the token from the earlier log
        // call, although it passed none itself.
        assertEquals("token-1 {\"code\":\"E1\"}", lines.get(1));

        CordovaHost later = new CordovaHost();
        // On a fresh host that has not run init, logSdkError rejects the arguments while log still
        // succeeds.
        assertEquals("ERROR_READING_JSON", later.execute("Talrovo", "logSdkError", "[{\"code\":\"E2\"},{}]").message());
        assertTrue(later.execute("Talrovo", "log", "[{\"error\":\"before init\"},{\"android\":\"token-2\"}]").ok());
    }

    @Test
    public void mpgRequestsAreEncryptedWithTheBrandKey() throws Exception {
        ok("init", INIT);
        String encrypted = ok("encryptMpgRequest", "[{\"data\":\"{\\\"amount\\\":250}\"}]");
        assertNotEquals("{\"amount\":250}", encrypted);
        assertEquals("{\"amount\":250}", ok("decryptMpgResponse", "[{\"data\":\"" + encrypted + "\"}]"));
        // Dropping the first four characters of the ciphertext makes decryption fail.
        assertFalse(call("decryptMpgResponse", "[{\"data\":\"" + encrypted.substring(4) + "\"}]").ok());
    }

    @Test
    public void brokerRequestsReachTheConfiguredBroker() throws Exception {
        // Port 0 takes any free port. The handler echoes the method, URI and body joined by
        // spaces, and answers 404 for /missing.
        HttpServer broker = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        broker.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broker.start();
        // The base URL ends in "/", so the endpoint "tickets" becomes /tickets. The property is
        // cleared in finally so it does not carry into other tests.
        System.setProperty("talrovo.brokerBaseUrl", "http://localhost:" + broker.getAddress().getPort() + "/");
        try {
            ok("init", INIT);
            // An empty body leaves a trailing space in the echo.
            assertEquals("GET /tickets ", ok("executeBrokerRequest", "[{\"httpMethod\":\"GET\",\"endpoint\":\"tickets\",\"requestBody\":\"\"}]"));
            assertEquals("POST /orders {\"a\":1}", ok("executeBrokerRequest", "[{\"httpMethod\":\"POST\",\"endpoint\":\"orders\",\"requestBody\":\"{\\\"a\\\":1}\"}]"));
            // A non-success status becomes the error code BROKER_HTTP_ followed by the status.
            assertEquals("BROKER_HTTP_404", errorCode("executeBrokerRequest", "[{\"httpMethod\":\"GET\",\"endpoint\":\"missing\",\"requestBody\":\"\"}]"));
        } finally {
            System.clearProperty("talrovo.brokerBaseUrl");
            broker.stop(0);
        }
    }

    @Test
    public void mainInAppMessageComesFromTheBrand() throws Exception {
        ok("init", INIT);
        assertEquals("Welcome", okJson("inAppMessagingGetMainMessages", "[]").getString("title"));
    }

    @Test
    public void unknownActionIsNotHandled() throws Exception {
        // The plugin does not claim an unknown action, even before init.
        assertFalse(call("noSuchAction", "[]").handled);
    }
}
