package app.kitchen;

import com.zallerex.ordersmanagement.Activities.Kitchen.KitchenActivity;

import java.util.Date;

import app.api.OrderApi;

import tasks.TimestampTask;

public class ItemTimestampUpdater implements TimestampTask {

    private final KitchenActivity activity;
    private final String orderId;

    public ItemTimestampUpdater(KitchenActivity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public void refresh() {
        // Refreshing reloads all orders through the activity, not just this one.
        activity.fetchOrders();
    }

    @Override
    public void updateTimestamps() {
        // The time is taken when this runs, not when the updater is built.
        final Date now = new Date();
        OrderApi.markDishesServed(orderId, now);
    }
}
