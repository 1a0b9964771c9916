/*
 * Shows statistics as an expandable list. Groups are plain strings, used directly as keys into a
 * map of CountedItem rows. Each child row shows a label and a value. Each header shows the group
 * name followed by the sum of its rows' values, recomputed on every header bind from the same map
 * the children read. Group and child ids are positions, so hasStableIds returns false.
 */
package app.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.data.CountedItem;

import res.LayoutIds;
import res.ViewIds;

import com.zallerex.ordersmanagement.Activities.Statistics.StatisticsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class StatisticsExpandableAdapter extends BaseExpandableListAdapter {

    private final int layoutResId;
    private final StatisticsActivity activity;
    /**
     * Maps a group string to an ArrayList of CountedItem; groups holds those same strings as keys.
     */
    private final HashMap childrenByGroup;
    private final ArrayList groups;

    public StatisticsExpandableAdapter(StatisticsActivity activity, int layoutResId, ArrayList groups, HashMap childrenByGroup) {
        this.groups = groups;
        this.layoutResId = layoutResId;
        this.activity = activity;
        this.childrenByGroup = childrenByGroup;
    }

    private static class StatisticsHolder {
        TextView nameView;
        TextView valueView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike the order adapters, the group element itself is the key, not a description taken
        // from it.
        ArrayList rows = (ArrayList) childrenByGroup.get(groups.get(groupPosition));

        if (rows != null) {
            return rows.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

        // The cast assumes every row is a CountedItem.
        CountedItem statisticsEntry = (CountedItem) getChild(groupPosition, childPosition);

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layoutResId, viewGroup, false);
        }

        StatisticsHolder holder = new StatisticsHolder();

        holder.nameView = view.findViewById(ViewIds.statisticsLabel);

        // The null checks let a child layout omit the label or value view; any missing view is
        // simply skipped.
        if (holder.nameView != null) {
            holder.nameView.setText(statisticsEntry.getLabel());
        }

        holder.valueView = view.findViewById(ViewIds.statisticsValue);

        if (holder.valueView != null) {
            // The value is shown as its decimal string.
            holder.valueView.setText(String.valueOf(statisticsEntry.getValue()));
        }

        view.setTag(holder);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        ArrayList rows = (ArrayList) childrenByGroup.get(groups.get(groupPosition));

        if (rows != null) {
            return rows.size();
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
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

        String group = (String) getGroup(groupPosition);
        // The total starts at 0, so a group with no map entry shows as the name followed by 0.
        int groupTotal = 0;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(LayoutIds.groupHeader, viewGroup, false);
        }

        TextView tv = view.findViewById(ViewIds.groupTitle);

        tv.setTypeface(null, Typeface.BOLD);

        ArrayList rows = (ArrayList) childrenByGroup.get(group);

        if (rows != null) {

            for (CountedItem statisticsEntry : (ArrayList<CountedItem>) rows) {
                // Adds each row's value. For example, rows valued 3 and 4 under "Wine" give the
                // header "Wine 7".
                groupTotal += statisticsEntry.getValue();
            }

        }

        tv.setText(group + " " + groupTotal);

        return view;

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
