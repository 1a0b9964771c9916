/*
 * Wraps the backend's bill endpoints as static calls. Each call builds a URL from keys, table
 * numbers or formatted dates, sends it through the inherited get, post or put helper, and turns
 * the reply into app objects. Every method catches any exception, prints its stack trace and falls
 * back to false or null, so a failed request, an unparsable reply and a server-side null all look
 * the same to the caller. Boolean results treat any non-empty response body as success.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import app.data.Bill;
import app.data.ClosingData;
import app.data.OpenTablesData;
import app.data.SettledOrders;
import app.data.TableSummary;
import app.print.DateUtils;

import app.net.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Access to the API
 */
public abstract class BillApi extends ApiClient {

    /**
     * Segna su database l'orario di chiusura del conto indicato; false se il server non lo registra
     */
    public static boolean settleBill(Bill closedBill, int paidCovers, Date date) {

        try {

            // The paid-cover count and the date from DateUtils.formatFileTime become path
            // segments, while the bill itself travels as the JSON body of the post.
            String url = "https://www.backend.example/api/conto/salda/" + paidCovers + "/" + DateUtils.formatFileTime(date);

            // Success depends only on the body being non-empty; its content is never inspected.
            return !post(url, closedBill.toJson()).isEmpty();

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached only after an exception in the try block.
        return false;
    }

    /**
     * Sposta un conto da un tavolo a un altro
     * @param fromTable Tavolo di partenza
     * @param toTable Tavolo di destinazione
     * @return false se il server non ha spostato il conto
     */
    public static boolean moveBill(String fromTable, String toTable, String key) {

        try {

            // Both table names and the key are appended as they are, so each must already be
            // usable as a single path segment.
            String url = "https://www.backend.example/api/conto/sposta/" + fromTable + "/" + toTable + "/" + key;

            return !get(url).isEmpty();

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Inserisce i tavoli indicati
     */
    public static ArrayList<TableSummary> addBillTables(Bill bill) {

        try {

            ArrayList<TableSummary> tables = new ArrayList<>();

            String url = "https://www.backend.example/api/conto/aggiungicontotavoli";

            // The server replies with the array of tables now attached to the bill. Each element
            // becomes a TableSummary, kept in the server's order. An empty array yields an empty
            // list, while a reply that is not a JSON array throws and the method returns null.
            String result = post(url, bill.toJson());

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

    /**
     * Modifica i tavoli riservati
     */
    public static ArrayList<TableSummary> modifyBillTables(Bill bill) {

        try {

            ArrayList<TableSummary> tables = new ArrayList<>();

            String url = "https://www.backend.example/api/conto/modificacontotavoli";

            // Handles the reply the same way as addBillTables, but sends the bill with put to the
            // modify endpoint.
            String result = put(url, bill.toJson());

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

    /**
     * Restituisce il conto non saldato di un tavolo, o null se non esiste
     */
    public static Bill getUnsettledBill(String key, long tableNumber, Context context) {

        try {

            // The long table number is printed in decimal after the key, for example key then 12
            // gives ".../nonsaldato/key/12".
            String url = "https://www.backend.example/api/conto/nonsaldato/" + key + "/" + tableNumber;

            String result = get(url);
            // A missing bill comes back as the literal text null, which maps to a Java null
            // instead of being parsed. The context is passed on to Bill.fromJson.
            if (result.equals("null"))
                return null;
            else
                return Bill.fromJson(new JSONObject(result), context);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Restituisce il conto non saldato di un tavolo senza comande, o null se non esiste
     */
    public static Bill getUnsettledBillNoOrders(String key, long tableNumber, Context context) {

        try {

            String url = "https://www.backend.example/api/conto/nonsaldatonocomande/" + key + "/" + tableNumber;

            // Same lookup and null handling as getUnsettledBill, against the endpoint that leaves
            // out orders.
            String result = get(url);
            if (result.equals("null"))
                return null;
            else
                return Bill.fromJson(new JSONObject(result), context);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Restituisce i tavoli riservati per l'asporto indicato
     */
    public static ArrayList<TableSummary> getTablesWithBill(String key) {

        try {

            ArrayList<TableSummary> tables = new ArrayList<>();

            String url = "https://www.backend.example/api/conto/tavoliasportoconconto/" + key;

            // There is no null-text check here. A literal null reply fails the JSONArray parse,
            // lands in the catch and also returns null.
            String result = get(url);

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

    /**
     * Restituisce tutti i conti relativi a un asporto
     */
    public static SettledOrders getTakeawayTablesSettled(String key, Context context) {

        try {

            String url = "https://www.backend.example/api/conto/tavoliconcontoasportisaldati/" + key;

            String result = get(url);
            // Any reply other than the literal null is parsed as one object and handed with the
            // context to SettledOrders.parse.
            if (result.equals("null"))
                return null;
            else
                return SettledOrders.parse(new JSONObject(result), context);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Restituisce le impostazioni di conti relativi a un asporto
     */
    public static ClosingData getTakeawayTablesSettledSettings(String key, Context context) {

        try {

            String url = "https://www.backend.example/api/conto/tavoliconcontoasportisaldatiimpostazioni/" + key;

            String result = get(url);
            // Same null-text rule, with the object handed to ClosingData.parse together with the
            // context.
            if (result.equals("null"))
                return null;
            else
                return ClosingData.parse(new JSONObject(result), context);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Restituisce le impostazioni di conti aperti relativi a un asporto
     */
    public static OpenTablesData getTakeawayTablesOpenSettings(String key) {

        try {

            String url = "https://www.backend.example/api/conto/tavoliasportoconcontoimpostazioni/" + key;

            String result = get(url);
            // OpenTablesData.parse takes no context, unlike the other settings readers in this
            // class.
            if (result.equals("null"))
                return null;
            else
                return OpenTablesData.parse(new JSONObject(result));

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Aggiunge lo sconto indicato al conto del tavolo, o lo rimuove se null; false se non riesce
     */
    public static boolean setDiscount(String billKey, Double discount) {

        try {

            String url = "";

            // A non-null discount selects the add endpoint and carries the value in the path. A
            // null discount selects the remove endpoint, which carries only the bill key.
            // String.valueOf on a Double gives its decimal text, so 12.5 becomes "12.5" and 10
            // becomes "10.0".
            if (discount != null) {
                String discountText = String.valueOf(discount).replace(",", ".");
                url = "https://www.backend.example/api/conto/aggiungisconto/" + billKey + "/" + discountText;
            }
            else
                url = "https://www.backend.example/api/conto/rimuovisconto/" + billKey;

            return !get(url).isEmpty();

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Segna su database l'orario di chiusura di un conto parziale; false se non riesce
     */
    public static boolean settleBillAmount(String billKey, double amount, Date date) {

        try {

            // Unlike settleBill, the partial amount goes in the path with the bill key and date,
            // and the request is a get with no body. An amount of 20 appears as "20.0".
            String url = "https://www.backend.example/api/conto/salda/" + billKey + "/" + String.valueOf(amount).replace(",", ".") + "/" + DateUtils.formatFileTime(date);

            return !get(url).isEmpty();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Ripristina un conto con i relativi prezzi
     */
    public static void restoreBill(String billKey) {

        try {

            // The reply is discarded, so the caller gets no sign of success; a failure only prints
            // a stack trace.
            String url = "https://www.backend.example/api/conto/ripristina/" + billKey;

            get(url);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
