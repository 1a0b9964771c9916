/*
 * Handles the popup menu of one drink row. Delete opens a confirmation dialog, and only its
 * positive button goes on to the adapter's deleteDrink. Edit passes the drink straight to the
 * activity's editBevanda. Handled items return true; any other item returns false so the click is
 * left to others.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.data.Drink;

import res.Strings;
import res.ViewIds;

class DrinkMenuListener implements PopupMenu.OnMenuItemClickListener {

    final DrinkAdapter adapter;
    final Drink drink;

    DrinkMenuListener(DrinkAdapter adapter, Drink drink) {
        this.adapter = adapter;
        this.drink = drink;
    }

    /**
     * Both dialog buttons share this listener, so which tells them apart; the negative button
     * falls through and does nothing.
     */
    private void onConfirmDelete(final Drink drink, DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {
            adapter.deleteDrink(drink);
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == ViewIds.menuDelete) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) ->
                    onConfirmDelete(drink, dialog, which);

            // The dialog is built on the adapter's activity, which also supplies the message and
            // button labels.
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
            builder.setMessage(adapter.activity.getString(Strings.confirmDeleteDrink))
                    .setPositiveButton(adapter.activity.getString(Strings.yes), dialogClickListener)
                    .setNegativeButton(adapter.activity.getString(Strings.no), dialogClickListener).show();
            return true;
        }
        if (itemId == ViewIds.menuEdit) {
            adapter.activity.editBevanda(drink);
            return true;
        }

        return false;
    }

}
