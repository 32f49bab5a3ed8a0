package com.talrovo.cordova;

import android.content.res.Resources;

import com.belsavik.talrovo.sdk.AndroidTalroVoSdk;
import com.belsavik.talrovo.sdk.models.ticket.TicketDetails;
import com.belsavik.talrovo.sdk.ui.features.universalticket.UniversalTicketAction;
import com.belsavik.talrovo.sdk.ui.features.universalticket.UniversalTicketActionsProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The actions that the web app offers on the SDK's universal ticket screen. Each is
 * {"id", "title", "icon"}, the icon naming an app drawable. A tap reaches the callback of the last
 * showUniversalTicket call, kept for later taps, as JSON with the action and the ticket.
 */
public class ConfigureUniversalTicketActions implements UniversalTicketActionsProvider {

    private final JsonConverter jsonConverter;
    private final List<UniversalTicketAction> actions = new ArrayList<>();
    private CallbackContext callbackContext;

    public ConfigureUniversalTicketActions(AndroidTalroVoSdk sdk, JsonConverter jsonConverter, JSONArray utActions,
                                           Resources resources, String packageName) throws JSONException {
        this.jsonConverter = jsonConverter;
        for (int i = 0; i < utActions.length(); i++) {
            JSONObject action = utActions.getJSONObject(i);
            actions.add(new UniversalTicketAction(
                    action.getString("id"),
                    action.getString("title"),
                    resources.getIdentifier(action.optString("icon"), "drawable", packageName)
            ));
        }
    }

    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public List<UniversalTicketAction> getActions(TicketDetails ticket) {
        return actions;
    }

    @Override
    public void onActionSelected(UniversalTicketAction action, TicketDetails ticket) {
        PluginResult result;
        try {
            result = new PluginResult(PluginResult.Status.OK, jsonConverter.universalTicketActionToJson(action, ticket));
        } catch (JSONException e) {
            result = new PluginResult(PluginResult.Status.ERROR, BaseUseCaseCallback.ERROR_CREATING_JSON);
        }
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }
}
