/*
 * Models an order that owns lists of drink and course deliveries, and converts the whole tree to
 * and from the server's JSON. fromJson reads the order fields, an optional nested bill and both
 * delivery arrays. It hands the caller's course and drink maps down to each delivery parser, so
 * dishes and drinks can be found by Id. toJson mirrors this and asks every delivery for its own
 * JSON. The getters return the live delivery lists, which callers may fill directly.
 */
package app.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import app.model.Record;
import app.model.RemoteEntity;
import app.print.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order extends Record implements RemoteEntity
{
    private Date date;
    private String userId;
    private String waiter;
    private String accountId;
    private boolean coursesPrinted;
    private boolean drinksPrinted;
    private Bill account;

    /**
     * Must stay non-null and hold only DrinkDelivery and CourseDelivery objects, since toJson
     * casts and iterates every element.
     */
    private ArrayList drinkDeliveries;
    private ArrayList courseDeliveries;

    private String getAccountId()
    {
        return accountId;
    }

    private String getUserId()
    {
        return userId;
    }

    private boolean isDrinksPrinted()
    {
        return drinksPrinted;
    }

    private boolean isCoursesPrinted()
    {
        return coursesPrinted;
    }

    public Order()
    {
        super();
        drinkDeliveries = new ArrayList();
        courseDeliveries = new ArrayList();
    }
    /**
     * Returns null for an all-zero Id. A JSONException ends parsing at the failing key, so the
     * order comes back filled only that far, possibly with only some of its deliveries. Either
     * lookup may be null, in which case deliveries keep only the dishes and drinks embedded in the
     * JSON.
     */
    public static Order fromJson(JSONObject src, HashMap courseLookup, HashMap drinkLookup)
    {
        Order order;
        JSONArray jsonArray;
        JSONObject jsonObject;

        order = new Order();
        try
        {
            if ((src.getString("Id").equals("00000000-0000-0000-0000-000000000000")))
            {
                return null;
            }
            order.setId(src.getString("Id"));
            order.setLastModified(DateUtils.parseDateTime(src.getString(("DataUltimaModifica"))));
            order.setUserId(src.getString("IdUtente"));
            order.setAccountId(src.getString("IdConto"));
            // The nested bill is parsed only when Conto is present and not JSON null, and it is
            // given a null second argument.
            if(!src.isNull("Conto")) order.setAccount(Bill.fromJson(src.getJSONObject("Conto"), null));
            order.setDate(DateUtils.parseDateTime(src.getString(("Data"))));
            // getString returns the text "null" for a JSON null, and that text is stored as an
            // empty waiter name.
            order.setWaiter(src.getString("Cameriere").equals("null") ? "" : src.getString("Cameriere"));
            order.setDrinksPrinted(src.getBoolean(("ComandeBevandeStampate")));
            order.setCoursesPrinted(src.getBoolean(("ComandePortateStampate")));

            if(!src.isNull("ConsegneBevanda"))
            {
                jsonArray = src.getJSONArray("ConsegneBevanda");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    jsonObject = jsonArray.getJSONObject(i);
                    // A delivery with an all-zero Id comes back null and is left out, so list
                    // entries are never null.
                    DrinkDelivery drinkDelivery = DrinkDelivery.fromJson(jsonObject, drinkLookup);
                    if (drinkDelivery != null) order.getDrinkDeliveries().add(drinkDelivery);
                }
            }
            // Follows the same rule as drink deliveries: entries that parse to null are skipped,
            // and courseLookup supplies dishes that are not embedded.
            if(!src.isNull("ConsegnePortata"))
            {
                jsonArray = src.getJSONArray("ConsegnePortata");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    jsonObject = jsonArray.getJSONObject(i);
                    CourseDelivery courseDelivery = CourseDelivery.fromJson(jsonObject, courseLookup);
                    if (courseDelivery != null) order.getCourseDeliveries().add(courseDelivery);
                }
            }
        }
        catch (JSONException e)
        {
        }
        return order;
    }

    /**
     * Matches by Id only. The list must hold only Orders, and order must have a non-null Id.
     */
    public static boolean containsOrder(ArrayList list, Order order)
    {
        Iterator iterator = list.iterator();
        Order other;

        while (iterator.hasNext())
        {
            other = (Order)iterator.next();
            if ((order.getId().equals( other.getId())))
            {
                return true;
            }
        }
        return false;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json;

        json = new JSONObject();
        try
        {
            // Written in the shape fromJson reads. Both delivery arrays are always present, empty
            // when there are no deliveries, while the bill and date appear only when set.
            json.put("Id", getId());
            if (getLastModified() != null)
            {
                json.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified() ).replace(" ", "T"));
            }
            json.put("IdUtente", getUserId());
            json.put("IdConto", getAccountId());
            if (account != null)
            {
                json.put("Conto", account.toJson());
            }
            if (getDate() != null)
            {
                json.put("Data", DateUtils.formatDateTime(getDate()).replace(" ", "T"));
            }
            json.put("Cameriere", getWaiter());
            json.put("ComandeBevandeStampate", isDrinksPrinted());
            json.put("ComandePortateStampate", isCoursesPrinted());

            JSONArray drinkDeliveriesJson = new JSONArray();
            JSONArray courseDeliveriesJson = new JSONArray();

            for (DrinkDelivery dd: (ArrayList<DrinkDelivery>) drinkDeliveries) drinkDeliveriesJson.put(dd.toJson());
            for (CourseDelivery cd: (ArrayList<CourseDelivery>) courseDeliveries) courseDeliveriesJson.put(cd.toJson());

            json.put("ConsegneBevanda", drinkDeliveriesJson);
            json.put("ConsegnePortata", courseDeliveriesJson);
        }
        catch (JSONException e)
        {

        }
        return json;
    }

    @Override
    public String getApiPath() {
        return "";
    }

    // Getters
    public String getWaiter() { return waiter; }
    /**
     * These return the live lists, not copies, so adding to them changes what toJson sends.
     */
    public ArrayList<DrinkDelivery> getDrinkDeliveries() { return drinkDeliveries; }
    public ArrayList<CourseDelivery> getCourseDeliveries() { return courseDeliveries; }
    public Bill getAccount() { return account; }
    public Date getDate() { return date; }


    public void setWaiter(String waiter) { this.waiter = waiter; }
    public void setDrinksPrinted(boolean printed) { this.drinksPrinted = printed; }
    public void setCoursesPrinted(boolean printed) { this.coursesPrinted = printed; }
    /**
     * Replaces the list outright, so the caller's list becomes shared with this order.
     */
    public void setDrinkDeliveries(ArrayList deliveries) { this.drinkDeliveries = deliveries; }
    public void setCourseDeliveries(ArrayList deliveries) { this.courseDeliveries = deliveries; }
    public void setAccount(Bill account) { this.account = account; }

    public void setDate(Date date) { this.date = date; }
}
