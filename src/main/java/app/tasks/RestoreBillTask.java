/*
 * Calls BillApi.restoreBill with the stored id in doInBackground, then has TillActivity reload its
 * data in onPostExecute. Nothing is carried from one call to the other, so the order of the two is
 * their only link.
 */
package app.tasks;

import com.zallerex.ordersmanagement.Activities.Till.TillActivity;

import app.async.BackgroundTask;
import app.api.BillApi;

/**
 * Ripristina il conto e ricarica i dati della cassa
 *
 */
public class RestoreBillTask implements BackgroundTask {

    private final TillActivity activity;
    private final String billId;

    public RestoreBillTask(TillActivity Activity, String pId) {
        activity = Activity;
        billId = pId;
    }

    @Override
    public void onPostExecute() {
        // Reloads all till data after the restore, with no check of its result.
        activity.loadData();
    }

    @Override
    public void doInBackground() {
        BillApi.restoreBill(billId);
    }
}
