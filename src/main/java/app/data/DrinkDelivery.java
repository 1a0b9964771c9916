/*
 * Models one drink served within an order, using the same JSON layout as course deliveries but
 * without ingredients or exit number. fromJson finds the drink in an embedded Bevanda object or,
 * failing that, in a caller map keyed by drink Id. toJson writes the Ids, nested order, dates,
 * note and paid flag back. equals and hashCode depend only on drink Id and note, so deliveries of
 * the same drink with the same note count as one in hashed collections.
 */
package app.data;

import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import app.model.Record;
import app.model.RemoteEntity;
import app.print.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DrinkDelivery extends Record implements RemoteEntity
{
    private Drink drink;
    /**
     * Set only by fromJson from a nested Comanda object, through the private setter. toJson writes
     * it back when it is present.
     */
    private Order order;
    private int quantity;
    private Date deliveryDate;
    private String orderId;
    private String userId;
    private String drinkId;
    private String note;
    private boolean paid;

    private String getOrderId()
    {
        return orderId;
    }

    public DrinkDelivery()
    {
        super();
    }

    /**
     * Returns null for an all-zero Id. A JSONException is caught, leaving the delivery filled only
     * up to the failing key. Quantity is always 1, and the nested order is parsed with no lookup
     * maps.
     */
    public static DrinkDelivery fromJson(JSONObject src, HashMap drinkLookup)
    {
        DrinkDelivery served;
        Order comanda;
        Drink drink;

        served = new DrinkDelivery();
        try
        {
            if ((src.getString("Id").equals("00000000-0000-0000-0000-000000000000")))
            {
                return null;
            }
            served.setQuantity(1);
            served.setId(src.getString("Id"));
            served.setLastModified(DateUtils.parseDateTime(src.getString(("DataUltimaModifica"))));
            served.setUserId(src.getString("IdUtente"));
            served.setOrderId(src.getString("IdComanda"));
            if (!src.isNull("Comanda"))
            {
                comanda = Order.fromJson(src.getJSONObject("Comanda"), null, null);
                served.setOrder(comanda);
            }
            served.setDrinkId(src.getString("IdBevanda"));
            // An embedded Bevanda wins. Otherwise the map lookup runs, and a missing map or a
            // missing entry leaves drink null.
            if (!src.isNull("Bevanda"))
            {
                drink = Drink.fromJson(src.getJSONObject("Bevanda"));
                served.setDrink(drink);
            }
            else
            {
                if(drinkLookup != null)
                {
                    drink = (Drink) drinkLookup.get(served.getDrinkId());
                    served.setDrink(drink);
                }
            }
            served.setDeliveryDate(DateUtils.parseDateTime(src.getString(("DataConsegna"))));
            if (!src.isNull("Note"))
            {
                served.setNote(src.getString("Note"));
            }
            served.setPaid(src.getBoolean(("Pagata")));
        }
        catch (JSONException e)
        {

        }
        return served;
    }

    private void setOrder(Order order)
    {
        this.order = order;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json;

        json = new JSONObject();
        try
        {
            // org.json drops keys put with a null value. Both dates are written only when set,
            // with each space in the formatted text turned into 'T'. Quantity is not written, so
            // it is not sent back.
            json.put("Id", getId());
            if (getLastModified() != null)
            {
                json.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified() ).replace(" ", "T"));
            }
            json.put("IdUtente", getUserId());
            json.put("IdComanda", getOrderId());
            if (order != null)
            {
                json.put("Comanda", order.toJson());
            }
            json.put("IdBevanda", getDrinkId());
            if (getDeliveryDate() != null)
            {
                json.put("DataConsegna", DateUtils.formatDateTime(getDeliveryDate()).replace(" ", "T"));
            }
            json.put("Note", getNote());
            json.put("Pagata", isPaid());
        }
        catch (JSONException e)
        {

        }
        return json;
    }

    @Override
    public String getApiPath() {
        return "consegnabevanda/";
    }

    /**
     * Ignores Id, quantity and dates. Two deliveries are equal when they have the same drink Id
     * and the same note, and two null drink Ids or notes count as the same.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null) return false;

        if (o == this) return true;

        if (!(o instanceof DrinkDelivery)) return false;

        DrinkDelivery other = (DrinkDelivery)o;
        return (Objects.equals(getDrinkId(), other.getDrinkId())) && (getNote() == null && other.getNote() == null || (getNote() != null &&(other.getNote() != null) && getNote().equals(other.getNote())));
    }

    /** From the same drink Id and note that equals compares. */
    @Override
    public int hashCode()
    {
        return Objects.hash(getDrinkId(), getNote());
    }

    //Getters
    public Drink getDrink() { return drink; }
    public Date getDeliveryDate() { return deliveryDate; }
    /**
     * Gives the drink name, or empty text when drink is null. Unless omitNote is true, it appends
     * a non-empty note on a new line, indented by two tabs and in parentheses.
     */
    public String getDescription (boolean omitNote) {
        StringBuilder descriptionBuilder = new StringBuilder();

        if(this.getDrink() != null) descriptionBuilder.append(this.getDrink().getName());

        if(omitNote) return descriptionBuilder.toString();

        if(this.getNote() != null && !this.getNote().isEmpty()) {
            descriptionBuilder.append("\n\t\t("); descriptionBuilder.append(this.getNote()); descriptionBuilder.append(")");
        }

        return descriptionBuilder.toString();
    }
    public String getDrinkId() { return this.drinkId; }
    public String getUserId() { return this.userId; }
    public String getNote() { return this.note; }
    public int getQuantity () { return this.quantity; }
    public boolean isPaid() { return paid; }

    //Setters
    public void setDrink(Drink drink) { this.drink = drink; }
    public void setDeliveryDate(Date deliveryDate) { this.deliveryDate = deliveryDate; }
    public void setDrinkId(String id) { this.drinkId = id; }
    public void setOrderId(String id) { this.orderId = id; }
    public void setUserId(String id) { this.userId = id; }
    public void setNote(String note) { this.note = note; }
    public void setPaid(boolean paid) { this.paid = paid; }
}
