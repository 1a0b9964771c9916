/*
 * Sorts course deliveries by exit number, then by course type description, then by dish name, with
 * the text comparisons ignoring case.
 */
package app.sorting;

import java.util.Comparator;

import app.data.CourseDelivery;
import app.data.Dish;

public class RowComparator implements Comparator {
    public int compareRows(CourseDelivery firstRow, CourseDelivery secondRow) {
        // The exit number has priority, so a row with exit 1 precedes any row with exit 2 whatever
        // its dish.
        if (firstRow.getExitNumber() < secondRow.getExitNumber()) {
            return -1;
        }
        if (firstRow.getExitNumber() > secondRow.getExitNumber()) {
            return 1;
        }
        int typeDelta = firstRow.getCourse().getCourseType().getDescription().toLowerCase()
            .compareTo(secondRow.getCourse().getCourseType().getDescription().toLowerCase());
        Dish course = firstRow.getCourse();
        String left;
        String right;
        // Rows with the same exit and type are ordered by dish name. Rows whose types differ are
        // ordered by type description, and only the right-hand value is lowercased on the return
        // line.
        if (typeDelta == 0) {
            left = course.getName().toLowerCase();
            right = secondRow.getCourse().getName();
        } else {
            left = course.getCourseType().getDescription().toLowerCase();
            right = secondRow.getCourse().getCourseType().getDescription();
        }
        return left.compareTo(right.toLowerCase());
    }

    @Override
    public int compare(Object left, Object right) {
        return compareRows((CourseDelivery) left, (CourseDelivery) right);
    }
}
