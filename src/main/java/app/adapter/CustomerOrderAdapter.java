/*
 * Feeds an expandable list where each group is a course type and each child a dish; tapping a dish
 * builds a new course delivery for the activity's user and passes it to the activity. Children are
 * found by using the group's description string as the map key, so keys must match descriptions
 * exactly, and a group with no entry shows zero children. Group and child ids are plain positions,
 * which is why hasStableIds reports false.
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

import app.data.CourseDelivery;
import app.data.CourseType;
import app.data.Dish;
import app.print.BitmapUtils;
import app.print.UuidUtils;

import res.LayoutIds;
import res.ViewIds;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CustomerOrderAdapter extends BaseExpandableListAdapter {

    private final int layoutResId;
    private final OrdersActivity activity;
    /**
     * Maps a CourseType description to an ArrayList of Dish objects for that group.
     */
    private final HashMap childrenByGroup;
    private final ArrayList groups;

    public CustomerOrderAdapter(OrdersActivity activity, int layoutResId, ArrayList groups, HashMap childrenByGroup) {
        this.layoutResId = layoutResId;
        this.activity = activity;
        this.childrenByGroup = childrenByGroup;
        this.groups = groups;
    }

    private static class CustomerOrderHolder {
        TextView nameView;
    }

    /**
     * Builds a new order line with a random id, quantity 1, exit number 1, unpaid, stamped with
     * the current time and with empty lists of added and removed ingredients. The tapped view is
     * not used.
     */
    private void addOrderFromItem(Dish item, View view) {

        CourseDelivery courseDelivery = new CourseDelivery();

        courseDelivery.setCourse(item);
        courseDelivery.setId(UuidUtils.randomUuid());
        courseDelivery.setCourseId(item.getId());
        // activity.userId is read when the dish is tapped, not when the adapter is built.
        courseDelivery.setUserId(activity.userId);
        courseDelivery.setIngredients(new ArrayList());
        courseDelivery.setRemovedIngredients(new ArrayList());
        courseDelivery.setPaid(false);
        courseDelivery.setLastModified(new Date());
        courseDelivery.setQuantity(1);
        courseDelivery.setExitNumber(1);

        activity.addCourse(courseDelivery);

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        CourseType group = (CourseType) groups.get(groupPosition);
        // Returns null when the group has no map entry; a childPosition past the end of an
        // existing list throws from ArrayList.get.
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
        CustomerOrderHolder holder = null;

        // The cast assumes every child in the map is a Dish.
        final Dish item = (Dish) getChild(groupPosition, childPosition);

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
        }

        // The listener is set again on every bind, so a recycled row adds the dish it now shows,
        // which the lambda captures as item.
        view.setOnClickListener(v -> addOrderFromItem(item, v));

        holder = new CustomerOrderHolder();

        holder.nameView = view.findViewById(ViewIds.dishName);
        holder.nameView.setText(item.getName());

        // Dishes without a photo clear the drawable a recycled view may still have.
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

        CourseType group = (CourseType) groups.get(groupPosition);

        // Uses the same lookup as getChild. For example, if groups holds types described A and B
        // but the map has only A, B reports 0 children.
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

        CourseType group = (CourseType) getGroup(groupPosition);

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Headers always use the shared groupHeader layout; layoutResId applies only to child
            // rows.
            view = inflater.inflate(LayoutIds.groupHeader, parent, false);
        }

        TextView tv = view.findViewById(ViewIds.groupTitle);

        // A null typeface with BOLD selects the default family in bold.
        tv.setTypeface(null, Typeface.BOLD);
        tv.setText(group.getDescription());

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions that shift when the lists change, so they cannot be reported as
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
