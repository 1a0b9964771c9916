package app.tasks;

import android.widget.Toast;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.Date;

import app.async.BackgroundTask;
import app.data.Bill;
import app.data.CourseDelivery;
import app.data.DrinkDelivery;
import app.data.Order;
import app.api.BillApi;
import res.Strings;

/*******************************************************************************
 * Calcola l'ammontare da saldare del conto
 *
 */
public class ComputeOrderTotalTask implements BackgroundTask {

    private final OrdersActivity activity;
    private final String userId;
    private final int tableNumber;
    private final boolean applySurcharge;
    private final double surcharge;
    private final boolean applyServiceCharge;
    private final int servicePercent;
    private final boolean includeVariants;
    private boolean failed;

    public ComputeOrderTotalTask(OrdersActivity Activity, String pId, int pTableNumber,
        boolean surcharge, double pCharge, boolean serviceCharge, int percent, boolean withVariants) {

        activity = Activity;
        userId = pId;
        tableNumber = pTableNumber;
        applySurcharge = surcharge;
        this.surcharge = pCharge;
        applyServiceCharge = serviceCharge;
        servicePercent = percent;
        includeVariants = withVariants;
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
      Bill nBill = BillApi.getUnsettledBill(userId, tableNumber, activity);

      // With no bill nothing is saved, but onPostExecute still calls onOrderCleared.
      if (nBill != null) {
        // Example: items 40.00, 10% gives 44.00, two covers at 1.50 give 47.00, a discount of 5
        // gives 42.00.
        double nAmount = 0d;

        //somma il prezzo delle portate e delle bevande
          for (Order nOrder : nBill.getOrders()) {
            for (CourseDelivery nCourse : nOrder.getCourseDeliveries()) {
              // Courses are priced by getTotalPrice, with variants included as the flag says;
              // drinks below add only their base price.
              nAmount += nCourse.getTotalPrice(includeVariants);
            }

            for (DrinkDelivery nDrink : nOrder.getDrinkDeliveries()) {
              nAmount += nDrink.getDrink().getCost();
            }
          }

          //se è stata impostata una percentuale, la aggiunge
          if (applyServiceCharge && servicePercent > 0)
            nAmount += Math.round(servicePercent * nAmount) / 100d;

          //se è stato impostato un coperto, lo aggiunge
          if (applySurcharge && surcharge > 0)
            nAmount += surcharge * nBill.getCovers().size();

          // The discount is taken off last, after the percentage and covers, and the total is
          // clamped so it never goes below 0.
          if (nBill.getDiscount() != null) {
            nAmount -= nBill.getDiscount();

            if (nAmount < 0d)
              nAmount = 0d;
          }

          //aggiorna l'ammontare da pagare
          failed = !BillApi.settleBillAmount(nBill.getId(), nAmount, new Date());
      }
    }
}
