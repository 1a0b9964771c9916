/*
 * Prints one order of a bill, chosen from a spinner. setup turns the bill's order list into an
 * array. onCreateDialog inflates the view, fills the spinner with 1..n through
 * populateOrderNumbers and wires OK to confirmSelection. confirmSelection clears the delivery
 * kinds left unticked and calls PrintHelper.printInvoice with the public print options. setup must
 * run before the dialog is created, or the spinner gets no adapter.
 */
package app.orders.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import app.data.Bill;
import app.data.Order;
import app.print.PrintHelper;
import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Prints one order of a bill. Call setup and set the public print options before showing.
 */
public class SelectOrderDialog extends DialogFragment {

    /**
     * Set only by setup, and null until then.
     */
    private Order[] orders;

    /**
     * fontSize, coversCount, showTableNames and scaleIngredientCost are read only when OK is
     * pressed, so changes made while the dialog is open still apply.
     */
    public int fontSize;

    public int coversCount;

    public boolean showTableNames;

    public boolean scaleIngredientCost;

    private Bill bill;

    /**
     * The spinner shows 1..n for n orders, and value v stands for orders[v - 1]. With 3 orders
     * it lists 1, 2, 3 and preselects 1.
     */
    private void populateOrderNumbers(View view, Activity activity) {
        if (Objects.nonNull(orders)) {
            Integer values[] = new Integer[orders.length];
            for (int i = 1; i <= orders.length; i++)
                values[i - 1] = i;

            final ArrayAdapter<Integer> adapter =
                    new ArrayAdapter<>(activity, LayoutIds.spinnerItem, values);
            final Spinner orderSelector = view.findViewById(ViewIds.quantitySpinner);
            orderSelector.setAdapter(adapter);

            // With no orders the spinner is empty and OK does nothing.
            if (orders.length > 0) {
                selectValue(orderSelector, values[0]);
            }
        }
    }

    private void confirmSelection(View view, Activity activity, DialogInterface dialog, int id) {

        final Spinner orderSelector = view.findViewById(ViewIds.quantitySpinner);
        final CheckBox courseChecker = view.findViewById(ViewIds.courseCheck);
        final CheckBox drinkChecker = view.findViewById(ViewIds.drinkCheck);
        // Null when the spinner has no items, which skips both the clearing and the printing.
        final Integer selectedValue = (Integer) orderSelector.getSelectedItem();

        // Before printing, unticked boxes clear that order's course or drink deliveries on the
        // Order object itself. That object is shared with the list given to setup.
        if (Objects.nonNull(selectedValue)) {
            // Each box is checked on its own: unticking both leaves the order with empty course
            // and drink lists, and it is still printed.
            if (!courseChecker.isChecked())
                orders[selectedValue - 1].setCourseDeliveries(new ArrayList());
            if (!drinkChecker.isChecked())
                orders[selectedValue - 1].setDrinkDeliveries(new ArrayList());

            // The print options are passed through unchanged.
            PrintHelper.printInvoice(activity, bill, orders[selectedValue - 1],
                    fontSize, showTableNames, scaleIngredientCost, coversCount);
        }
    }

    private void dismissDialog(DialogInterface dialog, int id) {
        // Cancels through getDialog rather than the passed DialogInterface; both arguments go
        // unused.
        getDialog().cancel();
    }

    /**
     * Selects the first position equal to value, and leaves the selection alone if none match.
     */
    private void selectValue(Spinner spinner, Integer value) {
        // Linear scan over the adapter; the items are boxed Integers, so equals compares their
        // numbers, and a different Integer object with the same value still matches.
        for (int i = 0; i < spinner.getCount(); i++) {
            final Object listItem = spinner.getItemAtPosition(i);
            final boolean itemMatches = listItem.equals(value);

            if (itemMatches) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Activity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // With no activity the builder gets no view or buttons, and an empty dialog is returned.
        if (Objects.nonNull(activity)) {
            final View view = View.inflate(activity, LayoutIds.dialogQuantitySelect, null);

            builder.setView(view)
                    .setPositiveButton(Strings.ok,
                            (dialog, id) -> confirmSelection(view, activity, dialog, id))
                    .setNegativeButton(Strings.cancel,
                            (dialog, id) -> dismissDialog(dialog, id));

            // Filled after the buttons are set but before create, using the orders array from
            // setup.
            populateOrderNumbers(view, activity);
        }

        return builder.create();
    }

    public void setup(Bill openBill, ArrayList billOrders) {
        // Copies the list into an array, but the Order objects themselves are shared.
        orders = (Order[]) billOrders.toArray(new Order[0]);
        bill = openBill;
    }
}
