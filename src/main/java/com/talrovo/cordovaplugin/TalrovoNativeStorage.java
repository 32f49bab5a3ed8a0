/*
 * Records in the private preferences file "TalrovoNative" whether the location permission has been
 * asked for. GeolocationPermissionsHelper reads this flag so that it asks only once per install.
 */
package com.talrovo.cordovaplugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The native layer's own flags, kept in the app's shared preferences.
 */
public class TalrovoNativeStorage {

    private static final String PREFERENCES_NAME = "TalrovoNative";
    private static final String GEOLOCATION_PERMISSION_ASKED = "geolocationPermissionAsked";

    private final SharedPreferences preferences;

    public TalrovoNativeStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean getGeolocationPermissionAsked() {
        // Defaults to false, so a fresh install asks once.
        return preferences.getBoolean(GEOLOCATION_PERMISSION_ASKED, false);
    }

    public void setGeolocationPermissionAsked() {
        // Nothing in this class clears the flag, so only clearing the app's data brings the
        // question back.
        preferences.edit().putBoolean(GEOLOCATION_PERMISSION_ASKED, true).apply();
    }
}
