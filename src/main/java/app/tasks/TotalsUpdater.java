/*
 * Totals the bill linked to a takeaway order and records that amount as settled on the server,
 * then tells the orders screen to reload. doInBackground sets the failed flag, which onPostExecute
 * reads to decide whether to show a toast.
 */
package app.tasks;

import android.widget.Toast;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.Date;

import app.api.BillApi;
import app.data.Bill;
import app.data.CourseDelivery;
import app.data.DrinkDelivery;
import app.data.Order;
import app.data.TakeawayOrder;
import app.async.BackgroundTask;
import res.Strings;

public class TotalsUpdater implements BackgroundTask {

    private final OrdersActivity activity;
    private final TakeawayOrder order;
    private final boolean includeTax;
    /**
     * Stays false when the order has no bill, so that case shows no toast.
     */
    private boolean failed;

    public TotalsUpdater(OrdersActivity activity, TakeawayOrder order, boolean includeTax) {
        this.activity = activity;
        this.order = order;
        this.includeTax = includeTax;
    }

    @Override
    public void onPostExecute() {
        // A settlement the server did not record is reported; the tables are reloaded either way.
        if (failed)
            Toast.makeText(activity, activity.getString(Strings.paymentNotSaved), Toast.LENGTH_LONG).show();
        activity.onOrderCleared();
    }

    @Override
    public void doInBackground() {
        Bill account = order.getAccount();

        if (account != null) {
            double total = 0;

            for (Order o : account.getOrders()) {
                for (CourseDelivery delivery : o.getCourseDeliveries()) {
                    // Course prices include tax only when includeTax is set; drink costs below are
                    // added without regard to that flag.
                    total += delivery.getTotalPrice(includeTax);
                }

                for (DrinkDelivery delivery : o.getDrinkDeliveries()) {
                    total += delivery.getDrink().getCost();
                }
            }

            // The discount is taken off last; the total never goes below 0.
            if (account.getDiscount() != null) {
                total = Math.max(0d, total - account.getDiscount());
            }

            // Settles with the bill id, the computed total and the current time; a false result
            // from the API marks the task as failed.
            failed = !BillApi.settleBillAmount(account.getId(), total, new Date());
        }
    }
}
