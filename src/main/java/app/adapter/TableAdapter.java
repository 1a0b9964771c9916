/*
 * Lists tables for MenuActivity, each row showing the table number, an optional name and an
 * options button that opens a popup menu. Each popup gets its own TableMenuListener holding that
 * row's table, which calls back into deleteTable or into the activity's edit. deleteTable runs a
 * DeleteCallback through a TaskRunner with this adapter as the RefreshListener. deleteRemote
 * removes the table on the backend and then locally, and onResult updates the list and reports the
 * outcome in a toast.
 */
package app.adapter;

import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import app.net.ApiClient;

import app.data.Table;
import app.orders.db.OrdersDbOps;

import com.zallerex.ordersmanagement.Activities.Menu.MenuActivity;

import java.util.ArrayList;

import listeners.RefreshListener;

import app.model.Record;

import res.Menus;
import res.Strings;
import res.ViewIds;

import tasks.DeleteCallback;
import app.async.TaskRunner;

public class TableAdapter extends ArrayAdapter implements RefreshListener {

    private static class ViewHolder {
        TextView numberText;
        TextView detailText;
        Button menuButton;
    }

    private final int layoutId;
    private final ArrayList items;
    /**
     * Package-visible so TableMenuListener can build its dialog on it and call editTavolo.
     */
    final MenuActivity activity;

    public TableAdapter(@NonNull MenuActivity activity, int resource, ArrayList objects) {
        super(activity, resource, objects);
        this.layoutId = resource;
        this.activity = activity;
        this.items = objects;
    }

    /**
     * Package-visible entry point that TableMenuListener calls once the user confirms a delete.
     */
    final void deleteTable(Table rec) {
        DeleteCallback callback = new DeleteCallback(this, rec);
        new TaskRunner(callback).execute();
    }

    private void showItemMenu(
            Button btn,
            Table tavolo,
            View view) {
        // Open the popup menu
        PopupMenu popupMenu = new PopupMenu(activity, btn);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(Menus.itemMenu, popupMenu.getMenu());
        // A new listener per popup carries the table of the row whose button was pressed.
        popupMenu.setOnMenuItemClickListener(new TableMenuListener(this, tavolo));

        popupMenu.show();
    }

    @Override
    public void onResult(boolean hasWorked, Record record) {
        if (hasWorked) {
            // Removes the first element equal to the record; with no equal element the list is
            // unchanged, yet the success toast still shows.
            items.remove((Table) record);
            notifyDataSetChanged();
            Toast.makeText(activity, activity.getString(Strings.tableDeleted), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getString(Strings.tableDeleteFailed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean deleteRemote(String url) {
        // Deletes the table with this id on the backend ("tavolo/" + id). Only when that succeeds
        // is the local row deleted too.
        boolean found = ApiClient.delete(url, "tavolo/");
        if (found) {
            // The same string given to ApiClient.delete is the key for the local row in the
            // "tavolo" table.
            OrdersDbOps.deleteById(activity, url, "tavolo");
        }
        return found;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Table tavolo = (Table) items.get(position);
        // A recycled row is reused, so both texts and the button listener are rebound below for
        // the current table.
        View view = (convertView == null) ?
                activity.getLayoutInflater().inflate(layoutId, parent, false) : convertView;

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.numberText = view.findViewById(ViewIds.tableNumber);
        viewHolder.numberText.setText(String.valueOf(tavolo.getTableNumber()));
        viewHolder.detailText = view.findViewById(ViewIds.tableName);
        // A null or empty name gives "", so a recycled row loses the previous name; a name such as
        // "Terrace" is shown as " - Terrace" after the number.
        viewHolder.detailText.setText(tavolo.getName() == null || tavolo.getName().isEmpty() ?
                "" : " - " + tavolo.getName());

        // Set button click listener
        Button menuButton = view.findViewById(ViewIds.optionsButton);
        // Reassigned on every bind, so a recycled row's button opens the menu for the current
        // table.
        menuButton.setOnClickListener(v -> showItemMenu(menuButton, tavolo, v));
        viewHolder.menuButton = menuButton;

        view.setTag(viewHolder); // View lookup
        return view;
    }
}
