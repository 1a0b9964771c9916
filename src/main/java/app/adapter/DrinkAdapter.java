/*
 * Lists drinks with name, cost and an optional thumbnail; each row has a button that opens a popup
 * menu handled by DrinkMenuListener. A confirmed delete goes from deleteDrink into a
 * DeleteCallback run by a TaskRunner. This adapter is handed to that callback as its
 * RefreshListener: deleteRemote removes the drink on the backend and locally, and onResult updates
 * the list and shows a toast. The list is shared with the ArrayAdapter superclass, so removing
 * from it and calling notifyDataSetChanged redraws the rows.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import app.data.Drink;
import app.orders.db.OrdersDbOps;
import app.print.BitmapUtils;

import res.Menus;
import res.Strings;
import res.ViewIds;

import com.zallerex.ordersmanagement.Activities.Menu.MenuActivity;

import java.util.ArrayList;

import app.model.Record;

import app.net.ApiClient;

import listeners.RefreshListener;

import tasks.DeleteCallback;
import app.async.TaskRunner;

public class DrinkAdapter extends ArrayAdapter implements RefreshListener {

    private final int layoutResId;
    /**
     * Package-private so DrinkMenuListener can reach the activity for its dialog strings and for
     * editing.
     */
    final MenuActivity activity;
    private final ArrayList items;

    public DrinkAdapter(MenuActivity activity, int layoutResId, ArrayList list) {
        super(activity, layoutResId, list);
        this.layoutResId = layoutResId;
        this.activity = activity;
        this.items = list;
    }

    /**
     * The delete runs through a TaskRunner, and its outcome comes back in onResult.
     */
    final void deleteDrink(Drink drink) {

        // The callback receives both this adapter and the drink, so the result can be applied to
        // this adapter's list.
        DeleteCallback callback = new DeleteCallback(this, drink);
        TaskRunner runner = new TaskRunner(callback);

        runner.execute();

    }

    private static class DrinkHolder {
        TextView nameView;
        Button menuButton;
    }

    private void showDrinkMenu(Button button, final Drink drink, View view) {

        PopupMenu popup = new PopupMenu(activity, button);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(Menus.itemMenu, popup.getMenu());

        // A new listener is made for each popup, bound to the drink of the row whose button was
        // pressed.
        popup.setOnMenuItemClickListener(new DrinkMenuListener(this, drink));

        popup.show();
    }

    @Override
    public void onResult(boolean success, Record result) {
        if (success) {
            // remove(Object) drops the first element equal to the returned record.
            items.remove((Drink) result);
            notifyDataSetChanged();
            Toast.makeText(activity, activity.getString(Strings.drinkDeleted), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getString(Strings.drinkDeleteError), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes the drink with this id on the backend ("bevanda/" + id). Only when that succeeds is
     * the local record removed too; the result says whether the delete worked.
     */
    @Override
    public boolean deleteRemote(String link) {
        // link is used both for the backend call under "bevanda/" and as the key for the local
        // delete in the "bevanda" table.
        boolean isDrinkUri = ApiClient.delete(link, "bevanda/");
        if (isDrinkUri) {
            OrdersDbOps.deleteById(activity, link, "bevanda");
        }
        return isDrinkUri;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        DrinkHolder holder = null;

        Drink drink = (Drink) items.get(position);

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
        }

        holder = new DrinkHolder();

        holder.nameView = view.findViewById(ViewIds.drinkName);
        // The nameWithCost string resource receives the name and cost as its two format arguments.
        holder.nameView.setText(activity.getString(Strings.nameWithCost, drink.getName(), drink.getCost()));

        // The full photo bytes are decoded and thumbnailed on each bind. A null photo clears the
        // left drawable a recycled row may still show.
        if (drink.getPhoto() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(drink.getPhoto(), 0, drink.getPhoto().length);
            BitmapDrawable d = new BitmapDrawable(activity.getResources(), BitmapUtils.createThumbnail(bitmap));
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        Button menuButton = view.findViewById(ViewIds.menuButton);

        // The lambda captures this row's button and drink; the clicked view v is passed along but
        // not used by showDrinkMenu.
        menuButton.setOnClickListener(v -> showDrinkMenu(menuButton, drink, v));

        holder.menuButton = menuButton;

        view.setTag(holder);

        return view;
    }


}
