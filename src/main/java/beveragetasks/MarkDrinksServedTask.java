/*
 * Makes one OrderApi call with the order id and the time the background step runs, then has
 * BeveragesActivity fetch its orders again. No result is kept, so the refresh happens whatever the
 * call's outcome.
 */
package beveragetasks;

import com.zallerex.ordersmanagement.Activities.Beverages.BeveragesActivity;

import java.util.Date;

import app.api.OrderApi;

import app.async.BackgroundTask;

/**
 * Marks every drink of one order as processed now, then reloads the bar screen's orders.
 */
public class MarkDrinksServedTask implements BackgroundTask {

    private final BeveragesActivity activity;
    private final String orderId;

    public MarkDrinksServedTask(BeveragesActivity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public void onPostExecute() {
        activity.fetchOrders();
    }

    @Override
    public void doInBackground() {
        OrderApi.markDrinksServed(orderId, new Date());
    }
}
