package app.tasks;

import java.util.Date;

import app.async.BackgroundTask;
import app.till.dialogs.BillDialogFragment;
import app.data.Bill;
import app.data.CourseDelivery;
import app.data.DrinkDelivery;
import app.data.Order;
import app.api.BillApi;

/*******************************************************************************
 * Calcola l'ammontare da saldare del conto
 *
 */
public class UpdateOrderTotalTask implements BackgroundTask {

    private final BillDialogFragment view;
    private final Bill order;
    private final boolean applySurcharge;
    private final double surcharge;
    private final boolean applyDiscount;
    private final int discountPercent;
    private final boolean includeVariants;
    private boolean settled;

    public UpdateOrderTotalTask(BillDialogFragment View, Bill pOrder,
        boolean surcharge, double pCharge, boolean discount, int percent, boolean th) {

        view = View;
        order = pOrder;
        applySurcharge = surcharge;
        this.surcharge = pCharge;
        applyDiscount = discount;
        discountPercent = percent;
        includeVariants = th;
    }

    @Override
    public void onPostExecute() {
        view.onPaymentDone(settled);
    }

    @Override
    public void doInBackground() {
      // With a null bill nothing is stored, and onPostExecute reports it as not settled.
      if (order != null) {
        // Same calculation as ComputeOrderTotalTask, but on the bill it was given, with no reload.
        double nAmount = 0d;

        //somma il prezzo delle portate e delle bevande
        for (Order nSlot : order.getOrders()) {
          // The percentage below is rounded to cents: 10% of 12.345 is Math.round(123.45) = 123,
          // so 1.23 is added.
          for (CourseDelivery nCourse : nSlot.getCourseDeliveries()) {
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
        if (applySurcharge && surcharge > 0d)
          nAmount += surcharge * order.getCovers().size();

        // The discount is taken off after the percentage and covers; the result is clamped at 0.
        if (order.getDiscount() != null) {
          nAmount -= order.getDiscount();

          if (nAmount < 0d)
            nAmount = 0d;
        }

        //aggiorna l'ammontare da pagare
        settled = BillApi.settleBillAmount(order.getId(), nAmount,
          new Date());
      }
    }
}
