/*
 * Sorts course delivery selections by the delivery each one wraps, using the same three keys as
 * RowComparator: exit number, then course type description, then dish name.
 */
package app.sorting;

import java.util.Comparator;

import app.data.CourseDelivery;
import app.data.CourseDeliverySelection;
import app.data.Dish;

public class WrapperComparator implements Comparator {
    public int compareWrappers(CourseDeliverySelection firstWrapper, CourseDeliverySelection secondWrapper) {
        // The wrappers are unwrapped once here, and every later key is read from these two
        // deliveries.
        CourseDelivery firstRow = firstWrapper.getDelivery();
        CourseDelivery secondRow = secondWrapper.getDelivery();
        // The exit number is compared numerically first. For example, exits 2 and 1 return 1 at
        // once, without looking at the dishes.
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
        // When the types match ignoring case, the dish names decide. Otherwise the type
        // descriptions decide, and both are lowercased before comparing.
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
        return compareWrappers((CourseDeliverySelection) left, (CourseDeliverySelection) right);
    }
}
