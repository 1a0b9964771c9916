/*
 * Robolectric tests for the statistics screen's daily, monthly and annual tabs. Before each test,
 * a local database is filled with two course types, two drink types and their items. Each test
 * then stores settled bills in the backend, opens the screen, picks a date through the spinners
 * and presses a tab's load button. The helpers flatten the totals, the expandable lists and the
 * graph series into strings, so whole results can be compared at once. The lists name items from
 * the local menu, so a bill item that the menu lacks is not shown.
 */
package com.zallerex.ordersmanagement.Activities.Statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;
import com.zallerex.ordersmanagement.BackendTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.BeverageType;
import app.data.CourseType;
import app.data.Dish;
import app.data.Drink;
import app.orders.db.OrdersDbOps;
import res.ViewIds;

public class StatisticsActivityTest extends BackendTest {

    /** The local menu: two course types and two drink types, with their dishes and drinks. */
    @Before
    public void localMenu() throws Exception {
        // The types go in before the dishes and drinks, which refer to them by Id.
        insert(CourseType.fromJson(record("pasta").put("Descrizione", "Pasta")));
        insert(CourseType.fromJson(record("grill").put("Descrizione", "Grill")));
        insert(BeverageType.fromJson(record("wines").put("Descrizione", "Wines")));
        insert(BeverageType.fromJson(record("waters").put("Descrizione", "Waters")));
        insert(Dish.fromJson(item("dish-carbonara", "Carbonara", 5).put("IdTipoPortata", "pasta")));
        insert(Dish.fromJson(item("dish-lasagne", "Lasagne", 5).put("IdTipoPortata", "pasta")));
        insert(Dish.fromJson(item("dish-steak", "Steak", 5).put("IdTipoPortata", "grill")));
        insert(Drink.fromJson(item("drink-red", "Red wine", 5).put("IdTipoBevanda", "wines")));
        insert(Drink.fromJson(item("drink-still", "Still water", 5).put("IdTipoBevanda", "waters")));
    }

    /**
     * Writes through OrdersDbOps into the test application's local orders database.
     */
    private static void insert(app.model.DbEntity entity) {
        OrdersDbOps.insert(RuntimeEnvironment.getApplication(), entity);
    }

    /**
     * A bill of the account settled at that time, as the stand-in stores it: paid, discount and
     * covers, one order of the dishes and drinks named (by local Id), at a table, a takeaway
     * ticket or the counter.
     */
    private void settled(String id, String time, String where, double paid, double discount, int covers, String... items) throws Exception {
        // Items are sorted by prefix alone: anything not starting with "drink-" becomes a dish
        // delivery, including ids the menu lacks, such as "dish-unknown".
        JSONArray dishes = new JSONArray(), drinks = new JSONArray();
        for (String item : items) {
            if (item.startsWith("drink-")) {
                drinks.put(new JSONObject().put("IdBevanda", item));
            } else {
                dishes.put(new JSONObject().put("IdPortata", item));
            }
        }
        // Every cover is marked paid and gets an Id derived from the bill, so bills never share
        // cover Ids.
        JSONArray coverList = new JSONArray();
        for (int i = 0; i < covers; i++) {
            coverList.put(new JSONObject().put("Id", id + "-cover" + i).put("Pagato", true));
        }
        // Only table bills get an IdTavolo. Takeaway and counter bills both carry a JSON null
        // there, so the two are told apart only by the takeaway ticket added below.
        JSONObject bill = new JSONObject().put("Id", id).put("IdUtente", TOKEN).put("DataSaldato", time).put("Incasso", paid)
                .put("Sconto", discount).put("IdTavolo", where.equals("table") ? "table-1" : JSONObject.NULL).put("Coperti", coverList)
                .put("Comande", new JSONArray().put(new JSONObject().put("Id", id + "-order").put("ConsegnePortata", dishes).put("ConsegneBevanda", drinks)));
        backend.kind("conto").put(id, bill);
        if (where.equals("takeaway")) {
            backend.kind("asporto").put(id + "-ticket", new JSONObject().put("Id", id + "-ticket").put("IdConto", id));
        }
    }

    /** Picks a value in one of the screen's spinners and lets it report the selection. */
    private static void pick(StatisticsActivity activity, int spinner, int value) {
        Spinner view = activity.findViewById(spinner);
        // The spinner holds integers, so the value is looked up by equality. A year, month or day
        // that is not offered gives -1, and the assert catches it.
        int position = ((ArrayAdapter) view.getAdapter()).getPosition(value);
        assertTrue("no " + value + " to pick", position >= 0);
        view.setSelection(position);
        // Running the main looper delivers the selection to the screen's listener, which refreshes
        // dependent spinners such as the day list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a load button and waits until the answer has been shown (the button is enabled again). */
    private static void load(StatisticsActivity activity, int button) {
        View view = activity.findViewById(button);
        assertTrue(view.performClick());
        // The button is disabled while the request runs, so once it is enabled again the results
        // are on screen.
        assertFalse(view.isEnabled());
        waitUntil(view::isEnabled);
    }

    /** The rows a statistics list shows: group headers ("type total") and items ("name count"). */
    private static List<String> rows(StatisticsActivity activity, int id) {
        ExpandableListView list = activity.findViewById(id);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A list with no adapter yields no rows, the same as an empty one.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A plain TextView row is read whole. Any other row is read as its label, a space,
            // then its value, e.g. "Pasta 3".
            if (row instanceof TextView) {
                rows.add(((TextView) row).getText().toString());
            } else {
                rows.add(text(row, ViewIds.statisticsLabel) + " " + text(row, ViewIds.statisticsValue));
            }
        }
        return rows;
    }

    /** A chart's series as "title: y1 y2 ...", the x values checked to run 1, 2, 3, ... */
    private static List<String> series(StatisticsActivity activity, int id) {
        List<String> shown = new ArrayList<>();
        for (Series<?> series : ((GraphView) activity.findViewById(id)).getSeries()) {
            StringBuilder line = new StringBuilder(String.valueOf(series.getTitle())).append(":");
            Iterator<? extends DataPointInterface> points = series.getValues(series.getLowestValueX(), series.getHighestValueX());
            // The x values must run 1, 2, 3 with no gaps, so each y value's position matches its
            // day or month.
            for (int x = 1; points.hasNext(); x++) {
                DataPointInterface point = points.next();
                assertEquals(x, point.getX(), 0);
                // Whole y values are printed without a decimal part, so 40.0 becomes "40" while
                // 4.5 stays "4.5".
                line.append(' ').append(point.getY() == Math.rint(point.getY()) ? String.valueOf((long) point.getY()) : String.valueOf(point.getY()));
            }
            shown.add(line.toString());
        }
        return shown;
    }

    private static void selectTab(StatisticsActivity activity, int position) {
        TabLayout tabs = activity.findViewById(ViewIds.tlStatistics);
        tabs.getTabAt(position).select();
        // The looper is run so the tab change reaches its listener before the tab's spinners are
        // used.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dailyTabShowsTheChosenDaysTakingsCountsAndItemsByType() throws Exception {
        // Worked totals for the 15th: table 42.50, takeaway 12.00 and counter 5.00 make 59.50.
        // Only b1 carries a discount, 2.50. b4 falls on the 16th and is not counted.
        settled("b1", "2016-03-15T13:10:00", "table", 42.5, 2.5, 3, "dish-carbonara", "dish-carbonara", "dish-steak", "drink-still", "drink-still");
        settled("b2", "2016-03-15T19:30:00", "takeaway", 12, 0, 0, "dish-carbonara", "dish-unknown");
        settled("b3", "2016-03-15T21:00:00", "counter", 5, 0, 0, "drink-red");
        settled("b4", "2016-03-16T12:00:00", "table", 100, 0, 4, "dish-lasagne");
        StatisticsActivity activity = startSection(StatisticsActivity.class);
        pick(activity, ViewIds.spAnnoStatistiche, 2016);
        pick(activity, ViewIds.spMeseStatistiche, 3);
        pick(activity, ViewIds.spGiornoStatistiche, 15);

        load(activity, ViewIds.btnGraficoMese);

        assertEquals("42.50 €", text(activity, ViewIds.txtTabMensile));
        assertEquals("12.00 €", text(activity, ViewIds.txtAspMensile));
        assertEquals("5.00 €", text(activity, ViewIds.txtBankMensile));
        assertEquals("59.50 €", text(activity, ViewIds.txtTotaMensile));
        assertEquals("2.50 €", text(activity, ViewIds.txtFatt2ins));
        assertEquals("3", text(activity, ViewIds.txtNumSco));
        assertEquals("3", text(activity, ViewIds.txtNumTavIns));
        assertEquals("3", text(activity, ViewIds.txtNumCoperti));
        // Types by name, items by count; the dish the local menu does not know is left out.
        assertEquals(Arrays.asList("Grill 1", "Steak 1", "Pasta 3", "Carbonara 3"), rows(activity, ViewIds.listElencoSottocategoriePiattiMese));
        assertEquals(Arrays.asList("Waters 2", "Still water 2", "Wines 1", "Red wine 1"), rows(activity, ViewIds.listElencoCategorieBevandeMese));

        // Nothing was settled on the 17th, so every figure is zero and both lists are empty.
        pick(activity, ViewIds.spGiornoStatistiche, 17);
        load(activity, ViewIds.btnGraficoMese);

        assertEquals("0.00 €", text(activity, ViewIds.txtTotaMensile));
        assertEquals("0", text(activity, ViewIds.txtNumTavIns));
        assertEquals(Arrays.asList(), rows(activity, ViewIds.listElencoSottocategoriePiattiMese));
        assertEquals(Arrays.asList(), rows(activity, ViewIds.listElencoCategorieBevandeMese));
    }

    @Test
    public void monthlyTabShowsTheMonthsFiguresAndOnePointPerDay() throws Exception {
        settled("b1", "2016-02-03T13:10:00", "table", 40, 4, 2, "dish-carbonara", "drink-red");
        settled("b2", "2016-02-03T20:00:00", "counter", 6, 0, 0, "drink-still");
        settled("b3", "2016-02-29T20:00:00", "takeaway", 15, 1, 0, "dish-lasagne", "dish-lasagne");
        settled("b4", "2016-03-01T12:00:00", "table", 99, 0, 5, "dish-steak");
        StatisticsActivity activity = startSection(StatisticsActivity.class);
        selectTab(activity, 1);
        pick(activity, ViewIds.spAnnoStatMensili, 2016);
        pick(activity, ViewIds.spMeseStatMensili, 2);

        load(activity, ViewIds.btnGraficoData);

        // February 2016 takes b1 to b3: 40 + 6 + 15 = 61.00 in takings, and discounts of 4 + 1 =
        // 5.00. b4 falls in March and is left out.
        assertEquals("61.00 €", text(activity, ViewIds.txtInc));
        assertEquals("40.00 €", text(activity, ViewIds.txtTab));
        assertEquals("15.00 €", text(activity, ViewIds.txtAsp));
        assertEquals("6.00 €", text(activity, ViewIds.txtBank));
        assertEquals("5.00 €", text(activity, ViewIds.txtFatt2dir));
        assertEquals("3", text(activity, ViewIds.txtNumOrdStat));
        assertEquals("2", text(activity, ViewIds.txtNumCopStat));
        assertEquals("3", text(activity, ViewIds.txtNumTavStat));
        assertEquals(Arrays.asList("Pasta 3", "Lasagne 2", "Carbonara 1"), rows(activity, ViewIds.listElencoSottocategoriePiattiData));
        assertEquals(Arrays.asList("Waters 1", "Still water 1", "Wines 1", "Red wine 1"), rows(activity, ViewIds.listElencoCategorieBevandeData));
        // February 2016 has 29 days: one bar per day in each series, the totals on the sales chart.
        String zeros = " 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0";
        assertEquals(Arrays.asList("Tables: 0 0 40" + zeros + " 0", "Takeaway: 0 0 0" + zeros + " 15",
                "Counter: 0 0 6" + zeros + " 0", "Total: 0 0 46" + zeros + " 15"), series(activity, ViewIds.graphicReportDay));
        // The sales series has no title, and String.valueOf turns that into "null".
        assertEquals(Arrays.asList("null: 0 0 46" + zeros + " 15"), series(activity, ViewIds.graphicSalesDay));
        GraphView sales = activity.findViewById(ViewIds.graphicSalesDay);
        // The x axis ends one past the last day (29 + 1). The y axis ends at the largest daily
        // total, day 3's 40 + 6.
        assertEquals(30, sales.getViewport().getMaxX(false), 0);
        assertEquals(46, sales.getViewport().getMaxY(false), 0);
    }

    @Test
    public void annualTabShowsTheYearsFiguresAndOnePointPerMonth() throws Exception {
        settled("b1", "2016-01-20T13:10:00", "table", 30, 0, 2, "dish-steak");
        settled("b2", "2016-01-31T20:00:00", "takeaway", 10, 0, 0, "dish-carbonara");
        settled("b3", "2016-12-01T20:00:00", "counter", 4.5, 0.5, 0, "drink-red", "drink-red");
        settled("b4", "2017-01-01T12:00:00", "table", 99, 0, 5, "dish-steak");
        StatisticsActivity activity = startSection(StatisticsActivity.class);
        selectTab(activity, 2);
        pick(activity, ViewIds.spAnnoStatAnnuali, 2016);

        load(activity, ViewIds.btnGraficoStatistiche);

        // 2016 takes b1 to b3: 30 + 10 + 4.5 = 44.50. b4 is dated 2017 and is excluded.
        assertEquals("44.50 €", text(activity, ViewIds.txtInc2));
        assertEquals("30.00 €", text(activity, ViewIds.txtInc5));
        assertEquals("10.00 €", text(activity, ViewIds.txtInc3));
        assertEquals("4.50 €", text(activity, ViewIds.txtInc4));
        assertEquals("0.50 €", text(activity, ViewIds.txtFatt2));
        assertEquals("3", text(activity, ViewIds.txtNumOrd));
        assertEquals("2", text(activity, ViewIds.txtNumCop));
        assertEquals("3", text(activity, ViewIds.txtNumTav));
        assertEquals(Arrays.asList("Grill 1", "Steak 1", "Pasta 1", "Carbonara 1"), rows(activity, ViewIds.listElencoSottocategoriePiatti));
        assertEquals(Arrays.asList("Wines 2", "Red wine 2"), rows(activity, ViewIds.listElencoCategorieBevande));
        // Both January bills land on the first point (30 at the table and 10 as takeaway, 40 in
        // total). The December counter bill lands on the twelfth point.
        assertEquals(Arrays.asList("Tables: 30 0 0 0 0 0 0 0 0 0 0 0", "Takeaway: 10 0 0 0 0 0 0 0 0 0 0 0",
                "Counter: 0 0 0 0 0 0 0 0 0 0 0 4.5", "Total: 40 0 0 0 0 0 0 0 0 0 0 4.5"), series(activity, ViewIds.graphicReport));
        assertEquals(Arrays.asList("null: 40 0 0 0 0 0 0 0 0 0 0 4.5"), series(activity, ViewIds.graphicSales));
        // Twelve months give an x axis that ends at 13, one past the last point.
        assertEquals(13, ((GraphView) activity.findViewById(ViewIds.graphicReport)).getViewport().getMaxX(false), 0);
    }

    @Test
    public void deleteAsksFirstThenTheTabReloadsEmpty() throws Exception {
        settled("b1", "2016-03-15T13:10:00", "table", 42.5, 0, 3, "dish-carbonara");
        StatisticsActivity activity = startSection(StatisticsActivity.class);
        pick(activity, ViewIds.spAnnoStatistiche, 2016);
        pick(activity, ViewIds.spMeseStatistiche, 3);
        pick(activity, ViewIds.spGiornoStatistiche, 15);
        load(activity, ViewIds.btnGraficoMese);
        assertEquals("42.50 €", text(activity, ViewIds.txtTotaMensile));

        assertTrue(activity.findViewById(ViewIds.btnEliminaStatistiche).performClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button dismisses the dialog, and the bill stays in the backend.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.kind("conto").containsKey("b1"));

        assertTrue(activity.findViewById(ViewIds.btnEliminaStatistiche).performClick());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // After confirming, the tab reloads by itself, and zero takings mark that the reload has
        // finished.
        waitUntil(() -> text(activity, ViewIds.txtTotaMensile).equals("0.00 €"));

        assertTrue(backend.kind("conto").isEmpty());
        assertEquals("0", text(activity, ViewIds.txtNumCoperti));
        assertEquals(Arrays.asList(), rows(activity, ViewIds.listElencoSottocategoriePiattiMese));
    }

    @Test
    public void dayListFollowsTheChosenYearAndMonth() {
        StatisticsActivity activity = startSection(StatisticsActivity.class);
        Spinner days = activity.findViewById(ViewIds.spGiornoStatistiche);
        pick(activity, ViewIds.spAnnoStatistiche, 2016);
        pick(activity, ViewIds.spMeseStatistiche, 2);
        // The day count follows both year and month: the leap year 2016 gives February 29 days,
        // 2017 gives 28, April has 30 and December has 31.
        assertEquals(29, days.getCount());
        pick(activity, ViewIds.spAnnoStatistiche, 2017);
        assertEquals(28, days.getCount());
        pick(activity, ViewIds.spMeseStatistiche, 4);
        assertEquals(30, days.getCount());
        pick(activity, ViewIds.spMeseStatistiche, 12);
        assertEquals(31, days.getCount());
    }
}
