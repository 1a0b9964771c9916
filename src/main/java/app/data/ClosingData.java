/*
 * Reads closing data, made of a nested SettledOrders block and a list of Setting entries, each
 * optional, through the static parse. The Context is used only by SettledOrders.parse, which
 * passes it down to the bill and takeaway parsers.
 */
package app.data;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClosingData {
    private SettledOrders settledTablesAndTakeaway;
    private final ArrayList settings = new ArrayList();

    private ClosingData() {
    }

    /**
     * A missing or null TavoliAsportiSaldati leaves getSettledTablesAndTakeaway returning null, so
     * callers must check for it. If that value is present but is not an object, the JSONException
     * also skips the settings, which then stay empty.
     */
    public static ClosingData parse(JSONObject data, Context context){
        ClosingData obj = new ClosingData();
        try {

            if(!data.isNull("TavoliAsportiSaldati")) {
                obj.setSettledTablesAndTakeaway(SettledOrders.parse(data.getJSONObject("TavoliAsportiSaldati"),context));
            }
            if(!data.isNull("Impostazioni")) {
                JSONArray settings = data.getJSONArray("Impostazioni");
                for (int i = 0; i < settings.length(); i++) {
                    JSONObject setting = settings.getJSONObject(i);
                    obj.getSettings().add(Setting.fromJson(setting));
                }
            }

        } catch (JSONException e) {
        }
        return obj;
    }

    private void setSettledTablesAndTakeaway(SettledOrders settledTablesAndTakeaway) {
        this.settledTablesAndTakeaway = settledTablesAndTakeaway;
    }

    public ArrayList getSettings() {
        return settings;
    }

    public SettledOrders getSettledTablesAndTakeaway() {
        return settledTablesAndTakeaway;
    }
}
