package app.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryLists {
    private final ArrayList tablePayments = new ArrayList();
    private final ArrayList bills = new ArrayList();
    private final ArrayList invoices = new ArrayList();
    private final ArrayList paidItems = new ArrayList();
    private final ArrayList tickets = new ArrayList();
    private final ArrayList tableBills = new ArrayList();

    private CategoryLists() {
    }

    /**
     * Keys are read in the order TP, P, TB, B, I, T inside one try. A JSONException stops all
     * later keys, so lists read earlier stay filled and later ones stay empty. An absent or
     * JSON-null key just leaves its list empty.
     */
    public static CategoryLists parse(JSONObject data){
        CategoryLists obj = new CategoryLists();
        try {
            // TP
            if(!data.isNull("TP")) {
                JSONArray entries = data.getJSONArray("TP");
                for (int i = 0; i < entries.length(); i++) {
                    // getJSONObject throws if an element is not an object, which ends parsing of
                    // this and all later keys.
                    JSONObject item = entries.getJSONObject(i);
                    obj.getTablePayments().add(Entity.fromJson(item));
                }
            }
            // P
            if(!data.isNull("P")) {
                JSONArray entries = data.getJSONArray("P");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject item = entries.getJSONObject(i);
                    obj.getBills().add(Entity.fromJson(item));
                }
            }
            // TB
            if(!data.isNull("TB")) {
                JSONArray entries = data.getJSONArray("TB");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject item = entries.getJSONObject(i);
                    obj.getTableBills().add(Entity.fromJson(item));
                }
            }
            // B
            if(!data.isNull("B")) {
                JSONArray entries = data.getJSONArray("B");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject item = entries.getJSONObject(i);
                    obj.getPaidItems().add(Entity.fromJson(item));
                }
            }
            // I
            if(!data.isNull("I")) {
                JSONArray entries = data.getJSONArray("I");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject item = entries.getJSONObject(i);
                    obj.getTickets().add(Entity.fromJson(item));
                }
            }
            // T
            if(!data.isNull("T")) {
                JSONArray entries = data.getJSONArray("T");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject item = entries.getJSONObject(i);
                    obj.getInvoices().add(Entity.fromJson(item));
                }
            }
        } catch (JSONException e) {
        }
        return obj;
    }

    public ArrayList getPaidItems() {
        return paidItems;
    }

    public ArrayList getTickets() {
        return tickets;
    }

    public ArrayList getBills() {
        return bills;
    }

    public ArrayList getTableBills() {
        return tableBills;
    }

    public ArrayList getInvoices() {
        return invoices;
    }

    public ArrayList getTablePayments() {
        return tablePayments;
    }
}
