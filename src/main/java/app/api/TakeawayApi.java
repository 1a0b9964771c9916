/*
 * Reads a takeaway's bill settings, its open orders and single takeaway orders, and reserves
 * tables for a takeaway. Object replies pass through SyncData.fromJson or TakeawayOrder.fromJson
 * together with the context. Array replies are rebuilt element by element in server order. Each
 * method prints any exception and returns null, and the single-object readers also map a literal
 * null reply to null.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;

import app.data.TableSummary;
import app.data.SyncData;
import app.data.TakeawayOrder;

import app.net.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Access to the API
 */
public abstract class TakeawayApi extends ApiClient {

    /**
     * Restituisce le impostazioni del conto aperto dell'asporto
     */
    public static SyncData getTakeawaySettings(String key, Context context) {

        try {

            String url = "https://www.backend.example/api/asporto/contoapertoimpostazioni/" + key;

            // The settings reply becomes a SyncData built with the context.
            String result = get(url);
            if (result.equals("null"))
                return null;
            else
                return SyncData.fromJson(new JSONObject(result), context);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Restituisce il conto aperto di tutte le comande di un asporto
     * @param table Tavolo del conto aperto
     */
    public static ArrayList<TakeawayOrder> getTakeawayOpenBill(String table, Context context) {

        try {

            ArrayList<TakeawayOrder> orders = new ArrayList<>();

            String url = "https://www.backend.example/api/asporto/contoaperto/" + table;

            String result = get(url);
            // There is no null-text check: an empty array gives an empty list, while a literal
            // null reply fails the parse and returns null.
            JSONArray jsonOrders = new JSONArray(result);

            for (int i = 0; i < jsonOrders.length(); i++)
                orders.add(TakeawayOrder.fromJson(jsonOrders.getJSONObject(i), context));

            return orders;

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Restituisce la comandaasporto indicata
     */
    public static TakeawayOrder getTakeaway(String takeawayKey, Context context) {

        try {

            String url = "https://www.backend.example/api/asporto/single/" + takeawayKey;

            String result = get(url);
            // Missing takeaways come back as the literal null and map to a Java null.
            if (result.equals("null"))
                return null;
            else
                return TakeawayOrder.fromJson(new JSONObject(result), context);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Inserisce su database nei tavoli specificati il sistema che i tavoli specificati sono stati riservati per l'asporto
     */
    public static ArrayList<TableSummary> addTakeawayTables(TakeawayOrder takeaway) {

        try {

            ArrayList<TableSummary> tables = new ArrayList<>();

            String url = "https://www.backend.example/api/asporto/aggiungiasportotavoli";

            // The takeaway is posted as JSON. The reply lists the tables reserved for it and is
            // parsed into TableSummary objects, as in BillApi.addBillTables.
            String result = post(url, takeaway.toJson());

            JSONArray jsonTables = new JSONArray(result);
            for (int i = 0; i < jsonTables.length(); i++)
                tables.add(TableSummary.fromJson(jsonTables.getJSONObject(i)));

            return tables;

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }
}
