/*
 * Walks a raw list of Cover objects for one bill and sends each to the server on its own: it
 * deletes the cover by id or inserts it whole, depending on coverMode. After all of them it
 * reloads the bill's tables through BillApi. doInBackground fills tables and loaded, and
 * onPostExecute only forwards them to OrdersActivity.onOrderSent, so it must run second.
 */
package app.tasks;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.ArrayList;

import app.async.BackgroundTask;
import app.data.Bill;
import app.data.Cover;
import app.api.BillApi;
import app.net.ApiClient;

/**
 * Invia ciascun coperto selezionato e ricarica gli elementi del conto
 *
 */
public class ModifyBillTask implements BackgroundTask {

    private final OrdersActivity activity;

    private final ArrayList items;
    private final boolean coverMode;
    private final Bill bill;

    private boolean loaded;
    /**
     * Null until doInBackground has run, and null again when the reload returns nothing.
     */
    private ArrayList tables;

    public ModifyBillTask(OrdersActivity Activity, Bill bill, ArrayList items,
                           boolean lCoverMode) {
        activity = Activity;
        this.bill = bill;
        this.items = items;
        coverMode = lCoverMode;
    }

    @Override
    public void onPostExecute() {
        activity.onOrderSent(loaded, tables);
    }

    @Override
    public void doInBackground() {
        // Every element of items must be a Cover, or the cast throws ClassCastException before
        // anything is reloaded.
        for (Object nItem : items) {
            Cover nCover = (Cover) nItem;

            // In cover mode only the id goes to the "coperto/" endpoint; otherwise the whole Cover
            // is submitted.
            if (coverMode)
                ApiClient.delete(nCover.getId(),
                    "coperto/");
            else
                ApiClient.insert(nCover);
        }

        // The reload runs after every submission, so the returned tables include them.
        tables = BillApi.modifyBillTables(bill);

        // Only the reload decides this flag; the ApiClient calls in the loop have their results
        // ignored, so true does not show that every cover was accepted.
        loaded = (tables != null);
    }

}
