/*
 * Marks each delivery in turn through DrinkDeliveryApi, then has BeveragesActivity fetch its
 * orders again. The API calls' results are not collected, so the refresh runs even when some of
 * the marks fail.
 */
package beveragetasks;

import com.zallerex.ordersmanagement.Activities.Beverages.BeveragesActivity;

import java.util.ArrayList;
import java.util.Date;

import app.data.DrinkDelivery;

import app.api.DrinkDeliveryApi;

import app.async.BackgroundTask;

/**
 * Marks the given drink deliveries as delivered, all with the same time, then reloads the bar
 * screen's orders.
 */
public class MarkDrinksDeliveredTask implements BackgroundTask {

    private final BeveragesActivity activity;
    private final ArrayList<DrinkDelivery> deliveries;

    public MarkDrinksDeliveredTask(BeveragesActivity activity, ArrayList<DrinkDelivery> deliveries) {
        this.activity = activity;
        this.deliveries = deliveries;
    }

    @Override
    public void onPostExecute() {
        activity.fetchOrders();
    }

    @Override
    public void doInBackground() {
        final Date now = new Date();
        // An empty list makes no API call but still leads to the refresh.
        for (DrinkDelivery d : deliveries) {
            DrinkDeliveryApi.markDrinkDelivered(d.getId(), now);
        }
    }
}
