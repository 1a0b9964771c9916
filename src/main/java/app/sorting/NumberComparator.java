/*
 * Sorts tables by ascending table number.
 */
package app.sorting;

import java.util.Comparator;

import app.data.Table;

public class NumberComparator implements Comparator {
    public int compareNumbers(Table firstTable, Table secondTable) {
        // The result is the difference of the two numbers. For example, tables 3 and 7 give -4, so
        // table 3 comes first.
        return firstTable.getTableNumber() - secondTable.getTableNumber();
    }

    @Override
    public int compare(Object left, Object right) {
        return compareNumbers((Table) left, (Table) right);
    }
}
