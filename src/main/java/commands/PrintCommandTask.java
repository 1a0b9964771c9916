/*
 * Runs as a BackgroundTask: doInBackground fetches the table's unsettled bill into the bill field,
 * and onPostExecute then passes that bill to the orders activity.
 */
package commands;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import app.api.BillApi;
import app.async.BackgroundTask;
import app.data.Bill;

/**
 * Loads the open bill of a table with its orders, so that the orders screen can ask which order
 * to print as a kitchen ticket.
 */
public class PrintCommandTask implements BackgroundTask {

    private final OrdersActivity activity;
    private final String key;
    private final int tableNumber;

    /**
     * Written in doInBackground and read in onPostExecute, so it is null until the fetch has run.
     */
    private Bill bill;

    public PrintCommandTask(OrdersActivity activity, String key, int tableNumber) {
        this.activity = activity;
        this.key = key;
        this.tableNumber = tableNumber;
    }

    @Override
    public void onPostExecute() {
        // A table without an open bill gives null, and the dialog is not opened.
        activity.openSelectOrderDialog(bill);
    }

    @Override
    public void doInBackground() {
        bill = BillApi.getUnsettledBill(key, tableNumber, activity);
    }
}
