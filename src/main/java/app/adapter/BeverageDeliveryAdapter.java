/*
 * Shows a bill's drink deliveries inside BillDialogFragment, one row per DrinkDelivery with a
 * price label, a paid box and a delete button. Ticking a box marks the delivery paid and adds its
 * drink cost to the dialog's running selection through addToSelection; unticking subtracts it.
 * Deleting asks for confirmation, then runs a DeleteCallback through a TaskRunner with this
 * adapter as the RefreshListener. onResult takes the delivery out of the order that holds it and
 * refreshes the dialog totals. The public bill field must be set before any row is drawn, because
 * getView reads it.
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

import app.data.Bill;
import app.data.DrinkDelivery;
import app.data.Order;
import app.till.dialogs.BillDialogFragment;

import java.util.ArrayList;

import listeners.RefreshListener;

import app.model.Record;

import res.Strings;
import res.ViewIds;

import tasks.DeleteCallback;
import app.async.TaskRunner;

public class BeverageDeliveryAdapter extends ArrayAdapter implements RefreshListener {

    private static class ViewHolder {
        TextView label;
        ImageButton deleteButton;
        CheckBox checkBox;
    }
    private final int layoutId;
    private final ArrayList items;
    private final BillDialogFragment billDialog;
    /**
     * Read in getView to decide whether the paid box is shown, so it must be assigned after
     * construction and before the first row is bound.
     */
    public Bill bill;
    /**
     * Box of the row whose delete was last confirmed. onResult reads it to tell whether that
     * delivery's cost is part of the current selection, and a second confirmed delete replaces it
     * before the first result is handled.
     */
    private CheckBox checkBox;

    public BeverageDeliveryAdapter(@NonNull BillDialogFragment billDialog, int resource,
                                   @NonNull ArrayList objects) {
        super(billDialog.requireContext(), resource, objects);
        this.billDialog = billDialog;
        this.layoutId = resource;
        this.items = objects;
    }

    private void deleteBeverage(DrinkDelivery rec) {
        DeleteCallback callback = new DeleteCallback(this, rec);
        new TaskRunner(callback).execute();
    }

    private void onCheckChanged(
            DrinkDelivery delivery,
            CompoundButton buttonView,
            boolean isChecked) {
        delivery.setPaid(isChecked);
        // Example: a drink costing 2.50 adds 2.50 when ticked and -2.50 when unticked, so the
        // selection stays the sum of the ticked rows.
        billDialog.addToSelection(isChecked ? delivery.getDrink().getCost() : -delivery.getDrink().getCost());
    }

    private void onDeleteConfirmed(
            DrinkDelivery delivery,
            ViewHolder holder,
            DialogInterface dialog,
            int id) {
        if (id == DialogInterface.BUTTON_POSITIVE) {
            deleteBeverage(delivery);
            // Kept for onResult, which needs the row's box state once the server's answer arrives.
            checkBox = holder.checkBox;
        }
    }

    private void showDeleteDialog(
            DrinkDelivery delivery,
            ViewHolder holder,
            View view) {
        // Show confirmation and delete
        DialogInterface.OnClickListener alert = (dialog, id) -> onDeleteConfirmed(delivery, holder,  dialog, id);
        new AlertDialog.Builder(billDialog.requireContext())
                .setMessage(billDialog.getString(Strings.confirmDeleteBeverage))
                .setPositiveButton(billDialog.getString(Strings.yes), alert)
                .setNegativeButton(billDialog.getString(Strings.no), alert)
                .show();
    }

    @Override
    public void onResult(boolean hasWorked, Record record) {
        // A delivery the server did not delete stays on the bill, and nothing changes.
        if (!hasWorked)
            return;
        // Walks the orders of billDialog.bill, not this adapter's bill field, and removes the
        // delivery from the first order whose list contains it by equals; later orders are not
        // searched.
        for (Order order : (ArrayList<Order>) billDialog.bill.getOrders()) {
            DrinkDelivery delivery = (DrinkDelivery) record;
            if (order.getDrinkDeliveries().contains(delivery)) {
                order.getDrinkDeliveries().remove(delivery);
                // A ticked row's cost was counted in the selection, so it is taken back out: a
                // ticked 2.50 drink gives addToSelection(-2.50).
                if (checkBox != null && checkBox.isChecked()) {
                    billDialog.addToSelection(-delivery.getDrink().getCost());
                }
                break;
            }
        }
        billDialog.refreshTotals();
    }

    @Override
    public boolean deleteRemote(String url) {
        return ApiClient.delete(url, "consegnabevanda/");
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        DrinkDelivery delivery = (DrinkDelivery) items.get(position);
        // A fresh row is inflated per call and convertView is not reused, so no listener from
        // another delivery stays on the box.
        View view = billDialog.getLayoutInflater().inflate(layoutId, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.label = view.findViewById(ViewIds.deliveryLabel);
        viewHolder.checkBox = view.findViewById(ViewIds.deliveryCheckBox);
        viewHolder.deleteButton = view.findViewById(ViewIds.deleteButton);

        // On a takeaway bill the paid box is hidden and gets no listener, so those rows never
        // change the selection.
        if (bill.getTakeaway() != null) {
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {
            // setChecked runs before the listener is attached, so binding an already paid row does
            // not call addToSelection and count its cost a second time.
            viewHolder.checkBox.setChecked(delivery.isPaid());
            viewHolder.checkBox.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> onCheckChanged(delivery, buttonView, isChecked));
        }

        viewHolder.deleteButton.setOnClickListener(v -> showDeleteDialog(delivery, viewHolder, v));

        viewHolder.label.setText(billDialog.getString(Strings.itemPriceFormat, delivery.getDescription(true), delivery.getDrink().getCost()));

        // Paid rows are locked: the box and the delete button are disabled and the row turns
        // yellow.
        if (delivery.isPaid()) {
            viewHolder.checkBox.setEnabled(false);
            viewHolder.deleteButton.setEnabled(false);
            view.setBackgroundColor(Color.YELLOW);
        }

        view.setTag(viewHolder); // View lookup
        return view;
    }
}
