/*
 * Shows drink deliveries for BeveragesActivity, each wrapped in a DrinkDeliverySelection, as rows
 * with a label, a selection box and a delete button. Ticking a box only flips the wrapper's
 * selected flag and sends nothing. The delete button asks for confirmation, then hands the wrapped
 * delivery to a DeleteCallback run by a TaskRunner, with this adapter as the RefreshListener.
 * deleteRemote calls the backend on the "consegnabevanda/" path, and onResult drops the row whose
 * id matches the deleted record. Rows whose delivery has a date or is paid are locked.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net.ApiClient;

import com.zallerex.ordersmanagement.Activities.Beverages.BeveragesActivity;

import java.util.ArrayList;

import app.data.DrinkDelivery;
import app.data.DrinkDeliverySelection;

import listeners.RefreshListener;

import app.model.Record;

import res.Strings;
import res.ViewIds;

import tasks.DeleteCallback;
import app.async.TaskRunner;

public class BeverageAdapter extends ArrayAdapter implements RefreshListener {

    private static class ViewHolder {
        TextView label;
        ImageButton deleteButton;
        CheckBox checkBox;
    }
    private final int layoutId;
    /**
     * The same list given to the superclass, so onResult can remove from it directly and then call
     * notifyDataSetChanged to redraw.
     */
    private final ArrayList items;
    private final BeveragesActivity activity;

    public BeverageAdapter(BeveragesActivity activity, int resource,
                           ArrayList objects) {
        super(activity, resource, objects);
        this.layoutId = resource;
        this.activity = activity;
        this.items = objects;
    }

    private void deleteBeverage(DrinkDelivery rec) {
        DeleteCallback callback = new DeleteCallback(this, rec);
        new TaskRunner(callback).execute();
    }

    /**
     * Writes the box state into the wrapper only; nothing is redrawn, because the box already
     * shows the new state.
     */
    private static void onCheckChanged(
            DrinkDeliverySelection selection,
            CompoundButton buttonView,
            boolean isChecked) {
        selection.setSelected(isChecked);
    }

    private void onDeleteConfirmed(
            DrinkDeliverySelection selection,
            DialogInterface dialog,
            int id) {
        // Both dialog buttons share one listener, so the button id decides: only the positive
        // button starts the delete, and the negative one just closes the dialog.
        if (id == DialogInterface.BUTTON_POSITIVE) {
            deleteBeverage(selection.getDelivery());
        }
    }

    private void showDeleteDialog(
            DrinkDeliverySelection selection,
            View view
    ) {
        // Show confirmation and delete
        DialogInterface.OnClickListener alert = (dialog, id) -> onDeleteConfirmed(selection, dialog, id);
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(Strings.confirmDeleteBeverage))
                .setPositiveButton(activity.getString(Strings.yes), alert)
                .setNegativeButton(activity.getString(Strings.no), alert)
                .show();
    }

    @Override
    public void onResult(boolean hasWorked, Record record) {
        if (hasWorked) {
            // The list holds wrappers while the callback gets the bare record, so rows are matched
            // by id rather than by object, and every wrapped delivery needs a non-null id. The
            // loop breaks right after the removal, so the for-each iterator is never advanced over
            // the changed list.
            for (Object o : items) {
                DrinkDeliverySelection selection = (DrinkDeliverySelection) o;
                DrinkDelivery d = selection.getDelivery();
                // The deleted record is matched by its id
                if (d.getId().equals(record.getId())) {
                    items.remove(selection);
                    break;
                }
            }
            // Also runs when no id matched, which just redraws the same rows.
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean deleteRemote(String url) {
        return ApiClient.delete(url, "consegnabevanda/");
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        DrinkDeliverySelection selection = (DrinkDeliverySelection) items.get(position);
        // A new row is inflated on every call and convertView is not reused, so no listener, lock
        // or yellow background from an earlier delivery carries over.
        View view = activity.getLayoutInflater().inflate(layoutId, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.label = view.findViewById(ViewIds.deliveryLabel);
        viewHolder.checkBox = view.findViewById(ViewIds.deliveryCheckBox);
        viewHolder.deleteButton = view.findViewById(ViewIds.deleteButton);

        // The listener is attached before setChecked below, so binding a selected wrapper fires it
        // once and writes the same true value back.
        viewHolder.checkBox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> onCheckChanged(selection, buttonView, isChecked));

        viewHolder.deleteButton.setOnClickListener(v -> showDeleteDialog(selection, v));

        viewHolder.label.setText(selection.getDelivery().getDescription(false));

        viewHolder.checkBox.setChecked(selection.isSelected());

        // A delivery with a delivery date, or one already paid, can no longer be selected or
        // deleted: both controls are disabled and the row turns yellow.
        if (selection.getDelivery().getDeliveryDate() != null ||
                selection.getDelivery().isPaid()) {
            viewHolder.checkBox.setEnabled(false);
            viewHolder.deleteButton.setEnabled(false);
            view.setBackgroundColor(Color.YELLOW);
        }

        view.setTag(viewHolder); // View lookup
        return view;
    }
}
