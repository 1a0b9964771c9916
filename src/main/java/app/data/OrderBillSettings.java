/*
 * Parses one sync payload into two lists. fromJson loads the course and drink lookups from the
 * local DAOs, reads "Comande" through Order.fromJson and "Impostazioni" through Setting.fromJson,
 * and fills a fresh instance. The getters return the lists themselves, so callers share and can
 * change them.
 */
package app.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.dao.CourseDao;
import app.dao.CourseTypeDao;
import app.dao.DrinkDao;
import app.dao.DrinkTypeDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of one sync download, holding orders and settings; only fromJson creates it.
 */
public class OrderBillSettings
{
    /**
     * Raw lists: orders holds what Order.fromJson returns, and settings holds what
     * Setting.fromJson returns.
     */
    private final ArrayList orders;
    private final ArrayList settings;

    private OrderBillSettings()
    {
        orders = new ArrayList();
        settings = new ArrayList();
    }

    public static OrderBillSettings fromJson(JSONObject src, Context context)
    {
        // The course and drink lookups are loaded once here and shared by every order in the
        // payload.
        HashMap courseLookup = CourseDao.findAll(context, CourseTypeDao.findAllAsMap(context));
        HashMap drinkLookup = DrinkDao.findAll(context, DrinkTypeDao.findAllAsMap(context));
        OrderBillSettings syncWrapper;
        JSONArray ordersJson = null;
        JSONArray settingsJson;
        JSONObject jsonObject;

        syncWrapper =  new OrderBillSettings();
        // A parse error stops both loops and keeps the entries read so far; if orders fail,
        // settings are skipped. A missing or null array leaves that list empty.
        try
        {
            if(!src.isNull("Comande"))
            {
                ordersJson = src.getJSONArray("Comande");
                // Example: with three orders where the second is not an object, getJSONObject
                // throws at i = 1, so orders keeps one entry and settings is never read.
                for (int i = 0; i < ordersJson.length(); i++)
                {
                    jsonObject = ordersJson.getJSONObject(i);
                    // Order.fromJson returns null for an all-zero Id, and that null is still
                    // added.
                    syncWrapper.getOrders().add(Order.fromJson(jsonObject, courseLookup, drinkLookup));
                }
            }
            if(!src.isNull("Impostazioni"))
            {
                settingsJson = src.getJSONArray("Impostazioni");
                for (int i = 0; i < settingsJson.length(); i++)
                {
                    jsonObject = settingsJson.getJSONObject(i);
                    syncWrapper.getSettings().add(Setting.fromJson(jsonObject));
                }
            }
        }
        catch (JSONException e)
        {
        }

        // Always returned, even after a parse error, so callers cannot tell a partial payload from
        // a complete one.
        return syncWrapper;
    }

    public ArrayList getOrders() { return orders; }
    public ArrayList getSettings() { return settings; }
}
