package app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.data.Drink;
import app.print.BitmapUtils;

import res.Strings;
import res.ViewIds;

import com.zallerex.ordersmanagement.Activities.Warehouse.WarehouseActivity;

import java.util.ArrayList;

import app.dialog.BevandaDialogFragment;

/**
 * Lists drinks with their stock and offers view and edit buttons, both of which open the same
 * dialog fragment.
 */
public class WarehouseItemAdapter extends ArrayAdapter {

    private final int layoutResId;
    private final WarehouseActivity activity;
    private final ArrayList items;

    public WarehouseItemAdapter(WarehouseActivity activity, int layoutResId, ArrayList list) {
        super(activity, layoutResId, list);
        this.layoutResId = layoutResId;
        this.activity = activity;
        this.items = list;
    }

    private static class WarehouseItemHolder {
        TextView nameView;
        ImageButton viewButton;
        ImageButton editButton;
    }

    /**
     * The dialog receives only the drink's id, not the object, so it shows whatever data it loads
     * for that id. editMode true allows changes.
     */
    private void showEditDrinkDialog(Drink drink, View view) {
        BevandaDialogFragment fragment = new BevandaDialogFragment();
        fragment.activity = activity;
        fragment.drinkId = drink.getId();
        fragment.editMode = true;
        fragment.show(activity.getSupportFragmentManager(), "BevandaDialogFragment");
    }

    /**
     * Same dialog and tag as editing, but with editMode false.
     */
    private void showViewDrinkDialog(Drink drink, View view) {
        BevandaDialogFragment fragment = new BevandaDialogFragment();
        fragment.activity = activity;
        fragment.drinkId = drink.getId();
        fragment.editMode = false;
        fragment.show(activity.getSupportFragmentManager(), "BevandaDialogFragment");
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        WarehouseItemHolder holder = null;

        Drink drink = (Drink) items.get(position);

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
        }

        holder = new WarehouseItemHolder();

        holder.nameView = (TextView) view.findViewById(ViewIds.drinkName);
        // The name and stock are filled into one string resource, e.g. a name and a stock of 12
        // give that resource's pattern with those values.
        holder.nameView.setText(activity.getString(Strings.nameWithStock, drink.getName(), drink.getStockQuantity()));

        if (drink.getPhoto() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(drink.getPhoto(), 0, drink.getPhoto().length);
            BitmapDrawable d = new BitmapDrawable(activity.getResources(), BitmapUtils.createThumbnail(bitmap));
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        ImageButton editButton = (ImageButton) view.findViewById(ViewIds.warehouseEditButton);
        // Both listeners are replaced on every bind, so a recycled row acts on the drink it now
        // shows.
        editButton.setOnClickListener(v -> showEditDrinkDialog(drink, v));

        ImageButton viewButton = (ImageButton) view.findViewById(ViewIds.warehouseViewButton);
        viewButton.setOnClickListener(v -> showViewDrinkDialog(drink, v));

        holder.editButton = editButton;
        holder.viewButton = viewButton;

        view.setTag(holder);

        return view;
    }

}
