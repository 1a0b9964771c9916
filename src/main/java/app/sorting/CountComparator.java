/*
 * Sorts counted items by value in descending order. Integer.compare gets its arguments swapped, so
 * values 5 and 3 give -1 and the 5 comes first.
 */
package app.sorting;

import java.util.Comparator;

import app.data.CountedItem;

public class CountComparator implements Comparator {
    public int compareCounts(CountedItem firstItem, CountedItem secondItem) {
        return Integer.compare(secondItem.getValue(), firstItem.getValue());
    }

    @Override
    public int compare(Object left, Object right) {
        return compareCounts((CountedItem) left, (CountedItem) right);
    }
}
