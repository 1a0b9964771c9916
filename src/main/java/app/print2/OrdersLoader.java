package app.print2;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.ArrayList;

import app.api.TakeawayApi;
import app.data.TakeawayOrder;
import app.async.BackgroundTask;

public class OrdersLoader implements BackgroundTask {

    private final TakeawayOrder order;
    private final OrdersActivity activity;

    private ArrayList orders;
    private boolean loaded;

    public OrdersLoader(OrdersActivity activity, TakeawayOrder order) {
        this.activity = activity;
        this.order = order;
    }

    @Override
    public void onPostExecute() {
        activity.onOrderSent(loaded, orders);
    }

    @Override
    public void doInBackground() {
        orders = TakeawayApi.addTakeawayTables(order);
        // loaded is false only when the API returns null; the activity then gets a null list
        // together with that flag.
        loaded = (orders != null);
    }
}
