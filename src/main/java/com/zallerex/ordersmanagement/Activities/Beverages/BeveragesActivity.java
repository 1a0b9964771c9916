/*
 * Shows the drinks of open orders as a grid of cards and lets staff select, complete, partly
 * complete or print one order, refreshing every 35 seconds while the screen is in the foreground.
 * startRefreshing runs refreshTick on the main looper, and each tick starts a BeverageFetchTask
 * with this activity as the OrdersCallback. onOrdersUpdated stores the returned display options,
 * merges the batch with displayedOrders, plays a sound for ids not seen on the previous update and
 * rebuilds every card through bindOrderCard. A tap goes through selectOrder, which restores the
 * previous card, highlights the new one and fills the drink list and notes through
 * showOrderDetails. The button handlers act on selectedOrder and clear the detail panel right
 * after starting their background task.
 */
package com.zallerex.ordersmanagement.Activities.Beverages;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.adapter.BeverageAdapter;

import beveragetasks.MarkDrinksDeliveredTask;
import beveragetasks.MarkDrinksServedTask;

import callbacks.OrdersCallback;

import com.google.android.flexbox.FlexboxLayout;

import fetchtasks.BeverageFetchTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.data.DrinkDelivery;
import app.data.DrinkDeliverySelection;
import app.data.Order;

import app.print.PrintHelper;

import res.AppColors;
import res.AppRaw;
import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import app.sorting.CategoryComparator;
import app.sorting.CourseFilter;
import app.sorting.LineItemComparator;

import app.async.TaskRunner;

public class BeveragesActivity extends AppCompatActivity implements OrdersCallback
{
    /**
     * Order whose details are shown. bindOrderCard swaps in the newer object with the same id on
     * each rebuild, so printing and the buttons use the latest data. Null means nothing is
     * selected, and then the button handlers do nothing.
     */
    private Order selectedOrder;
    /**
     * Wrappers built by showOrderDetails for the current order; btnEvadiParzialeClick reads their
     * selection flags to decide which drinks to send.
     */
    private ArrayList<DrinkDeliverySelection> selectableItems;
    /**
     * Orders on screen after the last update. It is null after a button press, which
     * onOrdersUpdated treats as an empty list.
     */
    private ArrayList<Order> displayedOrders;
    /**
     * 35000 ms, so a new fetch is queued every 35 seconds while refreshing is on.
     */
    private final int refreshIntervalMs = 35000;

    /**
     * Both are non-null only while the polling loop runs. stopRefreshing clears them so that
     * startRefreshing can tell whether a loop is already active.
     */
    private Handler refreshHandler;
    private Runnable refreshTask;

    /**
     * Card view last highlighted, kept so selectOrder can redraw it in its normal colors when
     * another order is picked.
     */
    private ConstraintLayout selectedLayout;

    private String sessionId;

    // last saved options from callback
    private Integer fontSize = null;
    /**
     * These stay null until the first onOrdersUpdated call. showTableNames is unboxed in
     * bindOrderCard, so it must be set before any card is bound.
     */
    private Boolean soundEnabled = null;
    private Boolean showTableNames = null;
    /**
     * Ids from the previous update, sent with each fetch and used to decide which orders trigger
     * the sound. onOrdersUpdated replaces the whole list each time.
     */
    private ArrayList<String> knownOrderIds = new ArrayList<>();

    // Selection of order
    private void selectOrder(ConstraintLayout layout, Order order)
    {
        // The old card is rebound only after selectedOrder has changed, so its id no longer
        // matches and bindOrderCard gives it back its waiting-time color instead of the highlight.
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

        // A card with no table is taken to be a takeaway whose address is non-null, since both are
        // dereferenced here.
        if (order.getAccount().getTable() == null)
        {
            txtNumTable.setText(getString(Strings.noTable));

            txtTableName.setVisibility(View.VISIBLE);
            txtTableName.setText(getString(Strings.customerCard, order.getAccount().getTakeaway().getRecipientName(), order.getAccount().getTakeaway().getAddress().isEmpty() ? "" : ("\n" + order.getAccount().getTakeaway().getAddress())));
        } else
        {
            // With names on and a non-empty name, table 12 named Terrace shows "12 - Terrace".
            // Otherwise the card shows just "12".
            txtNumTable.setText((showTableNames && !order.getAccount().getTable().getName().isEmpty() ? (order.getAccount().getTable().getTableNumber() + " - " + order.getAccount().getTable().getName()) : String.valueOf(order.getAccount().getTable().getTableNumber())));
        }

        // isPaid stays true only if every delivery is either delivered or paid, so an order with
        // no deliveries counts as paid. isProcessed turns true as soon as one delivery is
        // delivered or paid.
        boolean isPaid = true;
        boolean isProcessed = false;

        for (DrinkDelivery item : order.getDrinkDeliveries())
        {
            if (item.getDeliveryDate() == null && !item.isPaid()) isPaid = false;
            if (item.getDeliveryDate() != null || item.isPaid()) isProcessed = true;
        }

        // Paid cards hide the timer and never get a click listener, so they cannot be selected.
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
            // Integer division floors to whole minutes: an order placed 7 min 59 s ago gives
            // 479000 / 60000 = 7.
            long elapsedMinutes = (now.getTime() - order.getDate().getTime()) / (60 * 1000);
            txtElapsedTime.setText(getString(Strings.elapsedMinutes, elapsedMinutes));

            // Matching by id rather than by object keeps the highlight across refreshes, because
            // each update brings new Order objects and new card views. highlightSelectedCard then
            // points selectedLayout at this new view.
            if (selectedOrder != null && order.getId().equals(selectedOrder.getId()))
            {
                selectedOrder = order;
                highlightSelectedCard(convertView);
            } else
            {
                int textColor = Color.WHITE;
                // More than 10 minutes is late, 0 to 5 is recent with black text, and 6 to 10 is
                // waiting; for example, 7 minutes picks the waiting background.
                if (elapsedMinutes > 10)
                    convertView.setBackground(ContextCompat.getDrawable(this, AppColors.lateCard));
                else if (elapsedMinutes <= 5)
                {
                    convertView.setBackground(ContextCompat.getDrawable(this, AppColors.recentCard));
                    textColor = Color.BLACK;
                } else
                    convertView.setBackground(ContextCompat.getDrawable(this, AppColors.waitingCard));

                txtElapsedTime.setTextColor(textColor);
                txtNumTable.setTextColor(textColor);
                txtTableName.setTextColor(textColor);
            }

            // Cards are freshly inflated on each update, so this check only matters when
            // selectOrder rebinds an existing view, which keeps the listener from its first bind.
            if (!convertView.hasOnClickListeners())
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

        // Remembered so the next selectOrder can restore this card.
        selectedLayout = convertView;
    }

    // check if the order is already notified
    private boolean isKnownOrder(String id)
    {
        // A linear scan. A null list, which the button handlers leave behind, is replaced by an
        // empty one, so every id counts as unseen.
        if (knownOrderIds != null)
        {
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
            // This is in finally so the next tick is queued even if fetchOrders throws.
            // refreshHandler is non-null here because startRefreshing sets it before the first
            // run, and stopRefreshing removes pending ticks before clearing it.
            refreshHandler.postDelayed(refreshTask, refreshIntervalMs);
        }
    }

    // Open order details.
    private void showOrderDetails(Order order)
    {
        // Every delivery starts unselected. A new list is built on each selection, so checks made
        // on a previous order are dropped.
        selectableItems = new ArrayList<>();

        for (DrinkDelivery item : order.getDrinkDeliveries())
        {
            selectableItems.add(new DrinkDeliverySelection(item, false));
        }

        // Items are sorted with LineItemComparator before binding. With no deliveries, the list
        // adapter is not replaced.
        if (selectableItems.size() > 0)
        {
            Collections.sort(selectableItems, new LineItemComparator());

            ListView lstOrderDetails = BeveragesActivity.this.findViewById(ViewIds.lstOrderDetails);
            if (lstOrderDetails != null)
            {
                BeverageAdapter orderListAdapter = new BeverageAdapter(BeveragesActivity.this, LayoutIds.itemOrderDetail, selectableItems);
                lstOrderDetails.setAdapter(orderListAdapter);
            }
        }

        TextView txtOrderNotes = BeveragesActivity.this.findViewById(ViewIds.txtOrderNotes);

        // The order's account must be non-null.
        if (order.getAccount().getTakeaway() == null && order.getAccount().getCovers().size() <= 0)
            txtOrderNotes.setVisibility(View.INVISIBLE);
        else
        {
            txtOrderNotes.setVisibility(View.VISIBLE);

            StringBuilder messageBuilder = new StringBuilder();

            // Takeaway notes start with the name and add address and phone lines only when those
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
                // For example, 4 covers fills the nonPrintedItems string with 4.
                if (coversCount > 0)
                    messageBuilder.append(getString(Strings.nonPrintedItems, coversCount));
            }

            txtOrderNotes.setText(messageBuilder.toString());
        }
    }

    private void startRefreshing()
    {
        // The guard makes a second call a no-op, so onResume right after onCreate does not start a
        // second loop. The first tick runs at once, inside this call.
        if (refreshHandler == null)
        {
            refreshHandler = new Handler(Looper.getMainLooper());
            refreshTask = this::refreshTick;
            refreshTask.run();
        }
    }

    private void stopRefreshing()
    {
        // Removing pending callbacks and then nulling both fields ends the loop, and the next
        // startRefreshing fetches immediately.
        if (refreshHandler != null)
        {
            refreshHandler.removeCallbacks(refreshTask);
            refreshHandler = null;
            refreshTask = null;
        }
    }

    @Override
    public void onOrdersUpdated(ArrayList<Order> orders, Integer fontSize, Boolean kitchenSound, Boolean soundEnabled, Boolean showTableNames, Boolean scaleIngredientCost)
    {
        // Options are saved before merging, so the next fetch, the card binding and printing all
        // use them. kitchenSound and scaleIngredientCost are not kept here.
        this.soundEnabled = soundEnabled;
        this.fontSize = fontSize;
        this.showTableNames = showTableNames;

        if (displayedOrders == null)
            displayedOrders = new ArrayList<>();

        // A null batch leaves the current cards and ids untouched.
        if (orders != null)
        {
            // Keeps displayed orders missing from the batch plus batch orders missing from the
            // display. For example, displayed {A, B} and fetched {B, C} give {A, C}, so an order
            // present in both drops off.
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
                // isKnownOrder runs before knownOrderIds is replaced, so it compares against the
                // previous update. Each player releases itself when its sound finishes.
                if (soundEnabled  && !isKnownOrder(order.getId()))
                {
                    MediaPlayer mp = MediaPlayer.create(BeveragesActivity.this, AppRaw.newOrderSound);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
            }
            // Only the ids of orders kept in this update survive, so an order that drops off
            // sounds again if it returns.
            knownOrderIds = ids;

            // Orders are sorted with the BEVANDE filter before they are stored and drawn, so the
            // card order matches displayedOrders.
            Collections.sort(newOrders, new CategoryComparator(CourseFilter.BEVANDE));
            displayedOrders = newOrders;

            // populate orders list
            FlexboxLayout lstOrders = findViewById(ViewIds.flexBeverageOrders);
            if (lstOrders != null)
            {
                // All cards are rebuilt from scratch on each update. The selection survives only
                // through the id check in bindOrderCard.
                lstOrders.removeAllViews();

                LayoutInflater inflater = getLayoutInflater();
                for (Order order : newOrders)
                {
                    // Inflating with the parent but attachToRoot false gives the card the
                    // flexbox's layout params; addView then attaches it.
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
        // The options passed here are those saved by the last onOrdersUpdated, so they are null on
        // the first tick. knownOrderIds is null after a button press.
        BeverageFetchTask task = new BeverageFetchTask(BeveragesActivity.this, sessionId, knownOrderIds, fontSize, true, soundEnabled, showTableNames, null);
        TaskRunner runner = new TaskRunner(task);
        runner.execute();
    }

    // Mark the selected order as processed
    public void btnEvadiComandaClick(View view)
    {
        if (selectedOrder != null)
        {
            // Clearing both lists makes the next update treat every fetched order as new. With
            // sound on, it then plays once per order.
            displayedOrders = null;
            knownOrderIds = null;

            // The task runs in the background, and the panel is cleared at once without waiting
            // for its result. The cards are redrawn only on the next update.
            MarkDrinksServedTask task = new MarkDrinksServedTask(BeveragesActivity.this, selectedOrder.getId());
            TaskRunner runner = new TaskRunner(task);
            runner.execute();

            // clean ui
            selectedOrder = null;
            // An empty adapter blanks the drink list. selectedLayout still holds the old card, but
            // with selectedOrder null, selectOrder will not rebind it.
            ListView lstOrderDetails = BeveragesActivity.this.findViewById(ViewIds.lstOrderDetails);
            lstOrderDetails.setAdapter(new BeverageAdapter(BeveragesActivity.this, LayoutIds.itemOrderDetail, new ArrayList<>()));

            TextView txtOrderNotes = BeveragesActivity.this.findViewById(ViewIds.txtOrderNotes);
            txtOrderNotes.setVisibility(View.INVISIBLE);
        }
    }

    // Mark the selected items as processed
    public void btnEvadiParzialeClick(View view)
    {
        if (selectedOrder != null)
        {
            displayedOrders = null;
            knownOrderIds = null;

            // Only wrappers checked in the list are sent; with none checked, the task gets an
            // empty list.
            ArrayList<DrinkDelivery> selectedItems = new ArrayList<>();

            // Search for items selected by the user
            for (DrinkDeliverySelection item : selectableItems)
            {
                if (item.isSelected())
                    selectedItems.add(item.getDelivery());
            }

            MarkDrinksDeliveredTask task = new MarkDrinksDeliveredTask(BeveragesActivity.this, selectedItems);
            TaskRunner runner = new TaskRunner(task);
            runner.execute();

            // clean ui
            selectedOrder = null;
            ListView lstOrderDetails = BeveragesActivity.this.findViewById(ViewIds.lstOrderDetails);
            lstOrderDetails.setAdapter(new BeverageAdapter(BeveragesActivity.this, LayoutIds.itemOrderDetail, new ArrayList<>()));

            TextView txtOrderNotes = BeveragesActivity.this.findViewById(ViewIds.txtOrderNotes);
            txtOrderNotes.setVisibility(View.INVISIBLE);
        }
    }

    // Print the selected order
    public void btnStampaComandaClick(View view)
    {
        // Uses the font size and table-name option from the last update.
        if (selectedOrder != null)
            PrintHelper.printReceipt(BeveragesActivity.this, selectedOrder, fontSize, showTableNames);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutIds.activityBeverages);

        Intent intent = getIntent();
        // The session id comes from an intent extra keyed by a string resource and is sent with
        // every fetch.
        sessionId = intent.getStringExtra(getString(Strings.extraSessionId));

        // Starts polling right away, so the first fetch begins during onCreate.
        startRefreshing();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // No fetches are sent while the activity is not in the foreground.
        stopRefreshing();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restarts polling with an immediate fetch. Right after onCreate, this call finds the loop
        // already running and does nothing.
        startRefreshing();
    }
}
