/*
 * A single method receives the order list followed by five settings by position. Four of the
 * settings are Boolean, so callers must keep the declared order, because a swap still compiles.
 */
package callbacks;

import java.util.ArrayList;

import app.data.Order;

/**
 * A kitchen or bar screen that receives the open orders of each refresh, with the screen settings
 * the fetch task knows: print text size, kitchen sound, bar sound, table names, and the
 * ingredient-cost flag passed on to printing. Called on the main thread.
 */
public interface OrdersCallback {
    void onOrdersUpdated(ArrayList<Order> orders, Integer printerId, Boolean kitchenSound, Boolean barSound, Boolean showDetails, Boolean autoReprint);
}
