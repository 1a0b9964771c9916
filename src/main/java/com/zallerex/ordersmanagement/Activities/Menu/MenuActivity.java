/*
 * Menu management hub: a ViewPager2 with a TabLayout holds lists of tables, course types, beverage
 * types, courses, drinks and ingredients. Selecting a tab reloads that list from its local DAO,
 * sorts it with a comparator and sets a new ListView adapter. The three searchable lists take
 * their search box text as a filter. The add and edit methods open a child screen through
 * launchers registered in onCreate, and a RESULT_OK reload refreshes the matching list. A changed
 * course or beverage type also clears its cached type map. The screen can also open a menu web
 * page for the user and start QR code generation, asking for storage permission first on versions
 * below Android 13.
 */
package com.zallerex.ordersmanagement.Activities.Menu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.BeverageTypeAdapter;
import app.adapter.CourseTypeAdapter;
import app.adapter.DrinkAdapter;
import app.adapter.IngredientAdapter;
import app.adapter.MenuCourseAdapter;
import app.adapter.TableAdapter;
import app.dao.CourseDao;
import app.dao.CourseTypeDao;
import app.dao.DrinkDao;
import app.dao.DrinkTypeDao;
import app.dao.IngredientDao;
import app.dao.TableDao;
import app.data.BeverageType;
import app.data.CourseType;
import app.data.Dish;
import app.data.Drink;
import app.data.Ingredient;
import app.data.Table;
import app.sorting.ByNameComparator;
import app.sorting.DescriptionComparator;
import app.sorting.DishComparator;
import app.sorting.LabelComparator;
import app.sorting.NumberComparator;
import app.sorting.ProductNameComparator;
import app.ui.search.FirstPageSelectedListener;

import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import qrcode.QrCodeTask;

import app.async.TaskRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MenuActivity extends AppCompatActivity {

    /**
     * One launcher per child screen, all registered in registerAddActivities from onCreate. The
     * edit and add methods call launch on them, so those methods depend on onCreate having run.
     */
    ActivityResultLauncher<Intent> tavoloLauncher;
    ActivityResultLauncher<Intent> tipoPortataLauncher;
    ActivityResultLauncher<Intent> tipoBevandaLauncher;
    ActivityResultLauncher<Intent> portataLauncher;
    ActivityResultLauncher<Intent> bevandaLauncher;
    ActivityResultLauncher<Intent> ingredienteLauncher;

    /**
     * User id from the launching intent. It is passed to every child screen, appended to the menu
     * page address and handed to the QR code task.
     */
    private String idUtente;

    /**
     * Both maps are loaded on first use and kept until a course or beverage type screen returns
     * RESULT_OK, which resets its map.
     */
    private HashMap drinkTypesMap;
    private HashMap dishTypesMap;

    /**
     * Fills the cache from DrinkTypeDao on the first call and returns that same map until
     * onTipoBevandaResult sets it back to null.
     */
    private HashMap getDrinkTypesMap() {
        if (drinkTypesMap == null) {
            drinkTypesMap = DrinkTypeDao.findAllAsMap(this);
        }

        return drinkTypesMap;
    }

    /**
     * Same lazy cache for course types; onTipoPortataResult clears it.
     */
    private HashMap getDishTypesMap() {
        if (dishTypesMap == null) {
            dishTypesMap = CourseTypeDao.findAllAsMap(this);
        }

        return dishTypesMap;
    }

    /**
     * AndroidX requires registerForActivityResult to be called before the activity is started,
     * which is why this runs from onCreate. The null checks make a repeated call register nothing
     * new.
     */
    private void registerAddActivities() {
        if (tavoloLauncher == null) {
            tavoloLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onTavoloResult
            );
        }
        if (tipoPortataLauncher == null) {
            tipoPortataLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onTipoPortataResult
            );
        }
        if (tipoBevandaLauncher == null) {
            tipoBevandaLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onTipoBevandaResult
            );
        }
        if (portataLauncher == null) {
            portataLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onPortataResult
            );
        }
        if (bevandaLauncher == null) {
            bevandaLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onBevandaResult
            );
        }
        if (ingredienteLauncher == null) {
            ingredienteLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onIngredienteResult
            );
        }
    }

    /**
     * Builds the tabbed pager. Every tab selection reloads its list from the database rather than
     * reusing data loaded earlier.
     */
    private void searchTabSetup() {
        MenuPagerAdapter menuPagerAdapter = new MenuPagerAdapter(this);

        // ViewPager2 with one page per list.
        ViewPager2 pager = findViewById(ViewIds.view_pager);
        if (pager != null) {
            // ViewPager2 keeps pages up to five positions away created, which covers positions 0
            // to 5 handled below from any current page.
            pager.setOffscreenPageLimit(5);
            pager.setAdapter(menuPagerAdapter);

            // TabLayout to switch between the pages.
            TabLayout tabLayout = findViewById(ViewIds.tab_layout);
            if (tabLayout != null) {
                pager.registerOnPageChangeCallback(new FirstPageSelectedListener(this));
                // Links each tab to the pager page at the same position and takes the tab's label
                // from setTabTitle.
                new TabLayoutMediator(
                        tabLayout, pager,
                        (tab, position) ->
                                setTabTitle(tab, position)
                )
                        .attach();
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override public void onTabReselected(TabLayout.Tab tab) {}
                    // Positions must match setTabTitle. For example, selecting position 4 focuses
                    // the drink search box and then loads drinks filtered by its current text.
                    @Override public void onTabSelected(TabLayout.Tab tab) {
                        switch (tab.getPosition()) {
                            case 0:
                                loadTavoli();
                                break;
                            case 1:
                                loadTipoPortate();
                                break;
                            case 2:
                                loadTipoBevande();
                                break;
                            case 3:
                                findViewById(ViewIds.edit_cerca_portate).requestFocus();
                                loadPortate();
                                break;
                            case 4:
                                findViewById(ViewIds.edit_cerca_bevande).requestFocus();
                                loadBevande();
                                break;
                            case 5:
                                findViewById(ViewIds.edit_cerca_ingredienti).requestFocus();
                                loadIngredienti();
                        }
                    }
                    @Override public void onTabUnselected(TabLayout.Tab tab) {}
                });
            }
        }
    }

    /**
     * Every result handler reloads only on RESULT_OK. A cancelled child screen leaves its list
     * untouched.
     */
    private void onTavoloResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            loadTavoli();
        }
    }

    /**
     * Clearing the map makes the next loadPortate rebuild it from the DAO. The course list itself
     * is not reloaded here.
     */
    private void onTipoPortataResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            dishTypesMap = null;
            loadTipoPortate();
        }
    }

    /**
     * Same as for course types: the next loadBevande rebuilds the beverage type map.
     */
    private void onTipoBevandaResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            drinkTypesMap = null;
            loadTipoBevande();
        }
    }

    private void onPortataResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            loadPortate();
        }
    }

    private void onBevandaResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            loadBevande();
        }
    }

    private void onIngredienteResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            loadIngredienti();
        }
    }

    /**
     * Labels tab positions 0 to 5 in the same order onTabSelected loads them. Any other position
     * is left without text.
     */
    private void setTabTitle(TabLayout.Tab tab, int position) {

        switch (position) {
            case 0:
                tab.setText(getString(Strings.tab_tavoli));
                break;
            case 1:
                tab.setText(getString(Strings.tab_tipi_portata));
                break;
            case 2:
                tab.setText(getString(Strings.tab_tipi_bevanda));
                break;
            case 3:
                tab.setText(getString(Strings.tab_portate));
                break;
            case 4:
                tab.setText(getString(Strings.tab_bevande));
                break;
            case 5:
                tab.setText(getString(Strings.tab_ingredienti));
        }
    }

    /**
     * Loads every table and sorts it with NumberComparator. If the list view is not found, the
     * data is loaded but not shown.
     */
    public void loadTavoli() {
        ArrayList tableList = TableDao.findAll(this);
        Collections.sort(tableList, new NumberComparator());

        ListView lvTables = findViewById(ViewIds.lv_tavoli);

        if (lvTables != null) {
            lvTables.setAdapter(new TableAdapter(
                    this,
                    LayoutIds.row_tavolo,
                    tableList));
        }
    }

    /**
     * All course types, sorted with DescriptionComparator.
     */
    private void loadTipoPortate() {
        ArrayList dtList = CourseTypeDao.findAll(this);
        Collections.sort(dtList, new DescriptionComparator());

        ListView lvDishTypes = findViewById(ViewIds.lv_tipi_portata);

        if (lvDishTypes != null) {
            lvDishTypes.setAdapter(new CourseTypeAdapter(
                    this,
                    LayoutIds.row_tipo_portata,
                    dtList));
        }
    }

    /**
     * All beverage types, sorted with LabelComparator.
     */
    private void loadTipoBevande() {
        ArrayList btList = DrinkTypeDao.findAll(this);
        Collections.sort(btList, new LabelComparator());

        ListView lvBeverageTypes = findViewById(ViewIds.lv_tipi_bevanda);

        if (lvBeverageTypes != null) {
            lvBeverageTypes.setAdapter(new BeverageTypeAdapter(
                    this,
                    LayoutIds.row_tipo_bevanda,
                    btList));
        }
    }

    /**
     * Filters by the search box text, using an empty string when the box is not found. Results are
     * sorted with ByNameComparator into a fresh adapter.
     */
    public void loadIngredienti() {
        EditText editF = findViewById(ViewIds.edit_cerca_ingredienti);
        String criterio = ((editF == null) ? "" : editF.getText().toString());

        ArrayList ingList = IngredientDao.searchByDescription(this, criterio);
        Collections.sort(ingList, new ByNameComparator());

        ListView lvIngredientsList = findViewById(ViewIds.lv_ingredienti);
        if (lvIngredientsList != null) {
            lvIngredientsList.setAdapter(new IngredientAdapter(
                    this,
                    LayoutIds.row_ingrediente,
                    ingList
            ));
        }
    }

    /**
     * Course search gets the cached course type map, filled here on first use. Results are sorted
     * with DishComparator.
     */
    public void loadPortate() {
        EditText editF = findViewById(ViewIds.edit_cerca_portate);
        String criterio = ((editF == null) ? "" : editF.getText().toString());

        ArrayList pList = CourseDao.searchByName(this, criterio, getDishTypesMap());
        Collections.sort(pList, new DishComparator());

        ListView lvDishesList = findViewById(ViewIds.lv_portate);
        if (lvDishesList != null) {
            lvDishesList.setAdapter(new MenuCourseAdapter(
                    this,
                    LayoutIds.row_portata,
                    pList
            ));
        }
    }

    /**
     * Drink search gets the cached beverage type map, filled here on first use. Results are sorted
     * with ProductNameComparator.
     */
    public void loadBevande() {
        EditText editF = findViewById(ViewIds.edit_cerca_bevande);
        String criterio = ((editF == null) ? "" : editF.getText().toString());

        ArrayList bList = DrinkDao.searchByName(this, criterio, getDrinkTypesMap());
        Collections.sort(bList, new ProductNameComparator());

        ListView lvBeveragesList = findViewById(ViewIds.lv_bevande);
        if (lvBeveragesList != null) {
            lvBeveragesList.setAdapter(new DrinkAdapter(
                    this,
                    LayoutIds.row_bevanda,
                    bList
            ));
        }
    }

    /**
     * Each edit method sends the user id plus the record's id. The type screens shown here switch
     * to edit mode only when that id extra is present.
     */
    public void editTavolo(Table table) {
        Intent addTableView = new Intent(this, AddTavolo.class);
        addTableView.putExtra(getString(Strings.key_id_utente), idUtente);
        addTableView.putExtra(getString(Strings.key_id_tavolo), table.getId());
        tavoloLauncher.launch(addTableView);
    }

    public void editTipoPortata(CourseType courseType) {
        Intent addDishTypeView = new Intent(this, AddTipoPortata.class);
        addDishTypeView.putExtra(getString(Strings.key_id_utente), idUtente);
        addDishTypeView.putExtra(getString(Strings.key_id_tipo_portata), courseType.getId());
        tipoPortataLauncher.launch(addDishTypeView);
    }

    public void editTipoBevanda(BeverageType beverageType) {
        Intent addBeverageTypeView = new Intent(this, AddTipoBevanda.class);
        addBeverageTypeView.putExtra(getString(Strings.key_id_utente), idUtente);
        addBeverageTypeView.putExtra(getString(Strings.key_id_tipo_bevanda), beverageType.getId());
        tipoBevandaLauncher.launch(addBeverageTypeView);
    }

    public void editPortata(Dish dish) {
        Intent addDishView = new Intent(this, AddPortata.class);
        addDishView.putExtra(getString(Strings.key_id_utente), idUtente);
        addDishView.putExtra(getString(Strings.key_id_portata), dish.getId());
        portataLauncher.launch(addDishView);
    }

    public void editBevanda(Drink drink) {
        Intent addBeverageView = new Intent(this, AddBevanda.class);
        addBeverageView.putExtra(getString(Strings.key_id_utente), idUtente);
        addBeverageView.putExtra(getString(Strings.key_id_bevanda), drink.getId());
        bevandaLauncher.launch(addBeverageView);
    }

    public void editIngrediente(Ingredient ingredient) {
        Intent addIngredientiView = new Intent(this, AddIngrediente.class);
        addIngredientiView.putExtra(getString(Strings.key_id_utente), idUtente);
        addIngredientiView.putExtra(getString(Strings.key_id_ingrediente), ingredient.getId());
        ingredienteLauncher.launch(addIngredientiView);
    }

    /**
     * Each add button opens the same screen as its edit method but without a record id, so the
     * type screens start in insert mode.
     */
    public void btnAddTavoloClick(View view) {
        Intent addTavoloView = new Intent(this, AddTavolo.class);
        addTavoloView.putExtra(getString(Strings.key_id_utente), idUtente);
        tavoloLauncher.launch(addTavoloView);
    }

    public void btnAddTipoPortataClick(View view) {
        Intent addTipoPortataView = new Intent(this, AddTipoPortata.class);
        addTipoPortataView.putExtra(getString(Strings.key_id_utente), idUtente);
        tipoPortataLauncher.launch(addTipoPortataView);
    }

    public void btnAddTipoBevandaClick(View view) {
        Intent addTipoBevandaView = new Intent(this, AddTipoBevanda.class);
        addTipoBevandaView.putExtra(getString(Strings.key_id_utente), idUtente);
        tipoBevandaLauncher.launch(addTipoBevandaView);
    }

    public void btnAddPortataClick(View view) {
        Intent addPortataView = new Intent(this, AddPortata.class);
        addPortataView.putExtra(getString(Strings.key_id_utente), idUtente);
        portataLauncher.launch(addPortataView);
    }

    public void btnAddBevandaClick(View view) {
        Intent addBevandaView = new Intent(this, AddBevanda.class);
        addBevandaView.putExtra(getString(Strings.key_id_utente), idUtente);
        bevandaLauncher.launch(addBevandaView);
    }

    public void btnAddIngredienteClick(View view) {
        Intent addIngredienteView = new Intent(this, AddIngrediente.class);
        addIngredienteView.putExtra(getString(Strings.key_id_utente), idUtente);
        ingredienteLauncher.launch(addIngredienteView);
    }

    /**
     * Opens a web page for this user's menu by appending the user id to a fixed address and
     * passing it to any app that handles ACTION_VIEW.
     */
    public void btnMenuPdfClick(View view) {
        Intent intent = new Intent(
                Intent.ACTION_VIEW
        );
        intent.setData(Uri.parse(
                "https://www.pdf-menu.example/menu/" + idUtente
        ));
        startActivity(intent);
    }

    /**
     * If the storage permission is missing on a version below Android 13, only the request is
     * sent, and generation waits for onRequestPermissionsResult with request code 1. On Android 13
     * and later, generation starts whether or not the permission is held.
     */
    public void btnGeneraQrCodeClick(View view) {
        // The storage permission is only requested below Android 13.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
         && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    1
            );
        } else {
            generateQrCodeAndOptionallyShare();
        }
    }

    /**
     * Disables the button before starting QrCodeTask so repeated taps cannot start another run.
     * enableGenerateQrCodeButton turns it back on.
     */
    private void generateQrCodeAndOptionallyShare() {
        findViewById(ViewIds.btn_genera_qr_code)
                .setEnabled(false);

        QrCodeTask qrCodeTask = new QrCodeTask(this, idUtente);
        new TaskRunner(qrCodeTask).execute();
    }

    /**
     * Re-enables the QR code button and shows the QR code message. When the layout has no such
     * button, both steps are skipped.
     */
    public void enableGenerateQrCodeButton() {
        if (findViewById(ViewIds.btn_genera_qr_code) != null) {
            findViewById(ViewIds.btn_genera_qr_code)
                    .setEnabled(true);
            Toast.makeText(getApplicationContext(), getString(Strings.qr_code_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The tabs are built and the launchers registered here, while the activity is still being
     * created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_menu);

        Intent intent = getIntent();
        idUtente = intent.getStringExtra(getString(Strings.key_id_utente));

        searchTabSetup();
        registerAddActivities();
    }

    /**
     * Saves the user id under the same key the intent uses, so onRestoreInstanceState can read it
     * back.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(getString(Strings.key_id_utente), idUtente);
    }

    @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(getString(Strings.key_id_utente))) {
            idUtente = savedInstanceState.getString(getString(Strings.key_id_utente));
        }
    }

    /**
     * Request code 1 matches btnGeneraQrCodeClick. Only a grant starts generation. A denial, or an
     * empty result from an interrupted request, does nothing, and the button stays enabled because
     * it was never disabled.
     */
    @Override public void onRequestPermissionsResult(int requestCode,
                                                     String[] permissions,
                                                     int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if ((grantResults.length > 0) &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                generateQrCodeAndOptionallyShare();
            }
        }
    }
}
