/*
 * Sends one delivered mark per course delivery on a worker thread, then asks the kitchen activity
 * on the main thread to reload its orders. The deliveries list is read only in doInBackground.
 */
package app.kitchen;

import com.zallerex.ordersmanagement.Activities.Kitchen.KitchenActivity;

import java.util.ArrayList;
import java.util.Date;

import app.data.CourseDelivery;

import app.api.DishDeliveryApi;

import app.async.BackgroundTask;

public class MarkDishesDeliveredTask implements BackgroundTask {

    private final KitchenActivity activity;
    private final ArrayList<CourseDelivery> deliveries;

    //Konstruktor
    public MarkDishesDeliveredTask(KitchenActivity activity, ArrayList<CourseDelivery> deliveries) {
        this.activity = activity;
        // The list is kept by reference, so later changes by the caller are seen here.
        this.deliveries = deliveries;
    }

    @Override
    public void onPostExecute() {
        // Called only after the loop has made every call, so one reload covers the whole batch.
        activity.fetchOrders();
    }

    @Override
    public void doInBackground() {
        // One Date is shared so every delivery in this batch gets the same timestamp. An empty
        // list makes no API calls.
        final Date now = new Date();
        for (CourseDelivery d : deliveries) {
            DishDeliveryApi.markDishDelivered(d.getId(), now);
        }
    }
}
