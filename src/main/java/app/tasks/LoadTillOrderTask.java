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
    private final String userId;
    private final long tableNumber;

    private Bill bill;

    public LoadTillOrderTask(TillActivity Activity, String pId, long tableNumber) {
        activity = Activity;
        userId = pId;
        this.tableNumber = tableNumber;
    }

    @Override
    public void onPostExecute() {
        // Called after load, so the dialog gets whatever bill load stored, possibly null.
        activity.showReceiptDialog(bill);
    }

    @Override
    public void doInBackground() {
        // The result is stored as returned, null included, and onPostExecute shows it without checking
        // it.
        bill = BillApi.getUnsettledBill(userId, tableNumber, activity);
    }
}
