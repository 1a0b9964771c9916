/*
 * Builds fixtures for the kitchen and bar tests. seedMenu writes two dishes and two drinks, with
 * their course and beverage types, into the local database. order, dish and drink assemble JSON
 * that openBill, openTakeaway and addCovers send to the Backend over HTTP. Tables go straight into
 * the backend's tavolo store, and stored reads a delivery back from its conto store. setting edits
 * account settings through SettingsApi.
 */
package com.zallerex.ordersmanagement.Activities;

import static com.zallerex.ordersmanagement.BackendTest.item;
import static com.zallerex.ordersmanagement.BackendTest.record;

import android.content.Context;

import backend.Backend;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.SettingsApi;
import app.data.BeverageType;
import app.data.CourseType;
import app.data.Dish;
import app.data.Drink;
import app.data.Setting;
import app.orders.db.OrdersDbOps;
import app.print.DateUtils;

/** The kitchen and bar tests' data: the local menu, open bills on the backend stand-in, settings. */
public final class OpenOrders {
    /**
     * Fixed menu ids shared by seedMenu and the deliveries the tests build, so a delivery's id
     * matches a seeded row.
     */
    public static final String PASTA = "d0000000-0000-4000-8000-000000000001";
    public static final String STEAK = "d0000000-0000-4000-8000-000000000002";
    public static final String COLA = "b0000000-0000-4000-8000-000000000001";
    public static final String WATER = "b0000000-0000-4000-8000-000000000002";

    private OpenOrders() {
    }

    /** The menu the screens look the deliveries up in: two dishes and two drinks. */
    public static void seedMenu(Context context) throws Exception {
        // The type records go in first; each dish and drink below carries their id in
        // IdTipoPortata or IdTipoBevanda.
        OrdersDbOps.insert(context, CourseType.fromJson(record("c0000000-0000-4000-8000-000000000001").put("Descrizione", "Mains")));
        OrdersDbOps.insert(context, BeverageType.fromJson(record("e0000000-0000-4000-8000-000000000001").put("Descrizione", "Soft drinks")));
        OrdersDbOps.insert(context, Dish.fromJson(item(PASTA, "Pasta", 5.0).put("IdTipoPortata", "c0000000-0000-4000-8000-000000000001")));
        OrdersDbOps.insert(context, Dish.fromJson(item(STEAK, "Steak", 5.0).put("IdTipoPortata", "c0000000-0000-4000-8000-000000000001")));
        OrdersDbOps.insert(context, Drink.fromJson(item(COLA, "Cola", 5.0).put("IdTipoBevanda", "e0000000-0000-4000-8000-000000000001")));
        OrdersDbOps.insert(context, Drink.fromJson(item(WATER, "Water", 5.0).put("IdTipoBevanda", "e0000000-0000-4000-8000-000000000001")));
    }

    /** An order taken the given minutes ago, with its dish and drink deliveries. */
    public static JSONObject order(String id, int minutesAgo, JSONObject... deliveries) throws Exception {
        JSONArray dishes = new JSONArray();
        JSONArray drinks = new JSONArray();
        // A delivery holding IdPortata, as dish() builds, is filed under ConsegnePortata; any
        // other, such as drink() output, goes under ConsegneBevanda.
        for (JSONObject delivery : deliveries) {
            (delivery.has("IdPortata") ? dishes : drinks).put(delivery);
        }
        // The long multiplier keeps the offset in long arithmetic; 15 minutes gives 900000 ms
        // earlier. Any space in the formatted text becomes T.
        String date = DateUtils.formatDateTime(new Date(System.currentTimeMillis() - minutesAgo * 60000L)).replace(" ", "T");
        return new JSONObject().put("Id", id).put("Data", date).put("ConsegnePortata", dishes).put("ConsegneBevanda", drinks);
    }

    public static JSONObject dish(String id, String dishId, int exit) throws Exception {
        return new JSONObject().put("Id", id).put("IdPortata", dishId).put("Uscita", exit);
    }

    public static JSONObject drink(String id, String drinkId) throws Exception {
        return new JSONObject().put("Id", id).put("IdBevanda", drinkId);
    }

    /** Opens a bill on a table (stored on the stand-in with its number and name), as the orders screen sends it. */
    public static void openBill(Backend backend, String key, String billId, int table, String tableName, JSONObject... orders)
            throws Exception {
        // The table number becomes the id's last characters; table 3 gives an id ending in
        // 00000000003, and only 0 to 9 keep the 36-character form.
        String tableId = "70000000-0000-4000-8000-00000000000" + table;
        // Written directly into the backend's tavolo store, not posted; the bill below points at
        // it through IdTavolo.
        backend.kind("tavolo").put(tableId, record(tableId).put("IdUtente", key).put("Nome", tableName).put("NumeroTavolo", table).put("Attivo", true));
        JSONObject bill = new JSONObject().put("Id", billId).put("IdUtente", key).put("IdTavolo", tableId).put("Comande", new JSONArray(orders));
        post(backend, "conto/aggiungicontotavoli", bill);
    }

    /** Opens a takeaway's bill for a customer, as the takeaway screen sends it. */
    public static void openTakeaway(Backend backend, String key, String billId, String name, String address, String phone,
            JSONObject... orders) throws Exception {
        // The takeaway id is the bill id with every 'a' turned into 'f'. The bill and its orders
        // nest under Conto.
        JSONObject takeaway = new JSONObject().put("Id", billId.replace('a', 'f')).put("IdUtente", key).put("NominativoDestinatario", name)
                .put("Indirizzo", address).put("Telefono", phone).put("Conto", new JSONObject().put("Id", billId).put("Comande", new JSONArray(orders)));
        post(backend, "asporto/aggiungiasportotavoli", takeaway);
    }

    /** Adds covers to a stored bill. */
    public static void addCovers(Backend backend, String billId, int covers) throws Exception {
        // One post per cover. Ids are the bill id with 'a' turned into 'c' plus the index, so 2
        // covers get suffixes 0 and 1. Zero or fewer covers posts nothing.
        for (int i = 0; i < covers; i++) {
            post(backend, "coperto/", new JSONObject().put("Id", billId.replace('a', 'c') + i).put("IdConto", billId));
        }
    }

    private static void post(Backend backend, String path, JSONObject body) throws Exception {
        // A new client per call; the blocking send returns only after the backend answers, and the
        // response status and body are not examined.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(backend.url() + path))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** A delivery as the stand-in stores it, or null. */
    public static JSONObject stored(Backend backend, String billId, String list, String id) {
        // The bill comes from the backend's conto store by id, and every order's deliveries are
        // scanned.
        JSONArray orders = backend.kind("conto").get(billId).optJSONArray("Comande");
        for (int i = 0; i < orders.length(); i++) {
            // list names the array to search, ConsegnePortata or ConsegneBevanda; the first
            // delivery with a matching Id is returned.
            JSONArray deliveries = orders.optJSONObject(i).optJSONArray(list);
            for (int j = 0; j < deliveries.length(); j++) {
                if (id.equals(deliveries.optJSONObject(j).optString("Id"))) {
                    return deliveries.optJSONObject(j);
                }
            }
        }
        return null;
    }

    /** Changes one of the account's settings through the app's settings calls. */
    public static void setting(String key, String name, String value) {
        // The whole list is fetched, the named entry changed in place, and the full list saved
        // back.
        ArrayList<Setting> settings = SettingsApi.getSettings(key);
        Setting.findByName(settings, name).setValue(value);
        SettingsApi.saveSettings(settings);
    }
}
