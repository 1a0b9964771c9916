/*
 * Sorts drink delivery entries by drink type description, then by drink name, ignoring case.
 */
package app.sorting;

import java.util.Comparator;

import app.data.Drink;
import app.data.DrinkDelivery;

public class ItemNameComparator implements Comparator {
    public int compareEntries(DrinkDelivery firstEntry, DrinkDelivery secondEntry) {
        int typeDelta = firstEntry.getDrink().getType().getDescription().toLowerCase()
            .compareTo(secondEntry.getDrink().getType().getDescription().toLowerCase());
        Drink drink = firstEntry.getDrink();
        String left;
        String right;
        // A zero type delta means the descriptions are equal ignoring case, so the drink names
        // break the tie. Otherwise the type descriptions are compared again, which gives the same
        // order as the delta.
        if (typeDelta == 0) {
            left = drink.getName().toLowerCase();
            right = secondEntry.getDrink().getName();
        } else {
            left = drink.getType().getDescription().toLowerCase();
            right = secondEntry.getDrink().getType().getDescription();
        }
        return left.compareTo(right.toLowerCase());
    }

    @Override
    public int compare(Object left, Object right) {
        return compareEntries((DrinkDelivery) left, (DrinkDelivery) right);
    }
}
