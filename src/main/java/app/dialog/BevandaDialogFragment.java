/*
 * Runs one warehouse load or unload for a single drink from a quantity dialog. onCreateDialog
 * builds an AlertDialog whose OK button calls onQuantityConfirmed. That method reads the number,
 * and a TaskRunner then sends the operation and the menu sync on a worker thread and refreshes the
 * stock list on the main thread.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.zallerex.ordersmanagement.Activities.Warehouse.WarehouseActivity;

import app.api.WarehouseApi;
import app.async.BackgroundTask;
import app.async.TaskRunner;
import app.print.KeyboardUtils;
import app.sync.MenuSyncTask;
import res.LayoutIds;
import res.Strings;
import res.ViewIds;

/**
 * Asks how many units of a drink to load into (add true) or unload from the warehouse,
 * sends the operation to the backend, brings the changed stock down with a menu sync and
 * refreshes the drink stock list.
 */
public class BevandaDialogFragment extends DialogFragment {
    /** These must be set before show. */
    public WarehouseActivity activity;
    /**
     * Id of the drink passed to the warehouse operation.
     */
    public String drinkId;
    public boolean add;

    private void onQuantityConfirmed(View dialogView, DialogInterface dialog, int which) {
        EditText quantityInput = dialogView.findViewById(ViewIds.warehouseQuantity);
        // The keyboard is hidden before the input is checked, so it also closes when the field is
        // empty.
        KeyboardUtils.hideKeyboard(activity, dialogView);
        String text = quantityInput.getText().toString();
        if (text.isEmpty()) {
            return;
        }
        // Throws NumberFormatException for text that is not an int, such as a value past
        // 2147483647.
        int quantity = Integer.parseInt(text);
        // MainActivity starts the warehouse with the account token, the key of the menu sync.
        String accountKey = activity.getIntent().getStringExtra(activity.getString(Strings.preference_account_token));
        // Copies of the public fields, taken at confirmation, so the worker uses these values even
        // if the fields change later.
        WarehouseActivity host = activity;
        String id = drinkId;
        boolean load = add;
        new TaskRunner(new BackgroundTask() {
            @Override
            public void doInBackground() {
                // Both calls run in order on one worker thread, and showDrinkStock is posted only
                // after both return.
                WarehouseApi.drinkWarehouseOperation(id, load, quantity);
                // The list shows the local stock: the sync brings the changed drink down.
                MenuSyncTask.syncMenu(host, accountKey);
            }

            @Override
            public void onPostExecute() {
                host.showDrinkStock();
            }
        }).execute();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = View.inflate(activity, LayoutIds.warehouse_quantity_dialog, null);
        builder.setTitle(add ? Strings.warehouseLoad : Strings.warehouseUnload)
                .setView(dialogView)
                .setPositiveButton(Strings.ok, (dialog, which) -> onQuantityConfirmed(dialogView, dialog, which))
                .setNegativeButton(Strings.cancel, (dialog, which) -> dialog.cancel());
        // Focus is requested before create, so the quantity field is the focused view when the
        // dialog opens.
        dialogView.findViewById(ViewIds.warehouseQuantity).requestFocus();
        return builder.create();
    }
}
