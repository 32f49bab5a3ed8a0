/*
 * Converts a single Station to JSON with stationToJson and sends it to the Cordova caller as the
 * success result.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.brand_data.Station;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class BrandDataGetStationCallback extends BaseUseCaseCallback<Station> {

    public BrandDataGetStationCallback(CallbackContext callbackContext, JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(Station station) {
        try {
            callbackContext.success(jsonConverter.stationToJson(station));
        } catch (JSONException e) {
            // Conversion fails before success is called, so the caller receives only the
            // ERROR_CREATING_JSON error.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
