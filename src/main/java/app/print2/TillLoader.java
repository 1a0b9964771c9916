package app.print2;

import com.zallerex.ordersmanagement.Activities.Till.TillActivity;

import app.api.TakeawayApi;
import app.data.TakeawayOrder;
import app.async.BackgroundTask;

public class TillLoader implements BackgroundTask {

    private final TillActivity activity;
    private final String name;
    private TakeawayOrder settings;

    public TillLoader(TillActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onPostExecute() {
        activity.showBillDialog(settings);
    }

    @Override
    public void doInBackground() {
        // No null check is made here; showBillDialog receives whatever getTakeaway returns.
        settings = TakeawayApi.getTakeaway(name, activity);
    }
}
