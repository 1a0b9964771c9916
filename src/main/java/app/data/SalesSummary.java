/*
 * Holds sales statistics built from one JSON object: scalar totals, per-item consumption counts,
 * and several series of chart points for the GraphView library. The static parse fills everything
 * in one pass, and the lists and maps returned by the getters are the live internal ones. The
 * three total methods compute sums from the point series rather than reading a stored number.
 */
package app.data;

import com.jjoe64.graphview.series.DataPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesSummary {
    private double takings;
    private double discounts;
    private int settledBills;
    private int covers;
    private int orders;

    /**
     * Keys are the property names found under PortateConsumate, mapped to Integer counts; drinks
     * works the same way with BevandeConsumate.
     */
    private final HashMap courses = new HashMap();
    private final HashMap drinks = new HashMap();
    private final ArrayList coverPoints = new ArrayList();
    private final ArrayList monthlyTakingsPoints = new ArrayList();
    private final ArrayList tablePoints = new ArrayList();
    private final ArrayList takeawayPoints = new ArrayList();
    private final ArrayList bankPoints = new ArrayList();

    private SalesSummary() {
    }

    /**
     * Builds one DataPoint from numeric X and Y. If either is missing or not numeric, the
     * JSONException is caught here and null is returned. parse adds that null to its list as is,
     * so one bad point does not stop the rest of the series.
     */
    private static DataPoint parsePoint(JSONObject data){
        DataPoint point = null;
        try {
            point = new DataPoint(
                    data.getDouble("X"),
                    data.getDouble("Y")
            );
        } catch (JSONException e) {
        }
        return point;
    }

    /**
     * The five scalars are required and read first. If any of them is missing, Incassi for
     * example, the exception skips every map and point series, leaving them empty and the unread
     * scalars at 0. For the map and series keys, only an absent or null key is skipped without
     * loss.
     */
    public static SalesSummary parse(JSONObject data){
        SalesSummary obj = new SalesSummary();
        try {
            obj.setTakings(data.getDouble("Incassi"));
            obj.setDiscounts(data.getDouble("Sconti"));
            obj.setSettledBills(data.getInt("NumeroContiSaldati"));
            obj.setCovers(data.getInt("NumeroCoperti"));
            obj.setOrders(data.getInt("NumeroComande"));
            // courses
            if(!data.isNull("PortateConsumate")) {
                JSONObject destination = data.getJSONObject("PortateConsumate");
                Iterator<String> it = destination.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // The value goes through its text form into Integer.valueOf, so both 4 and "4"
                    // store 4. The value must therefore be a whole number within int range.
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
            // coverPoints
            if(!data.isNull("PuntiStatisticheCoperti")) {
                JSONArray destination = data.getJSONArray("PuntiStatisticheCoperti");
                for (int i = 0; i < destination.length(); i++) {
                    JSONObject item = destination.getJSONObject(i);
                    obj.getCoverPoints().add(parsePoint(item));
                }
            }
            // monthlyTakingsPoints
            if(!data.isNull("PuntiIncassiMensili")) {
                JSONArray destination = data.getJSONArray("PuntiIncassiMensili");
                for (int i = 0; i < destination.length(); i++) {
                    JSONObject item = destination.getJSONObject(i);
                    obj.getMonthlyTakingsPoints().add(parsePoint(item));
                }
            }
            // tablePoints
            if(!data.isNull("PuntiTavoli")) {
                JSONArray destination = data.getJSONArray("PuntiTavoli");
                for (int i = 0; i < destination.length(); i++) {
                    JSONObject item = destination.getJSONObject(i);
                    obj.getTablePoints().add(parsePoint(item));
                }
            }
            // takeawayPoints
            if(!data.isNull("PuntiAsporto")) {
                JSONArray destination = data.getJSONArray("PuntiAsporto");
                for (int i = 0; i < destination.length(); i++) {
                    JSONObject item = destination.getJSONObject(i);
                    obj.getTakeawayPoints().add(parsePoint(item));
                }
            }
            // bankPoints
            if(!data.isNull("PuntiBanco")) {
                JSONArray destination = data.getJSONArray("PuntiBanco");
                for (int i = 0; i < destination.length(); i++) {
                    JSONObject item = destination.getJSONObject(i);
                    obj.getBankPoints().add(parsePoint(item));
                }
            }
        } catch (JSONException e) {
        }
        return obj;
    }

    private void setTakings(double takings) {
        this.takings = takings;
    }

    private void setOrders(int orders) {
        this.orders = orders;
    }

    private void setSettledBills(int settledBills) {
        this.settledBills = settledBills;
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

    public double getTakings() {
        return takings;
    }

    /**
     * Sums the Y values of the takeaway points and ignores X. For points (1, 12.5) and (2, 7.5)
     * the result is 20.0, and an empty series gives 0. getBankTotal and getTableTotal work the
     * same way on their own series.
     */
    public double getTakeawayTotal(){
        double total = 0;
        // The raw list is cast so the loop can call DataPoint getters; parse only ever adds
        // parsePoint results to these lists.
        for(DataPoint point: (ArrayList<DataPoint>) takeawayPoints){
            total = total + point.getY();
        }
        return total;
    }

    public double getBankTotal(){
        double total = 0;
        for(DataPoint point: (ArrayList<DataPoint>) bankPoints){
            total = total + point.getY();
        }
        return total;
    }

    public double getTableTotal(){
        double total = 0;
        for(DataPoint point: (ArrayList<DataPoint>) tablePoints){
            total = total + point.getY();
        }
        return total;
    }

    public int getOrders() {
        return orders;
    }

    public int getSettledBills() {
        return settledBills;
    }

    public int getCovers() {
        return covers;
    }

    public HashMap getCourses() {
        return courses;
    }

    public ArrayList getTakeawayPoints() {
        return takeawayPoints;
    }

    public ArrayList getBankPoints() {
        return bankPoints;
    }

    public ArrayList getMonthlyTakingsPoints() {
        return monthlyTakingsPoints;
    }

    public ArrayList getCoverPoints() {
        return coverPoints;
    }

    public ArrayList getTablePoints() {
        return tablePoints;
    }

    public double getDiscounts() {
        return discounts;
    }
}
