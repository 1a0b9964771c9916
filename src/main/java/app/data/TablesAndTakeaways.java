/*
 * Splits one JSON object into a list of table summaries and a list of takeaway orders, each from
 * an optional array read by the static parse. The Context is used only to convert takeaway entries
 * through TakeawayOrder.fromJson.
 */
package app.data;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TablesAndTakeaways {
    private final ArrayList tables = new ArrayList();
    private final ArrayList takeaways = new ArrayList();

    private TablesAndTakeaways() {
    }

    /**
     * Tables are read first. A JSONException there, such as an entry that is not an object, ends
     * the pass and leaves the takeaway list empty, while a failure among the takeaways keeps every
     * table already added. The caller always gets an object back, never null.
     */
    public static TablesAndTakeaways parse(JSONObject data, Context context){
        TablesAndTakeaways obj = new TablesAndTakeaways();
        try {
            if(!data.isNull("Tavoli")) {
                JSONArray tables = data.getJSONArray("Tavoli");
                for (int i = 0; i < tables.length(); i++) {
                    JSONObject table = tables.getJSONObject(i);
                    obj.getTables().add(TableSummary.fromJson(table));
                }
            }

            if(!data.isNull("Asporti")) {
                JSONArray takeaways = data.getJSONArray("Asporti");
                for (int i = 0; i < takeaways.length(); i++) {
                    JSONObject takeawayJson = takeaways.getJSONObject(i);
                    TakeawayOrder takeaway = TakeawayOrder.fromJson(takeawayJson, context);
                    // An entry with the all-zero placeholder Id parses to null and is left out.
                    if (takeaway != null)
                        obj.getTakeaways().add(takeaway);
                }
            }

        } catch (JSONException e) {
        }
        return obj;
    }

    public ArrayList getTakeaways() {
        return takeaways;
    }

    public ArrayList getTables() {
        return tables;
    }
}
