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
    private final String orderId;
    private final int slot;
    private final boolean applySurcharge;
    private final double surcharge;
    private final boolean applyDiscount;
    private final int discountPercent;
    private final boolean includeVariants;
    private boolean failed;

    public ComputeOrderTotalTask(OrdersActivity Activity, String pId, int pSlot,
        boolean surcharge, double pCharge, boolean discount, int percent, boolean th) {

        activity = Activity;
        orderId = pId;
        slot = pSlot;
        applySurcharge = surcharge;
        this.surcharge = pCharge;
        applyDiscount = discount;
        discountPercent = percent;
        includeVariants = th;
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
      // slot is passed in the timestamp position of the lookup.
      Bill nOrder = BillApi.getUnsettledBill(orderId, slot, activity);

      // With no bill nothing is saved, but onPostExecute still calls onOrderCleared.
      if (nOrder != null) {
        // Example: items 40.00, 10% gives 44.00, two covers at 1.50 give 47.00, a discount of 5
        // gives 42.00.
        double nAmount = 0d;

        //somma il prezzo delle portate e delle bevande
          for (Order nSlot : nOrder.getOrders()) {
            for (CourseDelivery nCourse : nSlot.getCourseDeliveries()) {
              // Courses are priced by getTotalPrice, with variants included as the flag says;
              // drinks below add only their base price.
              nAmount += nCourse.getTotalPrice(includeVariants);
            }

            for (DrinkDelivery nDrink : nSlot.getDrinkDeliveries()) {
              nAmount += nDrink.getDrink().getCost();
            }
          }

          //se è stata impostata una percentuale, la aggiunge
          if (applyDiscount && discountPercent > 0)
            nAmount += Math.round(discountPercent * nAmount) / 100d;

          //se è stato impostato un coperto, lo aggiunge
          if (applySurcharge && surcharge > 0)
            nAmount += surcharge * nOrder.getCovers().size();

          // The discount is taken off last, after the percentage and covers, and the total is
          // clamped so it never goes below 0.
          if (nOrder.getDiscount() != null) {
            nAmount -= nOrder.getDiscount();

            if (nAmount < 0d)
              nAmount = 0d;
          }

          //aggiorna l'ammontare da pagare
          failed = !BillApi.settleBillAmount(nOrder.getId(), nAmount, new Date());
      }
    }
}
