/*
 * Sorts BeverageType objects alphabetically by description, ignoring case. Both values are
 * lowercased before String.compareTo.
 */
package app.sorting;

import java.util.Comparator;

import app.data.BeverageType;

public class LabelComparator implements Comparator {
    public int compareLabels(BeverageType firstType, BeverageType secondType) {
        String firstName = firstType.getDescription().toLowerCase();
        String secondName = secondType.getDescription().toLowerCase();
        return firstName.compareTo(secondName);
    }

    @Override
    public int compare(Object left, Object right) {
        return compareLabels((BeverageType) left, (BeverageType) right);
    }
}
