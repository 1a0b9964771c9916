package app.tasks;

import app.async.BackgroundTask;
import app.till.dialogs.BillDialogFragment;
import app.api.BillApi;

/**
 * Salva l'importo indicato per il conto e lo notifica alla finestra del conto.
 *
 */
public class SetAmountTask implements BackgroundTask {

    private final BillDialogFragment target;
    private final String key;
    private final Double amount;

    public SetAmountTask(BillDialogFragment BillDialogFragment, String key, Double amount) {
        this.target = BillDialogFragment;
        this.key = key;
        this.amount = amount;
    }

    @Override
    public void onPostExecute() {
        // Reports the amount passed in, not a value read back, and is called whatever the save
        // did.
        target.onPaymentUpdated(amount);
    }

    @Override
    public void doInBackground() {
        // The amount is stored through setDiscount under the given key.
        BillApi.setDiscount(key, amount);
    }
}
