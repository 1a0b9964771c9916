/*
 * Shows the takeaway orders given through setup in a spinner and, on OK, runs the stored action on
 * the chosen order. setup must run before the dialog is created, because populateSpinner reads
 * items. The action is applied to the order's bill after the order is attached to that bill.
 */
package app.orders.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.data.Bill;
import app.data.TakeawayOrder;
import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.ArrayList;
import java.util.Objects;

public class SelectItemDialog extends DialogFragment {

    private ArrayList items;

    /**
     * This activity is set only by setup and receives every action. It is separate from
     * getActivity().
     */
    private OrdersActivity activity;

    private PrintOrSettleAction action;

    /**
     * With null items, the spinner gets no adapter. Its selection is then null, so OK does
     * nothing.
     */
    private void populateSpinner(View view, Activity activity) {
        if (Objects.nonNull(items)) {
            ArrayAdapter<TakeawayOrder> adapter;

            adapter = new ArrayAdapter<>(activity, LayoutIds.spinnerItem, items);
            final Spinner itemSelector = view.findViewById(ViewIds.itemSpinner);
            itemSelector.setAdapter(adapter);
        }
    }

    private void applyAction(View view, DialogInterface dialog, int id) {
        final Spinner itemSelector = view.findViewById(ViewIds.itemSpinner);
        final TakeawayOrder selectedItem = (TakeawayOrder) itemSelector.getSelectedItem();

        if (Objects.nonNull(selectedItem)) {
            // The chosen order is attached to its own bill before the bill is printed or passed
            // on.
            final Bill bill = selectedItem.getAccount();
            bill.setTakeaway(selectedItem);

            // STAMPACONTO prints the bill, STAMPACOMANDA opens the order selection for the bill,
            // and SALDA settles the order itself. action must not be null by now, because a switch
            // on a null enum throws NullPointerException.
            switch (action) {
                case STAMPACONTO:
                    activity.printOrder(bill);
                    break;
                case STAMPACOMANDA:
                    activity.openSelectOrderDialog(bill);
                    break;
                case SALDA:
                    activity.settleTakeaway(selectedItem);
                default:
                    break;
            }
        }

    }

    private void dismissDialog(DialogInterface dialog, int id) {
        getDialog().cancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);

        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (Objects.nonNull(activity)) {
            final View view = View.inflate(activity, LayoutIds.dialogSelectItem, null);

            builder.setView(view)
                    .setPositiveButton(Strings.ok,
                            (dialog, id) -> applyAction(view, dialog, id))
                    .setNegativeButton(Strings.cancel,
                            (dialog, id) -> dismissDialog(dialog, id));

            populateSpinner(view, activity);
        }

        return builder.create();
    }

    /**
     * This stores the references as given, and nothing here copies the list.
     */
    public void setup(OrdersActivity activity, ArrayList items, PrintOrSettleAction action) {
        this.activity = activity;
        this.items = items;
        this.action = action;
    }
}
