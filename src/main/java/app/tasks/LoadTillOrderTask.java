package app.tasks;

import com.zallerex.ordersmanagement.Activities.Till.TillActivity;

import app.async.BackgroundTask;
import app.data.Bill;
import app.api.BillApi;

/*******************************************************************************
 * Carica il conto non saldato da mostrare nella cassa
 *
 */
public class LoadTillOrderTask implements BackgroundTask {

    private final TillActivity activity;
    private final String orderId;
    private final long timestamp;

    private Bill order;

    public LoadTillOrderTask(TillActivity Activity, String pId, long timestamp) {
        activity = Activity;
        orderId = pId;
        this.timestamp = timestamp;
    }

    @Override
    public void onPostExecute() {
        // Called after load, so the dialog gets whatever bill load stored, possibly null.
        activity.showReceiptDialog(order);
    }

    @Override
    public void doInBackground() {
        // The result is stored as returned, null included, and onPostExecute shows it without checking
        // it.
        order = BillApi.getUnsettledBill(orderId, timestamp, activity);
    }
}
