package app.tasks;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import app.async.BackgroundTask;
import app.api.BillApi;

/**
 * Sposta il conto aperto di un tavolo su un altro tavolo e ricarica i tavoli
 *
 */
public class MoveBillTask implements BackgroundTask {

    private final OrdersActivity activity;
    private final String key;
    private final String fromTable;
    private final String toTable;

    public MoveBillTask(OrdersActivity Activity, String key, String fromTable, String toTable) {
        activity = Activity;
        this.key = key;
        this.fromTable = fromTable;
        this.toTable = toTable;
    }

    @Override
    public void onPostExecute() {
        // The tiles are redrawn; the table still selected shows that it has no bill any more.
        activity.loadTables(false);
    }

    @Override
    public void doInBackground() {
        // The third segment of the address is the account key, as in the other "conto/" calls.
        BillApi.moveBill(fromTable, toTable, key);
    }
}
