/*
 * Exercises the menu management screen and its six forms (tables, course types, drink types,
 * dishes, drinks, ingredients) against the in-memory backend from MenuBackendTest. seedMenu puts
 * records into the backend's kinds and runs MenuSyncTask so the local tables match. After each
 * change a test checks three places: the rows of the tab's list, the backend record and the local
 * DAO. A form is opened by a click in the menu and picked up with started, which also keeps the
 * launching intent in request; save needs that same intent to hand the form's result back, so
 * started must come before save for every form. Popups are found through the window manager, and
 * photos are fed in by writing JPEG bytes where the camera or gallery intents point.
 */
package com.zallerex.ordersmanagement.Activities.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.dao.CourseDao;
import app.dao.CourseTypeDao;
import app.dao.DrinkDao;
import app.dao.DrinkTypeDao;
import app.dao.IngredientDao;
import app.dao.TableDao;
import app.data.Dish;
import app.data.Drink;
import app.data.Ingredient;
import app.model.DbEntity;
import app.model.Record;
import app.orders.db.OrdersDbOps;
import app.sync.MenuSyncTask;
import res.Strings;
import res.ViewIds;

public class MenuActivityTest extends MenuBackendTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The intent the menu started its last form with. */
    private Intent request;

    /** A menu of two records of each kind, brought into the local tables by the app's sync. */
    private void seedMenu() throws Exception {
        // Tables 4 and 2 are both active; table 2 has an empty name, which shows as an empty name
        // column rather than a dash.
        backend.kind("tavolo").put("t4", record("t4").put("Nome", "Terrace").put("NumeroTavolo", 4).put("Attivo", true));
        backend.kind("tavolo").put("t2", record("t2").put("Nome", "").put("NumeroTavolo", 2).put("Attivo", true));
        backend.kind("tipoportata").put("tpPasta", record("tpPasta").put("Descrizione", "Pasta"));
        backend.kind("tipoportata").put("tpDessert", record("tpDessert").put("Descrizione", "Desserts"));
        backend.kind("tipobevanda").put("tbWine", record("tbWine").put("Descrizione", "Wines"));
        backend.kind("tipobevanda").put("tbBeer", record("tbBeer").put("Descrizione", "Beers"));
        // Each dish and drink points at its type by id; the lists later sort by that type's
        // description, so Tiramisu (Desserts) comes before Carbonara (Pasta).
        backend.kind("portata").put("pCarbonara", item("pCarbonara", "Carbonara", 9.5).put("IdTipoPortata", "tpPasta"));
        backend.kind("portata").put("pTiramisu", item("pTiramisu", "Tiramisu", 5).put("IdTipoPortata", "tpDessert"));
        backend.kind("bevanda").put("bChianti", item("bChianti", "Chianti", 18).put("IdTipoBevanda", "tbWine"));
        backend.kind("bevanda").put("bLager", item("bLager", "Lager", 4.5).put("IdTipoBevanda", "tbBeer"));
        backend.kind("ingrediente").put("iBacon", record("iBacon").put("Descrizione", "Bacon").put("Foto", "").put("Costo", 1.5)
                .put("Attivo", true).put("VisibileACliente", true));
        backend.kind("ingrediente").put("iCheese", record("iCheese").put("Descrizione", "Cheese").put("Foto", "").put("Costo", 1)
                .put("Attivo", true).put("VisibileACliente", true));
        // The screen and the DAOs read only the local tables, so the seeded records exist for them
        // only after this sync.
        MenuSyncTask.syncMenu(app, TOKEN);
    }

    private static void tab(MenuActivity activity, int position) {
        ((TabLayout) activity.findViewById(ViewIds.tab_layout)).getTabAt(position).select();
        // Idling lets the selected tab's list load before the test reads it.
        idle();
    }

    /** The form the menu screen has just started, built from the intent the menu started it with. */
    private <T extends Activity> T started(Class<T> form) {
        // Consumes the intent, so each started call needs a new start of its own; with none
        // pending the result is null and getComponent throws.
        request = shadowOf(app).getNextStartedActivity();
        assertEquals(form.getName(), request.getComponent().getClassName());
        // setup runs create, start and resume with that intent, so a form opened for an edit fills
        // its fields from the intent's extras.
        return Robolectric.buildActivity(form, request).setup().get();
    }

    /** Saves the form; when it closes, the menu gets its result as from the host. */
    private void save(MenuActivity menu, Activity form, int button) {
        click(form, button);
        // Saving is asynchronous; the form counts as saved only once it is finishing.
        waitUntil(form::isFinishing);
        // Robolectric does not pass results between separately built activities, so the form's
        // result code is delivered to the menu by hand under the intent it was started with; the
        // data is always null here.
        shadowOf(menu).receiveResult(request, shadowOf(form).getResultCode(), null);
        // Lets the menu run its reaction to the result, such as reloading the list and showing the
        // toast, before the test reads them.
        idle();
    }

    /** Opens a row's popup menu with its button and picks the item. */
    private static void rowMenu(Activity activity, int list, int position, int button, int item) {
        ListView popup = popup(activity, list, position, button);
        // Items are matched by id; if none matches, nothing is clicked and the popup stays open.
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            if (((MenuItem) popup.getAdapter().getItem(i)).getItemId() == item) {
                popup.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Opens a row's popup menu with its button: the list of its items. */
    private static ListView popup(Activity activity, int list, int position, int button) {
        ListView view = activity.findViewById(list);
        // A ListView only creates row views once it is measured and laid out; at 480 by 800 px
        // only the rows that fit that height exist, so position must be one of them.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        assertTrue(view.getChildAt(position).findViewById(button).performClick());
        idle();
        // The popup is a window of its own, the last one added to the activity's window manager.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return findList(windows.get(windows.size() - 1));
    }

    /**
     * Depth-first search returning the first ListView found, or null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof test in the condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * equals is called on value, so its boxed type must match what the record holds: an Integer 7
     * does not equal a stored Long or Double 7. Returns the first match in the map's iteration
     * order, or null.
     */
    private JSONObject stored(String kind, String field, Object value) {
        for (JSONObject record : backend.kind(kind).values()) {
            if (value.equals(record.opt(field))) {
                return record;
            }
        }
        return null;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Expected labels are built with the app's own format strings, so they match the rows however
     * those strings lay out the name and the cost.
     */
    private String price(String name, double cost) {
        return app.getString(Strings.itemPriceFormat, name, cost);
    }

    private String cost(String name, double cost) {
        return app.getString(Strings.nameWithCost, name, cost);
    }

    @Test
    public void tabsShowTheLocalListsAndSearchesFilterThem() throws Exception {
        seedMenu();
        MenuActivity activity = startSection(MenuActivity.class);
        // Six tabs in this order: tables, course types, drink types, dishes, drinks, ingredients;
        // every tab() call in the tests uses these positions.
        assertEquals(6, ((TabLayout) activity.findViewById(ViewIds.tab_layout)).getTabCount());
        // Tables sort by number, 2 before 4.
        assertEquals(Arrays.asList("2", "4"), rows(activity, ViewIds.lv_tavoli, ViewIds.tableNumber));
        assertEquals(Arrays.asList("", " - Terrace"), rows(activity, ViewIds.lv_tavoli, ViewIds.tableName));
        tab(activity, 1);
        // Types sort alphabetically by description.
        assertEquals(Arrays.asList("Desserts", "Pasta"), rows(activity, ViewIds.lv_tipi_portata, ViewIds.COURSE_NAME));
        tab(activity, 2);
        assertEquals(Arrays.asList("Beers", "Wines"), rows(activity, ViewIds.lv_tipi_bevanda, ViewIds.ITEM_NAME));
        tab(activity, 3);
        // Dishes sort by their type's description first: Tiramisu's Desserts comes before
        // Carbonara's Pasta.
        assertEquals(Arrays.asList(price("Tiramisu", 5), price("Carbonara", 9.5)), rows(activity, ViewIds.lv_portate, ViewIds.dishLabel));
        // "carb" finds "Carbonara", so the search ignores case.
        type(activity, ViewIds.edit_cerca_portate, "carb");
        assertEquals(Arrays.asList(price("Carbonara", 9.5)), rows(activity, ViewIds.lv_portate, ViewIds.dishLabel));
        tab(activity, 4);
        assertEquals(Arrays.asList(cost("Lager", 4.5), cost("Chianti", 18)), rows(activity, ViewIds.lv_bevande, ViewIds.drinkName));
        type(activity, ViewIds.edit_cerca_bevande, "chi");
        assertEquals(Arrays.asList(cost("Chianti", 18)), rows(activity, ViewIds.lv_bevande, ViewIds.drinkName));
        tab(activity, 5);
        assertEquals(Arrays.asList(cost("Bacon", 1.5), cost("Cheese", 1)), rows(activity, ViewIds.lv_ingredienti, ViewIds.ingredientName));
        // No ingredient contains "x", so the filtered list is empty.
        type(activity, ViewIds.edit_cerca_ingredienti, "x");
        assertEquals(Arrays.asList(), rows(activity, ViewIds.lv_ingredienti, ViewIds.ingredientName));
    }

    @Test
    public void addAndEditATable() throws Exception {
        seedMenu();
        MenuActivity menu = startSection(MenuActivity.class);
        click(menu, ViewIds.btnAddTavolo);
        AddTavolo form = started(AddTavolo.class);
        // The suggested number is one above the highest existing table: 4 + 1 = 5.
        assertEquals("5", text(form, ViewIds.tbTableNumber));
        type(form, ViewIds.tbTableNumber, "");
        click(form, ViewIds.btnSave);
        assertEquals(app.getString(Strings.errTableNumberInvalid), toast());
        // Eleven digits, beyond the int range, are refused just like an empty field.
        type(form, ViewIds.tbTableNumber, "99999999999");
        click(form, ViewIds.btnSave);
        assertEquals(app.getString(Strings.errTableNumberInvalid), toast());
        // Saving the instance state in the middle must not stop the form from validating and
        // saving afterwards.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(form, new Bundle());
        type(form, ViewIds.tbTableNumber, "4");
        click(form, ViewIds.btnSave);
        // 4 is taken by a seeded table, so neither the backend nor the local table gains a record.
        assertEquals(app.getString(Strings.errTableNumberExists), toast());
        assertEquals(2, backend.kind("tavolo").size());
        assertEquals(2, TableDao.findAll(app).size());

        type(form, ViewIds.tbTableNumber, "7");
        type(form, ViewIds.tbName, "Garden");
        save(menu, form, ViewIds.btnSave);
        assertEquals(app.getString(Strings.msgTableAdded), toast());
        assertEquals(Arrays.asList("2", "4", "7"), rows(menu, ViewIds.lv_tavoli, ViewIds.tableNumber));
        // The new record's id is read back from the backend so the local copy can be looked up
        // under the same id.
        String id = stored("tavolo", "NumeroTavolo", 7).getString("Id");
        assertEquals("Garden", TableDao.findById(app, id).getName());

        // Row 2 is table 7, after 2 and 4.
        rowMenu(menu, ViewIds.lv_tavoli, 2, ViewIds.optionsButton, ViewIds.menuEdit);
        form = started(AddTavolo.class);
        assertEquals("Garden", text(form, ViewIds.tbName));
        type(form, ViewIds.tbName, "Patio");
        save(menu, form, ViewIds.btnSave);
        assertEquals(app.getString(Strings.msgTableUpdated), toast());
        // The name column keeps the " - " prefix of a named table.
        assertEquals(" - Patio", rows(menu, ViewIds.lv_tavoli, ViewIds.tableName).get(2));
        assertEquals("Patio", backend.kind("tavolo").get(id).getString("Nome"));
        assertEquals("Patio", TableDao.findById(app, id).getName());
    }

    @Test
    public void addAndEditACourseType() throws Exception {
        seedMenu();
        MenuActivity menu = startSection(MenuActivity.class);
        tab(menu, 1);
        click(menu, ViewIds.btnAddTipoPortata);
        AddTipoPortata form = started(AddTipoPortata.class);
        // An empty description is refused before anything is sent.
        click(form, ViewIds.btn_salva);
        assertEquals(app.getString(Strings.tipo_portata_mandatory), toast());
        type(form, ViewIds.edit_tipo_portata, "Pasta");
        click(form, ViewIds.btn_salva);
        // A description that already exists is refused, and the backend keeps its 2 types.
        assertEquals(app.getString(Strings.tipo_portata_exists), toast());
        assertEquals(2, backend.kind("tipoportata").size());

        type(form, ViewIds.edit_tipo_portata, "Soups");
        save(menu, form, ViewIds.btn_salva);
        assertEquals(app.getString(Strings.tipo_portata_inserted), toast());
        // Soups sorts after Pasta alphabetically.
        assertEquals(Arrays.asList("Desserts", "Pasta", "Soups"), rows(menu, ViewIds.lv_tipi_portata, ViewIds.COURSE_NAME));
        String id = stored("tipoportata", "Descrizione", "Soups").getString("Id");
        assertEquals("Soups", CourseTypeDao.findById(app, id).getDescription());

        // Row 2 is Soups.
        rowMenu(menu, ViewIds.lv_tipi_portata, 2, ViewIds.MENU_BUTTON, ViewIds.menuEdit);
        form = started(AddTipoPortata.class);
        assertEquals("Soups", text(form, ViewIds.edit_tipo_portata));
        type(form, ViewIds.edit_tipo_portata, "Broths");
        save(menu, form, ViewIds.btn_salva);
        assertEquals(app.getString(Strings.tipo_portata_updated), toast());
        // After the rename, Broths sorts first.
        assertEquals(Arrays.asList("Broths", "Desserts", "Pasta"), rows(menu, ViewIds.lv_tipi_portata, ViewIds.COURSE_NAME));
        assertEquals("Broths", backend.kind("tipoportata").get(id).getString("Descrizione"));
        assertEquals("Broths", CourseTypeDao.findById(app, id).getDescription());
    }

    @Test
    public void addAndEditABeverageType() throws Exception {
        seedMenu();
        MenuActivity menu = startSection(MenuActivity.class);
        tab(menu, 2);
        click(menu, ViewIds.btnAddTipoBevanda);
        AddTipoBevanda form = started(AddTipoBevanda.class);
        click(form, ViewIds.btn_salva);
        assertEquals(app.getString(Strings.tipo_bevanda_mandatory), toast());
        type(form, ViewIds.edit_tipo_bevanda, "Wines");
        click(form, ViewIds.btn_salva);
        // A drink type that already exists is refused, and the backend keeps its 2 types.
        assertEquals(app.getString(Strings.tipo_bevanda_exists), toast());
        assertEquals(2, backend.kind("tipobevanda").size());

        type(form, ViewIds.edit_tipo_bevanda, "Spirits");
        save(menu, form, ViewIds.btn_salva);
        assertEquals(app.getString(Strings.tipo_bevanda_inserted), toast());
        assertEquals(Arrays.asList("Beers", "Spirits", "Wines"), rows(menu, ViewIds.lv_tipi_bevanda, ViewIds.ITEM_NAME));
        String id = stored("tipobevanda", "Descrizione", "Spirits").getString("Id");
        assertEquals("Spirits", DrinkTypeDao.findById(app, id).getDescription());

        // Row 1 is Spirits, between Beers and Wines.
        rowMenu(menu, ViewIds.lv_tipi_bevanda, 1, ViewIds.MENU_BUTTON, ViewIds.menuEdit);
        form = started(AddTipoBevanda.class);
        assertEquals("Spirits", text(form, ViewIds.edit_tipo_bevanda));
        type(form, ViewIds.edit_tipo_bevanda, "Liqueurs");
        save(menu, form, ViewIds.btn_salva);
        assertEquals(app.getString(Strings.tipo_bevanda_updated), toast());
        assertEquals(Arrays.asList("Beers", "Liqueurs", "Wines"), rows(menu, ViewIds.lv_tipi_bevanda, ViewIds.ITEM_NAME));
        assertEquals("Liqueurs", backend.kind("tipobevanda").get(id).getString("Descrizione"));
        assertEquals("Liqueurs", DrinkTypeDao.findById(app, id).getDescription());
    }

    @Test
    public void addAndEditADish() throws Exception {
        seedMenu();
        MenuActivity menu = startSection(MenuActivity.class);
        tab(menu, 3);
        click(menu, ViewIds.btnAddPortata);
        AddPortata form = started(AddPortata.class);
        click(form, ViewIds.btnSave);
        // The missing name and missing cost errors are joined by a newline into one toast.
        assertEquals(app.getString(Strings.errNameRequired) + "\n" + app.getString(Strings.errCostRequired), toast());
        type(form, ViewIds.tbName, "Lasagne");
        // "." is not a number, so the cost still counts as missing, and an 11-digit stock is
        // refused; the name error is gone because a name is now typed.
        type(form, ViewIds.tbCost, ".");
        type(form, ViewIds.tbStock, "99999999999");
        click(form, ViewIds.btnSave);
        assertEquals(app.getString(Strings.errCostRequired) + "\n" + app.getString(Strings.errStockInvalid), toast());
        // Clearing the stock removes its error for the remaining checks.
        type(form, ViewIds.tbStock, "");
        type(form, ViewIds.tbName, "Carbonara");
        type(form, ViewIds.tbCost, "9");
        click(form, ViewIds.btnSave);
        // Carbonara already exists, so only the name error remains and the backend still holds 2
        // dishes.
        assertEquals(app.getString(Strings.errCourseNameExists), toast());
        assertEquals(2, backend.kind("portata").size());

        type(form, ViewIds.tbName, "Lasagne");
        ((android.widget.Spinner) form.findViewById(ViewIds.spCourseType)).setSelection(1);
        // Stock tracking is switched on before the amount is typed; the amount is then stored as
        // GiacenzaMagazzino.
        click(form, ViewIds.chkTrackStock);
        type(form, ViewIds.tbStock, "10");
        save(menu, form, ViewIds.btnSave);
        assertEquals(app.getString(Strings.msgCourseAdded), toast());
        // Lasagne joins Carbonara under Pasta, after Tiramisu's Desserts.
        assertEquals(Arrays.asList(price("Tiramisu", 5), price("Carbonara", 9.5), price("Lasagne", 9)),
                rows(menu, ViewIds.lv_portate, ViewIds.dishLabel));
        JSONObject dish = stored("portata", "Nome", "Lasagne");
        assertEquals("tpPasta", dish.getString("IdTipoPortata"));
        assertEquals(10, dish.getInt("GiacenzaMagazzino"));
        String id = dish.getString("Id");
        assertEquals(10, CourseDao.findById(app, id).getStock());

        // Row 2 is Lasagne.
        rowMenu(menu, ViewIds.lv_portate, 2, ViewIds.optionsButton, ViewIds.menuEdit);
        form = started(AddPortata.class);
        assertEquals("Lasagne", text(form, ViewIds.tbName));
        // The edit form selects the dish's own type again.
        assertEquals("Pasta", ((android.widget.Spinner) form.findViewById(ViewIds.spCourseType)).getSelectedItem().toString());
        type(form, ViewIds.tbCost, "12");
        save(menu, form, ViewIds.btnSave);
        assertEquals(app.getString(Strings.msgCourseUpdated), toast());
        assertEquals(price("Lasagne", 12), rows(menu, ViewIds.lv_portate, ViewIds.dishLabel).get(2));
        // A delta of 0 means the cost must be exactly 12.
        assertEquals(12, backend.kind("portata").get(id).getDouble("Costo"), 0);
        assertEquals(12, CourseDao.findById(app, id).getCost(), 0);
    }

    @Test
    public void addAndEditADrink() throws Exception {
        seedMenu();
        MenuActivity menu = startSection(MenuActivity.class);
        tab(menu, 4);
        click(menu, ViewIds.btnAddBevanda);
        AddBevanda form = started(AddBevanda.class);
        click(form, ViewIds.btnSave);
        assertEquals(app.getString(Strings.errNameRequired) + "\n" + app.getString(Strings.errCostRequired), toast());
        type(form, ViewIds.tbName, "Lager");
        type(form, ViewIds.tbCost, "5");
        click(form, ViewIds.btnSave);
        // Lager already exists, so the form refuses the name and the backend keeps 2 drinks.
        assertEquals(app.getString(Strings.errDrinkNameExists), toast());
        assertEquals(2, backend.kind("bevanda").size());

        // No type is picked, so the form's default type is stored: tbBeer, as checked below.
        type(form, ViewIds.tbName, "Stout");
        click(form, ViewIds.chkTrackStock);
        type(form, ViewIds.tbStock, "24");
        save(menu, form, ViewIds.btnSave);
        assertEquals(app.getString(Strings.msgDrinkAdded), toast());
        // Stout (Beers) sorts after Lager and before Chianti (Wines).
        assertEquals(Arrays.asList(cost("Lager", 4.5), cost("Stout", 5), cost("Chianti", 18)),
                rows(menu, ViewIds.lv_bevande, ViewIds.drinkName));
        JSONObject drink = stored("bevanda", "Nome", "Stout");
        assertEquals("tbBeer", drink.getString("IdTipoBevanda"));
        String id = drink.getString("Id");
        assertEquals(24, DrinkDao.findById(app, id).getStockQuantity());

        // Row 1 is Stout.
        rowMenu(menu, ViewIds.lv_bevande, 1, ViewIds.menuButton, ViewIds.menuEdit);
        form = started(AddBevanda.class);
        assertEquals("Stout", text(form, ViewIds.tbName));
        type(form, ViewIds.tbName, "Porter");
        save(menu, form, ViewIds.btnSave);
        assertEquals(app.getString(Strings.msgDrinkUpdated), toast());
        assertEquals(cost("Porter", 5), rows(menu, ViewIds.lv_bevande, ViewIds.drinkName).get(1));
        assertEquals("Porter", backend.kind("bevanda").get(id).getString("Nome"));
        assertEquals("Porter", DrinkDao.findById(app, id).getName());
    }

    @Test
    public void addAndEditAnIngredient() throws Exception {
        seedMenu();
        MenuActivity menu = startSection(MenuActivity.class);
        tab(menu, 5);
        click(menu, ViewIds.btnAddIngrediente);
        AddIngrediente form = started(AddIngrediente.class);
        click(form, ViewIds.saveButton);
        assertEquals(app.getString(Strings.errorNameEmpty) + "\n" + app.getString(Strings.errorCostEmpty), toast());
        type(form, ViewIds.ingredientNameInput, "Egg");
        // "." leaves only the cost error, since the name Egg is valid.
        type(form, ViewIds.ingredientCostInput, ".");
        click(form, ViewIds.saveButton);
        assertEquals(app.getString(Strings.errorCostEmpty), toast());
        // The form must keep working after its instance state is saved, as the table form must.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(form, new Bundle());
        type(form, ViewIds.ingredientNameInput, "Bacon");
        type(form, ViewIds.ingredientCostInput, "2");
        click(form, ViewIds.saveButton);
        // Bacon already exists, so the backend keeps its 2 ingredients.
        assertEquals(app.getString(Strings.errorNameExists), toast());
        assertEquals(2, backend.kind("ingrediente").size());

        // The cost 2 typed earlier stays in its field and is saved with the name Egg.
        type(form, ViewIds.ingredientNameInput, "Egg");
        save(menu, form, ViewIds.saveButton);
        assertEquals(app.getString(Strings.addSuccess), toast());
        assertEquals(Arrays.asList(cost("Bacon", 1.5), cost("Cheese", 1), cost("Egg", 2)),
                rows(menu, ViewIds.lv_ingredienti, ViewIds.ingredientName));
        String id = stored("ingrediente", "Descrizione", "Egg").getString("Id");
        assertEquals(2, IngredientDao.findById(app, id).getCost(), 0);

        // Row 2 is Egg.
        rowMenu(menu, ViewIds.lv_ingredienti, 2, ViewIds.menuButton, ViewIds.menuEdit);
        form = started(AddIngrediente.class);
        assertEquals("Egg", text(form, ViewIds.ingredientNameInput));
        type(form, ViewIds.ingredientCostInput, "0.5");
        save(menu, form, ViewIds.saveButton);
        assertEquals(app.getString(Strings.updateSuccess), toast());
        assertEquals(cost("Egg", 0.5), rows(menu, ViewIds.lv_ingredienti, ViewIds.ingredientName).get(2));
        assertEquals(0.5, backend.kind("ingrediente").get(id).getDouble("Costo"), 0);
        assertEquals(0.5, IngredientDao.findById(app, id).getCost(), 0);
    }

    /** Each list's popup menu leaves an entry other than edit and delete to its other handlers. */
    @Test
    public void aPopupEntryBesideEditAndDeleteIsLeftUnhandled() throws Exception {
        seedMenu();
        MenuActivity menu = startSection(MenuActivity.class);
        // Each pair is a list and its row's menu button, indexed by tab position; the button ids
        // differ from list to list.
        int[][] lists = { { ViewIds.lv_tavoli, ViewIds.optionsButton }, { ViewIds.lv_tipi_portata, ViewIds.MENU_BUTTON },
                { ViewIds.lv_tipi_bevanda, ViewIds.MENU_BUTTON }, { ViewIds.lv_portate, ViewIds.optionsButton },
                { ViewIds.lv_bevande, ViewIds.menuButton }, { ViewIds.lv_ingredienti, ViewIds.menuButton } };
        for (int tab = 0; tab < lists.length; tab++) {
            tab(menu, tab);
            // The popup's adapter exposes the MenuBuilder behind it, so an extra item can be added
            // and triggered without a click.
            MenuBuilder items = ((MenuAdapter) popup(menu, lists[tab][0], 0, lists[tab][1]).getAdapter()).getAdapterMenu();
            items.add(0, 99, 0, "Other");
            // performIdentifierAction returns false when no handler consumes item 99; the test
            // expects the screen's handlers to leave it alone.
            assertFalse(items.performIdentifierAction(99, 0));
            // Closes the popup so that the next tab's popup is the newest window.
            items.close();
        }
    }

    /** Lists emptied by a sync show no rows once they are loaded again. */
    @Test
    public void listsEmptiedByASyncShowNoRows() throws Exception {
        seedMenu();
        MenuActivity menu = startSection(MenuActivity.class);
        // Visiting tabs 1 and 2 loads those lists before the data goes, so the check is made on
        // lists that had rows.
        tab(menu, 1);
        tab(menu, 2);
        // Ingredients are left in place, and their tab is not checked.
        for (String kind : new String[] { "tavolo", "tipoportata", "tipobevanda", "portata", "bevanda" }) {
            backend.kind(kind).clear();
        }
        MenuSyncTask.syncMenu(app, TOKEN);
        // Revisiting each tab reloads its list from the emptied local tables.
        tab(menu, 0);
        tab(menu, 1);
        tab(menu, 2);
        assertEquals(Arrays.asList(), rows(menu, ViewIds.lv_tavoli, ViewIds.tableNumber));
        assertEquals(Arrays.asList(), rows(menu, ViewIds.lv_tipi_portata, ViewIds.COURSE_NAME));
        assertEquals(Arrays.asList(), rows(menu, ViewIds.lv_tipi_bevanda, ViewIds.ITEM_NAME));
    }

    /** Dishes and drinks sort by their type's new name once it is renamed. */
    @Test
    public void dishesAndDrinksFollowARenamedType() throws Exception {
        seedMenu();
        MenuActivity menu = startSection(MenuActivity.class);
        // The dish and drink lists are loaded before the renames, so they must pick up the new
        // type names later rather than at their first load.
        tab(menu, 3);
        tab(menu, 4);
        tab(menu, 1);
        // Row 1 is Pasta; renamed Antipasti, it sorts before Desserts, which puts Carbonara first
        // below.
        rowMenu(menu, ViewIds.lv_tipi_portata, 1, ViewIds.MENU_BUTTON, ViewIds.menuEdit);
        AddTipoPortata course = started(AddTipoPortata.class);
        type(course, ViewIds.edit_tipo_portata, "Antipasti");
        save(menu, course, ViewIds.btn_salva);
        tab(menu, 2);
        // Row 1 is Wines; renamed Ales, it sorts before Beers, which puts Chianti first.
        rowMenu(menu, ViewIds.lv_tipi_bevanda, 1, ViewIds.MENU_BUTTON, ViewIds.menuEdit);
        AddTipoBevanda drink = started(AddTipoBevanda.class);
        type(drink, ViewIds.edit_tipo_bevanda, "Ales");
        save(menu, drink, ViewIds.btn_salva);
        tab(menu, 3);
        assertEquals(Arrays.asList(price("Carbonara", 9.5), price("Tiramisu", 5)), rows(menu, ViewIds.lv_portate, ViewIds.dishLabel));
        tab(menu, 4);
        assertEquals(Arrays.asList(cost("Chianti", 18), cost("Lager", 4.5)), rows(menu, ViewIds.lv_bevande, ViewIds.drinkName));
    }

    /** The photo beside a row's label after the row, which showed a photo, is bound to the next item. */
    private static Drawable recycledPhoto(MenuActivity menu, int tab, int list, int label) {
        tab(menu, tab);
        ListView view = menu.findViewById(list);
        // Row 0 is built fresh for the first item, which must show a photo.
        View row = view.getAdapter().getView(0, null, view);
        assertNotNull(((TextView) row.findViewById(label)).getCompoundDrawables()[0]);
        // The same view is then rebound to item 1; index 0 of the compound drawables is the one at
        // the start of the label.
        return ((TextView) view.getAdapter().getView(1, row, view).findViewById(label)).getCompoundDrawables()[0];
    }

    @Test
    public void aRecycledRowKeepsNoPhotoOfThePreviousItem() throws Exception {
        seedMenu();
        // In each pair the record that sorts first in its list comes first and gets a red photo,
        // and the second gets none, so the recycled row must drop the photo.
        DbEntity[] records = { CourseDao.findById(app, "pTiramisu"), CourseDao.findById(app, "pCarbonara"),
                DrinkDao.findById(app, "bLager"), DrinkDao.findById(app, "bChianti"),
                IngredientDao.findById(app, "iBacon"), IngredientDao.findById(app, "iCheese") };
        ((Dish) records[0]).setPhoto(jpeg(Color.RED));
        ((Dish) records[1]).setPhoto(null);
        ((Drink) records[2]).setPhoto(jpeg(Color.RED));
        ((Drink) records[3]).setPhoto(null);
        ((Ingredient) records[4]).setPhoto(jpeg(Color.RED));
        ((Ingredient) records[5]).setPhoto(null);
        for (DbEntity record : records) {
            // Only the local tables are updated; the menu lists read them, so the backend needs no
            // change.
            OrdersDbOps.updateById(app, record, ((Record) record).getId());
        }
        MenuActivity menu = startSection(MenuActivity.class);
        assertNull(recycledPhoto(menu, 3, ViewIds.lv_portate, ViewIds.dishLabel));
        assertNull(recycledPhoto(menu, 4, ViewIds.lv_bevande, ViewIds.drinkName));
        assertNull(recycledPhoto(menu, 5, ViewIds.lv_ingredienti, ViewIds.ingredientName));
    }

    /** Deletes the list's row through its popup menu and the confirmation, and waits for the outcome. */
    private void delete(MenuActivity menu, int tab, int list, int button, int position, int message) {
        tab(menu, tab);
        rowMenu(menu, list, position, button, ViewIds.menuDelete);
        confirm();
        // Deleting is asynchronous, so the helper waits for the outcome's toast instead of
        // checking at once.
        waitUntil(() -> app.getString(message).equals(toast()));
    }

    @Test
    public void deleteFromEachListAfterTheConfirmation() throws Exception {
        seedMenu();
        MenuActivity menu = startSection(MenuActivity.class);
        // Row 1 is table 4.
        delete(menu, 0, ViewIds.lv_tavoli, ViewIds.optionsButton, 1, Strings.tableDeleted);
        assertEquals(Arrays.asList("2"), rows(menu, ViewIds.lv_tavoli, ViewIds.tableNumber));
        assertFalse(backend.kind("tavolo").containsKey("t4"));
        assertNull(TableDao.findById(app, "t4"));

        // Row 1 is Pasta. Deleting a course type also removes its dish Carbonara from the backend
        // and the local table, leaving only Tiramisu.
        delete(menu, 1, ViewIds.lv_tipi_portata, ViewIds.MENU_BUTTON, 1, Strings.COURSE_DELETED);
        assertEquals(Arrays.asList("Desserts"), rows(menu, ViewIds.lv_tipi_portata, ViewIds.COURSE_NAME));
        assertFalse(backend.kind("tipoportata").containsKey("tpPasta"));
        assertNull(CourseTypeDao.findById(app, "tpPasta"));
        assertEquals(Arrays.asList("pTiramisu"), new ArrayList<>(backend.kind("portata").keySet()));
        assertNull(CourseDao.findById(app, "pCarbonara"));

        // Row 1 is Wines, and its drink Chianti goes with it.
        delete(menu, 2, ViewIds.lv_tipi_bevanda, ViewIds.MENU_BUTTON, 1, Strings.ITEM_DELETED);
        assertEquals(Arrays.asList("Beers"), rows(menu, ViewIds.lv_tipi_bevanda, ViewIds.ITEM_NAME));
        assertFalse(backend.kind("tipobevanda").containsKey("tbWine"));
        assertNull(DrinkTypeDao.findById(app, "tbWine"));
        assertEquals(Arrays.asList("bLager"), new ArrayList<>(backend.kind("bevanda").keySet()));
        assertNull(DrinkDao.findById(app, "bChianti"));

        // Only Tiramisu remains, at row 0, so the list empties.
        delete(menu, 3, ViewIds.lv_portate, ViewIds.optionsButton, 0, Strings.courseDeleted);
        assertEquals(Arrays.asList(), rows(menu, ViewIds.lv_portate, ViewIds.dishLabel));
        assertTrue(backend.kind("portata").isEmpty());
        assertNull(CourseDao.findById(app, "pTiramisu"));

        delete(menu, 4, ViewIds.lv_bevande, ViewIds.menuButton, 0, Strings.drinkDeleted);
        assertEquals(Arrays.asList(), rows(menu, ViewIds.lv_bevande, ViewIds.drinkName));
        assertTrue(backend.kind("bevanda").isEmpty());
        assertNull(DrinkDao.findById(app, "bLager"));

        // Bacon sorts first and is deleted; Cheese stays.
        delete(menu, 5, ViewIds.lv_ingredienti, ViewIds.menuButton, 0, Strings.ingredientDeleted);
        assertEquals(Arrays.asList(cost("Cheese", 1)), rows(menu, ViewIds.lv_ingredienti, ViewIds.ingredientName));
        assertFalse(backend.kind("ingrediente").containsKey("iBacon"));
        assertNull(IngredientDao.findById(app, "iBacon"));
    }

    private static byte[] jpeg(int color) {
        // A solid 40 by 30 px picture at JPEG quality 95; a saved photo is later expected to be
        // 300 px wide, so a stored copy is resized rather than kept as given.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Whether the picture is mostly of the colour (JPEG shifts colours a little). */
    private static boolean coloured(Bitmap bitmap, int color) {
        // Only the centre pixel is sampled, and each channel may differ by up to 15 to allow for
        // JPEG's colour shift: pure red read back as (250, 6, 3) still passes.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(color)) < 16 && Math.abs(Color.green(pixel) - Color.green(color)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 16;
    }

    private static boolean shows(Activity form, int image, int color) {
        // The cast assumes a bitmap drawable; a null drawable returns false.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) form.findViewById(image)).getDrawable();
        return drawable != null && coloured(drawable.getBitmap(), color);
    }

    /** Takes a photo with the host's camera, which writes the picture where the form asked. */
    private void camera(Activity form, int color) throws Exception {
        click(form, ViewIds.btnTakePhoto);
        // Permissions must already be granted, or the click asks for them first, as the last test
        // shows.
        ShadowActivity.IntentForResult capture = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The form puts the output address in EXTRA_OUTPUT; the picture is written there through
        // the content resolver, as a camera app would.
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg(color));
        }
        // RESULT_OK comes with no data, because the form finds the picture at the address it gave.
        shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** Picks a photo with the host's gallery, which hands back the picture's address. */
    private void gallery(Activity form, int color) throws Exception {
        click(form, ViewIds.btnChoosePhoto);
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        // The form starts a chooser, and the actual request is the GET_CONTENT intent wrapped
        // inside it.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(app.getCacheDir(), "picked.jpg");
        Files.write(picture.toPath(), jpeg(color));
        // The result carries the file address of the picture in the cache directory as its data.
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    private static boolean photo(byte[] photo, int color) {
        // decodeByteArray returns null for bytes that are not an image, which makes getWidth
        // throw.
        Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        // The check expects 300 px width though the source was 40 px, so stored photos are resized
        // to that width.
        return bitmap.getWidth() == 300 && coloured(bitmap, color);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromTheCameraOrTheGalleryShowsOnTheFormAndIsSaved() throws Exception {
        seedMenu();
        // Granted up front so the photo buttons go straight to the camera and the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MenuActivity menu = startSection(MenuActivity.class);

        click(menu, ViewIds.btnAddPortata);
        AddPortata dish = started(AddPortata.class);
        // Gallery then camera: the later picture replaces the first, so red is saved.
        gallery(dish, Color.BLUE);
        assertTrue(shows(dish, ViewIds.imgPhoto, Color.BLUE));
        camera(dish, Color.RED);
        assertTrue(shows(dish, ViewIds.imgPhoto, Color.RED));
        type(dish, ViewIds.tbName, "Lasagne");
        type(dish, ViewIds.tbCost, "9");
        save(menu, dish, ViewIds.btnSave);
        JSONObject stored = stored("portata", "Nome", "Lasagne");
        // The backend holds the photo as Base64 text, and the local DAO holds the raw bytes.
        assertTrue(photo(Base64.decode(stored.getString("Foto"), Base64.DEFAULT), Color.RED));
        assertTrue(photo(CourseDao.findById(app, stored.getString("Id")).getPhoto(), Color.RED));

        click(menu, ViewIds.btnAddBevanda);
        AddBevanda drink = started(AddBevanda.class);
        camera(drink, Color.RED);
        assertTrue(shows(drink, ViewIds.imgPhoto, Color.RED));
        // The order is reversed for the drink, so blue, picked last, is saved.
        gallery(drink, Color.BLUE);
        assertTrue(shows(drink, ViewIds.imgPhoto, Color.BLUE));
        type(drink, ViewIds.tbName, "Stout");
        type(drink, ViewIds.tbCost, "5");
        save(menu, drink, ViewIds.btnSave);
        stored = stored("bevanda", "Nome", "Stout");
        assertTrue(photo(Base64.decode(stored.getString("Foto"), Base64.DEFAULT), Color.BLUE));
        assertTrue(photo(DrinkDao.findById(app, stored.getString("Id")).getPhoto(), Color.BLUE));

        click(menu, ViewIds.btnAddIngrediente);
        AddIngrediente ingredient = started(AddIngrediente.class);
        gallery(ingredient, Color.BLUE);
        assertTrue(shows(ingredient, ViewIds.photoImageView, Color.BLUE));
        camera(ingredient, Color.RED);
        assertTrue(shows(ingredient, ViewIds.photoImageView, Color.RED));
        type(ingredient, ViewIds.ingredientNameInput, "Egg");
        type(ingredient, ViewIds.ingredientCostInput, "1");
        save(menu, ingredient, ViewIds.saveButton);
        stored = stored("ingrediente", "Descrizione", "Egg");
        assertTrue(photo(Base64.decode(stored.getString("Foto"), Base64.DEFAULT), Color.RED));
        assertTrue(photo(IngredientDao.findById(app, stored.getString("Id")).getPhoto(), Color.RED));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfMenuOpensTheMenuAddressAndTheQrCodeIsSaved() throws Exception {
        // No seed is needed, because the PDF address depends only on TOKEN.
        MenuActivity menu = startSection(MenuActivity.class);
        click(menu, ViewIds.btnMenuPdf);
        Intent pdf = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://www.pdf-menu.example/menu/" + TOKEN, pdf.getDataString());

        View qr = menu.findViewById(ViewIds.btn_genera_qr_code);
        click(menu, ViewIds.btn_genera_qr_code);
        // The button is disabled while the code is made and enabled again once it is done, which
        // the wait relies on.
        assertFalse(qr.isEnabled());
        waitUntil(qr::isEnabled);
        assertEquals(app.getString(Strings.qr_code_message), toast());
        // The picture is saved as QrCodeMenu.png in the app's external pictures directory.
        Bitmap image = BitmapFactory.decodeFile(new File(menu.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "QrCodeMenu.png").getPath());
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // zxing reads the saved PNG back, and its text must equal the address the PDF button
        // opened.
        BinaryBitmap code = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals(pdf.getDataString(), new QRCodeReader().decode(code).getText());
    }

    @Test
    public void formsOnAnEmptyMenuSuggestTableOneAndAskForTheType() {
        MenuActivity menu = startSection(MenuActivity.class);
        click(menu, ViewIds.btnAddTavolo);
        // With no tables the suggested number is 1.
        assertEquals("1", text(started(AddTavolo.class), ViewIds.tbTableNumber));

        click(menu, ViewIds.btnAddPortata);
        AddPortata dish = started(AddPortata.class);
        type(dish, ViewIds.tbName, "Lasagne");
        type(dish, ViewIds.tbCost, "9");
        click(dish, ViewIds.btnSave);
        // No course types exist, so the dish cannot be saved, and the button stays enabled for
        // another try.
        assertEquals(app.getString(Strings.errCourseTypeRequired), toast());
        assertTrue(dish.findViewById(ViewIds.btnSave).isEnabled());

        click(menu, ViewIds.btnAddBevanda);
        AddBevanda drink = started(AddBevanda.class);
        type(drink, ViewIds.tbName, "Stout");
        type(drink, ViewIds.tbCost, "5");
        click(drink, ViewIds.btnSave);
        assertEquals(app.getString(Strings.errDrinkTypeRequired), toast());
        // Neither refused form reaches the backend.
        assertTrue(backend.kind("portata").isEmpty());
        assertTrue(backend.kind("bevanda").isEmpty());
    }

    @Test
    public void anEditKeepsItsOwnNameButNotAnotherRecords() throws Exception {
        seedMenu();
        MenuActivity menu = startSection(MenuActivity.class);
        // Row 0 is table 2.
        rowMenu(menu, ViewIds.lv_tavoli, 0, ViewIds.optionsButton, ViewIds.menuEdit);
        AddTavolo table = started(AddTavolo.class);
        // 4 belongs to another table and is refused.
        type(table, ViewIds.tbTableNumber, "4");
        click(table, ViewIds.btnSave);
        assertEquals(app.getString(Strings.errTableNumberExists), toast());
        // The table's own number 2 is accepted for the edit.
        type(table, ViewIds.tbTableNumber, "2");
        type(table, ViewIds.tbName, "Window");
        save(menu, table, ViewIds.btnSave);
        assertEquals("Window", backend.kind("tavolo").get("t2").getString("Nome"));

        tab(menu, 3);
        // Row 1 is Carbonara, after Tiramisu.
        rowMenu(menu, ViewIds.lv_portate, 1, ViewIds.optionsButton, ViewIds.menuEdit);
        AddPortata dish = started(AddPortata.class);
        type(dish, ViewIds.tbName, "Tiramisu");
        click(dish, ViewIds.btnSave);
        assertEquals(app.getString(Strings.errCourseNameExists), toast());
        type(dish, ViewIds.tbName, "Carbonara");
        type(dish, ViewIds.tbCost, "10");
        save(menu, dish, ViewIds.btnSave);
        assertEquals(10, backend.kind("portata").get("pCarbonara").getDouble("Costo"), 0);

        tab(menu, 4);
        // Row 0 is Lager.
        rowMenu(menu, ViewIds.lv_bevande, 0, ViewIds.menuButton, ViewIds.menuEdit);
        AddBevanda drink = started(AddBevanda.class);
        type(drink, ViewIds.tbName, "Chianti");
        click(drink, ViewIds.btnSave);
        assertEquals(app.getString(Strings.errDrinkNameExists), toast());
        type(drink, ViewIds.tbName, "Lager");
        type(drink, ViewIds.tbCost, "5");
        save(menu, drink, ViewIds.btnSave);
        assertEquals(5, backend.kind("bevanda").get("bLager").getDouble("Costo"), 0);
    }

    @Test
    public void aDeclinedOrFailingChangeLeavesEverythingAsItWas() throws Exception {
        seedMenu();
        MenuActivity menu = startSection(MenuActivity.class);
        tab(menu, 5);
        rowMenu(menu, ViewIds.lv_ingredienti, 0, ViewIds.menuButton, ViewIds.menuDelete);
        // Declining the delete keeps Bacon.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(backend.kind("ingrediente").containsKey("iBacon"));

        // Nothing listens at this address: every request of the app fails.
        System.setProperty("backend.url", "http://localhost:1/api/");
        // The delete fails, so the row and the local record both stay.
        delete(menu, 5, ViewIds.lv_ingredienti, ViewIds.menuButton, 0, Strings.ingredientDeleteError);
        assertEquals(Arrays.asList(cost("Bacon", 1.5), cost("Cheese", 1)), rows(menu, ViewIds.lv_ingredienti, ViewIds.ingredientName));
        assertNotNull(IngredientDao.findById(app, "iBacon"));

        click(menu, ViewIds.btnAddTavolo);
        AddTavolo table = started(AddTavolo.class);
        // Saving with the suggested number 5 fails; the form stays open with its button enabled
        // for a retry, and no local table 5 is created.
        click(table, ViewIds.btnSave);
        waitUntil(() -> app.getString(Strings.errTableAddFailed).equals(toast()));
        assertFalse(table.isFinishing());
        assertTrue(table.findViewById(ViewIds.btnSave).isEnabled());
        assertNull(TableDao.findByNumber(app, 5));

        tab(menu, 3);
        // Row 1 is Carbonara; a failed update keeps its local cost at 9.5.
        rowMenu(menu, ViewIds.lv_portate, 1, ViewIds.optionsButton, ViewIds.menuEdit);
        AddPortata dish = started(AddPortata.class);
        type(dish, ViewIds.tbCost, "20");
        click(dish, ViewIds.btnSave);
        waitUntil(() -> app.getString(Strings.errCourseUpdateFailed).equals(toast()));
        assertFalse(dish.isFinishing());
        assertTrue(dish.findViewById(ViewIds.btnSave).isEnabled());
        assertEquals(9.5, CourseDao.findById(app, "pCarbonara").getCost(), 0);

        click(menu, ViewIds.btnAddIngrediente);
        AddIngrediente ingredient = started(AddIngrediente.class);
        type(ingredient, ViewIds.ingredientNameInput, "Egg");
        type(ingredient, ViewIds.ingredientCostInput, "1");
        click(ingredient, ViewIds.saveButton);
        waitUntil(() -> app.getString(Strings.addFailed).equals(toast()));
        assertTrue(ingredient.findViewById(ViewIds.saveButton).isEnabled());

        // Once the backend answers again, saving the same form adds the table.
        System.setProperty("backend.url", backend.url());
        // The same open form retries and now finishes, so a failed save leaves the form usable.
        click(table, ViewIds.btnSave);
        waitUntil(table::isFinishing);
        assertEquals(app.getString(Strings.msgTableAdded), toast());
        assertNotNull(TableDao.findByNumber(app, 5));
    }

    @Test
    public void dishesAndDrinksWithoutAPhotoComeInWhole() throws Exception {
        backend.kind("tipoportata").put("tpPasta", record("tpPasta").put("Descrizione", "Pasta"));
        backend.kind("tipobevanda").put("tbBeer", record("tbBeer").put("Descrizione", "Beers"));
        // Both records carry an explicit null photo instead of an image.
        backend.kind("portata").put("pSoup", item("pSoup", "Soup", 6).put("IdTipoPortata", "tpPasta").put("Foto", (Object) null));
        backend.kind("bevanda").put("bStout", item("bStout", "Stout", 5).put("IdTipoBevanda", "tbBeer").put("Foto", (Object) null));
        MenuSyncTask.syncMenu(app, TOKEN);
        // The costs arriving intact show that a dish or drink without a photo is still stored with
        // its other fields.
        assertEquals(6, CourseDao.findById(app, "pSoup").getCost(), 0);
        assertEquals(5, DrinkDao.findById(app, "bStout").getCost(), 0);
    }

    /** Without the grants, each photo button asks for them and goes on once they are answered. */
    @Test
    public void photoButtonsAskForThePermissionsFirst() {
        MenuActivity menu = startSection(MenuActivity.class);
        // buttons[i] opens forms[i], so both arrays must stay in the same order.
        int[] buttons = { ViewIds.btnAddPortata, ViewIds.btnAddBevanda, ViewIds.btnAddIngrediente };
        Class<?>[] forms = { AddPortata.class, AddBevanda.class, AddIngrediente.class };
        for (int i = 0; i < forms.length; i++) {
            click(menu, buttons[i]);
            // An unchecked cast, because the array holds Class<?>.
            Activity form = started((Class<? extends Activity>) forms[i]);
            click(form, ViewIds.btnTakePhoto);
            // Only the camera permission is asked for before taking a photo.
            ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
            assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
            // Robolectric records the permission request as an activity started for result;
            // reading it here consumes it, so the next one read is the capture.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(form).getNextStartedActivityForResult().intent.getAction());
            // From Android 13 the storage permission is no longer asked for.
            form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
            // After the grant the form goes on to the camera.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(form).getNextStartedActivityForResult().intent.getAction());

            click(form, ViewIds.btnChoosePhoto);
            // Choosing a photo asks for the storage permission.
            assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    Arrays.asList(shadowOf(form).getLastRequestedPermission().requestedPermissions));
            // The manifest asks for it only up to Android 12, so it is refused: the picker opens all the same.
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(form).getNextStartedActivityForResult().intent.getAction());
        }
    }
}
