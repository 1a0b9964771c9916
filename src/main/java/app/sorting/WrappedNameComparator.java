/*
 * Sorts ingredient lines by the description of the ingredient each line holds, ignoring case. The
 * raw compare casts both arguments to IngredientLine.
 */
package app.sorting;

import java.util.Comparator;

import app.data.IngredientLine;

public class WrappedNameComparator implements Comparator {
    public int compareWrappedNames(IngredientLine firstLine, IngredientLine secondLine) {
        String firstName = firstLine.getIngredient().getDescription().toLowerCase();
        String secondName = secondLine.getIngredient().getDescription().toLowerCase();
        return firstName.compareTo(secondName);
    }

    @Override
    public int compare(Object left, Object right) {
        return compareWrappedNames((IngredientLine) left, (IngredientLine) right);
    }
}
