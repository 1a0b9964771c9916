/*
 * Fetches a table's unsettled bill on the background thread, then hands it to the orders activity
 * with both flags unchanged. doInBackground must run before onPostExecute, because bill stays null
 * until then.
 */
package app.tasks;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import app.async.BackgroundTask;
import app.data.Bill;
import app.api.BillApi;

/**
 * Carica l'ordine selezionato, con o senza le ordinazioni, e lo passa all'attività degli ordini
 *
 */
public class LoadOrderTask implements BackgroundTask {

    private final OrdersActivity activity;
    private final String userId;
    private final long tableNumber;
    private final boolean withItems;
    private final boolean withTotals;

    private Bill bill;

    public LoadOrderTask(OrdersActivity Activity, String pId, long tableNumber, boolean
        withItems, boolean prices) {
        activity = Activity;
        userId = pId;
        this.tableNumber = tableNumber;
        this.withItems = withItems;
        // prices is stored as withTotals and only forwarded to showBill; this task computes no
        // totals.
        withTotals = prices;
    }

    @Override
    public void onPostExecute() {
        activity.showBill(bill, withItems, withTotals);
    }

    @Override
    public void doInBackground() {
        // withItems chooses which fetch runs, and either result, null included, goes to showBill.
        if (withItems) {
            bill = BillApi.getUnsettledBill(userId, tableNumber, activity);
        } else {
            bill = BillApi.getUnsettledBillNoOrders(userId, tableNumber, activity);
        }
    }
}
