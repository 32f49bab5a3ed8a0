package com.talrovo.host;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the calls in the file named by -Dcalls (one per line: service, action, JSON array
 * of arguments; # starts a comment) through Cordova's host part and prints each result as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        CordovaHost host = new CordovaHost(call -> {
            PluginResult result = call.results.get(call.results.size() - 1);
            boolean ok = result.getStatus() == PluginResult.Status.OK.ordinal();
            System.out.println(call.name + " -> " + (ok ? "OK " : "ERROR ") + CordovaHost.text(result)
                    + (result.getKeepCallback() ? " (kept)" : ""));
        });
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            System.out.println("> " + line);
            CordovaHost.Call call = host.execute(parts[0], parts[1], new JSONArray(parts.length > 2 ? parts[2] : "[]"));
            host.waitFor(() -> !call.results.isEmpty() && !call.results.get(call.results.size() - 1).getKeepCallback(), 2000);
        }
        host.waitFor(() -> false, 1000);
    }
}
