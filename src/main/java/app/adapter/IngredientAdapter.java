/*
 * Lists ingredients with description, cost and an optional thumbnail; each row has a button that
 * opens a popup menu handled by IngredientMenuListener. A confirmed delete goes from
 * deleteIngredient into a DeleteCallback run by a TaskRunner. This adapter is passed to that
 * callback as its RefreshListener: deleteRemote removes the ingredient on the backend and locally,
 * and onResult updates the list and shows a toast. The list is shared with the ArrayAdapter
 * superclass, so removing from it and calling notifyDataSetChanged redraws the rows.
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

import app.data.Ingredient;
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

public class IngredientAdapter extends ArrayAdapter implements RefreshListener {

    private final int layoutResId;
    /**
     * Package-private so IngredientMenuListener can reach the activity for its dialog strings and
     * for editing.
     */
    final MenuActivity activity;
    private final ArrayList items;

    public IngredientAdapter(MenuActivity activity, int layoutResId, ArrayList list) {
        super(activity, layoutResId, list);
        this.layoutResId = layoutResId;
        this.activity = activity;
        this.items = list;
    }

    /**
     * The delete runs through a TaskRunner, and its outcome comes back in onResult.
     */
    final void deleteIngredient(Ingredient ingrediente) {

        // The callback receives both this adapter and the ingredient, so the result can be applied
        // to this adapter's list.
        DeleteCallback callback = new DeleteCallback(this, ingrediente);
        TaskRunner runner = new TaskRunner(callback);

        runner.execute();

    }

    private static class IngredientHolder {
        TextView nameView;
        Button menuButton;
    }

    private void showIngredientMenu(Button button, final Ingredient ingrediente, View view) {

        PopupMenu popup = new PopupMenu(activity, button);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(Menus.itemMenu, popup.getMenu());

        // A new listener is made for each popup, bound to the ingredient of the row whose button
        // was pressed.
        popup.setOnMenuItemClickListener(new IngredientMenuListener(this, ingrediente));

        popup.show();

    }

    @Override
    public void onResult(boolean success, Record result) {
        if (success) {
            // remove(Object) drops the first element equal to the returned record.
            items.remove((Ingredient) result);
            notifyDataSetChanged();
            Toast.makeText(activity, activity.getString(Strings.ingredientDeleted), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getString(Strings.ingredientDeleteError), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes the ingredient with this id on the backend ("ingrediente/" + id). Only when that
     * succeeds is the local record removed too; the result says whether the delete worked.
     */
    @Override
    public boolean deleteRemote(String link) {
        // link is used both for the backend call under "ingrediente/" and as the key for the local
        // delete in the "ingrediente" table.
        boolean isIngredientUri = ApiClient.delete(link, "ingrediente/");
        if (isIngredientUri) {
            OrdersDbOps.deleteById(activity, link, "ingrediente");
        }
        return isIngredientUri;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        IngredientHolder holder = null;

        Ingredient ingrediente = (Ingredient) items.get(position);

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
        }

        holder = new IngredientHolder();

        holder.nameView = view.findViewById(ViewIds.ingredientName);
        // The nameWithCost resource takes the description, not a name, as its first argument, and
        // the cost as its second.
        holder.nameView.setText(activity.getString(Strings.nameWithCost, ingrediente.getDescription(), ingrediente.getCost()));

        // The photo bytes are decoded and thumbnailed on each bind. A null photo clears the left
        // drawable a recycled row may still show.
        if (ingrediente.getPhoto() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(ingrediente.getPhoto(), 0, ingrediente.getPhoto().length);
            BitmapDrawable d = new BitmapDrawable(activity.getResources(), BitmapUtils.createThumbnail(bitmap));
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        Button menuButton = view.findViewById(ViewIds.menuButton);

        // The lambda captures this row's button and ingredient; the clicked view v is passed along
        // but not used.
        menuButton.setOnClickListener(v -> showIngredientMenu(menuButton, ingrediente, v));

        holder.menuButton = menuButton;

        view.setTag(holder);

        return view;
    }

}
