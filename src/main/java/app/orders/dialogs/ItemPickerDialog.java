/*
 * Lets the user pick an active table to move to, other than the one named by excludedId.
 * populateList loads the tables through TableDao, drops the excluded one, sorts the rest with
 * NumberComparator and binds them to the spinner. Confirm passes excludedId and the chosen table's
 * number to OrdersActivity.moveToTable.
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

import app.dao.TableDao;
import app.data.Table;
import res.LayoutIds;
import res.Strings;
import res.ViewIds;
import app.sorting.NumberComparator;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class ItemPickerDialog extends DialogFragment {

    /**
     * This is compared with each table number turned into a string, so table number 5 matches "5".
     */
    public String excludedId;

    private void populateList(View view, Activity activity) {
        final ArrayList items = TableDao.findActive(getActivity());

        // Only the first matching table is removed. The break right after the removal also stops
        // the for-each loop before it steps over the changed list, which would otherwise throw
        // ConcurrentModificationException.
        for(Table table : (ArrayList<Table>) items)
            if (String.valueOf(table.getTableNumber()).equals(excludedId)){
                items.remove(table);
                break;
            }

        Collections.sort(items, new NumberComparator());

        final ArrayAdapter<Table> adapter =
                new ArrayAdapter<>(activity, LayoutIds.spinnerItem, items);
        final Spinner itemSelector = view.findViewById(ViewIds.tableSpinner);
        itemSelector.setAdapter(adapter);

        // Selects the first sorted table by its id. An empty list skips this and leaves the
        // spinner with no selection.
        if (items.size() > 0)
            selectItem(itemSelector, ((Table)items.get(0)).getId());
    }

    private void confirmSelection(View view, Activity activity, DialogInterface dialog, int id) {
        final Spinner itemSelector = view.findViewById(ViewIds.tableSpinner);
        final Table selectedItem = (Table) itemSelector.getSelectedItem();

        // The selection is null when there are no tables, and confirm then does nothing.
        if (Objects.nonNull(selectedItem)) {
            ((OrdersActivity) activity).moveToTable(excludedId,
                    String.valueOf(selectedItem.getTableNumber()));
        }
    }

    private void dismissDialog(DialogInterface dialog, int id) {
        getDialog().cancel();
    }

    /**
     * Searches the spinner for the first item whose id equals itemId and selects it. If nothing
     * matches, the selection is left as it was. Every item is cast to Table, so the adapter must
     * hold only tables.
     */
    private void selectItem(Spinner spinner, String itemId) {
        for (int i = 0; i < spinner.getCount(); i++) {
            final Object listItem = spinner.getItemAtPosition(i);
            final boolean itemMatches = ((Table)listItem).getId().equals(itemId);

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
            final View view = View.inflate(activity, LayoutIds.dialogItemPicker, null);

            builder.setView(view)
                    .setPositiveButton(Strings.confirm,
                            (dialog, id) -> confirmSelection(view, activity, dialog, id))
                    .setNegativeButton(Strings.cancel,
                            (dialog, id) -> dismissDialog(dialog, id));

            populateList(view, activity);
        }

        return builder.create();
    }
}
