/*
 * Fetches the takeaway order for name through TakeawayApi on a worker thread, then opens the
 * till's bill dialog with it on the main thread.
 */
package app.tasks;

import com.zallerex.ordersmanagement.Activities.Till.TillActivity;

import app.api.TakeawayApi;
import app.data.TakeawayOrder;
import app.async.BackgroundTask;

public class LoadTakeawayBillTask implements BackgroundTask {

    private final TillActivity activity;
    private final String name;
    /**
     * Null until doInBackground stores the result of getTakeaway.
     */
    private TakeawayOrder takeaway;

    public LoadTakeawayBillTask(TillActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onPostExecute() {
        activity.showBillDialog(takeaway);
    }

    @Override
    public void doInBackground() {
        // No null check is made here; showBillDialog receives whatever getTakeaway returns.
        takeaway = TakeawayApi.getTakeaway(name, activity);
    }
}
