/*
 * Groups settled bills with a nested TablesAndTakeaways block, both read from one JSON object by
 * the static parse and both optional. The Context is handed to Bill.fromJson and to
 * TablesAndTakeaways.parse.
 */
package app.data;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettledOrders {
    private TablesAndTakeaways tablesAndTakeaway;
    private final ArrayList settled = new ArrayList();

    private SettledOrders() {
    }

    /**
     * Bills are read before TavoliAsporti. A JSONException in the bill array therefore also leaves
     * tablesAndTakeaway null, the same result as when that key is absent, so callers of
     * getTablesAndTakeaway must allow for null.
     */
    public static SettledOrders parse(JSONObject data, Context context){
        SettledOrders obj = new SettledOrders();
        try {

            if(!data.isNull("Saldati")) {
                JSONArray bills = data.getJSONArray("Saldati");
                for (int i = 0; i < bills.length(); i++) {
                    JSONObject billJson = bills.getJSONObject(i);
                    Bill bill = Bill.fromJson(billJson, context);
                    // A bill with the all-zero placeholder Id parses to null and is left out.
                    if (bill != null)
                        obj.getSettled().add(bill);
                }
            }
            if(!data.isNull("TavoliAsporti")) {
                obj.setTablesAndTakeaway(TablesAndTakeaways.parse(data.getJSONObject("TavoliAsporti"), context));
            }

        } catch (JSONException e) {
        }
        return obj;
    }

    private void setTablesAndTakeaway(TablesAndTakeaways tablesAndTakeaway) {
        this.tablesAndTakeaway = tablesAndTakeaway;
    }

    public ArrayList getSettled() {
        return settled;
    }

    public TablesAndTakeaways getTablesAndTakeaway() {
        return tablesAndTakeaway;
    }
}
