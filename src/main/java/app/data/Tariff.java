/*
 * Holds a priced line with description, item id and quantity, and finds a tariff in a list by item
 * id.
 */
package app.data;

import java.util.ArrayList;

public class Tariff {

    private String description;
    private String itemId;
    private int quantity;
    private Double price;

    public Tariff() {
    }

    private String getItemId() {
        return itemId;
    }

    public String getDescription() {
        return description;
    }

    public int getQuantity() {
        return quantity;
    }

    public Double getPrice() {
        return price;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Rounds to two decimals on the way in: 3.456 times 100 is 345.6, which rounds to 346, so 3.46
     * is stored. A null argument throws NullPointerException on unboxing.
     */
    public void setPrice(Double price) {
        double factor = 100.0;
        this.price = Math.round(price * factor) / factor;
    }

    /**
     * Compares the argument with each tariff's item id. The first match is returned, or null if none
     * matches.
     */
    public static Tariff findByItemId(ArrayList tariffe, String itemId) {
        // Each element must be a Tariff with a non-null item id.
        for (Tariff tariffa : (ArrayList<Tariff>) tariffe) {
            if (tariffa.getItemId().equals(itemId))
                return tariffa;
        }
        return null;
    }
}
