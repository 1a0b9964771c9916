/*
 * Sorts drink delivery selections by the wrapped delivery's drink type description, then by drink
 * name, both ignoring case.
 */
package app.sorting;

import java.util.Comparator;

import app.data.Drink;
import app.data.DrinkDeliverySelection;

public class LineItemComparator implements Comparator {
    /**
     * The type delta is computed first. For example, types "Vini" and "birre" give a positive
     * delta, so the type descriptions decide and the beer line comes first.
     */
    public int compareLines(DrinkDeliverySelection firstLine, DrinkDeliverySelection secondLine) {
        int typeDelta = firstLine.getDelivery().getDrink().getType().getDescription()
            .toLowerCase().compareTo(secondLine.getDelivery().getDrink().getType().getDescription().toLowerCase());
        Drink drink = firstLine.getDelivery().getDrink();
        String left;
        String right;
        // Equal types fall back to the drink names, and the second name is lowercased on the
        // return line.
        if (typeDelta == 0) {
            left = drink.getName().toLowerCase();
            right = secondLine.getDelivery().getDrink().getName();
        } else {
            left = drink.getType().getDescription().toLowerCase();
            right = secondLine.getDelivery().getDrink().getType().getDescription();
        }
        return left.compareTo(right.toLowerCase());
    }

    @Override
    public int compare(Object left, Object right) {
        return compareLines((DrinkDeliverySelection) left, (DrinkDeliverySelection) right);
    }
}
