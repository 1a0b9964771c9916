/*
 * Robolectric tests that drive the orders screen end to end: they seed menu items, tables and
 * bills into the local database and into the test backend, start the activity, and then act
 * through its tabs, tiles, buttons and dialogs. Seeding helpers write each record locally through
 * OrdersDbOps and, for tables, dishes and drinks, also under a backend kind, so that both sides
 * agree on the same ids. View helpers walk the view tree by text or id and idle the main looper
 * after each action, so queued UI work runs before the next assertion. Checks read back what the
 * screen shows, what landed in the backend's JSON records, the latest toast, and the pages the
 * print shadows captured.
 */
package com.zallerex.ordersmanagement.Activities.Orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.zallerex.ordersmanagement.BackendTest;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.SettingsApi;
import app.data.BeverageType;
import app.data.CourseType;
import app.data.Dish;
import app.data.Drink;
import app.data.DrinkDelivery;
import app.data.Ingredient;
import app.data.Table;
import app.orders.db.OrdersDbOps;
import app.orders.dialogs.ImageInfoDialog;
import app.orders.dialogs.IngredientsDialog;
import app.orders.dialogs.ItemPickerDialog;
import app.orders.dialogs.NoteEntryDialog;
import app.orders.dialogs.SelectOrderDialog;
import app.orders.dialogs.SelectItemDialog;
import app.orders.dialogs.TextEntryDialog;
import printer.ShadowPdfDocument;
import printer.ShadowPrintManager;
import res.Strings;
import res.ViewIds;

public class OrdersActivityTest extends BackendTest {
    /**
     * Context shared by every helper for the local database and for resolving string resources, so
     * expected texts follow the current locale.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Random UUID strings keep records created in one test from colliding, so helpers can be
     * called many times per test.
     */
    private static String id() {
        return UUID.randomUUID().toString();
    }

    /**
     * Inserts an active table locally and stores its JSON under the "tavolo" kind, so the screen
     * lists it and the backend accepts bills or moves that name it.
     */
    private Table table(int number, String name) throws Exception {
        Table table = new Table();
        table.setId(id());
        table.setUserId(TOKEN);
        table.setName(name);
        table.setTableNumber(number);
        table.setActive(true);
        table.setLastModified(new Date());
        OrdersDbOps.insert(app, table);
        backend.kind("tavolo").put(table.getId(), table.toJson());
        return table;
    }

    /**
     * Course types are only written locally, which is enough for the menu to group dishes under
     * them.
     */
    private CourseType courseType(String description) {
        CourseType type = new CourseType();
        type.setId(id());
        type.setUserId(TOKEN);
        type.setDescription(description);
        type.setLastModified(new Date());
        OrdersDbOps.insert(app, type);
        return type;
    }

    /**
     * Like courseType, the drink type exists only in the local database.
     */
    private BeverageType drinkType(String description) {
        BeverageType type = new BeverageType();
        type.setId(id());
        type.setUserId(TOKEN);
        type.setDescription(description);
        type.setLastModified(new Date());
        OrdersDbOps.insert(app, type);
        return type;
    }

    /**
     * The dish is linked to its course type by id and also stored under "portata", so bills posted
     * to the backend can refer to it.
     */
    private Dish dish(CourseType type, String name, double cost) {
        Dish dish = new Dish();
        dish.setId(id());
        dish.setUserId(TOKEN);
        dish.setCourseTypeId(type.getId());
        dish.setName(name);
        dish.setDescription("");
        dish.setCost(cost);
        dish.setActive(true);
        dish.setLastModified(new Date());
        OrdersDbOps.insert(app, dish);
        backend.kind("portata").put(dish.getId(), dish.toJson());
        return dish;
    }

    /**
     * Same as dish but for drinks, stored under "bevanda" and linked through the drink type id.
     */
    private Drink drink(BeverageType type, String name, double cost) {
        Drink drink = new Drink();
        drink.setId(id());
        drink.setUserId(TOKEN);
        drink.setTypeId(type.getId());
        drink.setName(name);
        drink.setDescription("");
        drink.setCost(cost);
        drink.setActive(true);
        drink.setLastModified(new Date());
        OrdersDbOps.insert(app, drink);
        backend.kind("bevanda").put(drink.getId(), drink.toJson());
        return drink;
    }

    /**
     * Ingredients are only written locally, each costing 1; the ingredients dialog lists them by
     * description.
     */
    private Ingredient ingredient(String description) {
        Ingredient ingredient = new Ingredient();
        ingredient.setId(id());
        ingredient.setUserId(TOKEN);
        ingredient.setDescription(description);
        ingredient.setCost(1);
        ingredient.setActive(true);
        ingredient.setLastModified(new Date());
        OrdersDbOps.insert(app, ingredient);
        return ingredient;
    }

    /** Changes one of the account's settings on the stand-in (which creates them on first use). */
    private void setting(String name, String value) throws Exception {
        // Fetching the settings first makes the records exist, so the loop below has something to
        // change; a name that is never found leaves every setting as it was, without any error.
        SettingsApi.getSettings(TOKEN);
        for (JSONObject setting : backend.kind("impostazione").values()) {
            if (name.equals(setting.getString("Nome"))) {
                setting.put("Valore", value);
            }
        }
    }

    /**
     * Posts raw JSON straight to the backend, bypassing the app, and fails the test unless the
     * answer is HTTP 200.
     */
    private void post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** An open bill as the app sends it: one order of the given dishes and drinks, and its covers. */
    private JSONObject bill(Table table, int covers, Object... items) throws Exception {
        // Every item that is not a Dish is cast to Drink, so callers may pass only dishes and
        // drinks; each gets its own fresh delivery Id.
        JSONArray courses = new JSONArray();
        JSONArray drinks = new JSONArray();
        for (Object item : items) {
            if (item instanceof Dish) {
                courses.put(new JSONObject().put("Id", id()).put("IdPortata", ((Dish) item).getId()));
            } else {
                drinks.put(new JSONObject().put("Id", id()).put("IdBevanda", ((Drink) item).getId()));
            }
        }
        JSONArray coverList = new JSONArray();
        for (int i = 0; i < covers; i++) {
            coverList.put(new JSONObject().put("Id", id()));
        }
        JSONObject bill = new JSONObject().put("Id", id()).put("IdUtente", TOKEN).put("Coperti", coverList)
                .put("Comande", new JSONArray().put(new JSONObject().put("Id", id()).put("Cameriere", "Anna")
                        .put("ConsegnePortata", courses).put("ConsegneBevanda", drinks)));
        // With a null table nothing is posted and the JSON is only returned, which is how takeaway
        // nests it as its Conto.
        if (table != null) {
            post("conto/aggiungicontotavoli", bill.put("IdTavolo", table.getId()));
        }
        return bill;
    }

    /**
     * A takeaway carries its bill inline, built with no table and no covers, so its tile later
     * shows "0" covers.
     */
    private void takeaway(String customer, Object... items) throws Exception {
        post("asporto/aggiungiasportotavoli", new JSONObject().put("Id", id()).put("IdUtente", TOKEN)
                .put("NominativoDestinatario", customer).put("Conto", bill(null, 0, items)));
    }

    /**
     * Returns the first "conto" record for the table that has no DataSaldato, or null when every
     * bill of that table is settled or none exists.
     */
    private JSONObject openBill(Table table) throws Exception {
        for (JSONObject bill : backend.kind("conto").values()) {
            if (table.getId().equals(bill.optString("IdTavolo")) && bill.isNull("DataSaldato")) {
                return bill;
            }
        }
        return null;
    }

    private static FlexboxLayout tiles(OrdersActivity activity) {
        return activity.findViewById(ViewIds.flexTables);
    }

    /** The view's text, or "" while it is hidden. */
    private static String visibleText(View view, int id) {
        TextView text = view.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** The texts of every text view under the view, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Each tile as "label|total|covers". */
    private static List<String> tileTexts(OrdersActivity activity) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tiles(activity).getChildCount(); i++) {
            View tile = tiles(activity).getChildAt(i);
            texts.add(visibleText(tile, ViewIds.txtTableNumber) + "|" + visibleText(tile, ViewIds.txtTableTotal) + "|"
                    + visibleText(tile, ViewIds.txtTableCovers));
        }
        return texts;
    }

    /**
     * startSection comes from the base class; waiting for at least one tile ensures the
     * asynchronous table load has finished before any test acts.
     */
    private OrdersActivity open() {
        OrdersActivity activity = startSection(OrdersActivity.class);
        waitUntil(() -> tiles(activity).getChildCount() > 0);
        return activity;
    }

    /**
     * Selecting a tab only queues the page switch; idling the main looper runs it, so the chosen
     * page's views exist afterwards.
     */
    private static void tab(OrdersActivity activity, int position) {
        ((TabLayout) activity.findViewById(ViewIds.tabLayout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks one of the dialog's standard buttons, such as BUTTON_POSITIVE, then lets the queued
     * reactions run.
     */
    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the screen's button with the text of the given string. */
    private static void press(OrdersActivity activity, int text) {
        assertTrue(press(activity.getWindow().getDecorView(), activity.getString(text)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first and clicks only the first Button whose text matches, so a second button
     * with the same text is never reached.
     */
    private static boolean press(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            assertTrue(view.performClick());
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (press(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Idles first so that a fragment transaction committed by the last click has run; the
     * unchecked cast gives null when no fragment has the tag and fails at the caller if the type
     * differs.
     */
    private static <T extends DialogFragment> T dialog(OrdersActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Compares against the tile's visible number text, which for the takeaway tile is the takeaway
     * label; the thrown error lists every tile to show what was there.
     */
    private static void tapTile(OrdersActivity activity, String label) {
        for (int i = 0; i < tiles(activity).getChildCount(); i++) {
            View tile = tiles(activity).getChildAt(i);
            if (visibleText(tile, ViewIds.txtTableNumber).equals(label)) {
                assertTrue(tile.performClick());
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(label + " not in " + tileTexts(activity));
    }

    /**
     * Reads the cover counter with the base class's text helper; its value is a plain number such
     * as "2".
     */
    private static String covers(OrdersActivity activity) {
        return text(activity, ViewIds.txtCovers);
    }

    /** The rows the list shows, laid out as on the screen. */
    private static List<View> rows(ExpandableListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Each row is cast to TextView, which holds for group headers and item rows alike in these
     * lists.
     */
    private static List<String> rowTexts(ExpandableListView list) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(((TextView) row).getText().toString());
        }
        return texts;
    }

    /**
     * Clicking an item row is what adds it to the order; the error lists every row text when the
     * item is not shown.
     */
    private static void tapRow(ExpandableListView list, String text) {
        for (View row : rows(list)) {
            if (((TextView) row).getText().toString().equals(text)) {
                assertTrue(row.performClick());
                return;
            }
        }
        throw new AssertionError(text + " not in " + rowTexts(list));
    }

    /**
     * Visits tab 1 for courses and tab 2 for drinks, waiting each time for the list's adapter,
     * which arrives after the menu loads.
     */
    private static void addFromMenu(OrdersActivity activity, String course, String drink) {
        tab(activity, 1);
        ExpandableListView courses = activity.findViewById(ViewIds.listCourses);
        waitUntil(() -> courses.getExpandableListAdapter() != null);
        tapRow(courses, course);
        tab(activity, 2);
        ExpandableListView drinks = activity.findViewById(ViewIds.listDrinks);
        waitUntil(() -> drinks.getExpandableListAdapter() != null);
        tapRow(drinks, drink);
    }

    /**
     * Lists each ordered row as "quantity x label", where the label may span several lines for
     * ingredients and notes.
     */
    private static List<String> ordered(OrdersActivity activity, int flexId, int labelId) {
        FlexboxLayout rows = activity.findViewById(flexId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            labels.add(visibleText(row, ViewIds.txtQuantity) + " x " + visibleText(row, labelId));
        }
        return labels;
    }

    /** Ticks the named ingredients in the open ingredients dialog and confirms. */
    private void pickIngredients(OrdersActivity activity, String... names) {
        IngredientsDialog picker = dialog(activity, "IngredientiDialogFragment");
        ListView list = picker.getDialog().findViewById(ViewIds.ingredientList);
        waitUntil(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (List.of(names).contains(visibleText(row, ViewIds.ingredientName))) {
                row.findViewById(ViewIds.ingredientCheckBox).performClick();
            }
        }
        press(picker.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** Sends the order from the summary page and waits for the answer. */
    private static void send(OrdersActivity activity) {
        tab(activity, 3);
        View send = activity.findViewById(ViewIds.btnSendOrder);
        press(activity, Strings.orders_sendOrder);
        waitUntil(send::isEnabled);
    }

    /** Taps a busy table and waits for its open bill. */
    private static String openTable(OrdersActivity activity, String label) {
        return openTable(activity, label, activity.getString(Strings.labelTotal));
    }

    /** Taps a tile and waits until its bills show the text. */
    private static String openTable(OrdersActivity activity, String label, String shown) {
        tapTile(activity, label);
        View summary = activity.findViewById(ViewIds.layoutBillSummary);
        waitUntil(() -> texts(summary).contains(shown));
        return String.join("|", texts(summary));
    }

    /** Confirms the takeaway dialog of the pay and print buttons with its first takeaway. */
    private static void pickTakeaway(OrdersActivity activity) {
        SelectItemDialog picker = dialog(activity, "SelezionaAsportoDialogFragment");
        press(picker.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for one more printed page and gives its texts. */
    private static String printed(int before) {
        waitUntil(() -> ShadowPdfDocument.printedPages().size() > before);
        return String.join("|", ShadowPdfDocument.printedPages().get(before).texts);
    }

    @Test
    public void tablesPageShowsTheTablesTheirBillsAndTheTotals() throws Exception {
        // Window has no bill, so its tile must show no total and no covers.
        Dish pasta = dish(courseType("First courses"), "Pasta", 8.5);
        Drink water = drink(drinkType("Soft drinks"), "Water", 1.5);
        Table garden = table(2, "Garden");
        table(1, "Window");
        bill(garden, 3, pasta, water);
        takeaway("Rossi", pasta);

        OrdersActivity activity = open();

        // Garden's 10.0 is 8.5 for the pasta plus 1.5 for the water; the takeaway adds 8.5 with 0
        // covers, giving 3 covers and 18.5 in all.
        assertEquals(List.of("1||", "2|10.0 €|3 covers", app.getString(Strings.takeaway) + "|8.5 €|0"), tileTexts(activity));
        TextView totals = activity.findViewById(ViewIds.txtTotals);
        assertEquals(app.getString(Strings.tablesTotals, 3, 18.5), totals.getText().toString());
        assertEquals(View.VISIBLE, totals.getVisibility());
    }

    @Test
    public void coursesAndDrinksPagesShowTheMenuByTypeFilteredAndTappedItemsJoinTheOrder() throws Exception {
        CourseType firsts = courseType("First courses");
        dish(firsts, "Risotto", 9);
        dish(firsts, "Pasta", 8.5);
        dish(courseType("Desserts"), "Tiramisu", 5);
        BeverageType soft = drinkType("Soft drinks");
        drink(soft, "Water", 1.5);
        drink(soft, "Cola", 2.5);
        OrdersActivity activity = open();

        tab(activity, 1);
        ExpandableListView courses = activity.findViewById(ViewIds.listCourses);
        waitUntil(() -> courses.getExpandableListAdapter() != null);
        // Type groups appear sorted by description and items sorted by name within each group,
        // with every group already expanded.
        assertEquals(List.of("Desserts", "Tiramisu", "First courses", "Pasta", "Risotto"), rowTexts(courses));
        type(activity, ViewIds.editCoursesFilter, "ris");
        waitUntil(() -> rowTexts(courses).size() == 3);
        // The filter hides items but keeps every group header, so Desserts stays as an empty
        // group.
        assertEquals(List.of("Desserts", "First courses", "Risotto"), rowTexts(courses));
        tapRow(courses, "Risotto");
        tapRow(courses, "Risotto");
        // Tapping the same item twice gives two separate rows of quantity 1 rather than one row of
        // 2.
        assertEquals(List.of("1 x Risotto", "1 x Risotto"), ordered(activity, ViewIds.flexOrderedCourses, ViewIds.txtCourse));

        tab(activity, 2);
        ExpandableListView drinks = activity.findViewById(ViewIds.listDrinks);
        waitUntil(() -> drinks.getExpandableListAdapter() != null);
        assertEquals(List.of("Soft drinks", "Cola", "Water"), rowTexts(drinks));
        type(activity, ViewIds.editDrinksFilter, "wat");
        waitUntil(() -> rowTexts(drinks).size() == 2);
        tapRow(drinks, "Water");
        assertEquals(List.of("1 x Water"), ordered(activity, ViewIds.flexOrderedDrinks, ViewIds.txtDrink));
    }

    @Test
    public void orderedItemsTakeQuantityExitNoteIngredientsAndPictureAndCanBeRemoved() throws Exception {
        // An 8 by 8 PNG saved as the dish photo lets the picture dialog show an image.
        Dish pasta = dish(courseType("First courses"), "Pasta", 8.5);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        pasta.setPhoto(photo.toByteArray());
        OrdersDbOps.updateById(app, pasta, pasta.getId());
        drink(drinkType("Soft drinks"), "Water", 1.5);
        ingredient("Cheese");
        ingredient("Onion");
        OrdersActivity activity = open();
        tab(activity, 1);
        ExpandableListView courses = activity.findViewById(ViewIds.listCourses);
        waitUntil(() -> courses.getExpandableListAdapter() != null);
        tapRow(courses, "Pasta");
        View row = ((ViewGroup) activity.findViewById(ViewIds.flexOrderedCourses)).getChildAt(0);

        // Starting from 1, two increases and one decrease leave a quantity of 2.
        click(row, ViewIds.btnIncrease);
        click(row, ViewIds.btnIncrease);
        click(row, ViewIds.btnDecrease);
        click(row, ViewIds.rbExitTwo);
        click(row, ViewIds.btnCourseNote);
        NoteEntryDialog note = dialog(activity, "NotePortataDialogFragment");
        ((EditText) note.getDialog().findViewById(ViewIds.textInput)).setText("no salt");
        press(note.getDialog(), DialogInterface.BUTTON_POSITIVE);
        click(row, ViewIds.btnAddIngredients);
        pickIngredients(activity, "Cheese");
        click(row, ViewIds.btnRemoveIngredients);
        pickIngredients(activity, "Onion");
        click(row, ViewIds.imgCourse);
        ImageInfoDialog picture = dialog(activity, "DettagliDialogFragment");
        assertEquals("Pasta", ((TextView) picture.getDialog().findViewById(ViewIds.title)).getText().toString());
        assertTrue(((ImageView) picture.getDialog().findViewById(ViewIds.image)).getDrawable() != null);
        press(picture.getDialog(), DialogInterface.BUTTON_POSITIVE);

        // Leaving the page and coming back rebuilds the ordered rows, so the checks below prove
        // the state lives beyond the views.
        tab(activity, 3);
        tab(activity, 1);
        row = ((ViewGroup) activity.findViewById(ViewIds.flexOrderedCourses)).getChildAt(0);
        // The label stacks the quantity and name, added ingredients with "+", the without heading,
        // removed ingredients with "-", and the note in brackets.
        assertEquals(List.of("2 x Pasta\n+ Cheese\n" + app.getString(Strings.withoutIngredients) + "\n- Onion\n(no salt)"),
                ordered(activity, ViewIds.flexOrderedCourses, ViewIds.txtCourse));
        assertTrue(((RadioButton) row.findViewById(ViewIds.rbExitTwo)).isChecked());
        click(row, ViewIds.btnRemoveCourse);
        // Refusing the removal prompt keeps the row.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, ((ViewGroup) activity.findViewById(ViewIds.flexOrderedCourses)).getChildCount());
        // The same row view is clicked again; accepting this time removes it.
        click(row, ViewIds.btnRemoveCourse);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((ViewGroup) activity.findViewById(ViewIds.flexOrderedCourses)).getChildCount());

        tab(activity, 2);
        ExpandableListView drinks = activity.findViewById(ViewIds.listDrinks);
        waitUntil(() -> drinks.getExpandableListAdapter() != null);
        tapRow(drinks, "Water");
        row = ((ViewGroup) activity.findViewById(ViewIds.flexOrderedDrinks)).getChildAt(0);
        // From 1 a single increase gives the "2 x Water" below.
        click(row, ViewIds.btnIncrease);
        click(row, ViewIds.btnDrinkNote);
        TextEntryDialog drinkNote = dialog(activity, "NoteBevandaDialogFragment");
        ((EditText) drinkNote.getDialog().findViewById(ViewIds.textInput)).setText("ice");
        press(drinkNote.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("2 x Water\n(ice)"), ordered(activity, ViewIds.flexOrderedDrinks, ViewIds.txtDrink));
        click(row, ViewIds.btnRemoveDrink);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((ViewGroup) activity.findViewById(ViewIds.flexOrderedDrinks)).getChildCount());
    }

    @Test
    public void coversGoUpAndDownAndTheSummaryShowsTheOrderBeingTyped() throws Exception {
        table(4, "Terrace");
        dish(courseType("First courses"), "Pasta", 8.5);
        drink(drinkType("Soft drinks"), "Water", 1.5);
        OrdersActivity activity = open();
        tab(activity, 3);
        // With no table picked the summary holds only that message.
        assertEquals(List.of(app.getString(Strings.noTableSelected)), texts(activity.findViewById(ViewIds.layoutOrderSummary)));

        tab(activity, 0);
        tapTile(activity, "4");
        assertEquals("0", covers(activity));
        // Covers never go below zero: removing at 0 still shows 0, while three adds and one remove
        // give 2.
        press(activity, Strings.orders_removeCover);
        assertEquals("0", covers(activity));
        press(activity, Strings.orders_addCover);
        press(activity, Strings.orders_addCover);
        press(activity, Strings.orders_addCover);
        press(activity, Strings.orders_removeCover);
        assertEquals("2", covers(activity));
        addFromMenu(activity, "Pasta", "Water");
        tab(activity, 3);

        List<String> summary = texts(activity.findViewById(ViewIds.layoutOrderSummary));
        // The first summary line joins the table header with the covers label and count.
        assertEquals(app.getString(Strings.tableHeader, "4") + app.getString(Strings.labelCovers) + "2", summary.get(0));
        String rows = String.join("|", summary);
        // The summary ends with the total of 8.5 plus 1.5.
        assertTrue(rows, rows.contains("|Pasta|x1|8.5 €|") && rows.contains("|Water|x1|1.5 €|") && rows.endsWith("|Total||10.0 €"));
    }

    @Test
    public void sendingAnOrderCreatesOrExtendsTheTableBillOrTheTakeaway() throws Exception {
        Table window = table(1, "Window");
        Table garden = table(2, "Garden");
        Dish pasta = dish(courseType("First courses"), "Pasta", 8.5);
        Drink water = drink(drinkType("Soft drinks"), "Water", 1.5);
        JSONObject gardenBill = bill(garden, 3, pasta);
        OrdersActivity activity = open();

        tapTile(activity, "1");
        press(activity, Strings.orders_addCover);
        press(activity, Strings.orders_addCover);
        addFromMenu(activity, "Pasta", "Water");
        // The window table has no bill yet, so sending creates one with the two covers typed.
        send(activity);
        assertEquals(app.getString(Strings.orderSent), ShadowToast.getTextOfLatestToast());
        JSONObject created = openBill(window);
        assertEquals(2, created.getJSONArray("Coperti").length());
        JSONObject order = created.getJSONArray("Comande").getJSONObject(0);
        assertEquals(pasta.getId(), order.getJSONArray("ConsegnePortata").getJSONObject(0).getString("IdPortata"));
        // Without the delivered box ticked the course goes out with a null DataConsegna.
        assertTrue(order.getJSONArray("ConsegnePortata").getJSONObject(0).isNull("DataConsegna"));
        assertEquals(water.getId(), order.getJSONArray("ConsegneBevanda").getJSONObject(0).getString("IdBevanda"));
        waitUntil(() -> tileTexts(activity).contains("1|10.0 €|2 covers"));

        tapTile(activity, "2");
        // Opening a busy table loads its bill's 3 covers into the counter, which takes time, hence
        // the wait.
        waitUntil(() -> covers(activity).equals("3"));
        press(activity, Strings.orders_removeCover);
        addFromMenu(activity, "Pasta", "Water");
        send(activity);
        // Sending to a busy table extends its existing bill: the covers are replaced by the new
        // count of 2 and a second order is appended.
        JSONObject extended = backend.kind("conto").get(gardenBill.getString("Id"));
        assertEquals(2, extended.getJSONArray("Coperti").length());
        assertEquals(2, extended.getJSONArray("Comande").length());
        // 8.5 from the first order plus 8.5 and 1.5 from the new one give 18.5.
        waitUntil(() -> tileTexts(activity).contains("2|18.5 €|2 covers"));

        tapTile(activity, app.getString(Strings.takeaway));
        type(activity, ViewIds.editCustomerName, "Rossi");
        type(activity, ViewIds.editPickupHour, "19");
        // A minute of 5 is stored zero-padded as "19:05".
        type(activity, ViewIds.editPickupMinute, "5");
        addFromMenu(activity, "Pasta", "Water");
        send(activity);
        // Only one takeaway exists, so the first value is the one just sent.
        JSONObject takeaway = backend.kind("asporto").values().iterator().next();
        assertEquals("Rossi", takeaway.getString("NominativoDestinatario"));
        assertEquals("19:05", takeaway.getString("Ora"));
        assertEquals(1, backend.kind("conto").get(takeaway.getString("IdConto")).getJSONArray("Comande").length());
        waitUntil(() -> tileTexts(activity).contains(app.getString(Strings.takeaway) + "|10.0 €|0"));
    }

    @Test
    public void anOrderWithoutTableOrCustomerNameIsNotSentAndCancellingClearsIt() throws Exception {
        table(1, "Window");
        dish(courseType("First courses"), "Pasta", 8.5);
        drink(drinkType("Soft drinks"), "Water", 1.5);
        OrdersActivity activity = open();
        addFromMenu(activity, "Pasta", "Water");

        // No tile is selected yet, so the send is refused.
        send(activity);
        assertEquals(app.getString(Strings.noTableSelected), ShadowToast.getTextOfLatestToast());
        tab(activity, 0);
        tapTile(activity, app.getString(Strings.takeaway));
        send(activity);
        // The takeaway tile needs a customer name, and neither refusal reached the backend.
        assertEquals(app.getString(Strings.missingCustomerName), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.kind("conto").isEmpty() && backend.kind("asporto").isEmpty());

        // Cancelling returns to the tables tab, hides the customer fields, clears the ordered
        // items and resets the summary.
        press(activity, Strings.orders_cancelOrder);
        assertEquals(0, ((TabLayout) activity.findViewById(ViewIds.tabLayout)).getSelectedTabPosition());
        assertFalse(activity.findViewById(ViewIds.layoutCustomer).isShown());
        tab(activity, 1);
        assertEquals(0, ((ViewGroup) activity.findViewById(ViewIds.flexOrderedCourses)).getChildCount());
        tab(activity, 3);
        assertEquals(List.of(app.getString(Strings.noTableSelected)), texts(activity.findViewById(ViewIds.layoutOrderSummary)));
    }

    @Test
    public void tappingABusyTableShowsItsOpenBillWithServiceCoversDiscountAndTotal() throws Exception {
        setting("CopertoServizio", "true|true|2,0|10");
        Table garden = table(2, "Garden");
        JSONObject bill = bill(garden, 3, dish(courseType("First courses"), "Pasta", 8.5), drink(drinkType("Soft drinks"), "Water", 1.5));
        // A second drink delivery carrying only an Id and no IdBevanda is added to the stored
        // bill; the expected totals show it adds nothing.
        backend.kind("conto").get(bill.getString("Id")).put("Sconto", 2.0).getJSONArray("Comande").getJSONObject(0)
                .getJSONArray("ConsegneBevanda").put(new JSONObject().put("Id", "00000000-0000-0000-0000-000000000000"));
        OrdersActivity activity = open();
        // 10.0 for the items plus 1.0 service and 6.0 for three covers at 2.0, less the 2.0
        // discount, gives 15.0.
        assertEquals("2|15.0 €|3 covers", tileTexts(activity).get(0));

        String rows = openTable(activity, "2");
        assertEquals("3", covers(activity));
        assertTrue(rows, rows.startsWith(app.getString(Strings.labelOrder).trim() + " 1|"));
        assertTrue(rows, rows.contains("|Pasta|x1|8.5 €|") && rows.contains("|Water|x1|1.5 €|"));
        // The footer rows follow that same order: service, covers, discount, total.
        assertTrue(rows, rows.endsWith("|Service||1.0 €|Cover charge|x3|6.0 €|Discount||-2.0 €|Total||15.0 €"));
    }

    @Test
    public void payingSettlesTheBillOfATableAndOfATakeaway() throws Exception {
        setting("CopertoServizio", "true|true|2,0|10");
        Dish pasta = dish(courseType("First courses"), "Pasta", 8.5);
        JSONObject bill = bill(table(2, "Garden"), 3, pasta, drink(drinkType("Soft drinks"), "Water", 1.5));
        backend.kind("conto").get(bill.getString("Id")).put("Sconto", 2.0);
        takeaway("Rossi", pasta);
        JSONObject takeaway = backend.kind("asporto").values().iterator().next();
        JSONObject takeawayBill = backend.kind("conto").get(takeaway.getString("IdConto")).put("Sconto", 2.0);
        OrdersActivity activity = open();

        openTable(activity, "2");
        // Paying a table asks for confirmation before anything is sent.
        press(activity, Strings.orders_pay);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        JSONObject stored = backend.kind("conto").get(bill.getString("Id"));
        waitUntil(() -> !stored.isNull("DataSaldato") && stored.has("Incasso"));
        // The collected amount is the same 15.0 the bill screen showed.
        assertEquals(15.0, stored.getDouble("Incasso"), 0.001);
        waitUntil(() -> tileTexts(activity).get(0).equals("2||"));

        // A payment the backend does not record (the bill is gone there) is said so.
        openTable(activity, app.getString(Strings.takeaway), "Rossi");
        press(activity, Strings.orders_pay);
        // The bill is removed after pressing pay but before the takeaway is picked, so the payment
        // request reaches a backend without it.
        backend.kind("conto").remove(takeaway.getString("IdConto"));
        pickTakeaway(activity);
        waitUntil(() -> app.getString(Strings.paymentNotSaved).equals(ShadowToast.getTextOfLatestToast()));
        // The same JSON object is put back, so the checks below read the record the app updates.
        backend.kind("conto").put(takeaway.getString("IdConto"), takeawayBill);

        openTable(activity, app.getString(Strings.takeaway), "Rossi");
        press(activity, Strings.orders_pay);
        pickTakeaway(activity);
        waitUntil(() -> !takeawayBill.isNull("DataSaldato"));
        // 6.5 is the 8.5 dish less the 2.0 discount, with no service or covers added for the
        // takeaway.
        assertEquals(6.5, takeawayBill.getDouble("Incasso"), 0.001);
        waitUntil(() -> tileTexts(activity).get(1).equals(app.getString(Strings.takeaway) + "||"));
    }

    @Test
    public void movingABillTakesItToTheChosenTable() throws Exception {
        JSONObject bill = bill(table(2, "Garden"), 3, dish(courseType("First courses"), "Pasta", 8.5));
        Table hall = table(3, "Hall");
        Table bar = table(5, "Bar");
        OrdersActivity activity = open();

        openTable(activity, "2");
        press(activity, Strings.orders_moveBill);
        ItemPickerDialog picker = dialog(activity, "SpostaContoDialogFragment");
        Spinner tables = picker.getDialog().findViewById(ViewIds.tableSpinner);
        // The move picker lists the other tables, 3 and 5, and leaves out table 2, which holds the
        // bill.
        assertEquals("[3, 5]", List.of(tables.getItemAtPosition(0).toString(), tables.getItemAtPosition(1).toString()).toString());
        press(picker.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // After the move table 3 shows the bill's 8.5 and 3 covers, and table 2 is empty.
        waitUntil(() -> tileTexts(activity).get(1).equals("3|8.5 €|3 covers"));
        assertEquals("2||", tileTexts(activity).get(0));
        assertEquals(hall.getId(), backend.kind("conto").get(bill.getString("Id")).getString("IdTavolo"));

        // A move the backend refuses (the table is gone there) is said so.
        openTable(activity, "3");
        press(activity, Strings.orders_moveBill);
        picker = dialog(activity, "SpostaContoDialogFragment");
        ((Spinner) picker.getDialog().findViewById(ViewIds.tableSpinner)).setSelection(1);
        backend.kind("tavolo").remove(bar.getId());
        press(picker.getDialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> app.getString(Strings.billNotMoved).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the bill stays on table 3.
        assertEquals(hall.getId(), backend.kind("conto").get(bill.getString("Id")).getString("IdTavolo"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printingTheTicketAndTheBillOfATableAndOfATakeaway() throws Exception {
        setting("CopertoServizio", "true|true|2,0|10");
        setting("NomeAttivita", "Trattoria");
        Dish pasta = dish(courseType("First courses"), "Pasta", 8.5);
        bill(table(2, "Garden"), 3, pasta, drink(drinkType("Soft drinks"), "Water", 1.5));
        takeaway("Rossi", pasta);
        OrdersActivity activity = open();
        openTable(activity, "2");

        int pages = ShadowPdfDocument.printedPages().size();
        press(activity, Strings.orders_printTicket);
        // The order picker appears only after the ticket data loads, so the test waits for its
        // fragment before idling and reading it.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("SelezionaComandaDialogFragment") != null);
        SelectOrderDialog ticket = dialog(activity, "SelezionaComandaDialogFragment");
        press(ticket.getDialog(), DialogInterface.BUTTON_POSITIVE);
        String page = printed(pages);
        assertTrue(page, page.contains("Pasta") && page.contains("Water"));
        // A preview writes the pages again without a new layout; a cancelled write stops cleanly.
        pages = ShadowPdfDocument.printedPages().size();
        // Writing through the last print adapter again with false yields the same page texts;
        // passing true reports a cancelled write.
        assertEquals("finished", ShadowPrintManager.write(ShadowPrintManager.lastAdapter(), false));
        assertEquals(page, printed(pages));
        assertEquals("cancelled", ShadowPrintManager.write(ShadowPrintManager.lastAdapter(), true));

        pages = ShadowPdfDocument.printedPages().size();
        press(activity, Strings.orders_printBill);
        page = printed(pages);
        // The bill page starts with the business name set above; 17.0 is 10.0 for the items, 1.0
        // service and 6.0 for covers, with no discount on this bill.
        assertTrue(page, page.startsWith("Trattoria|") && page.contains("Pasta") && page.contains("Water") && page.contains("17.0"));

        openTable(activity, app.getString(Strings.takeaway), "Rossi");
        pages = ShadowPdfDocument.printedPages().size();
        // For the takeaway both print buttons first ask which takeaway, and the ticket then also
        // asks which order.
        press(activity, Strings.orders_printTicket);
        pickTakeaway(activity);
        ticket = dialog(activity, "SelezionaComandaDialogFragment");
        press(ticket.getDialog(), DialogInterface.BUTTON_POSITIVE);
        page = printed(pages);
        assertTrue(page, page.contains("Rossi") && page.contains("Pasta"));

        pages = ShadowPdfDocument.printedPages().size();
        press(activity, Strings.orders_printBill);
        pickTakeaway(activity);
        page = printed(pages);
        // The takeaway bill shows only the 8.5 dish.
        assertTrue(page, page.contains("Rossi") && page.contains("Pasta") && page.contains("8.5"));
    }

    @Test
    public void theSentOrderSplitsQuantitiesAndMarksServedItemsAndTheTicketsLeftToPrint() throws Exception {
        Table window = table(1, "Window");
        dish(courseType("First courses"), "Pasta", 8.5);
        drink(drinkType("Soft drinks"), "Water", 1.5);
        OrdersActivity activity = open();
        tapTile(activity, "1");
        addFromMenu(activity, "Pasta", "Water");
        View course = ((ViewGroup) activity.findViewById(ViewIds.flexOrderedCourses)).getChildAt(0);
        // Quantity 2 with the second exit selected, so the sent order should hold two deliveries.
        click(course, ViewIds.btnIncrease);
        click(course, ViewIds.rbExitTwo);

        tab(activity, 3);
        CheckBox printCourses = activity.findViewById(ViewIds.chkPrintCourses);
        // Ticking delivered unticks and disables printing course tickets.
        click(activity, ViewIds.chkCoursesDelivered);
        assertFalse(printCourses.isChecked() || printCourses.isEnabled());
        send(activity);

        JSONObject order = openBill(window).getJSONArray("Comande").getJSONObject(0);
        JSONArray courses = order.getJSONArray("ConsegnePortata");
        // A quantity of 2 is sent as two deliveries with distinct Ids, both on exit 2 and both
        // already dated as delivered.
        assertEquals(2, courses.length());
        assertFalse(courses.getJSONObject(0).getString("Id").equals(courses.getJSONObject(1).getString("Id")));
        for (int i = 0; i < 2; i++) {
            assertEquals(2, courses.getJSONObject(i).getInt("Uscita"));
            assertFalse(courses.getJSONObject(i).isNull("DataConsegna"));
        }
        assertTrue(order.getJSONArray("ConsegneBevanda").getJSONObject(0).isNull("DataConsegna"));
        // Course tickets count as printed since the courses were delivered, while drink tickets
        // are still left to print.
        assertTrue(order.getBoolean("ComandePortateStampate"));
        assertFalse(order.getBoolean("ComandeBevandeStampate"));
    }

    @Test
    public void anOrderTheBackendDoesNotTakeStaysOnScreenAndCanBeSentAgain() throws Exception {
        Table window = table(1, "Window");
        dish(courseType("First courses"), "Pasta", 8.5);
        drink(drinkType("Soft drinks"), "Water", 1.5);
        OrdersActivity activity = open();
        tapTile(activity, "1");
        addFromMenu(activity, "Pasta", "Water");

        // Points the app at a port where the connection fails, so the send is not taken.
        System.setProperty("backend.url", "http://localhost:1/api/");
        send(activity);
        assertEquals(app.getString(Strings.orderNotSent), ShadowToast.getTextOfLatestToast());
        // A failed send stays on the summary tab, keeps the ordered items and writes no bill.
        assertEquals(3, ((TabLayout) activity.findViewById(ViewIds.tabLayout)).getSelectedTabPosition());
        assertTrue(backend.kind("conto").isEmpty());
        // Visiting both pages builds their ordered rows before they are read.
        tab(activity, 1);
        tab(activity, 2);
        assertEquals(List.of("1 x Pasta"), ordered(activity, ViewIds.flexOrderedCourses, ViewIds.txtCourse));
        assertEquals(List.of("1 x Water"), ordered(activity, ViewIds.flexOrderedDrinks, ViewIds.txtDrink));

        // Restoring the real address lets the same items go through, each sent exactly once.
        System.setProperty("backend.url", backend.url());
        send(activity);
        assertEquals(app.getString(Strings.orderSent), ShadowToast.getTextOfLatestToast());
        JSONObject order = openBill(window).getJSONArray("Comande").getJSONObject(0);
        assertEquals(1, order.getJSONArray("ConsegnePortata").length());
        assertEquals(1, order.getJSONArray("ConsegneBevanda").length());
    }

    @Test
    public void anEmptyMenuShowsEmptyCourseAndDrinkLists() {
        OrdersActivity activity = open();
        for (int page = 1; page <= 2; page++) {
            tab(activity, page);
            ExpandableListView list = activity.findViewById(page == 1 ? ViewIds.listCourses : ViewIds.listDrinks);
            waitUntil(() -> list.getExpandableListAdapter() != null);
            // With no types in the database both lists have adapters but zero groups.
            assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        }
    }

    @Test
    public void aRecycledRowDropsThePhotoOfTheItemItShowedBefore() throws Exception {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        CourseType firsts = courseType("First courses");
        BeverageType soft = drinkType("Soft drinks");
        // Only Pasta, Cola and Cheese get photos; Risotto, Water and Onion sort after them and
        // have none.
        Dish pasta = dish(firsts, "Pasta", 8.5);
        Drink cola = drink(soft, "Cola", 2.5);
        Ingredient cheese = ingredient("Cheese");
        dish(firsts, "Risotto", 9);
        drink(soft, "Water", 1.5);
        ingredient("Onion");
        pasta.setPhoto(photo.toByteArray());
        cola.setPhoto(photo.toByteArray());
        cheese.setPhoto(photo.toByteArray());
        OrdersDbOps.updateById(app, pasta, pasta.getId());
        OrdersDbOps.updateById(app, cola, cola.getId());
        OrdersDbOps.updateById(app, cheese, cheese.getId());
        OrdersActivity activity = open();

        for (int page = 1; page <= 2; page++) {
            tab(activity, page);
            ExpandableListView list = activity.findViewById(page == 1 ? ViewIds.listCourses : ViewIds.listDrinks);
            waitUntil(() -> list.getExpandableListAdapter() != null);
            ExpandableListAdapter menu = list.getExpandableListAdapter();
            // The first item is built fresh and shows its photo as the left drawable.
            TextView row = (TextView) menu.getChildView(0, 0, false, null, list);
            assertNotNull(row.getCompoundDrawables()[0]);
            // Passing that row back as the convert view for the next item, which has no photo,
            // must leave the left drawable null.
            assertNull(((TextView) menu.getChildView(0, 1, false, row, list)).getCompoundDrawables()[0]);
        }

        tab(activity, 1);
        tapRow(activity.findViewById(ViewIds.listCourses), "Pasta");
        click(((ViewGroup) activity.findViewById(ViewIds.flexOrderedCourses)).getChildAt(0), ViewIds.btnAddIngredients);
        ListView list = ((IngredientsDialog) dialog(activity, "IngredientiDialogFragment")).getDialog().findViewById(ViewIds.ingredientList);
        waitUntil(() -> list.getAdapter() != null);
        ListAdapter lines = list.getAdapter();
        View line = lines.getView(0, null, list);
        assertNotNull(((TextView) line.findViewById(ViewIds.ingredientName)).getCompoundDrawables()[0]);
        // The ingredients list follows the same rule: Cheese has the photo, and Onion reuses its
        // row without it.
        assertNull(((TextView) lines.getView(1, line, list).findViewById(ViewIds.ingredientName)).getCompoundDrawables()[0]);
    }

    @Test
    public void theIngredientsDialogConfirmedOrTurnedBeforeItsListArrivesDoesNotCrash() throws Exception {
        dish(courseType("First courses"), "Pasta", 8.5);
        ingredient("Cheese");
        // Built by hand rather than through open(), so the test holds the controller it needs to
        // recreate and close the activity.
        ActivityController<OrdersActivity> screen = Robolectric.buildActivity(OrdersActivity.class, new Intent(app, OrdersActivity.class)
                .putExtra(app.getString(Strings.preference_account_token), TOKEN)).setup();
        OrdersActivity activity = screen.get();
        waitUntil(() -> tiles(activity).getChildCount() > 0);
        tab(activity, 1);
        ExpandableListView courses = activity.findViewById(ViewIds.listCourses);
        waitUntil(() -> courses.getExpandableListAdapter() != null);
        tapRow(courses, "Pasta");
        View row = ((ViewGroup) activity.findViewById(ViewIds.flexOrderedCourses)).getChildAt(0);

        // While the test holds the main queue, the ingredient list the dialog asks for cannot arrive.
        synchronized (Looper.getMainLooper().getQueue()) {
            click(row, ViewIds.btnAddIngredients);
            // Running pending transactions shows the dialog at once, without idling the looper the
            // test is holding.
            activity.getSupportFragmentManager().executePendingTransactions();
            IngredientsDialog picker = (IngredientsDialog) activity.getSupportFragmentManager().findFragmentByTag("IngredientiDialogFragment");
            ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Releasing the queue and idling delivers the late list to a dialog already dismissed; the
        // order row must stay unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1 x Pasta"), ordered(activity, ViewIds.flexOrderedCourses, ViewIds.txtCourse));

        synchronized (Looper.getMainLooper().getQueue()) {
            click(row, ViewIds.btnAddIngredients);
            activity.getSupportFragmentManager().executePendingTransactions();
            // Recreating while the list is still pending gives a new activity whose restored
            // dialog must still receive the single ingredient.
            screen.recreate();
        }
        IngredientsDialog picker = dialog(screen.get(), "IngredientiDialogFragment");
        ListView list = picker.getDialog().findViewById(ViewIds.ingredientList);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Closing the controller tears the recreated activity down at the end of the test.
        screen.close();
    }

    @Test
    public void aDeliveryReadWithoutItsDrinkIdIsUnequalToAnother() throws Exception {
        // The other delivery has a random drink id, while the one read from JSON has an Id only
        // and no drink id, passing null as the second argument.
        DrinkDelivery other = new DrinkDelivery();
        other.setDrinkId(id());
        assertFalse(DrinkDelivery.fromJson(new JSONObject().put("Id", id()), null).equals(other));
    }
}
