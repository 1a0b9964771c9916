/*
 * Holds one bill as exchanged with the remote service: fromJson builds it from a JSON object,
 * along with its table, takeaway order, orders and covers when present, and toJson writes the same
 * keys back. Orders are read only when a Context is supplied, because each order needs dishes and
 * drinks loaded from the local database and looked up by id. The orders and covers lists are
 * created once and filled in place through their getters. The three total methods walk the same
 * order lines and differ only in which paid states they add up.
 */
package app.data;

import android.content.Context;

import app.dao.CourseDao;
import app.dao.CourseTypeDao;
import app.dao.DrinkDao;
import app.dao.DrinkTypeDao;
import app.model.RemoteEntity;
import app.model.Record;
import app.print.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bill extends Record implements RemoteEntity {

    private String tableId;
    private Table table;
    private TakeawayOrder takeaway;
    private final ArrayList orders = new ArrayList();
    /**
     * Raw list whose elements toJson casts to Cover, so adding anything else makes toJson throw
     * ClassCastException.
     */
    private final ArrayList covers = new ArrayList();
    private String userId;
    private Date paidDate;
    private Double discount;

    public String getTableId() {
        return tableId;
    }

    private String getUserId() {
        return userId;
    }

    private void setPaidDate(Date paidDate) {
        this.paidDate = paidDate;
    }

    private void setTable(Table table) {
        this.table = table;
    }

    /**
     * Returns null when the Id equals the fixed constant checked below. A JSONException, such as
     * from a missing IdUtente or IdTavolo key, is swallowed, so the bill comes back with only the
     * fields set before that key. A null context skips the Comande array and yields a bill with no
     * orders.
     */
    public static Bill fromJson(JSONObject json, Context context) {
        Bill bill = new Bill();

        try {

            String id = json.getString("Id");

            if (id.equals("00000000-0000-0000-0000-000000000000")) {
                return null;
            }

            bill.setId(json.getString("Id"));
            // Read without an isNull check, unlike DataSaldato, Sconto, Tavolo and Asporto, which
            // are optional.
            bill.setLastModified(DateUtils.parseDateTime(json.getString("DataUltimaModifica")));
            if (!json.isNull("DataSaldato"))
            bill.setPaidDate(DateUtils.parseDateTime(json.getString("DataSaldato")));
            bill.setUserId(json.getString("IdUtente"));
            bill.setTableId(json.getString("IdTavolo"));
            if (!json.isNull("Sconto"))
            bill.setDiscount(json.getDouble("Sconto"));

            if (!json.isNull("Tavolo"))
            bill.setTable(Table.fromJson(json.getJSONObject("Tavolo")));

            if (!json.isNull("Asporto"))
            bill.setTakeaway(TakeawayOrder.fromJson(json.getJSONObject("Asporto"), context));

            if (!json.isNull("Comande") && context != null) {

                JSONArray orders = json.getJSONArray("Comande");
                // The lookup maps are loaded once per bill, before the loop. Course types and
                // drink types are loaded first because CourseDao.findAll and DrinkDao.findAll take
                // them to resolve each dish's and drink's type.
                final HashMap<String, CourseType> listCourseTypes = CourseTypeDao.findAllAsMap(context);
                final HashMap<String, Dish> listCourses = CourseDao.findAll(context, listCourseTypes);
                final HashMap<String, BeverageType> listDrinkTypes = DrinkTypeDao.findAllAsMap(context);
                final HashMap<String, Drink> listDrinks = DrinkDao.findAll(context, listDrinkTypes);

                // An entry with the all-zero placeholder Id parses to null and is left out.
                for (int i = 0; i < orders.length(); i++) {
                    Order order = Order.fromJson(orders.getJSONObject(i), listCourses, listDrinks);
                    if (order != null)
                        bill.getOrders().add(order);
                }

            }

            // Covers need no lookups, so they are parsed whether or not a context was given; null
            // results are skipped as for orders.
            if (!json.isNull("Coperti")) {

                JSONArray covers = json.getJSONArray("Coperti");

                for (int i = 0; i < covers.length(); i++) {
                    Cover cover = Cover.fromJson(covers.getJSONObject(i));
                    if (cover != null)
                        bill.getCovers().add(cover);
                }

            }

        } catch (JSONException e) {

        }

        return bill;

    }

    /**
     * Always writes the Comande and Coperti arrays, which are empty when there are no orders or
     * covers. Each space in the formatted dates is turned into a 'T'. A null discount or id is
     * passed to JSONObject.put as null, which leaves that key out.
     */
    @Override
    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {

            json.put("Id", getId());

            if (getLastModified() != null)
                json.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified()).replace(" ", "T"));
            if (getPaidDate() != null)
                json.put("DataSaldato", DateUtils.formatDateTime(getPaidDate()).replace(" ", "T"));
            json.put("IdUtente", getUserId());
            json.put("IdTavolo", getTableId());
            json.put("Sconto", getDiscount());
            if (table != null)
                json.put("Tavolo", table.toJson());
            if (takeaway != null)
                json.put("Asporto", takeaway.toJson());

            JSONArray orders = new JSONArray();
            JSONArray covers = new JSONArray();
            for (Order order : getOrders())
                orders.put(order.toJson());
            json.put("Comande", orders);
            for (Cover cover : (ArrayList<Cover>) getCovers())
                covers.put(cover.toJson());
            json.put("Coperti", covers);

        } catch (JSONException e) {
        }

        return json;
    }

    @Override
    public String getApiPath() {
        return "conto/";
    }

    public TakeawayOrder getTakeaway() {
        return takeaway;
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }

    public ArrayList getCovers() {
        return covers;
    }

    /**
     * Adds up unpaid course lines through getTotalPrice, so the discount flag reaches each line,
     * plus the cost of each unpaid drink line, which takes no discount; covers are not counted.
     * Rounds to two decimals: 12.345 times 100 is 1234.5, which rounds to 1235 and becomes 12.35.
     */
    public double getUnpaidTotal(boolean applyDiscount) {
        double unpaidTotal = 0;
        for (Order ordine : getOrders()) {
            for (CourseDelivery portata : ordine.getCourseDeliveries())
                if (!portata.isPaid())
                    unpaidTotal += portata.getTotalPrice(applyDiscount);
            for (DrinkDelivery bevanda : ordine.getDrinkDeliveries())
                if (!bevanda.isPaid())
                    unpaidTotal += bevanda.getDrink().getCost();
        }
        double factor = 100.0;
        return Math.round(unpaidTotal * factor) / factor;
    }

    public Date getPaidDate() {
        return paidDate;
    }

    public Double getDiscount() {
        return discount;
    }

    public Table getTable() {
        return table;
    }

    /**
     * Same walk as getUnpaidTotal without the paid filter. Each total is rounded on its own, so
     * paid plus unpaid can differ from this by a cent: two 0.125 lines, one paid, give 0.13 paid
     * and 0.13 unpaid but a 0.25 total.
     */
    public double getTotal(boolean applyDiscount) {
        double total = 0;
        for (Order ordine : getOrders()) {
            for (CourseDelivery portata : ordine.getCourseDeliveries())
                total += portata.getTotalPrice(applyDiscount);
            for (DrinkDelivery bevanda : ordine.getDrinkDeliveries())
                total += bevanda.getDrink().getCost();
        }
        double factor = 100.0;
        return Math.round(total * factor) / factor;
    }

    /**
     * Counts only lines whose isPaid is true, with the same discount handling and rounding.
     */
    public double getPaidTotal(boolean applyDiscount) {
        double paidTotal = 0;
        for (Order ordine : getOrders()) {
            for (CourseDelivery portata : ordine.getCourseDeliveries())
                if (portata.isPaid())
                    paidTotal += portata.getTotalPrice(applyDiscount);
            for (DrinkDelivery bevanda : ordine.getDrinkDeliveries())
                if (bevanda.isPaid())
                    paidTotal += bevanda.getDrink().getCost();
        }
        double factor = 100.0;
        return Math.round(paidTotal * factor) / factor;
    }

    public void setTakeaway(TakeawayOrder takeaway) {
        this.takeaway = takeaway;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }
}
