/*
 * Handles the options popup of one table row in TableAdapter. Delete opens a confirmation dialog
 * and, on yes, calls the adapter's deleteTable; Edit hands the table to the activity's editTavolo.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.data.Table;

import res.Strings;
import res.ViewIds;

class TableMenuListener implements PopupMenu.OnMenuItemClickListener {
    final TableAdapter adapter;
    final Table table;

    TableMenuListener(TableAdapter adapter,
                      Table table) {
        this.adapter = adapter;
        this.table = table;
    }

    private void confirmDelete(Table table, DialogInterface dialog, int id) {
        // Both dialog buttons share this handler, so only the positive button deletes and the
        // negative one just closes the dialog.
        if (id == DialogInterface.BUTTON_POSITIVE) {
            adapter.deleteTable(table);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        //handle menu item click
        if (item.getItemId() == ViewIds.menuDelete) {
            DialogInterface.OnClickListener alert = (dialog, id) -> confirmDelete(table, dialog, id);
            new AlertDialog.Builder(adapter.activity)
                    .setMessage(adapter.activity.getString(Strings.confirmDeleteTable))
                    .setPositiveButton(adapter.activity.getString(Strings.yes), alert)
                    .setNegativeButton(adapter.activity.getString(Strings.no), alert)
                    .show();
            // Returning true reports the click as handled.
            return true;
        } else if (item.getItemId() == ViewIds.menuEdit) {
            adapter.activity.editTavolo(table);
            return true;
        }
        // Any other menu item is reported as unhandled.
        return false;
    }
}
