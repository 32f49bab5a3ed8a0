/*
 * Base class for the plugin tests. Before each test it clears the static payment and order state
 * and builds a new host. Its helpers run a plugin action by name with a JSON argument string and
 * check the outcome. The success helpers return the message as text, object or array. The failure
 * helpers read the code from a JSON error, or compare the plain ERROR_READING_JSON text. sdk()
 * reads the plugin's private SDK field by reflection so that tests can work with it directly.
 */
package com.talrovo.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsavik.talrovo.sdk.AndroidTalroVoSdk;
import com.belsavik.talrovo.sdk.PaymentGateway;
import com.talrovo.host.CordovaHost;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hosts the Talrovo plugin as Cordova does, initialised with the demo brand. */
@RunWith(RobolectricTestRunner.class)
public abstract class TalrovoTestSupport {

    /**
     * Tests compare against these exact values: the colours, and the single "demo" that initErrors
     * replaces.
     */
    protected static final String INIT = "[{\"brandId\":\"demo\",\"stage\":\"production\",\"colorPrimary\":\"#0B5FA5\","
            + "\"colorSecondary\":\"#F2A900\",\"colorText\":\"#FFFFFF\"}]";

    protected CordovaHost host;

    @Before
    public void setUpHost() throws Exception {
        // These fields are static and outlive a test, so without this reset an approval or a kept
        // order would leak into the next test.
        PaymentGateway.setPaymentsApproved(false);
        ObjectStorage.orderSummary = null;
        ObjectStorage.finalisedOrder = null;
        ObjectStorage.refundPreview = null;
        ObjectStorage.savedCards = new ArrayList<>();
        host = new CordovaHost();
    }

    protected CordovaHost.Call call(String action, String args) throws Exception {
        return host.execute("Talrovo", action, args);
    }

    /** Runs the action, which must succeed, and gives its message. */
    protected String ok(String action, String args) throws Exception {
        CordovaHost.Call call = call(action, args);
        assertTrue(action + " failed: " + call.message(), call.ok());
        return call.message();
    }

    protected JSONObject okJson(String action, String args) throws Exception {
        return new JSONObject(ok(action, args));
    }

    protected JSONArray okArray(String action, String args) throws Exception {
        return new JSONArray(ok(action, args));
    }

    /** Runs the action, which must fail with the SDK's error, and gives the error's code. */
    protected String errorCode(String action, String args) throws Exception {
        CordovaHost.Call call = call(action, args);
        assertFalse(action + " succeeded", call.ok());
        // The message must be JSON with a "code" field; plain-text errors would fail to parse
        // here, which is why assertReadingJsonError compares the text instead.
        return new JSONObject(call.message()).getString("code");
    }

    protected void assertReadingJsonError(String action, String args) throws Exception {
        assertEquals("ERROR_READING_JSON", call(action, args).message());
    }

    protected void login(String username) throws Exception {
        // The password is always "pw". A second login with the same name in one test fails here,
        // since the account already exists.
        ok("accountCreate", "[{\"username\":\"" + username + "\",\"password\":\"pw\"}]");
        ok("accountLogin", "[{\"username\":\"" + username + "\",\"password\":\"pw\",\"deviceChange\":false}]");
    }

    protected AndroidTalroVoSdk sdk() throws Exception {
        // Reads the private field of the plugin instance the host created, so the result follows
        // the latest init.
        Field field = Talrovo.class.getDeclaredField("sdkInstance");
        field.setAccessible(true);
        return (AndroidTalroVoSdk) field.get(host.plugin("Talrovo"));
    }
}
