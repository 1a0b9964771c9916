/*
 * Handles the popup menu of one ingredient row. Delete asks for confirmation, and only the
 * positive button calls the adapter's deleteIngredient. Edit passes the ingredient straight to the
 * activity's editIngrediente. Handled items return true; any other item returns false.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.data.Ingredient;

import res.Strings;
import res.ViewIds;

class IngredientMenuListener implements PopupMenu.OnMenuItemClickListener {

    final IngredientAdapter adapter;
    final Ingredient ingredient;

    IngredientMenuListener(IngredientAdapter adapter, Ingredient ingredient) {
        this.adapter = adapter;
        this.ingredient = ingredient;
    }

    /**
     * Both dialog buttons share this listener, so which tells them apart; the negative button does
     * nothing.
     */
    private void onConfirmDelete(final Ingredient ingredient, DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {

            adapter.deleteIngredient(ingredient);

        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == ViewIds.menuDelete) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) ->
                    onConfirmDelete(ingredient, dialog, which);

            // The dialog is built on the adapter's activity, which also supplies the confirmation
            // message and the yes and no labels.
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
            builder.setMessage(adapter.activity.getString(Strings.confirmDeleteIngredient))
                    .setPositiveButton(adapter.activity.getString(Strings.yes), dialogClickListener)
                    .setNegativeButton(adapter.activity.getString(Strings.no), dialogClickListener).show();
            return true;
        }
        if (itemId == ViewIds.menuEdit) {
            adapter.activity.editIngrediente(ingredient);
            return true;
        }

        return false;
    }

}
