/*
 * Feeds an expandable list where each group is a beverage type and each child a drink; tapping a
 * drink builds a new drink delivery for the activity's user and passes it to the activity's
 * addDrink. Children are found by using the group's description as the map key, so keys must match
 * descriptions exactly, and a missing entry means zero children. Group and child ids are
 * positions, which is why hasStableIds returns false.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.data.BeverageType;
import app.data.Drink;
import app.data.DrinkDelivery;
import app.print.BitmapUtils;
import app.print.UuidUtils;

import res.LayoutIds;
import res.ViewIds;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class OrdersExpandableAdapter extends BaseExpandableListAdapter {

    private final int layoutResId;
    private final OrdersActivity activity;
    /**
     * Maps a BeverageType description to an ArrayList of Drink objects for that group.
     */
    private final HashMap childrenByGroup;
    private final ArrayList groups;

    public OrdersExpandableAdapter(OrdersActivity activity, int layoutResId, ArrayList groups, HashMap childrenByGroup) {
        this.layoutResId = layoutResId;
        this.activity = activity;
        this.childrenByGroup = childrenByGroup;
        this.groups = groups;
    }

    private static class OrderChildHolder {
        TextView nameView;
    }

    /**
     * Each tap builds a separate delivery with a random id, quantity 1, unpaid and stamped with
     * the current time. Unlike the course version it sets no ingredient lists or exit number. The
     * tapped view is unused.
     */
    private void createOrderFromItem(Drink item, View view) {

        DrinkDelivery drinkDelivery = new DrinkDelivery();
        drinkDelivery.setDrink(item);
        drinkDelivery.setId(UuidUtils.randomUuid());

        drinkDelivery.setDrinkId(item.getId());
        // activity.userId is read at tap time, so it reflects the user current when the row is
        // pressed.
        drinkDelivery.setUserId(activity.userId);
        drinkDelivery.setPaid(false);
        drinkDelivery.setLastModified(new Date());
        drinkDelivery.setQuantity(1);

        activity.addDrink(drinkDelivery);

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        BeverageType group = (BeverageType) groups.get(groupPosition);
        // Returns null when the group has no map entry; a childPosition beyond an existing list
        // throws from ArrayList.get.
        ArrayList children = (ArrayList) childrenByGroup.get(group.getDescription());

        if (children != null) {
            return children.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        OrderChildHolder holder = null;

        // The cast assumes every child in the map is a Drink.
        final Drink item = (Drink) getChild(groupPosition, childPosition);

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
        }

        // The listener is reset on each bind, so a recycled row orders the drink it now displays.
        view.setOnClickListener(v -> createOrderFromItem(item, v));

        holder = new OrderChildHolder();

        holder.nameView = view.findViewById(ViewIds.drinkName);
        holder.nameView.setText(item.getName());

        // The photo is decoded and thumbnailed on every bind. Drinks without a photo clear the
        // drawable a recycled view may still have.
        if (item.getPhoto() != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(item.getPhoto(), 0, item.getPhoto().length);
            BitmapDrawable d = new BitmapDrawable(activity.getResources(), BitmapUtils.createThumbnail(bitmap));
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        view.setTag(holder);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        BeverageType group = (BeverageType) groups.get(groupPosition);

        // Uses the same lookup as getChild. For example, a group whose description is not a key in
        // the map counts 0 children.
        ArrayList children = (ArrayList) childrenByGroup.get(group.getDescription());

        if (children != null) {
            return children.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isLastChild, View view, ViewGroup parent) {

        BeverageType group = (BeverageType) getGroup(groupPosition);

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Headers use the shared groupHeader layout; layoutResId is used only for child rows.
            view = inflater.inflate(LayoutIds.groupHeader, parent, false);
        }

        TextView tv = view.findViewById(ViewIds.groupTitle);

        tv.setTypeface(null, Typeface.BOLD);
        tv.setText(group.getDescription());

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions that change when lists change, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
