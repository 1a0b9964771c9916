/*
 * Shows the dishes of open orders as a grid of cards for the kitchen and lets staff select,
 * complete, partly complete or print an order, polling every 35 seconds while in the foreground.
 * Each refreshTick starts a KitchenFetchTask with the ids currently on screen and this activity as
 * the OrdersCallback. onOrdersUpdated saves the options, merges the batch with displayedOrders,
 * sounds for ids unseen on the previous update and redraws every card through bindOrderCard.
 * selectOrder restores the previous card, highlights the tapped one and, through showOrderDetails,
 * fills an expandable list grouped by exit number. The button handlers act on selectedOrder, start
 * a background task and blank the detail panel at once.
 */
package com.zallerex.ordersmanagement.Activities.Kitchen;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.adapter.KitchenOrderAdapter;

import callbacks.OrdersCallback;

import com.google.android.flexbox.FlexboxLayout;

import fetchtasks.KitchenFetchTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.kitchen.MarkDishesServedTask;
import app.kitchen.MarkDishesDeliveredTask;

import app.data.CourseDelivery;
import app.data.CourseDeliverySelection;
import app.data.Order;

import app.print.PrintHelper;

import res.AppColors;
import res.AppRaw;
import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import app.sorting.CategoryComparator;
import app.sorting.CourseFilter;
import app.sorting.WrapperComparator;

import app.async.TaskRunner;

public class KitchenActivity extends AppCompatActivity implements OrdersCallback
{
    /**
     * Current selection. It is replaced on each redraw by the order with the same id from the
     * newest batch, so printing and the buttons see current data; null disables the buttons.
     */
    private Order selectedOrder;
    /**
     * Every wrapper of the selected order, including any course not shown in a group.
     * btnEvadiParzialeClick reads their checks.
     */
    private ArrayList<CourseDeliverySelection> selectableItems;
    /**
     * Null after a button press. onOrdersUpdated then turns it into an empty list, and fetchOrders
     * sends no ids.
     */
    private ArrayList<Order> displayedOrders;
    /**
     * Delay before the next tick runs: 35 seconds.
     */
    private final int refreshIntervalMs = 35000;
    /**
     * Ids kept by the previous update, compared in isKnownOrder to decide which orders play the
     * sound.
     */
    private ArrayList<String> knownOrderIds = new ArrayList<>();

    /**
     * Set together by startRefreshing and cleared together by stopRefreshing; a non-null handler
     * means the polling loop is active.
     */
    private Handler refreshHandler;

    private Runnable refreshTask;

    /**
     * Card last highlighted; selectOrder rebinds it when the selection moves.
     */
    private ConstraintLayout selectedLayout;

    private String sessionId;

    // last saved options from callback
    private Integer fontSize = null;

    /**
     * Saved from the callback and passed on to the next fetch and to printReport.
     */
    private Boolean scaleIngredientCost;
    private Boolean soundEnabled = null;
    /**
     * Null until the first onOrdersUpdated call. showTableNames is unboxed in bindOrderCard.
     */
    private Boolean showTableNames = null;

    // Selection of order
    private void selectOrder(ConstraintLayout layout, Order order)
    {
        // selectedOrder changes first, so the rebound old card no longer matches the selection and
        // gets its normal colors back.
        Order prevSelectedOrder = selectedOrder;
        selectedOrder = order;

        if (prevSelectedOrder != null)
            bindOrderCard(prevSelectedOrder, selectedLayout);

        highlightSelectedCard(layout);
        showOrderDetails(order);
    }

    // Fill an order card and color it by its waiting time.
    private void bindOrderCard(Order order, ConstraintLayout convertView)
    {
        TextView txtNumTable = convertView.findViewById(ViewIds.txtNumTable);
        TextView txtTableName = convertView.findViewById(ViewIds.txtTableName);
        TextView txtElapsedTime = convertView.findViewById(ViewIds.txtElapsedTime);

        // No table implies a takeaway with a non-null address, since both are dereferenced here.
        if (order.getAccount().getTable() == null)
        {
            txtNumTable.setText(getString(Strings.noTable));

            txtTableName.setVisibility(View.VISIBLE);
            txtTableName.setText(getString(Strings.customerCard, order.getAccount().getTakeaway().getRecipientName(), order.getAccount().getTakeaway().getAddress().isEmpty() ? "" : ("\n" + order.getAccount().getTakeaway().getAddress())));
        } else
        {
            // Table 4 named Bar shows "4 - Bar" when names are on. It shows just "4" when names
            // are off or the name is empty.
            txtNumTable.setText((showTableNames && !order.getAccount().getTable().getName().isEmpty() ? (order.getAccount().getTable().getTableNumber() + " - " + order.getAccount().getTable().getName()) : String.valueOf(order.getAccount().getTable().getTableNumber())));
        }

        // isPaid holds only while every course is delivered or paid, so an empty course list gives
        // a paid card. One delivered or paid course is enough to set isProcessed.
        boolean isPaid = true;
        boolean isProcessed = false;

        for (CourseDelivery item : order.getCourseDeliveries())
        {
            if (item.getDeliveryDate() == null && !item.isPaid()) isPaid = false;
            if (item.getDeliveryDate() != null || item.isPaid()) isProcessed = true;
        }

        // Paid cards hide the timer and skip the click listener, so they cannot be picked.
        if (isPaid)
        {
            convertView.setBackground(ContextCompat.getDrawable(this, AppColors.paidCard));

            txtElapsedTime.setVisibility(View.GONE);

            txtNumTable.setTextColor(Color.WHITE);
            txtTableName.setTextColor(Color.WHITE);
        } else
        {
            if (isProcessed)
                convertView.findViewById(ViewIds.processedIndicator).setVisibility(View.VISIBLE);

            Date now = new Date();
            // Whole minutes, floored: 12 min 30 s gives 750000 / 60000 = 12.
            long elapsedMinutes = (now.getTime() - order.getDate().getTime()) / (60 * 1000);
            txtElapsedTime.setText(getString(Strings.elapsedMinutes, elapsedMinutes));

            // Ids are compared because each update creates new Order objects and views. The newer
            // object and its card become the selection.
            if (selectedOrder != null && order.getId().equals(selectedOrder.getId()))
            {
                selectedOrder = order;
                highlightSelectedCard(convertView);
            } else
            {
                int textColor = Color.WHITE;
                // Kitchen thresholds are above 15 minutes late, 0 to 10 recent with black text,
                // and 11 to 15 waiting; for example, 12 minutes gives the waiting background.
                if (elapsedMinutes > 15)
                    convertView.setBackground(ContextCompat.getDrawable(this, AppColors.lateCard));
                else if (elapsedMinutes <= 10)
                {
                    convertView.setBackground(ContextCompat.getDrawable(this, AppColors.recentCard));
                    textColor = Color.BLACK;
                } else
                    convertView.setBackground(ContextCompat.getDrawable(this, AppColors.waitingCard));

                txtElapsedTime.setTextColor(textColor);
                txtNumTable.setTextColor(textColor);
                txtTableName.setTextColor(textColor);
            }

            // Set on every bind, replacing any earlier listener with one that holds this Order
            // object.
            convertView.setOnClickListener(view -> onOrderClick(order, view));
        }
    }

    // Highlight selected order
    private void highlightSelectedCard(ConstraintLayout convertView)
    {
        convertView.setBackground(ContextCompat.getDrawable(this, AppColors.selectedCard));
        ((TextView) convertView.findViewById(ViewIds.txtElapsedTime)).setTextColor(Color.WHITE);
        ((TextView) convertView.findViewById(ViewIds.txtNumTable)).setTextColor(Color.WHITE);
        ((TextView) convertView.findViewById(ViewIds.txtTableName)).setTextColor(Color.WHITE);

        // Stored so the next selection can redraw this card normally.
        selectedLayout = convertView;
    }

    // check if the order is already notified
    private boolean isKnownOrder(String id)
    {
        // A null list is replaced with an empty one, so every id counts as new.
        if (knownOrderIds != null)
        {
            // Ids are compared with equals in a linear scan.
            for (String k : knownOrderIds)
                if (k.equals(id)) return true;
        } else
        {
            knownOrderIds = new ArrayList<>();
        }
        return false;
    }

    // Select a cad whith a click
    private void onOrderClick(Order order, View convertView)
    {
        selectOrder((ConstraintLayout)convertView, order);
    }

    private void refreshTick()
    {
        try
        {
            fetchOrders();
        } finally
        {
            // The finally block keeps the loop alive when fetchOrders throws. The handler is
            // non-null here because stopRefreshing removes pending ticks before clearing it.
            refreshHandler.postDelayed(refreshTask, refreshIntervalMs);
        }
    }

    // Open order details.
    private void showOrderDetails(Order order)
    {
        // groupIds lists, in ascending order, the exit numbers that have courses, and groups maps
        // each one to its sorted courses. For example, courses with exits 1, 3 and 3 give groupIds
        // [1, 3] and two entries in group 3.
        ArrayList<Integer> groupIds = new ArrayList<>();
        selectableItems = new ArrayList<>();
        SparseArray<ArrayList<CourseDeliverySelection>> groups = new SparseArray<>();
        ArrayList<CourseDeliverySelection> coursesGroup1 = new ArrayList<>();
        ArrayList<CourseDeliverySelection> coursesGroup2 = new ArrayList<>();
        ArrayList<CourseDeliverySelection> coursesGroup3 = new ArrayList<>();

        for (CourseDelivery item : order.getCourseDeliveries())
        {
            CourseDeliverySelection lineItem = new CourseDeliverySelection(item, false);
            selectableItems.add(lineItem);

            // Only exit numbers 1 to 3 get a group. A course with any other number stays in
            // selectableItems but is not shown.
            switch (item.getExitNumber())
            {
                case 1:
                    coursesGroup1.add(lineItem);
                    break;

                case 2:
                    coursesGroup2.add(lineItem);
                    break;

                case 3:
                    coursesGroup3.add(lineItem);
                    break;
            }
        }

        // Each non-empty group is sorted with WrapperComparator before being handed to the
        // adapter.
        if (coursesGroup1.size() > 0)
        {
            groupIds.add(1);
            Collections.sort(coursesGroup1, new WrapperComparator());
            groups.put(1, coursesGroup1);
        }

        if (coursesGroup2.size() > 0)
        {
            groupIds.add(2);
            Collections.sort(coursesGroup2, new WrapperComparator());
            groups.put(2, coursesGroup2);
        }

        if (coursesGroup3.size() > 0)
        {
            groupIds.add(3);
            Collections.sort(coursesGroup3, new WrapperComparator());
            groups.put(3, coursesGroup3);
        }

        ExpandableListView lstOrderDetails = findViewById(ViewIds.lstCourseDetails);
        if (lstOrderDetails != null)
        {
            // The adapter is replaced even when no course exists, which leaves the list empty.
            KitchenOrderAdapter orderListAdapter = new KitchenOrderAdapter(KitchenActivity.this, LayoutIds.itemOrderDetail, groupIds, groups);
            lstOrderDetails.setAdapter(orderListAdapter);

            // Groups are expanded by position, which matches the indexes of groupIds.
            for (int i = 0; i < groupIds.size(); ++i)
                lstOrderDetails.expandGroup(i);
        }

        TextView txtOrderNotes = KitchenActivity.this.findViewById(ViewIds.txtOrderNotes);
        // The order's account must be non-null.
        if (order.getAccount().getTakeaway() == null && order.getAccount().getCovers().size() <= 0)
            txtOrderNotes.setVisibility(View.INVISIBLE);
        else
        {
            txtOrderNotes.setVisibility(View.VISIBLE);

            StringBuilder messageBuilder = new StringBuilder();

            // Takeaway notes begin with the name and add address and phone lines only when those
            // are non-null and non-empty.
            if (order.getAccount().getTakeaway() != null)
            {
                messageBuilder.append(getString(Strings.customerName, order.getAccount().getTakeaway().getRecipientName()));
                if (order.getAccount().getTakeaway().getAddress()!=null && !order.getAccount().getTakeaway().getAddress().isEmpty())
                    messageBuilder.append("\n").append(getString(Strings.addressLabel)).append(order.getAccount().getTakeaway().getAddress());

                if (order.getAccount().getTakeaway().getPhone()!=null && !order.getAccount().getTakeaway().getPhone().isEmpty())
                    messageBuilder.append("\n").append(getString(Strings.phoneLabel)).append(order.getAccount().getTakeaway().getPhone());
            }
            else
            {
                // The covers count shows only for orders without a customer.
                int coversCount = order.getAccount().getCovers().size();
                // For example, 2 covers fills the nonPrintedItems string with 2.
                if (coversCount > 0)
                    messageBuilder.append(getString(Strings.nonPrintedItems, coversCount));
            }

            txtOrderNotes.setText(messageBuilder.toString());
        }
    }

    private void startRefreshing()
    {
        // The guard makes repeated calls harmless: onResume after onCreate finds the loop running.
        // The first tick runs inside this call.
        if (refreshHandler == null)
        {
            refreshHandler = new Handler(Looper.getMainLooper());
            refreshTask = this::refreshTick;
            refreshTask.run();
        }
    }

    private void stopRefreshing()
    {
        if (refreshHandler != null)
        {
            // Pending ticks are removed before the fields are nulled, so no queued tick can run
            // after this.
            refreshHandler.removeCallbacks(refreshTask);
            refreshHandler = null;
            refreshTask = null;
        }
    }

    @Override
    public void onOrdersUpdated(ArrayList<Order> orders, Integer fontSize, Boolean soundEnabled, Boolean beverageSoundEnabled, Boolean showTableNames, Boolean scaleIngredientCost)
    {
        // This callback stores its third argument as the sound flag and ignores
        // beverageSoundEnabled.
        this.soundEnabled = soundEnabled;
        this.fontSize = fontSize;
        this.showTableNames = showTableNames;
        this.scaleIngredientCost = scaleIngredientCost;

        if (displayedOrders == null)
            displayedOrders = new ArrayList<>();

        // A null batch leaves cards and ids as they were.
        if (orders != null)
        {
            // Keeps displayed orders missing from the batch plus batch orders missing from the
            // display. For example, displayed {A, B} and fetched {B, C} give {A, C}, so an order
            // in both lists drops off.
            ArrayList<Order> newOrders = new ArrayList<>();
            for (Order order : displayedOrders)
            {
                if (!Order.containsOrder(orders, order))
                    newOrders.add(order);
            }

            for (Order order : orders)
            {
                if (!Order.containsOrder(displayedOrders, order))
                    newOrders.add(order);
            }

            ArrayList<String> ids = new ArrayList<>();
            for (Order order : newOrders)
            {
                ids.add(order.getId());
                // Checked before knownOrderIds is replaced, so only ids absent from the previous
                // update sound. Each player releases itself on completion.
                if (soundEnabled  && !isKnownOrder(order.getId()))
                {
                    MediaPlayer mp = MediaPlayer.create(KitchenActivity.this, AppRaw.newOrderSound);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
            }
            // Only the ids kept now survive, so an order that drops off and returns sounds again.
            knownOrderIds = ids;

            // Orders are sorted with the PORTATE filter, so the card order matches
            // displayedOrders.
            Collections.sort(newOrders, new CategoryComparator(CourseFilter.PORTATE));
            displayedOrders = newOrders;

            // populate kitchen orders list
            FlexboxLayout lstOrders = findViewById(ViewIds.flexKitchenOrders);
            if (lstOrders != null)
            {
                // Every card is rebuilt. The selection carries over only through the id match in
                // bindOrderCard.
                lstOrders.removeAllViews();

                LayoutInflater inflater = getLayoutInflater();
                for (Order order : newOrders)
                {
                    // Inflated against the flexbox without attaching, so it gets the flexbox's
                    // layout params; addView then attaches it.
                    View orderView = inflater.inflate(LayoutIds.itemOrderCard, lstOrders, false);
                    bindOrderCard(order, orderView.findViewById(ViewIds.orderCard));
                    lstOrders.addView(orderView);
                }
            }
        }
    }

    // Get the order list to be displayed on the screen
    public void fetchOrders()
    {
        // The ids of the cards on screen go with the request; after a button press, this list is
        // empty.
        ArrayList<String> alreadyPresent = new ArrayList<>();
        if (displayedOrders != null)
        {
            for (Order order : displayedOrders)
                alreadyPresent.add(order.getId());
        }

        // The options are those saved by the last onOrdersUpdated, so they are null on the first
        // tick.
        KitchenFetchTask task = new KitchenFetchTask(KitchenActivity.this, sessionId, alreadyPresent, fontSize, soundEnabled, true, showTableNames, scaleIngredientCost);
        TaskRunner runner = new TaskRunner(task);
        runner.execute();
    }

    // Mark the selected order as processed
    public void btnEvadiComandaClick(View view)
    {
        if (selectedOrder != null)
        {
            // Only this list is reset, so the next update rebuilds from the fetched orders. The cards
            // themselves change only at the next tick.
            displayedOrders = null;

            // Runs in the background while the panel is cleared at once. knownOrderIds is kept, so
            // orders seen on the previous update do not sound again.
            MarkDishesServedTask task = new MarkDishesServedTask(KitchenActivity.this, selectedOrder.getId());
            TaskRunner runner = new TaskRunner(task);
            runner.execute();

            // clean ui
            selectedOrder = null;
            // An adapter with no groups blanks the course list. With selectedOrder null, the old
            // selectedLayout is no longer rebound.
            ExpandableListView lstOrderDetails = findViewById(ViewIds.lstCourseDetails);
            lstOrderDetails.setAdapter(new KitchenOrderAdapter(KitchenActivity.this, LayoutIds.itemOrderDetail, new ArrayList<>(), new SparseArray<>()));

            TextView txtOrderNotes = KitchenActivity.this.findViewById(ViewIds.txtOrderNotes);
            txtOrderNotes.setVisibility(View.INVISIBLE);
        }
    }

    // Mark the selected items as processed
    public void btnEvadiParzialeClick(View view)
    {
        if (selectedOrder != null)
        {
            // knownOrderIds stays as it is, so orders already heard stay silent on the next
            // update.
            displayedOrders = null;

            // Only checked wrappers are sent; with none checked, the task gets an empty list.
            ArrayList<CourseDelivery> selectedItems = new ArrayList<>();

            // Search for items selected by the user
            for (CourseDeliverySelection item : selectableItems)
            {
                if (item.isSelected())
                    selectedItems.add(item.getDelivery());
            }

            MarkDishesDeliveredTask task = new MarkDishesDeliveredTask(KitchenActivity.this, selectedItems);
            TaskRunner runner = new TaskRunner(task);
            runner.execute();

            // clean ui
            selectedOrder = null;
            ExpandableListView lstOrderDetails = findViewById(ViewIds.lstCourseDetails);
            lstOrderDetails.setAdapter(new KitchenOrderAdapter(KitchenActivity.this, LayoutIds.itemOrderDetail, new ArrayList<>(), new SparseArray<>()));

            TextView txtOrderNotes = KitchenActivity.this.findViewById(ViewIds.txtOrderNotes);
            txtOrderNotes.setVisibility(View.INVISIBLE);
        }
    }

    // Print the selected order
    public void btnStampaComandaClick(View view)
    {
        // Uses the font size, table-name and cost options from the last update.
        if (selectedOrder != null)
            PrintHelper.printReport(KitchenActivity.this, selectedOrder, fontSize, showTableNames, scaleIngredientCost);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps the display awake on this screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(LayoutIds.activityKitchen);

        Intent intent = getIntent();
        // The session id comes from an intent extra keyed by a string resource and is sent with
        // each fetch.
        sessionId = intent.getStringExtra(getString(Strings.extraSessionId));

        // The first fetch starts inside onCreate.
        startRefreshing();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Polling stops while the screen is not in the foreground.
        stopRefreshing();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resumes polling with an immediate fetch; after onCreate, the loop already exists and
        // nothing happens.
        startRefreshing();
    }
}
