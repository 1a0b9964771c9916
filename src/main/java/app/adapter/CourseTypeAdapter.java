/*
 * Lists course types, and each row's popup menu offers edit or delete for that entry. Edit
 * requests go to MenuActivity.editTipoPortata. Delete shows a confirmation dialog and on "Yes"
 * hands the item to a DeleteCallback run by a TaskRunner, with this adapter as listener.
 * deleteRemote performs the remote delete and then the local one, and onResult drops the entry
 * from the shared list and reports the outcome in a toast.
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

import app.data.CourseType;

import app.orders.db.OrdersDbOps;

import app.model.Record;

import app.net.ApiClient;

import listeners.RefreshListener;

import tasks.DeleteCallback;

import app.async.TaskRunner;

/**
 * Adapter for the course-type list. It receives its delete outcome back through
 * RefreshListener.onResult.
 */
public class CourseTypeAdapter extends ArrayAdapter implements RefreshListener {

    /**
     * The items list is shared with ArrayAdapter, so removing from it in onResult and calling
     * notifyDataSetChanged updates the visible list.
     */
    public CourseTypeAdapter(MenuActivity activity, int layoutResource, ArrayList items) {
        super(activity, layoutResource, items);
        this.layoutResource = layoutResource;
        this.activity = activity;
        this.items = items;
    }

    /**
     * The course type is captured when the menu opens, so a tap later always acts on that row's
     * entry.
     */
    private class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        private final CourseType item;

        ItemMenuClickListener(CourseType item) {
            this.item = item;
        }

        /**
         * The positive and negative buttons both arrive here; any choice other than
         * BUTTON_POSITIVE does nothing.
         */
        private void onDeleteConfirmed(CourseType item, DialogInterface dialog, int choice) {
            if (choice == DialogInterface.BUTTON_POSITIVE) {
                CourseTypeAdapter.this.deleteItem(item);
            }
        }

        /**
         * The method returns true when it handled delete or edit, and false for unknown ids so the
         * click is not consumed.
         */
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            boolean handled;
            int itemId = menuItem.getItemId();
            if (itemId == ViewIds.menuDelete) {
                new AlertDialog.Builder(CourseTypeAdapter.this.activity).setMessage(CourseTypeAdapter.this.activity.getString(Strings.DELETE_COURSE_CONFIRM)).setPositiveButton(CourseTypeAdapter.this.activity.getString(Strings.YES), (dialog, which) -> this.onDeleteConfirmed(this.item, dialog, which)).setNegativeButton(CourseTypeAdapter.this.activity.getString(Strings.NO), (dialog, which) -> this.onDeleteConfirmed(this.item, dialog, which)).show();
                handled = true;
            } else if (itemId == ViewIds.menuEdit) {
                CourseTypeAdapter.this.activity.editTipoPortata(this.item);
                handled = true;
            } else {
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
     * This adapter is passed as the callback target, so the outcome arrives in onResult.
     */
    final void deleteItem(CourseType courseType) {
        DeleteCallback callback = new DeleteCallback(this, courseType);
        new TaskRunner(callback).execute();
    }

    /**
     * A fresh popup is created per tap, anchored to the row button, using the shared item menu.
     */
    private void showItemMenu(Button button, CourseType tipoPortata, View view) {
        PopupMenu popupMenu = new PopupMenu(this.activity, button);
        popupMenu.getMenuInflater().inflate(Menus.itemMenu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new ItemMenuClickListener(tipoPortata));
        popupMenu.show();
    }

    /**
     * Success removes the record by equals and refreshes the view, while failure leaves the list
     * unchanged. Both paths show a long toast with a course-specific message. The record must be a
     * CourseType or the cast throws.
     */
    @Override
    public void onResult(boolean deleted, Record record) {
        Context context;
        int messageId;
        if (deleted) {
            this.items.remove((CourseType) record);
            notifyDataSetChanged();
            context = this.activity;
            messageId = Strings.COURSE_DELETED;
        } else {
            context = this.activity;
            messageId = Strings.COURSE_DELETE_FAILED;
        }
        Toast.makeText(context, context.getString(messageId), Toast.LENGTH_LONG).show();

    }

    /**
     * The local tipoportata row is deleted only when the remote delete under tipoportata/ returns
     * true, and that same boolean is returned.
     */
    @Override
    public boolean deleteRemote(String path) {
        boolean found = ApiClient.delete(path, "tipoportata/");
        if (found)
            OrdersDbOps.deleteById(activity, path,"tipoportata");
        return found;
    }


    /**
     * Recycled rows are reused, but the description and the button listener are set again on each
     * call, so stale items are never targeted.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseType item = (CourseType) this.items.get(position);
        if (convertView == null)
            convertView = this.activity.getLayoutInflater().inflate(this.layoutResource, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.textView = convertView.findViewById(ViewIds.COURSE_NAME);
        holder.textView.setText(String.valueOf(item.getDescription()));
        Button button = convertView.findViewById(ViewIds.MENU_BUTTON);
        button.setOnClickListener(v -> this.showItemMenu(button, item, v));
        holder.button = button;
        convertView.setTag(holder);
        return convertView;
    }

}
