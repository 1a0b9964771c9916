/*
 * Unpacks a sync response carrying takeaway orders and settings into two lists. The constructor is
 * private, so fromJson is the only way to build one, and it fills the lists in order, first from
 * Asporti and then from Impostazioni.
 */
package app.data;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncData
{
    private final ArrayList asporti;
    private final ArrayList impostazioni;

    private SyncData ()
    {
        asporti = new ArrayList();
        impostazioni = new ArrayList();
    }

    public static SyncData fromJson (JSONObject json, Context context)
    {
        SyncData result = new SyncData();
        try {
            // A JSONException from either array stops the whole block, so an error inside Asporti
            // also leaves the settings list empty; entries that TakeawayOrder.fromJson returns as
            // null are added unchanged.
            if (!json.isNull("Asporti")) {
                JSONArray takeaways = json.getJSONArray("Asporti");
                for (int i = 0; i < takeaways.length(); i++) {
                    result.getAsporti().add(TakeawayOrder.fromJson(takeaways.getJSONObject(i), context));
                }
            }
            if (!json.isNull("Impostazioni")) {
                JSONArray settings = json.getJSONArray("Impostazioni");
                for (int i = 0; i < settings.length(); i++) {
                    result.getImpostazioni().add(Setting.fromJson(settings.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {}
        return result;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList getAsporti ()
    {
        return asporti;
    }

    public ArrayList getImpostazioni ()
    {
        return impostazioni;
    }
}
