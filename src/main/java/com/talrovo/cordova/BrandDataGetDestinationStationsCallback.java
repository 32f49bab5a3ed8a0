/*
 * Turns the list of stations into JSON with stationListToJson and returns it as the success
 * result. This is the same conversion the origin-stations callback uses, so both lists share one
 * JSON shape.
 */
package com.talrovo.cordova;

import com.belsavik.talrovo.sdk.models.brand_data.Station;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class BrandDataGetDestinationStationsCallback extends BaseUseCaseCallback<List<Station>> {

    public BrandDataGetDestinationStationsCallback(CallbackContext callbackContext, JsonConverter jsonConverter) {
        super(callbackContext, jsonConverter);
    }

    @Override
    public void onResponse(List<Station> stations) {
        try {
            callbackContext.success(jsonConverter.stationListToJson(stations));
        } catch (JSONException e) {
            // A JSONException stops success from being sent, and the caller gets the
            // ERROR_CREATING_JSON error.
            callbackContext.error(ERROR_CREATING_JSON);
        }
    }
}
