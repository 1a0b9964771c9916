/*
 * Immutable value holder for one statistics row: the constructor sets category, label and count
 * once, and the getters only read them back. There are no setters, so a changed count needs a new
 * instance.
 */
package app.data;

/**
 * One product line of the statistics: the product's name, the description of its category (drink
 * type or course type) and how many were sold. The lists are grouped by category, sorted by count
 * and shown as the children of the statistics lists.
 */
public class CountedItem {
    private final String category;
    private final String label;
    private final int value;

    /**
     * No argument is checked; null strings are stored as given.
     */
    public CountedItem(String category, String label, int value) {
        this.category = category;
        this.label = label;
        this.value = value;
    }

    /**
     * The description of the product's category, used as the group key.
     */
    public String getCategory() {
        return category;
    }

    /**
     * The product's name.
     */
    public String getLabel() {
        return label;
    }

    /**
     * How many were sold.
     */
    public int getValue() {
        return value;
    }
}
