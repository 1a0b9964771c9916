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
    private final Bill bill;
    private final boolean applySurcharge;
    private final double surcharge;
    private final boolean applyServiceCharge;
    private final int servicePercent;
    private final boolean includeVariants;
    private boolean settled;

    public UpdateOrderTotalTask(BillDialogFragment View, Bill pBill,
        boolean surcharge, double pCharge, boolean serviceCharge, int percent, boolean withVariants) {

        view = View;
        bill = pBill;
        applySurcharge = surcharge;
        this.surcharge = pCharge;
        applyServiceCharge = serviceCharge;
        servicePercent = percent;
        includeVariants = withVariants;
    }

    @Override
    public void onPostExecute() {
        view.onPaymentDone(settled);
    }

    @Override
    public void doInBackground() {
      // With a null bill nothing is stored, and onPostExecute reports it as not settled.
      if (bill != null) {
        // Same calculation as ComputeOrderTotalTask, but on the bill it was given, with no reload.
        double nAmount = 0d;

        //somma il prezzo delle portate e delle bevande
        for (Order nOrder : bill.getOrders()) {
          // The percentage below is rounded to cents: 10% of 12.345 is Math.round(123.45) = 123,
          // so 1.23 is added.
          for (CourseDelivery nCourse : nOrder.getCourseDeliveries()) {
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
        if (applySurcharge && surcharge > 0d)
          nAmount += surcharge * bill.getCovers().size();

        // The discount is taken off after the percentage and covers; the result is clamped at 0.
        if (bill.getDiscount() != null) {
          nAmount -= bill.getDiscount();

          if (nAmount < 0d)
            nAmount = 0d;
        }

        //aggiorna l'ammontare da pagare
        settled = BillApi.settleBillAmount(bill.getId(), nAmount,
          new Date());
      }
    }
}
