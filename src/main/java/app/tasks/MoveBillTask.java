/*
 * Moves the open bill from fromTable to toTable under key through BillApi and keeps the server's
 * yes or no in moved. Afterwards it shows a long toast only on failure, and always asks
 * OrdersActivity to reload its tables with loadTables(false).
 */
package app.tasks;

import android.widget.Toast;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import app.async.BackgroundTask;
import app.api.BillApi;
import res.Strings;

/**
 * Sposta il conto aperto di un tavolo su un altro tavolo e ricarica i tavoli
 *
 */
public class MoveBillTask implements BackgroundTask {

    private final OrdersActivity activity;
    private final String key;
    private final String fromTable;
    private final String toTable;
    /**
     * Starts false and is set only in doInBackground, so a post step without it shows the failure
     * toast.
     */
    private boolean moved;

    public MoveBillTask(OrdersActivity Activity, String key, String fromTable, String toTable) {
        activity = Activity;
        this.key = key;
        this.fromTable = fromTable;
        this.toTable = toTable;
    }

    @Override
    public void onPostExecute() {
        // The tiles are redrawn; once moved, the table still selected shows that it has no bill
        // any more. A move the server refused is reported.
        if (!moved)
            Toast.makeText(activity, activity.getString(Strings.billNotMoved), Toast.LENGTH_LONG).show();
        activity.loadTables(false);
    }

    @Override
    public void doInBackground() {
        // The third segment of the address is the account key, as in the other "conto/" calls.
        moved = BillApi.moveBill(fromTable, toTable, key);
    }
}
