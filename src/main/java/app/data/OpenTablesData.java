/*
 * Collects the tables that still have an open tab, as TableSummary entries, plus the Setting
 * entries sent with them, both from optional arrays read by the static parse.
 */
package app.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenTablesData {
    private final ArrayList tablesWithTab = new ArrayList();
    private final ArrayList settings = new ArrayList();

    private OpenTablesData() {
    }

    /**
     * The tables array is read before the settings. A JSONException while reading it, such as an
     * entry that is not an object, ends parsing, so the settings list comes back empty while the
     * tables added so far remain.
     */
    public static OpenTablesData parse(JSONObject data){
        OpenTablesData obj = new OpenTablesData();
        try {

            if(!data.isNull("TavoliConConto")) {
                JSONArray tables = data.getJSONArray("TavoliConConto");
                for (int i = 0; i < tables.length(); i++) {
                    JSONObject table = tables.getJSONObject(i);
                    obj.getTablesWithTab().add(TableSummary.fromJson(table));
                }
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

    public ArrayList getSettings() {
        return settings;
    }

    public ArrayList getTablesWithTab() {
        return tablesWithTab;
    }
}
