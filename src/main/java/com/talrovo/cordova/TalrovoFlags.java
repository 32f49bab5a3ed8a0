/*
 * Keeps one persistent flag, whether the SDK has been initialised, in the private preferences file
 * "TalrovoFlags". This class can only set the flag, never clear it.
 */
package com.talrovo.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags that outlive the app's runs, kept in its shared preferences.
 */
public class TalrovoFlags {

    private static final String PREFERENCES_NAME = "TalrovoFlags";
    private static final String SDK_INITIALISED = "sdkInitialised";

    private final SharedPreferences preferences;

    public TalrovoFlags(Activity activity) {
        preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean getSdkInitialised() {
        // False until setSdkInitialised has run, so a fresh install reads false.
        return preferences.getBoolean(SDK_INITIALISED, false);
    }

    public void setSdkInitialised() {
        // apply() writes to disk in the background, but a read through these preferences sees true
        // at once.
        preferences.edit().putBoolean(SDK_INITIALISED, true).apply();
    }
}
