/*
 * Sends a discount amount for a bill through BillApi.setDiscount, then reports an amount to the
 * bill dialog through onPaymentUpdated. The only state linking the two steps is saved, which stays
 * false until doInBackground records the server's answer.
 */
package app.tasks;

import app.async.BackgroundTask;
import app.till.dialogs.BillDialogFragment;
import app.api.BillApi;

/**
 * Salva l'importo indicato per il conto e lo notifica alla finestra del conto.
 *
 */
public class SetDiscountTask implements BackgroundTask {

    private final BillDialogFragment target;
    private final String key;
    /**
     * Boxed, so it may be null; it is passed to setDiscount and later reported back exactly as
     * given.
     */
    private final Double amount;
    private boolean saved;

    public SetDiscountTask(BillDialogFragment BillDialogFragment, String key, Double amount) {
        this.target = BillDialogFragment;
        this.key = key;
        this.amount = amount;
    }

    @Override
    public void onPostExecute() {
        // Reports the amount passed in once saved, not a value read back; when the save fails the
        // bill keeps the discount it had.
        target.onPaymentUpdated(saved ? amount : target.bill.getDiscount());
    }

    @Override
    public void doInBackground() {
        // The amount is stored through setDiscount under the given key.
        saved = BillApi.setDiscount(key, amount);
    }
}
