/*
 * Sorts Drink objects by type description, then by name, ignoring case. Drinks lacking a type are
 * compared by name alone.
 */
package app.sorting;

import java.util.Comparator;

import app.data.Drink;

public class ProductNameComparator implements Comparator {
    public int compareProducts(Drink firstProduct, Drink secondProduct) {
        // A null on either side returns 1, even when both sides are null.
        if (firstProduct == null || secondProduct == null) {
            return 1;
        }
        boolean hasTypes = firstProduct.getType() != null && secondProduct.getType() != null;
        boolean sameTypeDescription = hasTypes
            && firstProduct.getType().getDescription().toLowerCase()
                .compareTo(secondProduct.getType().getDescription().toLowerCase()) == 0;
        String left;
        String right;
        // Names decide when either drink has no type or the type descriptions match ignoring case.
        // For example, two drinks typed "Birre" are ordered by name.
        if (!hasTypes || sameTypeDescription) {
            left = firstProduct.getName().toLowerCase();
            right = secondProduct.getName();
        } else {
            left = firstProduct.getType().getDescription().toLowerCase();
            right = secondProduct.getType().getDescription();
        }
        return left.compareTo(right.toLowerCase());
    }

    @Override
    public int compare(Object left, Object right) {
        return compareProducts((Drink) left, (Drink) right);
    }
}
