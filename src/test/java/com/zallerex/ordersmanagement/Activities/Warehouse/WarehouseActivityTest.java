/*
 * Drives the warehouse screen under Robolectric against the local backend. Each test first seeds
 * one dish type, one drink type and two items of each on the backend, pulls them into the app's
 * local store with the menu sync, and then starts the screen with the account token. The dish list
 * and the drink list show only items marked as kept in store. Each row's buttons open a quantity
 * dialog, and confirming it changes the stock on the backend and in the local store before the
 * lists reload. The tests check the shown rows, both stores, photos in recycled rows, and that
 * empty input or an unreachable backend leaves the stock as it was.
 */
package com.zallerex.ordersmanagement.Activities.Warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zallerex.ordersmanagement.Activities.Menu.MenuBackendTest;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.dao.CourseDao;
import app.dao.DrinkDao;
import app.data.Dish;
import app.data.Drink;
import app.orders.db.OrdersDbOps;
import app.sync.MenuSyncTask;
import res.Strings;
import res.ViewIds;

public class WarehouseActivityTest extends MenuBackendTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Two dishes and two drinks, one of each kept in store, brought down by the app's sync. */
    @Before
    public void seedMenu() throws Exception {
        // Items point at their type by id, so the type records go in first under the same account.
        // item() leaves an item out of store with zero stock, and the later put calls replace
        // those keys for Carbonara and Lager only.
        backend.kind("tipoportata").put("tpPasta", record("tpPasta").put("Descrizione", "Pasta"));
        backend.kind("tipobevanda").put("tbBeer", record("tbBeer").put("Descrizione", "Beers"));
        backend.kind("portata").put("pCarbonara", item("pCarbonara", "Carbonara", 9.5).put("IdTipoPortata", "tpPasta")
                .put("GestisciInMagazzino", true).put("GiacenzaMagazzino", 10));
        backend.kind("portata").put("pPenne", item("pPenne", "Penne", 8).put("IdTipoPortata", "tpPasta"));
        backend.kind("bevanda").put("bLager", item("bLager", "Lager", 4.5).put("IdTipoBevanda", "tbBeer")
                .put("GestisciInMagazzino", true).put("GiacenzaMagazzino", 24));
        backend.kind("bevanda").put("bStout", item("bStout", "Stout", 5).put("IdTipoBevanda", "tbBeer"));
        // The sync copies the seeded records into the app's local store, so the DAO lookups and
        // the lists below can see them. It must come after the seeding and before any screen
        // starts.
        MenuSyncTask.syncMenu(app, TOKEN);
    }

    /**
     * The dish list and the drink list format their rows with different strings, so each
     * expectation is built with the one its own list uses, for example Carbonara with 10.
     */
    private String dish(String name, int stock) {
        return app.getString(Strings.warehouseItemFormat, name, stock);
    }

    private String drink(String name, int stock) {
        return app.getString(Strings.nameWithStock, name, stock);
    }

    /** Clicks the row's button, types the quantity in the dialog it opens and confirms. */
    private static void operation(WarehouseActivity activity, int list, int button, String tag, String quantity) {
        ListView view = activity.findViewById(list);
        // Row 0 is the only tracked item in the seeded menu. The test relies on a row built fresh
        // by the adapter carrying the same button handling as the row on screen.
        view.getAdapter().getView(0, null, view).findViewById(button).performClick();
        // Idling lets the dialog fragment's transaction run; without it the lookup by tag finds
        // null and the next line fails.
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ((EditText) dialog.findViewById(ViewIds.warehouseQuantity)).setText(quantity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Callers still poll with waitUntil, because the changed rows may show only later.
        idle();
    }

    @Test
    public void listsShowTheDishesAndDrinksKeptInStore() {
        WarehouseActivity activity = startSection(WarehouseActivity.class);
        // Penne and Stout are not kept in store, so each list has exactly one row: dishes sit in
        // stockList and drinks in orderList.
        assertEquals(Arrays.asList(dish("Carbonara", 10)), rows(activity, ViewIds.stockList, ViewIds.dishLabel));
        assertEquals(Arrays.asList(drink("Lager", 24)), rows(activity, ViewIds.orderList, ViewIds.drinkName));
    }

    @Test
    public void loadAndUnloadChangeTheStockShown() throws Exception {
        WarehouseActivity activity = startSection(WarehouseActivity.class);
        // Loading 5 onto 10 gives 15, and unloading 3 from that gives 12, which both the backend
        // record and the local store must then hold.
        operation(activity, ViewIds.stockList, ViewIds.addButton, "PortataDialogFragment", "5");
        waitUntil(() -> rows(activity, ViewIds.stockList, ViewIds.dishLabel).equals(Arrays.asList(dish("Carbonara", 15))));
        operation(activity, ViewIds.stockList, ViewIds.removeButton, "PortataDialogFragment", "3");
        waitUntil(() -> rows(activity, ViewIds.stockList, ViewIds.dishLabel).equals(Arrays.asList(dish("Carbonara", 12))));
        assertEquals(12, backend.kind("portata").get("pCarbonara").getInt("GiacenzaMagazzino"));
        assertEquals(12, CourseDao.findById(app, "pCarbonara").getStock());

        // Drink rows use the edit button to load and the view button to unload: 24 plus 6 is 30,
        // and 30 minus 4 is 26.
        operation(activity, ViewIds.orderList, ViewIds.warehouseEditButton, "BevandaDialogFragment", "6");
        waitUntil(() -> rows(activity, ViewIds.orderList, ViewIds.drinkName).equals(Arrays.asList(drink("Lager", 30))));
        operation(activity, ViewIds.orderList, ViewIds.warehouseViewButton, "BevandaDialogFragment", "4");
        waitUntil(() -> rows(activity, ViewIds.orderList, ViewIds.drinkName).equals(Arrays.asList(drink("Lager", 26))));
        assertEquals(26, backend.kind("bevanda").get("bLager").getInt("GiacenzaMagazzino"));
        assertEquals(26, DrinkDao.findById(app, "bLager").getStockQuantity());
    }

    /** Binds the list's second row into the view of its first, as a scrolled list recycles it. */
    private static void assertRecycledRowDropsThePhoto(WarehouseActivity activity, int list, int label) {
        ListView view = activity.findViewById(list);
        View row = view.getAdapter().getView(0, null, view);
        // Index 0 of getCompoundDrawables is the left drawable, where the row shows the photo. It
        // is present for the first item and must be gone once the second item, which has none, is
        // bound into the same view.
        assertNotNull(((TextView) row.findViewById(label)).getCompoundDrawables()[0]);
        row = view.getAdapter().getView(1, row, view);
        assertNull(((TextView) row.findViewById(label)).getCompoundDrawables()[0]);
    }

    @Test
    public void aRowOfAnItemWithoutPhotoShowsNoneAfterOneWithPhoto() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A small PNG is enough to give an item a photo, and the same bytes serve both the dish
        // and the drink.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Dish carbonara = CourseDao.findById(app, "pCarbonara"), penne = CourseDao.findById(app, "pPenne");
        carbonara.setPhoto(png.toByteArray());
        penne.setPhoto(null);
        // Tracking Penne and Stout puts a second row in each list, the one without a photo. The
        // check needs the photo item at position 0 and the other at position 1.
        penne.setTrackStock(true);
        Drink lager = DrinkDao.findById(app, "bLager"), stout = DrinkDao.findById(app, "bStout");
        lager.setPhoto(png.toByteArray());
        stout.setPhoto(null);
        stout.setManageInStock(true);
        // The edits are written before the screen starts, so its lists are built from them.
        OrdersDbOps.updateById(app, carbonara, "pCarbonara");
        OrdersDbOps.updateById(app, penne, "pPenne");
        OrdersDbOps.updateById(app, lager, "bLager");
        OrdersDbOps.updateById(app, stout, "bStout");

        WarehouseActivity activity = startSection(WarehouseActivity.class);
        assertRecycledRowDropsThePhoto(activity, ViewIds.stockList, ViewIds.dishLabel);
        assertRecycledRowDropsThePhoto(activity, ViewIds.orderList, ViewIds.drinkName);
    }

    @Test
    public void anEmptyQuantityOrAFailingBackendLeavesTheStock() throws Exception {
        WarehouseActivity activity = startSection(WarehouseActivity.class);
        ListView dishes = activity.findViewById(ViewIds.stockList);
        ListAdapter shown = dishes.getAdapter();
        operation(activity, ViewIds.stockList, ViewIds.addButton, "PortataDialogFragment", "");
        // Getting the same adapter object back shows that an empty quantity led to no reload.
        assertSame(shown, dishes.getAdapter());

        // Nothing listens at this address: the operation and the sync fail.
        System.setProperty("backend.url", "http://localhost:1/api/");
        operation(activity, ViewIds.stockList, ViewIds.addButton, "PortataDialogFragment", "5");
        // A new adapter marks that the failed attempt has ended and the lists were loaded again.
        // The stock stays 10 both on screen and on the backend, whose own listener was never
        // touched.
        waitUntil(() -> dishes.getAdapter() != shown);
        assertEquals(Arrays.asList(dish("Carbonara", 10)), rows(activity, ViewIds.stockList, ViewIds.dishLabel));
        assertEquals(10, backend.kind("portata").get("pCarbonara").getInt("GiacenzaMagazzino"));
    }
}
