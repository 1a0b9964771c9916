/*
 * Marks one order's dishes as served through OrderApi on a worker thread, stamped with the current
 * time, then reloads the kitchen's orders on the main thread.
 */
package app.kitchen;

import com.zallerex.ordersmanagement.Activities.Kitchen.KitchenActivity;

import java.util.Date;

import app.api.OrderApi;

import app.async.BackgroundTask;

public class MarkDishesServedTask implements BackgroundTask {

    private final KitchenActivity activity;
    /**
     * Id of the single order to mark, passed to OrderApi as given.
     */
    private final String orderId;

    public MarkDishesServedTask(KitchenActivity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public void onPostExecute() {
        // Refreshing reloads all orders through the activity, not just this one.
        activity.fetchOrders();
    }

    @Override
    public void doInBackground() {
        // The time is taken when this runs, not when the updater is built.
        final Date now = new Date();
        OrderApi.markDishesServed(orderId, now);
    }
}
