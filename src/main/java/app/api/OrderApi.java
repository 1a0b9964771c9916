/*
 * Reads the open bills, and their settings, for a table's drink and dish orders, and marks orders
 * as served. The open-bill readers post the order-key filter as a JSON array and rebuild each
 * returned order with Order.fromJson. That call receives maps of courses and drinks loaded from
 * the local DAOs, so parsed orders can refer to them. The settings readers post the same filter
 * and map a literal null reply to null. Every method catches exceptions, prints them and returns
 * null or nothing.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.dao.CourseDao;
import app.dao.CourseTypeDao;
import app.dao.DrinkDao;
import app.dao.DrinkTypeDao;
import app.data.Order;
import app.data.OrderBillSettings;
import app.print.DateUtils;

import app.net.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Access to the API
 */
public abstract class OrderApi extends ApiClient {

    /**
     * Segna l'orario di evasione delle bevande nella comanda specificata
     */
    public static void markDrinksServed(String orderKey, Date date) {

        // The URL is built before the try, so an exception thrown while formatting the date
        // reaches the caller instead of being printed.
        String url = "https://www.backend.example/api/comanda/evadibevande/" + orderKey + "/" + DateUtils.formatFileTime(date);

        try {

            get(url);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Segna l'orario di evasione delle portate nella comanda specificata
     */
    public static void markDishesServed(String dishesOrderKey, Date date) {

        // Same flow as markDrinksServed, against the endpoint for dish orders.
        String url = "https://www.backend.example/api/comanda/evadiportate/" + dishesOrderKey + "/" + DateUtils.formatFileTime(date);

        try {

            get(url);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Restituisce le impostazioni del conto aperto delle bevande
     */
    public static OrderBillSettings getOpenDrinkBillSettings(String table, ArrayList<String> ordersFilter, Context context) {

        try {

            String url = "https://www.backend.example/api/comanda/contoapertobevandeimpostazioni/" + table;

            // The filter list is wrapped in a JSON array and posted as the body, while the table
            // goes in the path.
            String result = postArray(url, new JSONArray(ordersFilter));
            if (result.equals("null"))
                return null;
            else
                return OrderBillSettings.fromJson(new JSONObject(result), context);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * Restiusce il conto aperto delle comande di bevande di un tavolo
     * @param table Tavolo del conto aperto
     * @param ordersFilter Filtro comande da visualizzare
     */
    public static ArrayList<Order> getOpenDrinkBill(String table, ArrayList<String> ordersFilter, Context context) {

        try {

            ArrayList<Order> orders = new ArrayList<>();

            String url = "https://www.backend.example/api/comanda/contoapertobevande/" + table;

            // Both lookup maps are loaded from the local DAOs on every call, before the request is
            // sent. Courses are built from CourseTypeDao's map and drinks from DrinkTypeDao's map,
            // and the same two maps are passed to every Order.fromJson call.
            HashMap courses = CourseDao.findAll(context, CourseTypeDao.findAllAsMap(context));
            HashMap drinks = DrinkDao.findAll(context, DrinkTypeDao.findAllAsMap(context));

            String result = postArray(url, new JSONArray(ordersFilter));
            // There is no null-text check; a literal null reply fails here and the method returns
            // null, while an empty array returns an empty list.
            JSONArray jsonOrders = new JSONArray(result);

            for (int i = 0; i < jsonOrders.length(); i++)
                orders.add(Order.fromJson(jsonOrders.getJSONObject(i), courses, drinks));

            return orders;

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Restituisce le impostazioni del conto aperto delle portate
     */
    public static OrderBillSettings getOpenDishBillSettings(String table, ArrayList<String> ordersFilter, Context context) {

        try {

            String url = "https://www.backend.example/api/comanda/contoapertoportateimpostazioni/" + table;

            // Same as getOpenDrinkBillSettings except for the endpoint path.
            String result = postArray(url, new JSONArray(ordersFilter));
            if (result.equals("null"))
                return null;
            else
                return OrderBillSettings.fromJson(new JSONObject(result), context);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Restiusce il conto aperto delle comande di portate di un tavolo
     * @param table Tavolo del conto aperto
     * @param ordersFilter Filtro comande da visualizzare
     */
    public static ArrayList<Order> getOpenDishBill(String table, ArrayList<String> ordersFilter, Context context) {

        try {

            ArrayList<Order> orders = new ArrayList<>();

            String url = "https://www.backend.example/api/comanda/contoapertoportate/" + table;

            // Loads the maps exactly as getOpenDrinkBill does; the two readers differ only in the
            // endpoint they call.
            HashMap courses = CourseDao.findAll(context, CourseTypeDao.findAllAsMap(context));
            HashMap drinks = DrinkDao.findAll(context, DrinkTypeDao.findAllAsMap(context));

            String result = postArray(url, new JSONArray(ordersFilter));
            JSONArray jsonOrders = new JSONArray(result);

            for (int i = 0; i < jsonOrders.length(); i++)
                orders.add(Order.fromJson(jsonOrders.getJSONObject(i), courses, drinks));

            return orders;

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
