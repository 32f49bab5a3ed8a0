package com.talrovo.cordovaplugin;

import android.Manifest;

import org.apache.cordova.CordovaPlugin;

/**
 * Asks for the location permission at plugin start, only once per install: once it has asked,
 * whatever the user answers, later starts don't ask again.
 */
public class GeolocationPermissionsHelper {

    private static final int REQUEST_CODE_GEOLOCATION = 1;

    private final CordovaPlugin plugin;
    private final TalrovoNativeStorage talrovoNativeStorage;

    public GeolocationPermissionsHelper(CordovaPlugin plugin, TalrovoNativeStorage talrovoNativeStorage) {
        this.plugin = plugin;
        this.talrovoNativeStorage = talrovoNativeStorage;
    }

    public void askForGeolocationPermissionIfMissing() {
        if (plugin.cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || talrovoNativeStorage.getGeolocationPermissionAsked()) {
            return;
        }
        talrovoNativeStorage.setGeolocationPermissionAsked();
        plugin.cordova.requestPermission(plugin, REQUEST_CODE_GEOLOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
