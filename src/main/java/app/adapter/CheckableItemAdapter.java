/*
 * Binds ingredient lines to rows showing the ingredient's description, an optional thumbnail and a
 * checkbox. The checkbox state is written straight back into the line's included flag. getView
 * inflates a row only when no recycled view is passed in, then rebinds every field and listener
 * for the current position. The list given to the constructor is shared with the ArrayAdapter
 * superclass, so both read the same elements.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.data.IngredientLine;
import app.print.BitmapUtils;

import res.ViewIds;

import java.util.ArrayList;

public class CheckableItemAdapter extends ArrayAdapter {

    private final int layoutResId;
    private final FragmentActivity fragmentActivity;
    private final ArrayList items;

    public CheckableItemAdapter(FragmentActivity fragmentActivity, int layoutResId, ArrayList list) {
        super(fragmentActivity, layoutResId, list);
        this.layoutResId = layoutResId;
        this.fragmentActivity = fragmentActivity;
        this.items = list;
    }

    private static class CheckableItemHolder {
        TextView nameView;
        CheckBox checkBox;
    }

    /**
     * Only the model object changes; nothing else is notified, so the list is not redrawn when a
     * box is toggled.
     */
    private static void onCheckedChanged(IngredientLine ingredientLine, CompoundButton compoundButton, boolean isChecked) {
        ingredientLine.setIncluded(isChecked);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        CheckableItemHolder holder = null;

        // The cast assumes every element of the list is an IngredientLine.
        IngredientLine ingredientLine = (IngredientLine) items.get(position);

        if (view == null) {
            LayoutInflater inflater = fragmentActivity.getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
        }

        // A fresh holder is built on every call and stored as the view's tag, but the tag is never
        // read back here, so each bind looks the views up again.
        holder = new CheckableItemHolder();

        holder.nameView = view.findViewById(ViewIds.ingredientName);
        holder.checkBox = view.findViewById(ViewIds.ingredientCheckBox);

        // The listener must be replaced before setChecked. A recycled checkbox still carries the
        // previous row's listener, and setChecked fires the current listener when the state flips,
        // which would otherwise overwrite the old row's line with this row's value.
        holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onCheckedChanged(ingredientLine, compoundButton, isChecked));
        holder.nameView.setText(ingredientLine.getIngredient().getDescription());
        holder.checkBox.setChecked(ingredientLine.isIncluded());

        // Lines whose ingredient has no photo clear the drawable a recycled view may still
        // have.
        if (ingredientLine.getIngredient().getPhoto() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(ingredientLine.getIngredient().getPhoto(), 0, ingredientLine.getIngredient().getPhoto().length);
            BitmapDrawable d = new BitmapDrawable(fragmentActivity.getResources(), BitmapUtils.createThumbnail(bitmap));
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        view.setTag(holder);

        return view;
    }

}
