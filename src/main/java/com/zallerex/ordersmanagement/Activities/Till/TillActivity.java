/*
 * Drives the till screen: while the activity is in the foreground, a main-thread handler reruns
 * loadData every 35 seconds, and each run starts a receipt task with the settings last stored
 * here. populateView stores the settings it receives and rebuilds the item list, plus one tile for
 * each table summary and each takeaway order. Tapping a table tile starts an order task, and
 * tapping a takeaway tile starts a bill task. showBillDialog and showReceiptDialog open the same
 * dialog type using the stored settings, so they reflect the last populateView call.
 */
package com.zallerex.ordersmanagement.Activities.Till;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

import app.adapter.TillItemAdapter;

import app.async.TaskRunner;

import app.dao.TableDao;

import app.till.dialogs.BillDialogFragment;

import app.tasks.LoadReceiptTask;
import app.tasks.LoadTillOrderTask;

import app.data.Bill;
import app.data.Table;
import app.data.TableSummary;
import app.data.TakeawayOrder;

import res.AppColors;
import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import app.tasks.LoadTakeawayBillTask;

public class TillActivity extends AppCompatActivity  {
  /**
   * Read from the launching intent and passed to the receipt and table-order tasks.
   */
  private String userId;

  // Values passed to the receipt loader and dialog
  private Integer dimensioneCaratteri = null;
  /**
   * Like the field above, these stay null until populateView runs, so the first refresh passes
   * nulls to the receipt task, and a dialog opened before then would get nulls too.
   */
  private Boolean servizioAttivo = null;
  private Boolean copertoAttivo = null;
  private Double costoCoperto = null;
  private Integer percentualeServizio = null;

  private String nomeRistorante, indirizzoRistorante, telefonoRistorante;
  /**
   * Unboxed when table labels are drawn; populateView assigns it from a primitive just before, so
   * it is non-null there.
   */
  private Boolean mostraNomiTavoli, scalaCostoIngrediente;

  // Refresh ogni 35 secondi
  private final int refreshIntervalMs = 35000;

  /**
   * Non-null only while refreshing is active; startRefresh and stopRefresh use it as the running
   * flag.
   */
  private Handler refreshHandler;
  /**
   * Kept because removeCallbacks needs the same Runnable instance that was posted.
   */
  private Runnable refreshRunnable;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Keeps the display on while this window is visible.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(LayoutIds.activityTill);

    Intent intent = getIntent();

    userId = intent.getStringExtra(getString(Strings.userIdExtra));

    // Inizia a refreshare ogni tanto
    startRefresh();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops posting refreshes while the activity is not in the foreground; onResume starts them
    // again.
    stopRefresh();
  }

  @Override
  public void onResume() {
    super.onResume();
    // onResume also follows onCreate, and the null check in startRefresh keeps this second call
    // from starting a second loop.
    startRefresh();
  }

  private void startRefresh() {
    if (refreshHandler == null) {
      refreshHandler = new Handler(Looper.getMainLooper());
      refreshRunnable = this::refreshAndReschedule;
      // Running the runnable directly loads at once; it then reposts itself, so after a resume the
      // next load comes 35 seconds later.
      refreshRunnable.run();
    }
  }

  private void stopRefresh() {
    if (refreshHandler != null) {
      refreshHandler.removeCallbacks(refreshRunnable);
      // Clearing these lets the next startRefresh build a new loop; otherwise its guard would
      // block restarting after a pause.
      refreshHandler = null;
      refreshRunnable = null;
    }
  }

  // Loads the data and schedules the next refresh
  private void refreshAndReschedule() {
    try {
      loadData();
    } finally {
      // The finally block reschedules even when loadData throws, so one failed load does not end
      // the loop. stopRefresh removes any pending post before clearing the handler.
      refreshHandler.postDelayed(refreshRunnable, refreshIntervalMs);
    }
  }

  // Loads the order of the selected table
  private void openOrder(TableSummary tableSummary, View view) {
    // Fetches the tapped table's order in the background by its table number.
    LoadTillOrderTask task = new LoadTillOrderTask(TillActivity.this,
            userId, tableSummary.getTableNumber());
    new TaskRunner(task).execute();
  }
  private void openBill(TakeawayOrder takeawayOrder, View view) {
    // Takeaway bills are loaded by order id rather than by table number.
    LoadTakeawayBillTask loader = new LoadTakeawayBillTask(TillActivity.this, takeawayOrder.getId());
    new TaskRunner(loader).execute();
  }

  // Loads the till data
  public void loadData() {
    // Passes the currently held settings: those from the previous populateView call, or nulls
    // before the first one.
    LoadReceiptTask task = new LoadReceiptTask(this,
            userId,
            copertoAttivo, costoCoperto,
            servizioAttivo, percentualeServizio, dimensioneCaratteri,
            nomeRistorante, indirizzoRistorante, telefonoRistorante,
            mostraNomiTavoli, scalaCostoIngrediente);
    new TaskRunner(task).execute();
  }

  // The showBillDialog method allows you to display the Bill when it belongs to an order
  public void showBillDialog(TakeawayOrder takeawayOrder)
  {
    // Shows nothing when the order or its bill is missing; otherwise the bill is linked back to
    // its order before it is handed to the dialog.
    if (takeawayOrder != null && takeawayOrder.getAccount() != null) {
      // The order details dialog
      BillDialogFragment billDialog = new BillDialogFragment();

      // Collega l'ordine al conto
      takeawayOrder.getAccount().setTakeaway(takeawayOrder);

      billDialog.bill = takeawayOrder.getAccount();
      billDialog.textSize = dimensioneCaratteri;
      billDialog.businessName = nomeRistorante;
      billDialog.businessAddress = indirizzoRistorante;
      billDialog.businessPhone = telefonoRistorante;
      billDialog.coverActive = copertoAttivo;
      billDialog.coverCost = costoCoperto;
      // Takeaway bills are shown with service off whatever the stored setting, while
      // showReceiptDialog passes the stored setting.
      billDialog.serviceActive = false;
      billDialog.servicePercent = percentualeServizio;
      billDialog.showTableNames = mostraNomiTavoli;
      billDialog.ingredientCostScale = scalaCostoIngrediente;
      billDialog.show(getSupportFragmentManager(), "MostraContoDialogFragment");
    }
  }
  /**
   * A null bill does nothing; both dialog methods use the same fragment tag.
   */
  public void showReceiptDialog(Bill bill)
  {
    if (bill != null) {
      // The order details dialog
      BillDialogFragment billDialog = new BillDialogFragment();
      billDialog.bill = bill;
      billDialog.textSize = dimensioneCaratteri;
      billDialog.coverActive = copertoAttivo;
      billDialog.coverCost = costoCoperto;
      billDialog.serviceActive = servizioAttivo;
      billDialog.servicePercent = percentualeServizio;
      billDialog.businessName = nomeRistorante;
      billDialog.businessAddress = indirizzoRistorante;
      billDialog.businessPhone = telefonoRistorante;
      billDialog.showTableNames = mostraNomiTavoli;
      billDialog.ingredientCostScale = scalaCostoIngrediente;
      billDialog.show(getSupportFragmentManager(), "MostraContoDialogFragment");
    }
  }

  // Fills the till view with the ordered items, the table summaries and the takeaway bills
  public void populateView(ArrayList settledItems,
                           ArrayList<TableSummary> tableSummaries,
                           ArrayList<TakeawayOrder> bills,
                           boolean coverActive, Double coverCost, boolean serviceActive, int servicePercent,
                           Integer textSize, String businessName, String businessAddress,
                           String businessPhone, boolean showTableNames, boolean ingredientCostScale) {

    // Stored first so later loadData calls and dialogs use these values; because several
    // parameters are primitives, those Boolean and Integer fields are non-null from here on.
    dimensioneCaratteri = textSize;
    copertoAttivo = coverActive;
    costoCoperto = coverCost;
    servizioAttivo = serviceActive;
    percentualeServizio = servicePercent;
    nomeRistorante = businessName;
    indirizzoRistorante = businessAddress;
    telefonoRistorante = businessPhone;
    mostraNomiTavoli = showTableNames;
    scalaCostoIngrediente = ingredientCostScale;

    // Order details list
    if (settledItems != null) {
      LinearLayout tillOrders = findViewById(ViewIds.tillOrdersLayout);
      // The section is hidden for an empty list and shown otherwise; a null list leaves the
      // section and its adapter untouched.
      if (settledItems.size() > 0) {
        tillOrders.setVisibility(View.VISIBLE);
      } else {
        tillOrders.setVisibility(View.GONE);
      }

      // Attach the custom ArrayAdapter to a ListView
      ListView listOfItems = findViewById(ViewIds.tillItemsList);
      if (listOfItems != null) {
        // The adapter is rebuilt with the new items on each call rather than updated in place.
        TillItemAdapter orderedItems = new TillItemAdapter(this, LayoutIds.tillItemRow, settledItems);
        listOfItems.setAdapter(orderedItems);
      }
    }

    if (tableSummaries != null) {
      // Tables summary
      FlexboxLayout flexBoxLayoutSummary = findViewById(ViewIds.tableSummaryFlexbox);
      // Removing the old tiles first stops each refresh from adding a duplicate set.
      flexBoxLayoutSummary.removeAllViewsInLayout();
      LayoutInflater inflater = getLayoutInflater();
      //Fill the summary by table in  FlexBoxLayout
      for (final TableSummary tableSummary : tableSummaries) {
        // Inflated with attachToRoot false so the flexbox supplies layout params; the tile is
        // added explicitly at the end of the loop.
        View view = inflater.inflate(LayoutIds.tableSummaryItem, flexBoxLayoutSummary, false);

        // Set the label containing the table number
        TextView tableLabel = view.findViewById(ViewIds.tableLabel);

        // Format the table label
        Table table = TableDao.findByNumber(this, tableSummary.getTableNumber());
        // For example, table 4 named Terrace shows "4 - Terrace" when names are enabled; with
        // names off, no matching table, or an empty name it shows "4".
        if (mostraNomiTavoli &&
                table != null && !table.getName().isEmpty()) {
          tableLabel.setText(tableSummary.getTableNumber() + " - " + table.getName());
        }
        else {
          tableLabel.setText(String.valueOf(tableSummary.getTableNumber()));
        }

        // Set the callback on the relative ORDER button
        LinearLayout tableButton = view.findViewById(ViewIds.tableButtonLayout);
        tableButton.setBackgroundResource(AppColors.tableBackground);
        tableButton.setOnClickListener(v -> {
          openOrder(tableSummary, v);
        });

        // Check if there is a total
        if (tableSummary.getTotal() > 0) {
          // Total and cover labels are made visible only for positive values; the total is the
          // number followed by the suffix resource.
          TextView billLabel = view.findViewById(ViewIds.billLabel);
          billLabel.setVisibility(View.VISIBLE);
          billLabel.setText(tableSummary.getTotal() + getString(Strings.totalSuffix));
        }
        // Check if there is the cover
        if (tableSummary.getCovers() > 0) {
          TextView coversLabel = view.findViewById(ViewIds.coversLabel);
          coversLabel.setVisibility(View.VISIBLE);
          coversLabel.setText(getString(Strings.coversFormat, tableSummary.getCovers()));
        }

        flexBoxLayoutSummary.addView(view);
      }

      // Takeaway tiles come after the table tiles and are built only inside this block, so they
      // appear only when table summaries were supplied.
      for (final TakeawayOrder takeawayOrder : bills) {
        View view = inflater.inflate(LayoutIds.tableSummaryItem, flexBoxLayoutSummary, false);

        // Set the label
        TextView tableLabel = view.findViewById(ViewIds.tableLabel);
        tableLabel.setText(getString(Strings.takeawayLabel));

        LinearLayout tableButton = view.findViewById(ViewIds.tableButtonLayout);
        // Takeaway tiles use their own background, and each one carries the same label, so the
        // recipient name below is what tells them apart.
        tableButton.setBackgroundResource(AppColors.takeawayBackground);

        tableButton.setOnClickListener(v -> {
          openBill(takeawayOrder, v);
        });

        TextView textView = view.findViewById(ViewIds.billLabel);
        textView.setVisibility(View.VISIBLE);
        textView.setText(takeawayOrder.getRecipientName());

        flexBoxLayoutSummary.addView(view);
      }
    }

  }

}
