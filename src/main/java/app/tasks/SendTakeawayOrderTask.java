/*
 * Sends a takeaway order through TakeawayApi.addTakeawayTables and keeps the returned table list.
 * onPostExecute passes that list and a success flag to OrdersActivity.onOrderSent, the same
 * callback ModifyBillTask reports to. Both fields are written only by doInBackground, so
 * onPostExecute must come after it.
 */
package app.tasks;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.ArrayList;

import app.api.TakeawayApi;
import app.data.TakeawayOrder;
import app.async.BackgroundTask;

public class SendTakeawayOrderTask implements BackgroundTask {

    private final TakeawayOrder order;
    private final OrdersActivity activity;

    private ArrayList tables;
    private boolean loaded;

    public SendTakeawayOrderTask(OrdersActivity activity, TakeawayOrder order) {
        this.activity = activity;
        this.order = order;
    }

    @Override
    public void onPostExecute() {
        activity.onOrderSent(loaded, tables);
    }

    @Override
    public void doInBackground() {
        tables = TakeawayApi.addTakeawayTables(order);
        // loaded is false only when the API returns null; the activity then gets a null list
        // together with that flag.
        loaded = (tables != null);
    }
}
