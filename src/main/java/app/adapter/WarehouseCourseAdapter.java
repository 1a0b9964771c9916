/*
 * Lists dishes for WarehouseActivity, each row showing name and stock through a format string, an
 * optional photo thumbnail, and add and remove buttons. Either button opens a CourseDialogFragment
 * for that row's dish, set up for adding or for removing stock. The adapter keeps no state of its
 * own beyond the list, the layout and the activity, and makes no network call itself.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.Dish;
import app.print.BitmapUtils;

import com.zallerex.ordersmanagement.Activities.Warehouse.WarehouseActivity;

import dialogs.CourseDialogFragment;

import java.util.ArrayList;

import res.Strings;
import res.ViewIds;

public class WarehouseCourseAdapter extends ArrayAdapter {

    private static class ViewHolder {
        TextView nameText;
        ImageButton addButton;
        ImageButton removeButton;
    }

    private final int layoutId;
    /**
     * The same list given to the superclass, read by position in getView.
     */
    private final ArrayList items;
    private final WarehouseActivity activity;

    public WarehouseCourseAdapter(@NonNull WarehouseActivity activity, int resource, @NonNull ArrayList objects) {
        super(activity, resource, objects);
        this.layoutId = resource;
        this.activity = activity;
        this.items = objects;
    }

    /**
     * The activity, dish id and mode are set on the dialog before it is handed to show with the tag
     * "PortataDialogFragment".
     */
    private void openDialogForAdd(
            Dish portata,
            View view) {
        CourseDialogFragment dialog = new CourseDialogFragment();
        dialog.warehouseActivity = activity;
        dialog.dishId = portata.getId();
        dialog.add = true;
        dialog.show(activity.getSupportFragmentManager(), "PortataDialogFragment");
    }

    /**
     * Builds the same dialog as openDialogForAdd, except that add is false, selecting the remove
     * mode.
     */
    private void openDialogForRemove(
            Dish portata,
            View view) {
        CourseDialogFragment dialog = new CourseDialogFragment();
        dialog.warehouseActivity = activity;
        dialog.dishId = portata.getId();
        dialog.add = false;
        dialog.show(activity.getSupportFragmentManager(), "PortataDialogFragment");
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Dish portata = (Dish) items.get(position);
        // A recycled row is reused, so its text, drawable and both button listeners are rebound
        // below for the current dish.
        View view = (convertView == null) ?
                activity.getLayoutInflater().inflate(layoutId, parent, false) : convertView;

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.nameText = view.findViewById(ViewIds.dishLabel);
        // The stock shown here is the value held by the Dish object at bind time; it changes on
        // screen only when the row is bound again.
        viewHolder.nameText.setText(activity.getString(Strings.warehouseItemFormat, portata.getName(), portata.getStock()));

        // The photo is decoded and thumbnailed on every bind. With no photo, the label's drawables
        // are cleared, so a recycled row drops the previous dish's photo.
        if (portata.getPhoto() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(portata.getPhoto(),
                    0, portata.getPhoto().length);
            BitmapDrawable d = new BitmapDrawable(
                    activity.getResources(), BitmapUtils.createThumbnail(bitmap));
            viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        } else {
            viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }


        ImageButton addButton = view.findViewById(ViewIds.addButton);
        // Reassigned on every bind, so a recycled row's buttons act on the current dish rather
        // than on the one shown before.
        addButton.setOnClickListener(v -> openDialogForAdd(portata, v));

        ImageButton removeButton = view.findViewById(ViewIds.removeButton);
        removeButton.setOnClickListener(v -> openDialogForRemove(portata, v));

        viewHolder.addButton = addButton;
        viewHolder.removeButton = removeButton;

        view.setTag(viewHolder); // View lookup
        return view;
    }
}
