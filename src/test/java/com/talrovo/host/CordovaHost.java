package com.talrovo.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Cordova's host part, with Cordova's own classes, for the start and the tests: it parses the
 * project's res/xml/config.xml, builds the plugins through the PluginManager and runs actions,
 * recording every result that Cordova would hand to JavaScript.
 */
public class CordovaHost {

    public final HostActivity activity;
    public final CordovaInterfaceImpl cordovaInterface;
    public final CordovaWebViewImpl webView;
    private final Consumer<Call> onResult;

    public CordovaHost(Consumer<Call> onResult) {
        this.onResult = onResult;
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        CordovaPreferences preferences = parser.getPreferences();
        preferences.set("ResolveServiceWorkerRequests", false);
        ArrayList<PluginEntry> entries = parser.getPluginEntries();
        entries.removeIf(entry -> entry.service.equals("CordovaSplashScreenPlugin"));
        cordovaInterface = new CordovaInterfaceImpl(activity);
        activity.cordovaInterface = cordovaInterface;
        webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, preferences));
        webView.init(cordovaInterface, entries, preferences);
        cordovaInterface.onCordovaInit(webView.getPluginManager());
    }

    public CordovaHost() {
        this(call -> {});
    }

    public CordovaPlugin plugin(String service) {
        return webView.getPluginManager().getPlugin(service);
    }

    /**
     * Runs one action as Cordova's PluginManager.exec does, answering for the plugin when it throws or
     * doesn't know the action; the call records its results as they come.
     */
    public Call execute(String service, String action, JSONArray args) throws Exception {
        Call call = new Call(service + "." + action);
        try {
            call.handled = plugin(service).execute(action, args, call);
            if (!call.handled) {
                call.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            call.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            call.error(e.getMessage());
        }
        idle();
        return call;
    }

    public Call execute(String service, String action, String args) throws Exception {
        return execute(service, action, new JSONArray(args));
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and other threads run until the condition holds or the time is up. */
    public boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        return condition.getAsBoolean();
    }

    /** A call's CallbackContext: keeps each result that Cordova would send to JavaScript. */
    public class Call extends CallbackContext {
        public final String name;
        public boolean handled;
        public final List<PluginResult> results = new ArrayList<>();

        Call(String name) {
            super(name, webView);
            this.name = name;
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            synchronized (this) {
                if (isFinished()) {
                    return;
                }
                results.add(pluginResult);
            }
            onResult.accept(this);
            super.sendPluginResult(pluginResult);
        }

        /** Waits (bounded) for the n-th result and gives it. */
        public PluginResult result(int n) throws InterruptedException {
            waitFor(() -> results.size() > n, 5000);
            if (results.size() <= n) {
                throw new AssertionError(name + ": no result " + n + " in time");
            }
            return results.get(n);
        }

        public PluginResult result() throws InterruptedException {
            return result(0);
        }

        public boolean ok() throws InterruptedException {
            return result().getStatus() == PluginResult.Status.OK.ordinal();
        }

        /** The first result's message as JavaScript reads it (strings unquoted). */
        public String message() throws InterruptedException {
            return text(result());
        }
    }

    public static String text(PluginResult result) {
        return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
    }
}
