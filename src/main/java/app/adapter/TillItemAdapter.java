/*
 * Builds one list row per bill, showing the paid date and either the takeaway recipient or the
 * table number, separated by a tab. The row button starts a restore for that bill through
 * RestoreBillTask run by a TaskRunner. Rows are inflated only when no recycled view is given, and
 * the label and listener are rebound on every call.
 */
package app.adapter;

import app.data.Bill;
import app.tasks.RestoreBillTask;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import res.Strings;
import res.ViewIds;

import com.zallerex.ordersmanagement.Activities.Till.TillActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.async.TaskRunner;

/**
 * Shows one row per paid bill, with a button that starts a RestoreBillTask for that bill.
 */
public class TillItemAdapter extends ArrayAdapter {

    private final int layoutResId;
    private final TillActivity activity;
    /**
     * Shared with the ArrayAdapter superclass, and expected to hold Bill objects.
     */
    private final ArrayList items;

    public TillItemAdapter(TillActivity activity, int layoutResId, ArrayList list) {
        super(activity, layoutResId, list);
        this.layoutResId = layoutResId;
        this.activity = activity;
        this.items = list;
    }

    private static class TillItemHolder {
        TextView label;
        ImageButton actionButton;
    }

    /**
     * Uses only the bill's id. The task is handed to a TaskRunner and started, and nothing
     * here waits for it to finish.
     */
    private void restoreBill(Bill bill, View view) {

        RestoreBillTask task = new RestoreBillTask(activity, bill.getId());
        TaskRunner runner = new TaskRunner(task);

        runner.execute();

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        TillItemHolder holder = null;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
        }

        holder = new TillItemHolder();

        holder.actionButton = view.findViewById(ViewIds.tillRowButton);
        holder.label = view.findViewById(ViewIds.tillRowLabel);

        final Bill bill = (Bill) items.get(position);

        // The date pattern comes from a string resource, so it can vary with locale; a new
        // formatter is built for each row.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(activity.getString(Strings.tillDateFormat));
        // The bill's paid date is formatted directly, so a bill in this list needs one.
        String formattedDate = dateFormatter.format(bill.getPaidDate());

        String customerName = "";

        // A takeaway takes precedence; otherwise the bill must have a table, which supplies the
        // number shown.
        if (bill.getTakeaway() != null) {
            customerName = activity.getString(Strings.takeawayTitle, bill.getTakeaway().getRecipientName());
        } else {
            customerName = activity.getString(Strings.tableLabel, String.valueOf(bill.getTable().getTableNumber()));
        }

        // For example, a date of 10:30 and table 4 would read "10:30", a tab, then the tableLabel
        // text for "4".
        holder.label.setText(formattedDate + "\t" + customerName);

        // The listener captures the bill of the current position, so a recycled row restores the
        // bill it now shows.
        holder.actionButton.setOnClickListener(v -> restoreBill(bill, v));

        view.setTag(holder);

        return view;
    }

}
