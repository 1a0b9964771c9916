/*
 * Sorts Ingredient objects alphabetically by description, ignoring case by lowercasing both sides
 * before String.compareTo. The raw compare casts its arguments, so elements that are not
 * Ingredient throw ClassCastException.
 */
package app.sorting;

import java.util.Comparator;

import app.data.Ingredient;

public class ByNameComparator implements Comparator {
    public int compareNames(Ingredient firstIngredient, Ingredient secondIngredient) {
        String firstName = firstIngredient.getDescription().toLowerCase();
        String secondName = secondIngredient.getDescription().toLowerCase();
        return firstName.compareTo(secondName);
    }

    @Override
    public int compare(Object left, Object right) {
        return compareNames((Ingredient) left, (Ingredient) right);
    }
}
