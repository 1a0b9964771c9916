/*
 * Sends a bill through BillApi.addBillTables on a worker thread, then reports back to the orders
 * activity on the main thread with a success flag and the returned table list.
 */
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
public class AddBillTask implements BackgroundTask {

    private final OrdersActivity activity;
    private final Bill bill;

    /**
     * Both fields are written in doInBackground and read in onPostExecute; before that they are
     * false and null.
     */
    private boolean loaded;
    private ArrayList tables;

    public AddBillTask(OrdersActivity Activity, Bill bill) {
        activity = Activity;
        this.bill = bill;
    }

    @Override
    public void onPostExecute() {
        // Runs after load, so it reports whatever load left in loaded and tables.
        activity.onOrderSent(loaded, tables);
    }

    @Override
    public void doInBackground() {
        tables = BillApi.addBillTables(bill);
        // loaded is true only when the API returned a list; onPostExecute passes both, so the activity
        // gets a null list when loaded is false.
        loaded = (tables != null);
    }

}
