/*
 * Builds an AlertDialog around a quantity field; the fields below must be set before it is shown.
 * OK hides the keyboard, parses the number and runs a TaskRunner: its background step sends the
 * warehouse operation and then syncs the menu, and its post step refreshes the host's dish stock.
 * Cancel only dismisses the dialog.
 */
package dialogs;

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
 * Asks how many portions of a dish to load into (add) or unload from the warehouse, sends the
 * operation to the backend, brings the changed stock down with a menu sync and refreshes the
 * dish stock list.
 */
public class CourseDialogFragment extends DialogFragment {
    /** These must be set before show. */
    public WarehouseActivity warehouseActivity;
    public String dishId;
    public boolean add;

    /**
     * Runs when OK is pressed, with the inflated dialog view that holds the quantity field.
     */
    private void onQuantityConfirmed(View dialogView, DialogInterface dialog, int which) {
        EditText quantityInput = dialogView.findViewById(ViewIds.warehouseQuantity);
        KeyboardUtils.hideKeyboard(warehouseActivity, dialogView);
        String text = quantityInput.getText().toString();
        // An empty field closes the dialog without sending anything.
        if (text.isEmpty()) {
            return;
        }
        int quantity = Integer.parseInt(text);
        // MainActivity starts the warehouse with the account token, the key of the menu sync.
        String accountKey = warehouseActivity.getIntent().getStringExtra(warehouseActivity.getString(Strings.preference_account_token));
        // Copied into locals so the background task uses the values from the moment of
        // confirmation, not later changes to this fragment's public fields.
        WarehouseActivity host = warehouseActivity;
        String id = dishId;
        boolean load = add;
        new TaskRunner(new BackgroundTask() {
            @Override
            public void doInBackground() {
                WarehouseApi.dishWarehouseOperation(id, load, quantity);
                // The list shows the local stock: the sync brings the changed dish down.
                MenuSyncTask.syncMenu(host, accountKey);
            }

            @Override
            public void onPostExecute() {
                host.showDishStock();
            }
        }).execute();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(warehouseActivity);
        View dialogView = View.inflate(warehouseActivity, LayoutIds.warehouse_quantity_dialog, null);
        // The title follows add: load when true, unload when false.
        builder.setTitle(add ? Strings.warehouseLoad : Strings.warehouseUnload)
                .setView(dialogView)
                .setPositiveButton(Strings.ok, (dialog, which) -> onQuantityConfirmed(dialogView, dialog, which))
                .setNegativeButton(Strings.cancel, (dialog, which) -> dialog.cancel());
        // Focus is requested before the dialog is created, so the quantity field has it when the
        // dialog appears.
        dialogView.findViewById(ViewIds.warehouseQuantity).requestFocus();
        return builder.create();
    }
}
