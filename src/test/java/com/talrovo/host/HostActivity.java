/*
 * Acts as the app's activity for Cordova. Each activity or permission callback is first handled by
 * AppCompatActivity and then forwarded to the CordovaInterfaceImpl.
 */
package com.talrovo.host;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.CordovaInterfaceImpl;
import org.json.JSONException;

/** The app's activity as Cordova's own activity is: it hands activity and permission results to Cordova. */
public class HostActivity extends AppCompatActivity {

    /**
     * CordovaHost assigns this after the activity is set up, and both forwarding calls need it in
     * place.
     */
    CordovaInterfaceImpl cordovaInterface;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            // The override cannot throw the checked JSONException, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
