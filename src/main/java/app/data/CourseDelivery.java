/*
 * Models one course served within an order and converts it to and from the server's JSON. It also
 * compares, prices and describes that course. fromJson fills a new instance key by key and finds
 * the dish in one of two ways: from the embedded object, or from a caller-supplied map keyed by
 * course Id. toJson writes the same keys back. equals and hashCode look at the course Id, the note
 * and the two ingredient lists. getTotalPrice and describe read the course and both ingredient
 * lists to build a price and a printable text.
 */
package app.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import app.model.Record;
import app.model.RemoteEntity;
import app.print.DateUtils;
import res.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDelivery extends Record implements RemoteEntity
{
    private Date deliveryDate;
    private int quantity;
    private int exitNumber;
    private String orderId;
    private String courseId;
    private String userId;
    private String note;
    private boolean paid;
    private Order order;

    /**
     * Raw lists of Ingredient objects, and the casts in toJson, getTotalPrice and describe assume
     * no other element type. The constructor starts both empty, and the setters store the caller's
     * list itself rather than a copy.
     */
    private ArrayList ingredients;
    private ArrayList removedIngredients;
    private Dish course;
    private String getOrderId()
    {
        return orderId;
    }

    private void setOrder(Order comanda)
    {
        this.order = comanda;
    }

    public CourseDelivery()
    {
        super();
        ingredients = new ArrayList();
        removedIngredients = new ArrayList();
    }

    public void setCourseId(String id)
    {
        this.courseId = id;
    }
    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setIngredients(ArrayList ingredients)
    {
        this.ingredients = ingredients;
    }

    public void setRemovedIngredients(ArrayList removedIngredients)
    {
        this.removedIngredients = removedIngredients;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public void setPaid(boolean paid)
    {
        this.paid = paid;
    }

    public void setCourse(Dish course)
    {
        this.course = course;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }
    public void setExitNumber(int exitNumber) { this.exitNumber = exitNumber;  }

    /**
     * Returns null when Id is all zeros. Keys are read in the order written. A missing or mistyped
     * key throws JSONException, which is caught, so the instance comes back filled only up to that
     * key. Quantity is always set to 1 here and is never read from the JSON.
     */
    public static CourseDelivery fromJson(JSONObject src, HashMap courseLookup)
    {
        JSONArray jsonArray;
        CourseDelivery served;
        Order comanda;
        Dish course;

        served = new CourseDelivery();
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
                // The nested order is parsed without lookup maps, so its own deliveries get a dish
                // or drink only when one is embedded in the JSON.
                comanda = Order.fromJson(src.getJSONObject("Comanda"), null, null);
                served.setOrder(comanda);
            }
            served.setCourseId(src.getString("IdPortata"));
            // An embedded Portata wins over the lookup. If there is no map, or the map has no
            // entry for the course Id, course stays null.
            if (!src.isNull("Portata"))
            {
                course = Dish.fromJson(src.getJSONObject("Portata"));
                served.setCourse(course);
            }
            else
            {
                if(courseLookup != null)
                {
                    course = (Dish) courseLookup.get(served.getCourseId());
                    served.setCourse(course);
                }
            }
            served.setDeliveryDate(DateUtils.parseDateTime(src.getString(("DataConsegna"))));
            if (!src.isNull("Note"))
            {
                served.setNote(src.getString("Note"));
            }
            served.setPaid(src.getBoolean(("Pagata")));

            served.setExitNumber(src.getInt("Uscita"));


            // Ingredients
            if(!src.isNull("Ingredienti"))
            {
                // Each parsed element is appended to the list the constructor created, so an
                // absent or JSON-null array leaves that list empty.
                jsonArray = src.getJSONArray("Ingredienti");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    served.getIngredients().add(Ingredient.fromJson(jsonArray.getJSONObject(i)));
                }
            }

            if(!src.isNull("IngredientiRimossi"))
            {
                jsonArray = src.getJSONArray("IngredientiRimossi");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    served.getRemovedIngredients().add(Ingredient.fromJson(jsonArray.getJSONObject(i)));
                }
            }
        }
        catch (JSONException e)
        {

        }
        return served;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject json;

        json = new JSONObject();
        try
        {
            // org.json drops a key whose value is put as null, so a null Id, user Id, order Id,
            // course Id or note is left out of the output.
            json.put("Id", getId());
            if (getLastModified() != null)
            {
                // Every space in the formatted text becomes 'T' before it is sent, and the key is
                // written only when a date is set.
                json.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified() ).replace(" ", "T"));
            }
            json.put("IdUtente", getUserId());

            JSONArray jsonArr = new JSONArray();
            // Both ingredient arrays are always written, even when empty. Quantity is not written
            // at all, so it does not survive a round trip.
            for (Ingredient ingr: (ArrayList<Ingredient>) ingredients) jsonArr.put(ingr.buildJson(false));
            json.put("Ingredienti", jsonArr);

            JSONArray jsonArr2 = new JSONArray();
            for (Ingredient ingr: (ArrayList<Ingredient>) removedIngredients) jsonArr2.put(ingr.buildJson(false));
            json.put("IngredientiRimossi", jsonArr2);

            json.put("IdComanda", getOrderId());
            if (order != null)
            {
                json.put("Comanda", order.toJson());
            }
            json.put("IdPortata", getCourseId());
            if (getDeliveryDate() != null)
            {
                json.put("DataConsegna", DateUtils.formatDateTime(getDeliveryDate()).replace(" ", "T"));
            }
            json.put("Note", getNote());
            json.put("Pagata", isPaid());
            json.put("Uscita", getExitNumber());
        }
        catch (JSONException e)
        {

        }
        return json;
    }

    @Override
    public String getApiPath() {
        return "consegnaportata/";
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null) return false;

        if (o == this) return true;

        if (!(o instanceof CourseDelivery)) return false;

        CourseDelivery other = (CourseDelivery)o;

        // Course Ids match null-safely. Notes must both be null or be equal, so a null note and an
        // empty note differ. Each ingredient list must contain every element of the other, so
        // order and repeats are ignored: [a, a, b] equals [b, a].
        return Objects.equals(getCourseId(), other.getCourseId()) &&
        (getNote() == null && other.getNote() == null || ((getNote() != null) && (other.getNote() != null) && getNote().equals(other.getNote()))) &&
        other.getIngredients().containsAll(ingredients) && ingredients.containsAll(other.getIngredients()) &&
                other.getRemovedIngredients().containsAll(removedIngredients) && removedIngredients.containsAll(other.getRemovedIngredients());
    }

    /** From the course Id and note only, since equals compares the ingredient lists as sets. */
    @Override
    public int hashCode()
    {
        return Objects.hash(getCourseId(), getNote());
    }

    /* This method only compares content of the objects and not their ids */
    public boolean hasSameContentAs(CourseDelivery other)
    {
        if (other == null) return false;

        if (other == this) return true;

        // Unlike equals, the note is not compared, so two deliveries that differ only in their
        // note match here.
        return Objects.equals(getCourseId(), other.getCourseId()) &&
                other.getIngredients().containsAll(ingredients) && ingredients.containsAll(other.getIngredients()) &&
                other.getRemovedIngredients().containsAll(removedIngredients) && removedIngredients.containsAll(other.getRemovedIngredients());
    }

    /**
     * Adds the course cost and each added ingredient's cost. It subtracts each removed
     * ingredient's cost only when subtractRemoved is true. Example: course 8.50, one added at 1.20
     * and one removed at 0.70 gives 9.00 with subtraction and 9.70 without.
     */
    public double getTotalPrice(boolean subtractRemoved)
    {
        double total;

        total = 0.00;
        if(course != null) total += course.getCost();

        if(ingredients != null) {
            for(Ingredient curIngredient : (ArrayList<Ingredient>) ingredients) total += curIngredient.getCost();
        }
        if(removedIngredients != null && subtractRemoved) {
            for(Ingredient curIngredient : (ArrayList<Ingredient>) removedIngredients) total -= curIngredient.getCost();
        }

        // Rounds to two decimals through the value times 100. For example, 9.704 becomes 970.4,
        // rounds to 970 and returns 9.7.
        return Math.round(total * 100.0) / 100.0;
    }

    //Getters
    public Date getDeliveryDate() { return deliveryDate; }

    /**
     * Builds the course name, then each added ingredient behind the added-prefix string. Then
     * comes a new line with the removed header and each removed ingredient behind its prefix.
     * Unless omitNote is true, a non-empty note follows on its own line, indented by two tabs and
     * in parentheses. The prefix and header texts come from the Context's string resources.
     */
    public String describe(Context context, boolean omitNote) {
        StringBuilder descriptionBuilder = new StringBuilder();

        if(this.getCourse() != null) descriptionBuilder.append(this.getCourse().getName());

        for(Ingredient ingredient: (ArrayList<Ingredient>) this.getIngredients()) {
            descriptionBuilder.append(context.getString(Strings.addedIngredientPrefix));
            descriptionBuilder.append(ingredient.getDescription());
        }

        // The removed-ingredients header appears only when at least one ingredient was removed.
        if(this.getRemovedIngredients().size() > 0) {
            descriptionBuilder.append("\n");
            descriptionBuilder.append(context.getString(Strings.removedIngredientsHeader));

            for(Ingredient removedIngredient: (ArrayList<Ingredient>) this.getRemovedIngredients()) {
                descriptionBuilder.append(context.getString(Strings.removedIngredientPrefix));
                descriptionBuilder.append(removedIngredient.getDescription());
            }
        }

        if(omitNote) return descriptionBuilder.toString();

        if(this.getNote() != null && !this.getNote().isEmpty()) {
            descriptionBuilder.append("\n\t\t("); descriptionBuilder.append(this.getNote()); descriptionBuilder.append(")");
        }

        return descriptionBuilder.toString();
    }

    public String getCourseId() { return this.courseId; }
    public String getUserId() { return this.userId; }
    /**
     * These return the live lists, so a caller that adds or removes elements changes this
     * delivery's equality, price and description.
     */
    public ArrayList getIngredients() { return this.ingredients; }
    public ArrayList getRemovedIngredients() { return this.removedIngredients; }
    public String getNote() { return this.note; }
    public Dish getCourse() { return this.course; }
    public int getQuantity () { return this.quantity; }
    public int getExitNumber() {
        return exitNumber;
    }
    public boolean isPaid() { return paid; }
    public void setDeliveryDate(Date date) { this.deliveryDate = date; }
    public void setOrderId(String id) { this.orderId = id; }
}
