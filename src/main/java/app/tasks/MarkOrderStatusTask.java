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
public class MarkOrderStatusTask implements BackgroundTask {

    private final BillDialogFragment view;
    private final Bill order;
    private final int status;

    public MarkOrderStatusTask(BillDialogFragment View, Bill pOrder, int pStatus) {
        view = View;
        order = pOrder;
        status = pStatus;
    }

    @Override
    public void onPostExecute() {
        // Runs whether or not the status was saved.
        view.onPaymentDone();
    }

    @Override
    public void doInBackground() {
        // A null bill skips the update, but onPostExecute still calls onPaymentDone.
        if (order != null) {
          //aggiorna lo stato del conto
          BillApi.settleBill(order, status,
            new Date());
        }
    }
}
