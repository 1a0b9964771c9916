/*
 * Sorts orders so that those with pending deliveries in the chosen category come first, with order
 * date as the tiebreaker. The CourseFilter fixed at construction decides whether course
 * deliveries, drink deliveries or neither are checked.
 */
package app.sorting;

import java.util.Comparator;

import app.data.CourseDelivery;
import app.data.DrinkDelivery;
import app.data.Order;

public class CategoryComparator implements Comparator {

    /**
     * Set once in the constructor, so every comparison made by one instance checks the same
     * category.
     */
    private final CourseFilter category;

    public CategoryComparator(CourseFilter category) {
        this.category = category;
    }

    /**
     * An order counts as done when none of its deliveries in the category has a null delivery
     * date. An order with no deliveries in that category also counts as done, because the flag
     * starts true and no element clears it.
     */
    public int compareByCategory(Order firstOrder, Order secondOrder) {
        boolean firstDone;
        boolean secondDone;
        switch (category) {
            // Each loop stops at the first delivery with a null date, since one pending delivery
            // is enough to make the order not done.
            case PORTATE:
                firstDone = true;
                for (CourseDelivery delivery : firstOrder.getCourseDeliveries()) {
                    if (delivery.getDeliveryDate() == null) {
                        firstDone = false;
                        break;
                    }
                }
                secondDone = true;
                for (CourseDelivery delivery : secondOrder.getCourseDeliveries()) {
                    if (delivery.getDeliveryDate() == null) {
                        secondDone = false;
                        break;
                    }
                }
                // Done orders sort after pending ones: if the first order is done and the second
                // is not, the result is 1, so the first order moves later in the list.
                if (firstDone && !secondDone) {
                    return 1;
                }
                if (secondDone && !firstDone) {
                    return -1;
                }
                break;
            // Same check as the course case, applied to drink deliveries instead.
            case BEVANDE:
                firstDone = true;
                for (DrinkDelivery delivery : firstOrder.getDrinkDeliveries()) {
                    if (delivery.getDeliveryDate() == null) {
                        firstDone = false;
                        break;
                    }
                }
                secondDone = true;
                for (DrinkDelivery delivery : secondOrder.getDrinkDeliveries()) {
                    if (delivery.getDeliveryDate() == null) {
                        secondDone = false;
                        break;
                    }
                }
                if (firstDone && !secondDone) {
                    return 1;
                }
                if (secondDone && !firstDone) {
                    return -1;
                }
                break;
            // For ALL, no delivery check is made and the order dates alone decide.
            default:
                break;
        }
        // Reached when both orders have the same done state or the filter is ALL, and sorts by
        // ascending order date.
        return firstOrder.getDate().compareTo(secondOrder.getDate());
    }

    @Override
    public int compare(Object left, Object right) {
        return compareByCategory((Order) left, (Order) right);
    }
}
