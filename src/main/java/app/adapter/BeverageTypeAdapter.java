/*
 * Shows beverage types in a list, each row with a button that opens a popup menu to edit or delete
 * that entry. Editing goes to the MenuActivity. Deleting asks for confirmation first, then runs a
 * DeleteCallback on a TaskRunner with this adapter as its listener. Through the RefreshListener
 * methods, deleteRemote removes the entry remotely and then locally, and onResult updates the list
 * the adapter shares with ArrayAdapter.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import res.Menus;
import res.Strings;
import res.ViewIds;

import com.zallerex.ordersmanagement.Activities.Menu.MenuActivity;

import java.util.ArrayList;

import app.data.BeverageType;

import app.orders.db.OrdersDbOps;

import app.model.Record;

import app.net.ApiClient;

import listeners.RefreshListener;

import tasks.DeleteCallback;

import app.async.TaskRunner;

/**
 * Adapter for the beverage-type list. It receives its delete outcome back through
 * RefreshListener.onResult.
 */
public class BeverageTypeAdapter extends ArrayAdapter implements RefreshListener {

    /**
     * The same list reference goes to ArrayAdapter and to this field, so a removal in onResult
     * changes exactly what the list shows.
     */
    public BeverageTypeAdapter(MenuActivity activity, int layoutResource, ArrayList items) {
        super(activity, layoutResource, items);
        this.layoutResource = layoutResource;
        this.activity = activity;
        this.items = items;
    }

    /**
     * Each listener is bound to one beverage type, so a menu choice acts on the row the menu was
     * opened from.
     */
    private class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        private final BeverageType item;

        ItemMenuClickListener(BeverageType tipoBevanda) {
            this.item = tipoBevanda;
        }

        /**
         * Both dialog buttons are routed here, and only BUTTON_POSITIVE starts the delete, so "No"
         * just closes the dialog.
         */
        private void onDeleteConfirmed(BeverageType tipoBevanda, DialogInterface dialog, int choice) {
            if (choice == DialogInterface.BUTTON_POSITIVE) {
                BeverageTypeAdapter.this.deleteItem(tipoBevanda);
            }
        }

        /**
         * Delete and edit return true to mark the click as consumed; any other menu id returns
         * false and stays unhandled.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean handled;
            int itemId = item.getItemId();
            if (itemId == ViewIds.menuDelete) {
                new AlertDialog.Builder(BeverageTypeAdapter.this.activity).setMessage(BeverageTypeAdapter.this.activity.getString(Strings.DELETE_ITEM_CONFIRM)).setPositiveButton(BeverageTypeAdapter.this.activity.getString(Strings.YES), (dialog, which) -> this.onDeleteConfirmed(this.item, dialog, which)).setNegativeButton(BeverageTypeAdapter.this.activity.getString(Strings.NO), (dialog, which) -> this.onDeleteConfirmed(this.item, dialog, which)).show();
                handled = true;
            } else if (itemId == ViewIds.menuEdit) {
                BeverageTypeAdapter.this.activity.editTipoBevanda(this.item);
                handled = true;
            }
            else {
                handled = false;
            }
            return handled;
        }
    }

    private static class ViewHolder {
        TextView textView;
        Button button;

    }

    private final int layoutResource;

    final MenuActivity activity;
    private final ArrayList items;

    /**
     * This adapter is passed as the callback target, so the result comes back to onResult.
     */
    final void deleteItem(BeverageType beverageType) {
        DeleteCallback callback = new DeleteCallback(this, beverageType);
        new TaskRunner(callback).execute();
    }

    /**
     * A new popup is built and anchored to the row's button on each tap, bound to that row's
     * beverage type.
     */
    private void showItemMenu(Button button, BeverageType tipoBevanda, View view) {
        PopupMenu popupMenu = new PopupMenu(this.activity, button);
        popupMenu.getMenuInflater().inflate(Menus.itemMenu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new ItemMenuClickListener(tipoBevanda));
        popupMenu.show();
    }

    /**
     * On success the record is removed from the list by equals and the view is refreshed; on
     * failure the list is left as it was. Either case ends with a long toast, and the cast
     * requires the record to be a BeverageType.
     */
    @Override
    public void onResult(boolean deleted, Record record) {
        Context context;
        int messageId;
        if (deleted) {
            this.items.remove((BeverageType) record);
            notifyDataSetChanged();
            context = this.activity;
            messageId = Strings.ITEM_DELETED;
        } else {
            context = this.activity;
            messageId = Strings.DELETE_FAILED;
        }
        Toast.makeText(context, context.getString(messageId), Toast.LENGTH_LONG).show();

    }

    /**
     * The remote delete under tipobevanda/ runs first, and the local tipobevanda row is removed
     * only when it returns true, so a failed remote call leaves both copies in place.
     */
    @Override
    public boolean deleteRemote(String path) {
        boolean found = ApiClient.delete(path, "tipobevanda/");
        if (found)
            OrdersDbOps.deleteById(activity, path,"tipobevanda");
        return found;
    }

    /**
     * A recycled row is reused when supplied, but its text and click listener are always rebound,
     * so it never keeps the previous item's menu target.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BeverageType item = (BeverageType) this.items.get(position);
        if (convertView == null)
            convertView = this.activity.getLayoutInflater().inflate(this.layoutResource, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.textView = convertView.findViewById(ViewIds.ITEM_NAME);
        holder.textView.setText(String.valueOf(item.getDescription()));
        Button button = convertView.findViewById(ViewIds.MENU_BUTTON);
        button.setOnClickListener(v -> this.showItemMenu(button, item, v));
        holder.button = button;
        convertView.setTag(holder);
        return convertView;
    }
}
