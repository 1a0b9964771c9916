/*
 * Sorts CourseType objects alphabetically by description, ignoring case. The raw compare casts
 * both arguments, so elements of another type throw ClassCastException.
 */
package app.sorting;

import java.util.Comparator;

import app.data.CourseType;

public class DescriptionComparator implements Comparator {
    public int compareDescriptions(CourseType first, CourseType second) {
        String firstDescription = first.getDescription().toLowerCase();
        String secondDescription = second.getDescription().toLowerCase();
        return firstDescription.compareTo(secondDescription);
    }

    @Override
    public int compare(Object left, Object right) {
        return compareDescriptions((CourseType) left, (CourseType) right);
    }
}
