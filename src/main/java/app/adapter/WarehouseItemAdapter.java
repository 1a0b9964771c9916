/*
 * Binds drinks to rows that show name, stock quantity and an optional thumbnail. Each row has two
 * image buttons that open BevandaDialogFragment for that drink's id, one to load and one to unload
 * stock. The list given to the constructor is shared with the ArrayAdapter superclass.
 */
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
 * Lists drinks with their stock and offers load and unload buttons, both of which open the same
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
        ImageButton unloadButton;
        ImageButton loadButton;
    }

    /**
     * The dialog receives only the drink's id, not the object, so the operation applies to whatever
     * drink has that id. add true loads stock.
     */
    private void showLoadDrinkDialog(Drink drink, View view) {
        BevandaDialogFragment fragment = new BevandaDialogFragment();
        // The fragment's fields are set before show, so they are in place before it is displayed.
        fragment.activity = activity;
        fragment.drinkId = drink.getId();
        fragment.add = true;
        // Both dialogs use the tag "BevandaDialogFragment", so the fragment manager holds them
        // under one name.
        fragment.show(activity.getSupportFragmentManager(), "BevandaDialogFragment");
    }

    /**
     * Same dialog and tag as loading, but with add false.
     */
    private void showUnloadDrinkDialog(Drink drink, View view) {
        BevandaDialogFragment fragment = new BevandaDialogFragment();
        fragment.activity = activity;
        fragment.drinkId = drink.getId();
        fragment.add = false;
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

        holder.nameView = view.findViewById(ViewIds.drinkName);
        // The nameWithStock resource takes the name and the current stock quantity as its format
        // arguments.
        holder.nameView.setText(activity.getString(Strings.nameWithStock, drink.getName(), drink.getStockQuantity()));

        // The photo is decoded and thumbnailed on every bind; a null photo clears a drawable left
        // on a recycled row.
        if (drink.getPhoto() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(drink.getPhoto(), 0, drink.getPhoto().length);
            BitmapDrawable d = new BitmapDrawable(activity.getResources(), BitmapUtils.createThumbnail(bitmap));
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // The button with id warehouseEditButton opens the load dialog.
        ImageButton loadButton = view.findViewById(ViewIds.warehouseEditButton);
        loadButton.setOnClickListener(v -> showLoadDrinkDialog(drink, v));

        // The button with id warehouseViewButton opens the unload dialog.
        ImageButton unloadButton = view.findViewById(ViewIds.warehouseViewButton);
        unloadButton.setOnClickListener(v -> showUnloadDrinkDialog(drink, v));

        holder.loadButton = loadButton;
        holder.unloadButton = unloadButton;

        view.setTag(holder);

        return view;
    }

}
