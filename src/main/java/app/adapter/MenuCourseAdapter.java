/*
 * Lists dishes for MenuActivity, each row showing name and cost, an optional photo thumbnail and
 * an options button that opens a popup menu. Each popup gets its own CourseMenuListener holding
 * that row's dish, which calls back into deleteCourse or into the activity's edit. deleteCourse
 * runs a DeleteCallback through a TaskRunner with this adapter as the RefreshListener.
 * deleteRemote removes the dish on the backend and then locally, and onResult updates the list and
 * reports the outcome in a toast.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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

import app.data.Dish;
import app.orders.db.OrdersDbOps;
import app.print.BitmapUtils;

import com.zallerex.ordersmanagement.Activities.Menu.MenuActivity;

import java.util.ArrayList;

import listeners.RefreshListener;

import app.model.Record;

import res.Menus;
import res.Strings;
import res.ViewIds;

import tasks.DeleteCallback;
import app.async.TaskRunner;

public class MenuCourseAdapter extends ArrayAdapter implements RefreshListener {

    private static class ViewHolder {
        TextView label;
        Button actionButton;
    }

    /**
     * Package-visible so CourseMenuListener can build its dialog on it and call editPortata.
     */
    final MenuActivity activity;
    private final int layoutId;
    /**
     * The same list given to the superclass, so removals in onResult show after
     * notifyDataSetChanged.
     */
    private final ArrayList items;

    public MenuCourseAdapter(@NonNull MenuActivity activity, int resource, @NonNull ArrayList objects) {
        super(activity, resource, objects);
        this.layoutId = resource;
        this.activity = activity;
        this.items = objects;
    }

    /**
     * Package-visible entry point that CourseMenuListener calls once the user confirms a delete.
     */
    final void deleteCourse(Dish portata) {
        DeleteCallback callback = new DeleteCallback(this, portata);
        new TaskRunner(callback).execute();
    }

    private void showItemMenu(
            Button btn,
            Dish portata,
            View view) {
        // Open the popup menu
        PopupMenu popupMenu = new PopupMenu(activity, btn);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(Menus.itemMenu, popupMenu.getMenu());
        // A new listener per popup carries the dish of the row whose button was pressed.
        popupMenu.setOnMenuItemClickListener(new CourseMenuListener(this, portata));

        popupMenu.show();
    }

    @Override
    public void onResult(boolean hasWorked, Record record) {
        if (hasWorked) {
            // ArrayList.remove(Object) drops the first element equal to the record; if none is
            // equal the list stays as it was, yet the success toast still shows.
            items.remove((Dish) record);
            notifyDataSetChanged();
            Toast.makeText(activity, activity.getString(Strings.courseDeleted), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getString(Strings.courseDeleteFailed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean deleteRemote(String url) {
        // Deletes the dish with this id on the backend ("portata/" + id). Only when that succeeds
        // is the local row deleted too.
        boolean found = ApiClient.delete(url, "portata/");
        if (found) {
            // The same string given to ApiClient.delete is the key for the local row in the
            // "portata" table.
            OrdersDbOps.deleteById(activity, url, "portata");
        }
        return found;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Dish portata = (Dish) items.get(position);
        // A recycled row is reused, so its label, drawable and button listener are all rebound
        // below, leaving nothing from the dish it showed before.
        View view = (convertView == null) ?
                activity.getLayoutInflater().inflate(layoutId, parent, false) : convertView;

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.label = view.findViewById(ViewIds.dishLabel);
        viewHolder.label.setText(activity.getString(Strings.itemPriceFormat, portata.getName(), portata.getCost()));

        // The photo is decoded and thumbnailed on every bind. With no photo, the label's drawable
        // is cleared.
        if (portata.getPhoto() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(portata.getPhoto(),
                    0, portata.getPhoto().length);
            BitmapDrawable d = new BitmapDrawable(
                    activity.getResources(), BitmapUtils.createThumbnail(bitmap));
            viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        } else {
            viewHolder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Set button click listener
        Button actionButton = view.findViewById(ViewIds.optionsButton);
        // Reassigned on every bind, so a recycled row's button opens the menu for the current
        // dish.
        actionButton.setOnClickListener(v -> showItemMenu(actionButton, portata, v));
        viewHolder.actionButton = actionButton;

        view.setTag(viewHolder); // View lookup
        return view;
    }
}
