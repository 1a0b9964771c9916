/*
 * Settles a bill through BillApi.settleBill, passing the number of paid covers and a timestamp
 * taken when the background step runs, not when the task is built. It then tells the bill dialog
 * through onPaymentDone whether the update worked. settled is the only state the two steps share,
 * and it starts false.
 */
package app.tasks;

import java.util.Date;

import app.async.BackgroundTask;
import app.till.dialogs.BillDialogFragment;
import app.data.Bill;
import app.api.BillApi;

/*******************************************************************************
 * Aggiorna lo stato del conto
 *
 */
public class SettleBillTask implements BackgroundTask {

    private final BillDialogFragment view;
    private final Bill bill;
    /**
     * Passed unchanged to settleBill; no range check is made here.
     */
    private final int paidCovers;
    private boolean settled;

    public SettleBillTask(BillDialogFragment View, Bill pBill, int pPaidCovers) {
        view = View;
        bill = pBill;
        paidCovers = pPaidCovers;
    }

    @Override
    public void onPostExecute() {
        // Runs whether or not the status was saved, and says which.
        view.onPaymentDone(settled);
    }

    @Override
    public void doInBackground() {
        // A null bill skips the update, and onPostExecute reports it as not settled.
        if (bill != null) {
          //aggiorna lo stato del conto
          settled = BillApi.settleBill(bill, paidCovers,
            new Date());
        }
    }
}
