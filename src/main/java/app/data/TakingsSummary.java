/*
 * Holds a takings breakdown read by the static parse: takings split across IncassiTavoli,
 * IncassiAsporto and IncassiBanco, plus discounts, counts of bills, covers and orders, and
 * per-item consumption counts. No method here adds the three takings together. Callers read each
 * part through its getter, and the two maps returned are the live internal ones.
 */
package app.data;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TakingsSummary {
    private double tableTakings;
    private double takeawayTakings;
    private double bankTakings;

    private double discounts;

    /**
     * bills holds NumeroConti, covers holds NumeroCoperti and orders holds NumeroComande. Each
     * stays 0 when parse stopped before reaching it.
     */
    private int bills;
    private int covers;
    private int orders;
    private final HashMap courses = new HashMap();
    private final HashMap drinks = new HashMap();

    private TakingsSummary() {
    }

    /**
     * The seven scalars are required and read in the order shown, before the maps. If NumeroConti
     * were missing, bills, covers and orders would stay 0 and both maps would stay empty. The
     * three takings and the discounts, already read, keep their values.
     */
    public static TakingsSummary parse(JSONObject data){
        TakingsSummary obj = new TakingsSummary();
        try {
            obj.setTableTakings(data.getDouble("IncassiTavoli"));
            obj.setTakeawayTakings(data.getDouble("IncassiAsporto"));
            obj.setBankTakings(data.getDouble("IncassiBanco"));
            obj.setDiscounts(data.getDouble("Sconti"));
            obj.setBills(data.getInt("NumeroConti"));
            obj.setCovers(data.getInt("NumeroCoperti"));
            obj.setOrders(data.getInt("NumeroComande"));
            // courses
            if(!data.isNull("PortateConsumate")) {
                JSONObject destination = data.getJSONObject("PortateConsumate");
                Iterator<String> it = destination.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Each key under PortateConsumate becomes a map key, with its value parsed
                    // through its text form by Integer.valueOf, so 3 and "3" both give 3. Values
                    // must be whole numbers, and the drinks map below follows the same rule.
                    obj.getCourses().put(key, Integer.valueOf(destination.get(key).toString()));
                }
            }
            // drinks
            if(!data.isNull("BevandeConsumate")) {
                JSONObject destination = data.getJSONObject("BevandeConsumate");
                Iterator<String> it = destination.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    obj.getDrinks().put(key, Integer.valueOf(destination.get(key).toString()));
                }
            }

        } catch (JSONException e) {
        }
        return obj;
    }

    private void setTakeawayTakings(double takeawayTakings) {
        this.takeawayTakings = takeawayTakings;
    }

    private void setBankTakings(double bankTakings) {
        this.bankTakings = bankTakings;
    }

    private void setTableTakings(double tableTakings) {
        this.tableTakings = tableTakings;
    }

    private void setOrders(int orders) {
        this.orders = orders;
    }

    private void setBills(int bills) {
        this.bills = bills;
    }

    private void setCovers(int covers) {
        this.covers = covers;
    }

    private void setDiscounts(double discounts){
        this.discounts = discounts;
    }

    public HashMap getDrinks() {
        return drinks;
    }

    public double getTakeawayTakings() {
        return takeawayTakings;
    }

    public double getBankTakings() {
        return bankTakings;
    }

    public double getTableTakings() {
        return tableTakings;
    }

    public int getOrders() {
        return orders;
    }

    public int getBills() {
        return bills;
    }

    public int getCovers() {
        return covers;
    }

    public HashMap getCourses() {
        return courses;
    }

    public double getDiscounts() {
        return discounts;
    }
}
