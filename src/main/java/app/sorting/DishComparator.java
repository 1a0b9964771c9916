/*
 * Sorts dishes by course type description, then by dish name, both ignoring case.
 */
package app.sorting;

import java.util.Comparator;

import app.data.Dish;

public class DishComparator implements Comparator {
    public int compareDishes(Dish firstDish, Dish secondDish) {
        // When either dish is null the result is 1, even if both are null.
        if (firstDish == null || secondDish == null) {
            return 1;
        }
        boolean hasTypes = firstDish.getCourseType() != null && secondDish.getCourseType() != null;
        boolean sameTypeDescription = hasTypes
            && firstDish.getCourseType().getDescription().toLowerCase()
                .compareTo(secondDish.getCourseType().getDescription().toLowerCase()) == 0;
        String left;
        String right;
        // Names decide when either type is missing or the two descriptions match ignoring case.
        // For example, types "Primi" and "primi" fall through to a name comparison.
        if (!hasTypes || sameTypeDescription) {
            left = firstDish.getName().toLowerCase();
            right = secondDish.getName();
        } else {
            left = firstDish.getCourseType().getDescription().toLowerCase();
            right = secondDish.getCourseType().getDescription();
        }
        // The right-hand string is lowercased only here, so both branches still compare in lower
        // case.
        return left.compareTo(right.toLowerCase());
    }

    @Override
    public int compare(Object left, Object right) {
        return compareDishes((Dish) left, (Dish) right);
    }
}
