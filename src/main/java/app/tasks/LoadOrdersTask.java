package app.tasks;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import app.async.BackgroundTask;
import app.data.Bill;
import app.api.BillApi;

import java.util.ArrayList;

/*******************************************************************************
 * Carica gli elementi associati ad un conto e li passa all'attività degli ordini
 *
 */
public class LoadOrdersTask implements BackgroundTask {

    private final OrdersActivity activity;
    private final Bill order;

    private boolean loaded;
    private ArrayList orders;

    public LoadOrdersTask(OrdersActivity Activity, Bill order) {
        activity = Activity;
        this.order = order;
    }

    @Override
    public void onPostExecute() {
        // Runs after load, so it reports whatever load left in loaded and orders.
        activity.onOrderSent(loaded, orders);
    }

    @Override
    public void doInBackground() {
        orders = BillApi.addBillTables(order);
        // loaded is true only when the API returned a list; onPostExecute passes both, so the activity
        // gets a null list when loaded is false.
        loaded = (orders != null);
    }

}
