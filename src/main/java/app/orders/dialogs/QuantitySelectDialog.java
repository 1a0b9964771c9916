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
 * Prints one course of an order. Call setup and set the public print options before showing.
 */
public class QuantitySelectDialog extends DialogFragment {

    private Order[] courses;

    public int copies;

    public int mode;

    public boolean includeHeader;

    public boolean includeTotals;

    private Bill order;

    /**
     * The spinner shows 1..n for n courses, and value v stands for courses[v - 1]. With 3 courses
     * it lists 1, 2, 3 and preselects 1.
     */
    private void populateQuantities(View view, Activity activity) {
        if (Objects.nonNull(courses)) {
            Integer values[] = new Integer[courses.length];
            for (int i = 1; i <= courses.length; i++)
                values[i - 1] = i;

            final ArrayAdapter<Integer> adapter =
                    new ArrayAdapter<>(activity, LayoutIds.spinnerItem, values);
            final Spinner strainSelector = view.findViewById(ViewIds.quantitySpinner);
            strainSelector.setAdapter(adapter);

            // With no courses the spinner is empty and OK does nothing.
            if (courses.length > 0) {
                selectValue(strainSelector, values[0]);
            }
        }
    }

    private void confirmSelection(View view, Activity activity, DialogInterface dialog, int id) {

        final Spinner strainSelector = view.findViewById(ViewIds.quantitySpinner);
        final CheckBox courseChecker = view.findViewById(ViewIds.courseCheck);
        final CheckBox drinkChecker = view.findViewById(ViewIds.drinkCheck);
        final Integer selectedValue = (Integer) strainSelector.getSelectedItem();

        // Before printing, unticked boxes clear that course's course or drink deliveries on the
        // Order object itself. That object is shared with the list given to setup.
        if (Objects.nonNull(selectedValue)) {
            if (!courseChecker.isChecked())
                courses[selectedValue - 1].setCourseDeliveries(new ArrayList());
            if (!drinkChecker.isChecked())
                courses[selectedValue - 1].setDrinkDeliveries(new ArrayList());

            // copies, header, totals and mode are passed through unchanged.
            PrintHelper.printInvoice(activity, order, courses[selectedValue - 1],
                    copies, includeHeader, includeTotals, mode);
        }
    }

    private void dismissDialog(DialogInterface dialog, int id) {
        getDialog().cancel();
    }

    /**
     * Selects the first position equal to value, and leaves the selection alone if none match.
     */
    private void selectValue(Spinner spinner, Integer value) {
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

        if (Objects.nonNull(activity)) {
            final View view = View.inflate(activity, LayoutIds.dialogQuantitySelect, null);

            builder.setView(view)
                    .setPositiveButton(Strings.ok,
                            (dialog, id) -> confirmSelection(view, activity, dialog, id))
                    .setNegativeButton(Strings.cancel,
                            (dialog, id) -> dismissDialog(dialog, id));

            populateQuantities(view, activity);
        }

        return builder.create();
    }

    public void setup(Bill openOrder, ArrayList orderCourses) {
        // Copies the list into an array, but the Order objects themselves are shared.
        courses = (Order[]) orderCourses.toArray(new Order[0]);
        order = openOrder;
    }
}
