/*
 * Runs a waiter's order screen whose pager has four pages: tables, courses, drinks and a summary.
 * Choosing a page or a table starts tasks through TaskRunner, and public methods such as
 * onTablesLoaded, showBill, showTakeawayOrders, showCourseGroups and showDrinkGroups take the
 * loaded data back in and redraw. The order being built lives in the shared courses and drinks
 * lists, each mirrored by an inflated row in a flexbox whose buttons edit the item objects
 * directly. Sending validates the selection, then either builds and sends a takeaway at once or
 * starts LoadOrderTask for the table; showBill's save branch turns the on-screen items into an
 * order through buildOrder. The selection, covers and pickup fields survive recreation through the
 * saved-instance bundle, and the loaded lists through the view model.
 */
package com.zallerex.ordersmanagement.Activities.Orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.orders.dialogs.ImageInfoDialog;
import app.orders.dialogs.IngredientsDialog;
import app.orders.dialogs.NoteEntryDialog;
import app.orders.dialogs.PrintOrSettleAction;
import app.orders.dialogs.SelectOrderDialog;
import app.orders.dialogs.SelectItemDialog;
import app.orders.dialogs.TextEntryDialog;
import app.orders.dialogs.ItemPickerDialog;

import app.sorting.CategoryComparator;
import app.sorting.CourseFilter;
import app.sorting.NumberComparator;

import app.data.Bill;
import app.data.Cover;
import app.data.CourseDelivery;
import app.data.DrinkDelivery;
import app.data.Ingredient;
import app.data.Order;
import app.data.Table;
import app.data.TableSummary;
import app.data.TakeawayOrder;

import app.adapter.CustomerOrderAdapter;
import app.adapter.OrdersExpandableAdapter;

import app.dao.CourseTypeDao;
import app.dao.DrinkTypeDao;
import app.dao.TableDao;

import app.print.BitmapUtils;
import app.print.FormViews;
import app.print.KeyboardUtils;
import app.print.PrintHelper;
import app.print.UuidUtils;
import app.print.Validator;

import app.tasks.SendTakeawayOrderTask;
import app.tasks.LoadTakeawaysTask;
import app.tasks.TotalsUpdater;

import app.tasks.ComputeOrderTotalTask;
import app.tasks.LoadOrderTask;
import app.tasks.AddBillTask;
import app.tasks.MoveBillTask;
import app.tasks.ModifyBillTask;
import tasks.SaveSettingTask;

import app.async.TaskRunner;
import beverages.LoadDrinksTask;
import menu.LoadCoursesTask;
import seating.LoadTablesTask;
import commands.PrintCommandTask;
import bills.PrintBillTask;

import app.viewmodel.OrdersViewModel;

import orders.ui.OrdersPageChangeListener;

import preferences.AppPreferences;

import res.AppColors;
import res.LayoutIds;
import res.Strings;
import res.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class OrdersActivity extends AppCompatActivity
{
    /**
     * Read from preferences in loadSettings, defaulting to true when the key is absent. When set,
     * showDrinkGroups and showCourseGroups expand every group even with an empty filter.
     */
    private boolean expandMenu;

    /**
     * Filled lazily by getCourseTypes from CourseTypeDao. An empty map counts as not loaded, so
     * the DAO is asked again on the next call.
     */
    private HashMap courseTypes;
    /**
     * Filled lazily by getDrinkTypes from DrinkTypeDao, with the same reload-when-empty rule as
     * courseTypes.
     */
    private HashMap drinkTypes;

    /**
     * Read from the launching intent in loadSettings. It is passed to every task and stamped on
     * each new bill, cover, order and takeaway built here.
     */
    public String userId;
    /**
     * Waiter name from preferences, empty when unset. buildOrder stamps it on each new order, and
     * showSummary passes it to the items section.
     */
    private String waiter;

    /**
     * The billing and print settings start null and are filled by onTablesLoaded,
     * showTakeawayOrders or a restored bundle. runComputeTotal, btnStampaContoClick and
     * openSelectOrderDialog do nothing while any setting they check is still null.
     */
    private Boolean coverEnabled = null;
    private Double coverPrice = null;
    private Boolean serviceEnabled = null;
    private Integer servicePercent = null;
    private Integer fontSize = null;
    private String businessName;
    private String businessAddress;
    private String businessPhone;
    /**
     * When true, table tiles and the summary header add the table's name after its number, joined
     * by " - ". selectTable and onTablesLoaded split the label on "-" to get the number back.
     */
    private Boolean showTableNames;
    /**
     * Only passed on, to the loader, total and print tasks, SelectOrderDialog and
     * FormViews.addItemsSection. No branch in this class reads it.
     */
    private Boolean scaleIngredientCost;

    /**
     * Last table list given to onTablesLoaded and sorted by number there. findTable looks up the
     * target of a new bill in it, and resetOrder clears it in place.
     */
    private ArrayList tables;
    /**
     * Summaries of tables that have a bill, with the takeaway entry (table number -1) taken out. A
     * table with a summary is drawn busy, and loadTable loads its order only in that case.
     */
    private ArrayList tableSummaries;
    /**
     * Container of the highlighted tile. Its label gives the previous table's number when another
     * tile is tapped, and its view id is stored in the view model so the tile can be found again
     * after recreation.
     */
    private LinearLayout selectedTable;
    /**
     * Courses being ordered, in the same order as the rows in the courses flexbox. Each row's
     * listeners hold the same object, so edits made through a row change this list's entry.
     */
    private ArrayList courses = new ArrayList<>();
    /**
     * Drinks being ordered, kept in step with the drinks flexbox in the same way as courses.
     */
    private ArrayList drinks = new ArrayList<>();
    /**
     * Holds a table number as text, the takeaway label, or empty when nothing is selected. Most
     * actions branch on these three cases and parse the text as an int for tables.
     */
    private String tableNumber = "";
    private String customerName = "";
    private String pickupTime = "";
    private String pickupPhone = "";
    private String pickupAddress = "";
    /**
     * Cover count as text, where empty means not set yet. The plus and minus buttons, loadTable,
     * showBill and the restored bundle write it, and showBill turns it into Cover objects when
     * saving.
     */
    private String covers = "";

    /**
     * Summaries received by onOrderSent. They are handed once to the next LoadTablesTask and then
     * dropped.
     */
    private ArrayList pendingSummaries;

    /**
     * Takeaway orders last drawn by showTakeawayOrders. The pay and print buttons offer them in a
     * SelectItemDialog, and choosing a numbered table sets this to null.
     */
    private ArrayList takeaways;

    /**
     * Tab strip tied to the pager. resetOrder selects its first tab to return to the table view.
     */
    private TabLayout tabLayout;
    private ViewPager2 pager;

    /**
     * Keeps tables, summaries, items and the selected tile id across recreation.
     * onSaveInstanceState fills it, and onRestoreInstanceState reads it back.
     */
    private OrdersViewModel viewModel;

    /**
     * It adds a new course view to an existing flex-box layout.
     * @param goodsView The flex-box layout containing the list of ordered goods.
     * @param layoutInflater The inflater of layout objects.
     * @param course The class bearing the information of a generic order item.
     */
    private void addCourseView(FlexboxLayout goodsView, LayoutInflater layoutInflater, final CourseDelivery course)
    {
        // Nothing is added when any argument is null, so callers may pass the result of
        // findViewById as it is.
        if(goodsView != null && layoutInflater != null && course != null)
        {
            View courseView = layoutInflater.inflate(LayoutIds.itemCourse, goodsView, false);
            if(courseView != null)
            {
                ImageView courseImage = (ImageView)courseView.findViewById(ViewIds.imgCourse);
                final TextView courseCount = (TextView)courseView.findViewById(ViewIds.txtQuantity);
                ImageButton courseUp = (ImageButton)courseView.findViewById(ViewIds.btnIncrease);
                ImageButton courseDown = (ImageButton)courseView.findViewById(ViewIds.btnDecrease);
                RadioButton courseExitOne = (RadioButton) courseView.findViewById(ViewIds.rbExitOne);
                RadioButton courseExitTwo = (RadioButton) courseView.findViewById(ViewIds.rbExitTwo);
                RadioButton courseExitThree = (RadioButton) courseView.findViewById(ViewIds.rbExitThree);
                TextView courseLabel = (TextView)courseView.findViewById(ViewIds.txtCourse);
                ImageButton addIngredients = (ImageButton)courseView.findViewById(ViewIds.btnAddIngredients);
                ImageButton removeIngredients = (ImageButton)courseView.findViewById(ViewIds.btnRemoveIngredients);
                ImageButton addNote = (ImageButton)courseView.findViewById(ViewIds.btnCourseNote);
                ImageButton removeCourse = (ImageButton)courseView.findViewById(ViewIds.btnRemoveCourse);

                // Only items with a photo get a thumbnail and a tap handler for the detail dialog.
                // The other items leave the image view as it was inflated.
                if(course.getCourse().getPhoto() != null)
                {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(course.getCourse().getPhoto(), 0, course.getCourse().getPhoto().length);
                    Bitmap thumbnail = BitmapUtils.createThumbnail(bitmap);
                    courseImage.setImageBitmap(thumbnail);
                    courseImage.setOnClickListener(v -> showCourseDetails(course, v));
                }

                // The label text is the counter's working value. The plus and minus handlers parse
                // it back and write the new number to both the label and the item.
                courseCount.setText(String.valueOf(course.getQuantity()));
                courseUp.setOnClickListener(v -> incrementCourseQuantity(courseCount, course, v));
                courseDown.setOnClickListener(v -> decrementCourseQuantity(courseCount, course, v));

                // The exit buttons are optional in the layout, so each listener is set only when
                // its button exists.
                if(courseExitOne != null)
                {
                    courseExitOne.setOnClickListener(v -> setExitOne(course, v));
                }

                if(courseExitTwo != null)
                {
                    courseExitTwo.setOnClickListener(v -> setExitTwo(course, v));
                }

                if(courseExitThree != null)
                {
                    courseExitThree.setOnClickListener(v -> setExitThree(course, v));
                }

                // The stored exit number picks the button that starts checked; for example, 2
                // checks the second one. Any value other than 1, 2 or 3, or a missing button,
                // leaves all three unchecked.
                RadioButton exitNumber = null;
                switch(course.getExitNumber())
                {
                    case 1:
                    {
                        exitNumber = courseExitOne;
                        break;
                    }
                    case 2:
                    {
                        exitNumber = courseExitTwo;
                        break;
                    }
                    case 3:
                    {
                        exitNumber = courseExitThree;
                        break;
                    }
                }
                if(exitNumber != null)
                {
                    exitNumber.setChecked(true);
                }

                setCourseText(courseLabel, course);

                // The row id is passed to the ingredients dialog as courseViewId, and
                // setCourseIngredients looks rows up by id. A generated id is used when the layout
                // gives none.
                if (courseView.getId() == View.NO_ID)
                {
                    courseView.setId(View.generateViewId());
                }

                // Each dialog receives the row view, or its id, so its result can relabel this
                // row. Removal asks for confirmation before changing anything.
                addIngredients.setOnClickListener(v -> showIngredients(course, courseView, v));
                removeIngredients.setOnClickListener(v -> showRemovedIngredients(course, courseView, v));
                addNote.setOnClickListener(v -> noteCourse(course, courseView, v));
                removeCourse.setOnClickListener(v -> confirmRemoveCourse(goodsView, courseView, course, v));

                goodsView.addView(courseView);
            }
        }
    }

    /**
     * It writes the course name, its added and removed ingredients and its note into the label.
     */
    private void setCourseText(TextView courseLabel, CourseDelivery course)
    {
        // Builds, for example, "Pasta\n+ Cheese\n<without label>\n- Onion\n(no salt)". Added
        // ingredients each get "+ ", removed ones follow a header line with "- ", and a non-empty
        // note closes the text in brackets. A null item leaves the label unchanged.
        if(course != null)
        {
            StringBuilder str = new StringBuilder();

            str.append(course.getCourse().getName());

            if(course.getIngredients().size() > 0)
            {
                for(Ingredient i : (ArrayList<Ingredient>) course.getIngredients())
                {
                    str.append("\n").append("+ ").append(i.getDescription());
                }
            }

            if(course.getRemovedIngredients().size() > 0)
            {
                str.append("\n").append(getString(Strings.withoutIngredients));
                for(Ingredient i : (ArrayList<Ingredient>) course.getRemovedIngredients())
                {
                    str.append("\n").append("- ").append(i.getDescription());
                }
            }

            if(course.getNote() != null && !course.getNote().isEmpty())
            {
                str.append("\n").append("(").append(course.getNote()).append(")");
            }

            courseLabel.setText(str.toString());
        }
    }

    /**
     * It assigns the course to the first exit.
     */
    private static void setExitOne(CourseDelivery course, View view)
    {
        course.setExitNumber(1);
    }

    /**
     * It assigns the course to the second exit.
     */
    private static void setExitTwo(CourseDelivery course, View view)
    {
        course.setExitNumber(2);
    }

    /**
     * It assigns the course to the third exit.
     */
    private static void setExitThree(CourseDelivery course, View view)
    {
        course.setExitNumber(3);
    }

    /**
     * It opens the dialog for choosing the ingredients added to a course.
     */
    private void showIngredients(CourseDelivery course, View view, View anchor)
    {
        // The dialog receives the ids of the added ingredients as its preselection, the item id
        // that setCourseIngredients uses to find the item in courses, and the row id for finding
        // the row again.
        final IngredientsDialog ingredientsFragment = new IngredientsDialog();

        ArrayList<String> ids = new ArrayList<>();
        for(Ingredient i : (ArrayList<Ingredient>) course.getIngredients())
        {
            ids.add(i.getId());
        }

        ingredientsFragment.selectedIngredients = ids;
        ingredientsFragment.deliveryId = course.getId();
        ingredientsFragment.courseViewId = view.getId();
        // false selects the added-ingredients list. showRemovedIngredients builds the same dialog
        // with true.
        ingredientsFragment.ingredientsRemoved = false;
        ingredientsFragment.show(getSupportFragmentManager(), "IngredientiDialogFragment");
    }

    /**
     * It opens the dialog for choosing the ingredients removed from a course.
     */
    private void showRemovedIngredients(CourseDelivery course, View view, View anchor)
    {
        final IngredientsDialog ingredientsFragment = new IngredientsDialog();

        ArrayList<String> ids = new ArrayList<>();
        for(Ingredient i : (ArrayList<Ingredient>) course.getRemovedIngredients())
        {
            ids.add(i.getId());
        }

        ingredientsFragment.selectedIngredients = ids;
        ingredientsFragment.deliveryId = course.getId();
        ingredientsFragment.courseViewId = view.getId();
        // true makes the dialog edit the removed-ingredients list. Both ingredient dialogs use the
        // same fragment tag.
        ingredientsFragment.ingredientsRemoved = true;
        ingredientsFragment.show(getSupportFragmentManager(), "IngredientiDialogFragment");
    }

    /**
     * It asks for a note to match a course.
     */
    private void noteCourse(CourseDelivery course, View view, View anchor)
    {
        // The row view itself is handed over as anchorView, while the ingredient dialogs get only
        // its id. setCourseNote takes a row view and relabels the course label inside it.
        final NoteEntryDialog noteFragment = new NoteEntryDialog();
        noteFragment.currentText = course.getNote();
        noteFragment.itemId = course.getId();
        noteFragment.anchorView = view;
        noteFragment.show(getSupportFragmentManager(), "NotePortataDialogFragment");
    }

    private void addDrinkView(FlexboxLayout goodsView, LayoutInflater layoutInflater, final DrinkDelivery drink)
    {
        // Builds a drink row like addCourseView, without exit buttons or ingredient controls, and
        // with the same null guard.
        if(goodsView != null && layoutInflater != null && drink != null)
        {
            View drinkView = layoutInflater.inflate(LayoutIds.itemDrink, goodsView, false);
            if(drinkView != null)
            {
                ImageView drinkImage = (ImageView)drinkView.findViewById(ViewIds.imgDrink);
                final TextView drinkCount = (TextView)drinkView.findViewById(ViewIds.txtQuantity);
                ImageButton plusDrinkCount = (ImageButton)drinkView.findViewById(ViewIds.btnIncrease);
                ImageButton minusDrinkCount = (ImageButton)drinkView.findViewById(ViewIds.btnDecrease);
                TextView drinkLabel = (TextView)drinkView.findViewById(ViewIds.txtDrink);
                ImageButton noteDrink = (ImageButton)drinkView.findViewById(ViewIds.btnDrinkNote);
                ImageButton removeDrink = (ImageButton)drinkView.findViewById(ViewIds.btnRemoveDrink);

                if(drink.getDrink().getPhoto() != null)
                {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(drink.getDrink().getPhoto(), 0, drink.getDrink().getPhoto().length);
                    Bitmap thumbnail = BitmapUtils.createThumbnail(bitmap);
                    drinkImage.setImageBitmap(thumbnail);
                    drinkImage.setOnClickListener(v -> showDrinkDetails(drink, v));
                }

                drinkCount.setText(String.valueOf(drink.getQuantity()));
                plusDrinkCount.setOnClickListener(v -> incrementDrinkCount(drinkCount, drink, v));
                minusDrinkCount.setOnClickListener(v -> decrementDrinkCount(drinkCount, drink, v));

                setDrinkText(drinkLabel, drink);

                // The note dialog is anchored to the whole row, so setDrinkNote can find the drink
                // label inside it.
                noteDrink.setOnClickListener(v -> noteDrink(drink, drinkView, v));
                removeDrink.setOnClickListener(v -> confirmRemoveDrink(goodsView, drinkView, drink, v));

                goodsView.addView(drinkView);
            }
        }
    }

    private void setDrinkText(TextView drinkLabel, DrinkDelivery drink)
    {
        // Produces the drink name, plus "\n(note)" when a note is set; for example "Water\n(no
        // ice)". A null drink leaves the label unchanged.
        if(drink != null)
        {
            StringBuilder str = new StringBuilder();

            str.append(drink.getDrink().getName());

            if(drink.getNote() != null && !drink.getNote().isEmpty())
            {
                str.append("\n").append("(").append(drink.getNote()).append(")");
            }

            drinkLabel.setText(str.toString());
        }
    }

    /**
     * It asks for confirmation before removing a drink.
     */
    private void confirmRemoveDrink(FlexboxLayout goodsView, View drinkView, DrinkDelivery drink, View anchor)
    {
        // Both buttons share one listener, and onRemoveDrinkConfirmed acts only on the positive
        // one. The dialog is built on the tapped button's context.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onRemoveDrinkConfirmed(goodsView, drinkView, drink, dialog, which);
        new AlertDialog.Builder(anchor.getContext()).setMessage(getString(Strings.confirmRemoveDrink)).setPositiveButton(getString(Strings.yes), dialogClickListener).setNegativeButton(getString(Strings.no), dialogClickListener).show();
    }

    /**
     * It asks for confirmation before removing a course.
     */
    private void confirmRemoveCourse(FlexboxLayout goodsView, View courseView, CourseDelivery course, View anchor)
    {
        // Built like the drink confirmation, with its own message, and routed to
        // onRemoveCourseConfirmed.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onRemoveCourseConfirmed(goodsView, courseView, course, dialog, which);
        new AlertDialog.Builder(anchor.getContext()).setMessage(getString(Strings.confirmRemoveCourse)).setPositiveButton(getString(Strings.yes), dialogClickListener).setNegativeButton(getString(Strings.no), dialogClickListener).show();
    }

    private void onRemoveCourseConfirmed(FlexboxLayout goodsView, View courseView, CourseDelivery course, DialogInterface dialog, int which)
    {
        // Only the positive button removes the course. Any other button value leaves the item and
        // its row in place.
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
            {
                // Yes button clicked
                removeCourse(goodsView, courseView, course);
                break;
            }

            case DialogInterface.BUTTON_NEGATIVE:
            {
                // No button clicked
                break;
            }
        }
    }

    private void onRemoveDrinkConfirmed(FlexboxLayout goodsView, View drinkView, DrinkDelivery drink, DialogInterface dialog, int which)
    {
        // Only the positive button removes the drink. Dismissing or choosing no keeps it.
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
            {
                // Yes button clicked
                removeDrink(goodsView, drinkView, drink);
                break;
            }

            case DialogInterface.BUTTON_NEGATIVE:
            {
                // No button clicked
                break;
            }
        }
    }

    /**
     * It removes a drink from the given layout.
     * @param goodsView The flex-box layout containing the item to remove.
     * @param drinkView The layout view containing the item.
     * @param drink The drink to remove.
     */
    private void removeDrink(FlexboxLayout goodsView, View drinkView, DrinkDelivery drink)
    {
        // The list entry and its row are removed together, so buildOrder and the screen stay in
        // step. ArrayList.remove drops the first entry that equals the drink.
        drinks.remove(drink);
        goodsView.removeView(drinkView);
    }

    /**
     * It removes a course from the given layout.
     * @param goodsView The flex-box layout containing the item to remove.
     * @param courseView The layout view containing the item.
     * @param course The course to remove.
     */
    private void removeCourse(FlexboxLayout goodsView, View courseView, CourseDelivery course)
    {
        // Removes the course from the list and its row from the flexbox, with the same
        // first-equal-entry rule as removeDrink.
        courses.remove(course);
        goodsView.removeView(courseView);
    }

    private static void incrementDrinkCount(TextView drinkCountText, DrinkDelivery drink, View view)
    {
        // Reads the count from the label, not from the item. For example, "3" becomes 4 on both
        // the label and the item.
        int newQuantity = Integer.parseInt(drinkCountText.getText().toString()) + 1;
        drinkCountText.setText(String.valueOf(newQuantity));
        drink.setQuantity(newQuantity);
    }

    private static void decrementDrinkCount(TextView drinkCountText, DrinkDelivery drink, View view)
    {
        int num = Integer.parseInt(drinkCountText.getText().toString());
        // Quantities never go below 1 here, so 1 stays 1 and 2 becomes 1. Taking an item out goes
        // through the remove button.
        if (num > 1)
        {
            num--;
            drinkCountText.setText(String.valueOf(num));
            drink.setQuantity(num);
        }
    }

    private static void incrementCourseQuantity(TextView courseCountText, CourseDelivery course, View view)
    {
        // Same as incrementDrinkCount: the label's number plus one is written to both the label
        // and the course.
        int newQuantity = Integer.parseInt(courseCountText.getText().toString()) + 1;
        courseCountText.setText(String.valueOf(newQuantity));
        course.setQuantity(newQuantity);
    }

    private static void decrementCourseQuantity(TextView courseCountText, CourseDelivery course, View view)
    {
        // Same floor of 1 as the drink counter; a course is taken out only with its remove button.
        int num = Integer.parseInt(courseCountText.getText().toString());
        if(num > 1)
        {
            num--;
            courseCountText.setText(String.valueOf(num));
            course.setQuantity(num);
        }
    }

    /**
     * It adds a new drink to the ordered goods of a table and/or customer.
     * @param drink The class bearing he information of an ordered drink.
     */
    public void addDrink(DrinkDelivery drink)
    {
        // The drink is appended to the list and its row to the drinks flexbox, so the rows keep
        // the list order. refreshDrinks rebuilds the rows from this list when the drinks tab is
        // loaded again.
        drinks.add(drink);
        FlexboxLayout goodsView = (FlexboxLayout) findViewById(ViewIds.flexOrderedDrinks);
        LayoutInflater layoutInflater = getLayoutInflater();
        addDrinkView(goodsView, layoutInflater, drink);
    }

    /**
     * It adds a new course to the ordered goods of a table and/or customer.
     * @param course The class bearing the information of an ordered course.
     */
    public void addCourse(CourseDelivery course)
    {
        // Appends to courses and adds the matching row, following the same rules as addDrink.
        courses.add(course);
        FlexboxLayout goodsView = (FlexboxLayout) findViewById(ViewIds.flexOrderedCourses);
        LayoutInflater layoutInflater = getLayoutInflater();
        addCourseView(goodsView, layoutInflater, course);
    }

    /**
     * It refreshes the drinks view.
     */
    private void refreshDrinks()
    {
        // Discards every drink row and recreates one per list entry, so the screen matches the
        // list after recreation. A null list is replaced by an empty one, and nothing is drawn.
        if (drinks != null)
        {
            FlexboxLayout goodsView = findViewById(ViewIds.flexOrderedDrinks);
            if(goodsView != null)
            {
                goodsView.removeAllViewsInLayout();
                LayoutInflater layoutInflater = getLayoutInflater();
                for (DrinkDelivery d : (ArrayList<DrinkDelivery>) drinks)
                {
                    addDrinkView(goodsView, layoutInflater, d);
                }
            }
        }
        else
        {
            drinks = new ArrayList<DrinkDelivery>();
        }
    }

    /**
     * It refreshes the courses view.
     */
    private void refreshCourses()
    {
        // Rebuilds the course rows from courses in the same way as refreshDrinks, and replaces a
        // null list with an empty one.
        if(courses != null)
        {
            FlexboxLayout goodsView = findViewById(ViewIds.flexOrderedCourses);
            if(goodsView != null)
            {
                goodsView.removeAllViewsInLayout();
                LayoutInflater layoutInflater = getLayoutInflater();
                for (CourseDelivery d : (ArrayList<CourseDelivery>) courses)
                {
                    addCourseView(goodsView, layoutInflater, d);
                }
            }
        }
        else
        {
            courses = new ArrayList<CourseDelivery>();
        }
    }

    /**
     * It shows additional information about a drink.
     */
    private void showDrinkDetails(DrinkDelivery drink, View view)
    {
        // The only caller is the image tap handler set in addDrinkView, which exists only when the
        // drink has a photo, so the photo array is present. The full photo is decoded here, not
        // the thumbnail.
        final ImageInfoDialog drinkDialog = new ImageInfoDialog();
        drinkDialog.title = drink.getDrink().getName();
        drinkDialog.subtitle = drink.getDrink().getDescription();
        drinkDialog.image = BitmapFactory.decodeByteArray(drink.getDrink().getPhoto(),0,drink.getDrink().getPhoto().length);
        drinkDialog.show(getSupportFragmentManager(), "DettagliDialogFragment");
    }

    /**
     * It shows additional information about a course.
     */
    private void showCourseDetails(CourseDelivery course, View view)
    {
        // Reached only through the image handler in addCourseView, which exists only when the
        // course has a photo. The full photo is decoded for the dialog.
        final ImageInfoDialog courseDialog = new ImageInfoDialog();
        courseDialog.title = course.getCourse().getName();
        courseDialog.subtitle = course.getCourse().getDescription();
        courseDialog.image = BitmapFactory.decodeByteArray(course.getCourse().getPhoto(),0,course.getCourse().getPhoto().length);
        courseDialog.show(getSupportFragmentManager(), "DettagliDialogFragment");
    }

    /**
     * It asks for a note to match a drink.
     *
     * @param drink The selected drink to annotate.
     * @param drinkView The panel containing drink information.
     * @param view The selected drink view.
     */
    private void noteDrink(DrinkDelivery drink, View drinkView, View view)
    {
        // Drinks use TextEntryDialog while courses use NoteEntryDialog. Both receive the current
        // note, the item id and the row as anchor.
        final TextEntryDialog noteFragment = new TextEntryDialog();
        noteFragment.currentText = drink.getNote();
        noteFragment.itemId = drink.getId();
        noteFragment.anchorView = drinkView;
        noteFragment.show(getSupportFragmentManager(), "NoteBevandaDialogFragment");
    }

    /**
     * Finds the table with the specified number.
     *
     * @param tables The collection of tables.
     * @param tableNumber The number of the selected table.
     *
     * @return The matching table, or null.
     */
    private Table findTable(ArrayList tables, int tableNumber)
    {
        // Linear scan that returns the first table with the number, or null when none matches. A
        // null list throws, because the for-each needs it.
        for(final Table table : (ArrayList<Table>) tables)
        {
            if(table.getTableNumber() == tableNumber)
            {
                return table;
            }
        }
        return null;
    }

    /**
     * Finds the summary of the specified table number.
     *
     * @param summaries The collection of table summaries.
     * @param tableNumber The number of the selected table.
     *
     * @return The matching summary, or null.
     */
    private TableSummary findSummary(ArrayList summaries, int tableNumber)
    {
        // Same scan over summaries. Callers read a null result as a free table and a summary as a
        // busy one.
        for(final TableSummary summary : (ArrayList<TableSummary>) summaries)
        {
            if(summary.getTableNumber() == tableNumber)
            {
                return summary;
            }
        }
        return null;
    }

    /**
     * It shows the takeaway area or the bill area of the selected table.
     *
     * @param tableId The selected table number or the takeaway label.
     * @param openBill Whether the table was already selected.
     */
    private void loadTable(String tableId, boolean openBill)
    {
        final LinearLayout summaryView = (LinearLayout) findViewById(ViewIds.layoutBillSummary);
        LinearLayout customerView = (LinearLayout) findViewById(ViewIds.layoutCustomer);
        LinearLayout tableView = (LinearLayout) findViewById(ViewIds.layoutTable);

        // Choosing takeaway clears the cover count, hides the bill area and runs
        // LoadTakeawaysTask with the current settings.
        if (tableId.equals(getString(Strings.takeaway)))
        {
            customerView.setVisibility(View.VISIBLE);
            tableView.setVisibility(View.GONE);
            covers = "";
            findViewById(ViewIds.layoutBill).setVisibility(View.GONE);

            LoadTakeawaysTask settingsLoader = new LoadTakeawaysTask(this, userId, coverEnabled, coverPrice, serviceEnabled, servicePercent, fontSize, businessName, businessAddress, businessPhone, showTableNames, scaleIngredientCost);
            TaskRunner settingRunner = new TaskRunner(settingsLoader);
            settingRunner.execute();
        }
        else
        {
            // Leaving takeaway drops the cached takeaway list and hides the keyboard opened for
            // the customer fields.
            takeaways = null;
            KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            customerView.setVisibility(View.GONE);
            tableView.setVisibility(View.VISIBLE);

            // Integer.parseInt throws for a non-numeric id, so every id that is not the takeaway
            // label must be a number. Only a table with a summary has its order loaded and the
            // bill area shown.
            TableSummary tableSummary = findSummary(tableSummaries, Integer.parseInt(tableId));
            if(tableSummary != null)
            {
                LoadOrderTask orderLoader = new LoadOrderTask(this, userId, Integer.parseInt(tableId), true, openBill);
                TaskRunner orderRunner = new TaskRunner(orderLoader);
                orderRunner.execute();

                summaryView.setVisibility(View.VISIBLE);
                findViewById(ViewIds.layoutBill).setVisibility(View.VISIBLE);
                findViewById(ViewIds.layoutBillActions).setVisibility(View.VISIBLE);
            }
            else
            {
                // A free table has no bill, so its summary is cleared and hidden. The cover label
                // shows the default count on a first selection, or the kept covers when openBill
                // is set; selectTable sets openBill when the same tile is tapped again.
                summaryView.removeAllViewsInLayout();
                summaryView.setVisibility(View.GONE);
                findViewById(ViewIds.layoutBill).setVisibility(View.GONE);

                TextView billCovers = (TextView) findViewById(ViewIds.txtCovers);
                String coversText = !openBill ? getString(Strings.defaultCovers) : covers;
                billCovers.setText(coversText);
            }
        }
    }

    /**
     * It loads the tab for bringing minute items (drinks).
     */
    public void loadDrinks()
    {
        // Uses the current filter text, or "" when the filter field is not inflated yet, and the
        // cached drink types. refreshDrinks then redraws the ordered rows from the list.
        EditText editDrinksFilter = (EditText) findViewById(ViewIds.editDrinksFilter);
        String filter = editDrinksFilter == null ? "" : editDrinksFilter.getText().toString();
        LoadDrinksTask drinksLoader = new LoadDrinksTask(this, filter, getDrinkTypes());
        TaskRunner drinksRunner = new TaskRunner(drinksLoader);
        drinksRunner.execute();

        refreshDrinks();
    }

    /**
     * Loads the beverages taken from the database and adds them in groups to the specified view.
     */
    public void showDrinkGroups(ArrayList drinkGroups, HashMap drinksByGroup, String drinksFilter)
    {
        // An empty result shows an empty list; only a missing one calls loadDrinks again, which
        // starts a new LoadDrinksTask. All groups are expanded when a filter is typed or the
        // stored menu preference asks for it.
        if(drinkGroups != null && drinksByGroup != null)
        {
            ExpandableListView drinksView = (ExpandableListView) findViewById(ViewIds.listDrinks);
            if (drinksView != null)
            {
                // A new adapter is built on every call, so earlier expansion is lost. It is set
                // again below only for a filter or the preference.
                OrdersExpandableAdapter drinksAdapter = new OrdersExpandableAdapter(this, LayoutIds.rowDrink, drinkGroups, drinksByGroup);
                drinksView.setAdapter(drinksAdapter);
                if(!drinksFilter.isEmpty() || expandMenu)
                {
                    //expand groups in case of filtered search or persistence selection
                    for(int i = 0; i < drinkGroups.size(); i++)
                    {
                        drinksView.expandGroup(i);
                    }
                }
            }
        }
        else
        {
            loadDrinks();
        }
    }

    /**
     * It loads the tab for bringing main dishes (courses).
     */
    public void loadCourses()
    {
        // Builds the course loader from the filter text, or "" without a field, and the cached
        // course types, then redraws the ordered course rows.
        EditText editCoursesFilter = (EditText) findViewById(ViewIds.editCoursesFilter);
        String filter = editCoursesFilter == null ? "" : editCoursesFilter.getText().toString();
        LoadCoursesTask coursesLoader = new LoadCoursesTask(this, filter, getCourseTypes());
        TaskRunner coursesRunner = new TaskRunner(coursesLoader);
        coursesRunner.execute();

        refreshCourses();
    }
    /**
     * Loads the dishes taken from the database and adds them in groups to the specified view.
     */
    public void showCourseGroups(ArrayList courseGroups, HashMap coursesByGroup, String coursesFilter)
    {
        // Follows showDrinkGroups, with CustomerOrderAdapter and the course row layout. A missing
        // result calls loadCourses again, and an empty one shows an empty list.
        if(courseGroups != null && coursesByGroup != null)
        {
            ExpandableListView coursesView = (ExpandableListView) findViewById(ViewIds.listCourses);
            if (coursesView != null)
            {
                CustomerOrderAdapter coursesAdapter = new CustomerOrderAdapter(this, LayoutIds.rowCourse, courseGroups, coursesByGroup);
                coursesView.setAdapter(coursesAdapter);
                if(!coursesFilter.isEmpty() || expandMenu)
                {
                    //expand groups in case of filtered search or persistence selection
                    for(int i = 0; i < courseGroups.size(); i++)
                    {
                        coursesView.expandGroup(i);
                    }
                }
            }
        }
        else
        {
            loadCourses();
        }
    }

    /**
     * It loads tables and assignes waitress orders.
     */
    public void loadTables(boolean openBill)
    {
        // Loads only when the tables flexbox exists. The current settings are passed as they
        // stand, and on a first load they may still be null.
        final FlexboxLayout orderView = (FlexboxLayout) findViewById(ViewIds.flexTables);

        if (orderView != null)
        {
            LoadTablesTask tablesLoader = new LoadTablesTask(this, userId,
                    coverEnabled, coverPrice, serviceEnabled, servicePercent, fontSize,
                    businessName, businessAddress, businessPhone, showTableNames,
                    scaleIngredientCost, openBill, pendingSummaries);
            // pendingSummaries is handed over once, and clearing it here keeps the next reload from
            // passing the same items again. When the tables area is missing, nothing is loaded and
            // pendingSummaries is kept.
            pendingSummaries = null;
            TaskRunner tablesRunner = new TaskRunner(tablesLoader);
            tablesRunner.execute();
        }
    }

    /**
     * It fills in tables and assigns waitress ordered goods.
     */
    public void onTablesLoaded(ArrayList tables, ArrayList tableSummaries,
                               Boolean coverEnabled, Double coverPrice,
                               Boolean serviceEnabled, Integer servicePercent,
                               Integer fontSize, String businessName, String businessAddress, String businessPhone,
                               Boolean showTableNames, Boolean scaleIngredientCost,
                               boolean openBill)
    {
        // The settings are stored before the null check, so they update even when the table lists
        // are missing.
        this.coverEnabled = coverEnabled;
        this.coverPrice = coverPrice;
        this.serviceEnabled = serviceEnabled;
        this.servicePercent = servicePercent;
        this.fontSize = fontSize;
        this.businessName = businessName;
        this.businessAddress = businessAddress;
        this.businessPhone = businessPhone;
        this.showTableNames = showTableNames;
        this.scaleIngredientCost = scaleIngredientCost;

        if (tables != null && tableSummaries != null)
        {
            // loadBill decides whether loadTable reopens the bill. A restore (openBill) always
            // does. Otherwise it does only when the highlighted tile still shows the current
            // table; for example, the label "4 - Terrace" splits to "4" and matches a tableNumber
            // of "4".
            boolean loadBill = false;
            if(!openBill)
            {
                if(selectedTable != null)
                {
                    TextView selTableLabel = (TextView) selectedTable.findViewById(ViewIds.txtTableNumber);
                    if(selTableLabel != null)
                    {
                        String selTableNumber = selTableLabel.getText().toString().split("-")[0].trim();
                        loadBill = selTableNumber.equals(this.tableNumber);
                    }
                }
            }
            else
            {
                loadBill = true;
            }

            // The takeaway entry has table number -1. It is taken out of the list so table lookups
            // ignore it, but its total still goes into the overall figure and onto the takeaway
            // tile.
            TableSummary takeawaySummary = findSummaryAt(tableSummaries, -1);
            if(takeawaySummary != null)
            {
                tableSummaries.remove(takeawaySummary);
            }

            this.tables = tables;
            this.tableSummaries = tableSummaries;

            final FlexboxLayout tableArea = (FlexboxLayout) findViewById(ViewIds.flexTables);
            LayoutInflater layoutInflater = getLayoutInflater();

            if (tableArea != null)
            {
                // Running sums over the tiles: total gets every positive table total plus the
                // takeaway total, and coversCount gets every positive cover count.
                double total = 0;
                int coversCount = 0;

                if(takeawaySummary != null)
                {
                    total += takeawaySummary.getTotal();
                }

                tableArea.removeAllViewsInLayout();

                // The tables are sorted in place, which also reorders the list stored in the
                // tables field.
                Collections.sort(tables, new NumberComparator());
                for (Table row : (ArrayList<Table>) tables)
                {
                    View tableView = layoutInflater.inflate(LayoutIds.itemTable, tableArea, false);
                    TextView label = (TextView) tableView.findViewById(ViewIds.txtTableNumber);

                    LinearLayout designContainer = (LinearLayout) tableView.findViewById(ViewIds.layoutTableItem);
                    designContainer.setOnClickListener(v -> selectTable(v));

                    String tableDescription;
                    // The label starts with the number, so selectTable can recover it by splitting
                    // on "-".
                    if(showTableNames && !row.getName().isEmpty())
                    {
                        tableDescription = row.getTableNumber() + " - " + row.getName();
                    }
                    else
                    {
                        tableDescription = String.valueOf(row.getTableNumber());
                    }

                    label.setText(tableDescription);

                    // A summary with a zero total or zero covers shows no badge for that figure,
                    // but it still marks the table busy below.
                    TableSummary summary = findSummary(tableSummaries, row.getTableNumber());
                    if(summary != null)
                    {
                        if(summary.getTotal() > 0)
                        {
                            TextView summaryView = (TextView) tableView.findViewById(ViewIds.txtTableTotal);
                            summaryView.setVisibility(View.VISIBLE);
                            summaryView.setText(summary.getTotal() + getString(Strings.currency));
                            total += summary.getTotal();
                        }

                        if(summary.getCovers() > 0)
                        {
                            TextView coversView = (TextView) tableView.findViewById(ViewIds.txtTableCovers);
                            coversView.setVisibility(View.VISIBLE);
                            coversView.setText(getString(Strings.tableCovers, summary.getCovers()));
                            coversCount += summary.getCovers();
                        }
                    }

                    // The tile matching tableNumber is highlighted, becomes selectedTable, and
                    // shows the kept covers. The other tiles are shaded busy when they have a
                    // summary and free otherwise.
                    if (String.valueOf(row.getTableNumber()).equals(this.tableNumber))
                    {
                        designContainer.setBackgroundResource(AppColors.selectedTableBackground);
                        selectedTable = designContainer;
                        LinearLayout tableLayout = (LinearLayout) findViewById(ViewIds.layoutTable);
                        tableLayout.setVisibility(View.VISIBLE);
                        TextView billCovers = (TextView) findViewById(ViewIds.txtCovers);
                        billCovers.setText(covers);
                    }
                    else
                    {
                        int bkGroundId = summary != null ? AppColors.busyTableBackground : AppColors.freeTableBackground;
                        designContainer.setBackgroundResource(bkGroundId);
                    }

                    tableArea.addView(tableView);

                    // The totals line is rewritten after each tile, so after the loop it shows the
                    // sums over all tables plus takeaway. For example, table totals 12.5 and 20.0
                    // with 2 and 3 covers show 5 covers and 32.5. The line is hidden while both
                    // sums are zero.
                    TextView totalsLabel = (TextView)findViewById(ViewIds.txtTotals);
                    View totalsLine = findViewById(ViewIds.lineTotals);

                    if(totalsLabel != null && totalsLine != null)
                    {
                        if(coversCount > 0 || total > 0)
                        {
                            totalsLabel.setVisibility(View.VISIBLE);
                            totalsLine.setVisibility(View.VISIBLE);
                            totalsLabel.setText(getString(Strings.tablesTotals, coversCount, total));
                        }
                        else
                        {
                            totalsLabel.setVisibility(View.GONE);
                            totalsLine.setVisibility(View.GONE);
                        }
                    }
                }

                // A takeaway tile labelled with the takeaway text is always appended after the
                // numbered tables, whether or not a takeaway summary exists.
                View tableView = layoutInflater.inflate(LayoutIds.itemTable, tableArea, false);
                TextView label = (TextView) tableView.findViewById(ViewIds.txtTableNumber);

                LinearLayout designContainer = (LinearLayout) tableView.findViewById(ViewIds.layoutTableItem);
                designContainer.setOnClickListener(v -> selectTable(v));

                String tableDescription = getString(Strings.takeaway);
                label.setText(tableDescription);

                // The takeaway tile shows its cover count as a plain number, while table tiles use
                // the formatted covers string.
                if(takeawaySummary != null)
                {
                    TextView summaryView = (TextView) tableView.findViewById(ViewIds.txtTableTotal);
                    summaryView.setVisibility(View.VISIBLE);
                    summaryView.setText(takeawaySummary.getTotal() + getString(Strings.currency));
                    TextView coversView = (TextView) tableView.findViewById(ViewIds.txtTableCovers);
                    coversView.setVisibility(View.VISIBLE);
                    coversView.setText(String.valueOf(takeawaySummary.getCovers()));
                }

                // When takeaway is current, the customer form is refilled from the values saved
                // when the first tab was left, and the name field takes focus.
                if (this.tableNumber.equals(getString(Strings.takeaway)))
                {
                    designContainer.setBackgroundResource(AppColors.selectedTableBackground);
                    LinearLayout customerArea = (LinearLayout) findViewById(ViewIds.layoutCustomer);
                    customerArea.setVisibility(View.VISIBLE);
                    EditText editText = (EditText) findViewById(ViewIds.editCustomerName);
                    editText.setText(customerName);
                    editText.requestFocus();
                    selectedTable = designContainer;

                    TextView dateHour = (EditText) findViewById(ViewIds.editPickupHour);
                    TextView dateMinute = (EditText) findViewById(ViewIds.editPickupMinute);
                    if(pickupTime != null && !pickupTime.isEmpty())
                    {
                        // pickupTime is "H:MM" or just "H". For example, "19:05" fills 19 and 05,
                        // while "19" sets only the hour.
                        String[] hm = pickupTime.split(":");
                        dateHour.setText(hm[0]);
                        if(hm.length > 1)
                        {
                            dateMinute.setText(hm[1]);
                        }
                    }
                    else
                    {
                        dateHour.setText("");
                        dateMinute.setText("");
                    }

                    TextView phone = (EditText) findViewById(ViewIds.editPickupPhone);
                    if(pickupPhone != null && !pickupPhone.isEmpty())
                    {
                        phone.setText(pickupPhone);
                    }
                    else
                    {
                        phone.setText("");
                    }

                    TextView address = (EditText) findViewById(ViewIds.editPickupAddress);
                    if(pickupAddress != null && !pickupAddress.isEmpty())
                    {
                        address.setText(pickupAddress);
                    }
                    else
                    {
                        address.setText("");
                    }
                }
                else
                {
                    designContainer.setBackgroundResource(AppColors.takeawayBackground);
                }

                tableArea.addView(tableView);

                // Re-runs the current selection after the tiles are redrawn, so the bill or
                // takeaway list is loaded again with loadBill deciding whether the bill is
                // reopened.
                if (this.tableNumber != null && !this.tableNumber.isEmpty())
                {
                    loadTable(this.tableNumber, loadBill);
                }
            }
        }
    }

    private TableSummary findSummaryAt(ArrayList summaries, int tableNumber)
    {
        // Same scan as findSummary; onTablesLoaded uses it to find the takeaway entry at -1.
        for(final TableSummary summary : (ArrayList<TableSummary>) summaries)
        {
            if(summary.getTableNumber() == tableNumber)
            {
                return summary;
            }
        }
        return null;
    }

    /**
     * The send button is re-enabled whatever the outcome. pendingSummaries is kept for the next
     * loadTables call. Only a successful send clears the order.
     */
    public void onOrderSent(boolean sent, ArrayList pendingSummaries)
    {
        this.pendingSummaries = pendingSummaries;

        Button sendOrder = (Button)findViewById(ViewIds.btnSendOrder);
        if(sendOrder != null)
        {
            sendOrder.setEnabled(true);
        }

        // On success resetOrder clears the selection and the items; on failure the order stays on
        // screen so it can be sent again.
        if(sent)
        {
            Toast.makeText(getApplicationContext(), getString(Strings.orderSent), Toast.LENGTH_LONG).show();
            resetOrder();
        }
        else
        {
            Toast.makeText(getApplicationContext(), getString(Strings.orderNotSent), Toast.LENGTH_LONG).show();
        }
    }

    private void resetOrder()
    {
        // The lists are cleared in place rather than replaced, so any other holder of the same
        // list objects sees them empty too.
        if(tables != null)
        {
            tables.clear();
        }
        if(tableSummaries != null)
        {
            tableSummaries.clear();
        }
        selectedTable = null;
        tableNumber = "";
        customerName = "";
        pickupTime = "";
        pickupPhone = "";
        pickupAddress = "";

        covers = "";

        if(courses != null)
        {
            courses.clear();
        }
        else
        {
            courses = new ArrayList<>();
        }

        if(drinks != null)
        {
            drinks.clear();
        }
        else
        {
            drinks = new ArrayList<>();
        }

        // Selecting the first tab returns to the tables page. When another tab was showing, the
        // tab listener then reloads the tables.
        if(tabLayout != null)
        {
            TabLayout.Tab tabCustomer = tabLayout.getTabAt(0);
            if(tabCustomer != null)
            {
                tabCustomer.select();
            }
        }

        // The form fields are blanked through FormViews, which receives the raw findViewById
        // results.
        FormViews.setEditText(findViewById(ViewIds.editCustomerName), "");
        FormViews.setEditText(findViewById(ViewIds.editPickupHour), "");
        FormViews.setEditText(findViewById(ViewIds.editPickupPhone), "");
        FormViews.setEditText(findViewById(ViewIds.editPickupAddress), "");

        FormViews.setEditText(findViewById(ViewIds.editPickupMinute), "");
        FormViews.setEditText(findViewById(ViewIds.editCoursesFilter), "");
        FormViews.setEditText(findViewById(ViewIds.editDrinksFilter), "");


        // The bill area is emptied and hidden, and the cover label goes back to the default count
        // while covers itself is left empty.
        LinearLayout billSummary = (LinearLayout)findViewById(ViewIds.layoutBillSummary);
        if(billSummary != null)
        {
            billSummary.removeAllViewsInLayout();
            billSummary.setVisibility(View.GONE);
        }

        LinearLayout customerArea = (LinearLayout) findViewById(ViewIds.layoutCustomer);
        if(customerArea != null)
        {
            customerArea.setVisibility(View.GONE);
        }

        TextView billCovers = (TextView) findViewById(ViewIds.txtCovers);
        if(billCovers != null)
        {
            billCovers.setText(getString(Strings.defaultCovers));
        }

        LinearLayout tableArea = (LinearLayout) findViewById(ViewIds.layoutTable);
        if(tableArea != null)
        {
            tableArea.setVisibility(View.GONE);
        }

        LinearLayout billArea = (LinearLayout) findViewById(ViewIds.layoutBill);
        if(billArea != null)
        {
            billArea.setVisibility(View.GONE);
        }

        // The print boxes go back to checked and enabled, and the delivered boxes to unchecked. In
        // that state buildOrder marks nothing as printed or delivered.
        FormViews.setCheckState(findViewById(ViewIds.chkPrintCourses), true);
        FormViews.setCheckState(findViewById(ViewIds.chkPrintDrinks), true);
        FormViews.setCheckState(findViewById(ViewIds.chkCoursesDelivered), false);
        FormViews.setCheckState(findViewById(ViewIds.chkDrinksDelivered), false);

        View printCourses = findViewById(ViewIds.chkPrintCourses);
        if(printCourses != null)
        {
            printCourses.setEnabled(true);
        }

        View printDrinks = findViewById(ViewIds.chkPrintDrinks);
        if(printDrinks != null)
        {
            printDrinks.setEnabled(true);
        }
    }

    public void onOrderCleared()
    {
        // Clears the local order and reloads the tables without reopening any bill.
        resetOrder();
        loadTables(false);
    }

    public void onOrderCancelled()
    {
        // Handled like a cleared order: local reset, then a table reload with openBill false.
        resetOrder();
        loadTables(false);
    }

    public HashMap getDrinkTypes()
    {
        // Loads from the DAO on first use and again whenever the cached map is empty. The same map
        // is then passed to LoadDrinksTask.
        if(drinkTypes == null || drinkTypes.size() == 0)
        {
            drinkTypes = DrinkTypeDao.findAllAsMap(this);
        }
        return drinkTypes;
    }

    public HashMap getCourseTypes()
    {
        // Same lazy load as getDrinkTypes, from CourseTypeDao; the map goes to LoadCoursesTask.
        if(courseTypes == null || courseTypes.size() == 0)
        {
            courseTypes = CourseTypeDao.findAllAsMap(this);
        }
        return courseTypes;
    }

    public void printOrder(Bill bill)
    {
        // Passes the bill with every current setting as it stands, including any still null.
        PrintHelper.printOrder(this, bill, coverEnabled, coverPrice, serviceEnabled, servicePercent, fontSize, businessName, businessAddress, businessPhone, showTableNames, scaleIngredientCost);
    }

    public void openSelectOrderDialog(Bill bill)
    {
        if(bill != null)
        {
            // The bill's own order list is sorted in place with the ALL filter before it is shown.
            ArrayList orders = bill.getOrders();
            Collections.sort(orders, new CategoryComparator(CourseFilter.ALL));

            if (orders.size() > 0)
            {
                // The dialog opens only with at least one order, a selected table and a known font
                // size. The covers text is parsed, so "4" gives 4 and empty gives 0.
                if (tableNumber != null && !tableNumber.isEmpty() && fontSize != null)
                {
                    int coversCount = 0;

                    if(covers != null && !covers.isEmpty())
                    {
                        coversCount = Integer.parseInt(covers);
                    }

                    final SelectOrderDialog selectOrderFragment = new SelectOrderDialog();
                    selectOrderFragment.setup(bill, orders);
                    selectOrderFragment.fontSize = fontSize;
                    selectOrderFragment.showTableNames = showTableNames;
                    selectOrderFragment.scaleIngredientCost = scaleIngredientCost;
                    selectOrderFragment.coversCount = coversCount;
                    selectOrderFragment.show(getSupportFragmentManager(), "SelezionaComandaDialogFragment");
                }
            }
        }
    }

    /**
     * It selects an appropriate table from the existing ones.
     * @param view The selected table.
     */
    private void selectTable(View view)
    {
        // The number is the trimmed part of the label before the first "-", so "7 - Garden" gives
        // "7". A label without "-" is used whole, as with the takeaway tile.
        TextView label = (TextView) view.findViewById(ViewIds.txtTableNumber);
        String tableNumber = label.getText().toString().split("-")[0].trim();
        // resetCovers is true when the tapped tile is already current. loadTable then shows the
        // entered covers instead of the default.
        boolean resetCovers = (this.tableNumber != null && this.tableNumber.equals(tableNumber));
        this.tableNumber = tableNumber;

        // The local variable is reused to hold the previous tile's number, which only decides how
        // to repaint that tile: takeaway colour, busy or free. this.tableNumber already holds the
        // new selection.
        if(selectedTable != null)
        {
            TextView prevLabel = (TextView) selectedTable.findViewById(ViewIds.txtTableNumber);
            tableNumber = prevLabel.getText().toString().split("-")[0].trim();

            if(tableNumber.equals(getString(Strings.takeaway)))
            {
                selectedTable.setBackgroundResource(AppColors.takeawayBackground);
            }
            else
            {
                TableSummary summary = findSummary(tableSummaries, Integer.parseInt(tableNumber));

                int bkGroundId = summary != null ? AppColors.busyTableBackground : AppColors.freeTableBackground;
                selectedTable.setBackgroundResource(bkGroundId);
            }
        }

        // loadTable runs before the new tile is highlighted and stored as selectedTable.
        loadTable(this.tableNumber, resetCovers);
        view.setBackgroundResource(AppColors.selectedTableBackground);
        selectedTable = (LinearLayout) view;
    }

    public void settleTakeaway(TakeawayOrder takeaway)
    {
        // Hands the chosen takeaway and the cost-scaling flag to TotalsUpdater.
        TotalsUpdater takeawaySettler = new TotalsUpdater(this, takeaway, scaleIngredientCost);
        TaskRunner takeawayRunner = new TaskRunner(takeawaySettler);
        takeawayRunner.execute();
    }

    public void showTakeawayOrders(ArrayList takeaways, Boolean coverEnabled, Double coverPrice,
                                   Boolean serviceEnabled, Integer servicePercent,
                                   Integer fontSize, String businessName, String businessAddress, String businessPhone,
                                   Boolean showTableNames, Boolean scaleIngredientCost)
    {
        // Stores the settings that came with the takeaway load, then draws one section per
        // takeaway into the bill summary.
        this.coverPrice = coverPrice;
        this.fontSize = fontSize;
        this.businessName = businessName;
        this.businessAddress = businessAddress;
        this.businessPhone = businessPhone;
        this.showTableNames = showTableNames;
        this.scaleIngredientCost = scaleIngredientCost;
        this.coverEnabled = coverEnabled;
        this.serviceEnabled = serviceEnabled;
        this.servicePercent = servicePercent;

        this.takeaways = takeaways;

        LinearLayout billSummary = (LinearLayout)findViewById(ViewIds.layoutBillSummary);
        if(billSummary != null)
        {
            billSummary.removeAllViewsInLayout();

            if(takeaways != null && takeaways.size() > 0)
            {
                findViewById(ViewIds.layoutBill).setVisibility(View.VISIBLE);
                // The table-bill action row is hidden while takeaways are listed.
                findViewById(ViewIds.layoutBillActions).setVisibility(View.GONE);
                billSummary.setVisibility(View.VISIBLE);

                for(TakeawayOrder takeaway : (ArrayList<TakeawayOrder>)takeaways)
                {
                    Bill account = takeaway.getAccount();
                    // Each account's orders are sorted in place, and only the first is drawn.
                    // btnInviaComandaClick builds takeaway accounts with exactly one order.
                    Collections.sort(account.getOrders(), new CategoryComparator(CourseFilter.ALL));
                    Order order = (Order) account.getOrders().get(0);

                    LinearLayout takeawayBillLayout = FormViews.addSection(this, billSummary);

                    // The customer name is always shown. The time, phone and address rows appear
                    // only when they are non-empty.
                    FormViews.addTextRow(this, takeawayBillLayout, getString(Strings.labelCustomer), "", takeaway.getRecipientName(), 22.0f, true);

                    if(takeaway.getTime() != null && !takeaway.getTime().isEmpty())
                    {
                        FormViews.addTextRow(this, takeawayBillLayout, getString(Strings.labelTime), "", takeaway.getTime(), 18.0f, true);
                    }

                    if(takeaway.getPhone() != null && !takeaway.getPhone().isEmpty())
                    {
                        FormViews.addTextRow(this, takeawayBillLayout, getString(Strings.labelPhone), "", takeaway.getPhone(), 18.0f, true);
                    }

                    if(takeaway.getAddress() != null && !takeaway.getAddress().isEmpty())
                    {
                        FormViews.addTextRow(this, takeawayBillLayout, getString(Strings.labelAddress), "", takeaway.getAddress(), 18.0f, true);
                    }

                    // These local lists shadow the drinks field. collectItems fills them with
                    // unpaid items only.
                    ArrayList dishes = new ArrayList<>();
                    ArrayList drinks = new ArrayList<>();
                    double total = 0;

                    collectItems(order, dishes, drinks);
                    // The value returned by addItemsSection replaces the running total, which
                    // starts at 0 for each takeaway.
                    total = FormViews.addItemsSection(takeawayBillLayout, order.getWaiter(), scaleIngredientCost, dishes, drinks, this, total);

                    if(account.getDiscount() != null)
                    {
                        FormViews.addTextView(this, takeawayBillLayout, "", 18.0f, false);
                        FormViews.addTextRow(this, takeawayBillLayout, getString(Strings.labelDiscount), "", "-" + account.getDiscount() + getString(Strings.currency), 18.0f, true);

                        // The discount is subtracted, clamped at zero and rounded to cents. For
                        // example, 18.40 minus 20 gives 0, and 25.456 minus 5 gives 20.46.
                        total = (total - account.getDiscount()) > 0 ? (total - account.getDiscount()) : 0;
                        total = Math.round((total * 100)) / 100.0;

                        FormViews.addDivider(this, takeawayBillLayout);
                    }

                    FormViews.addTextRow(this, takeawayBillLayout, getString(Strings.labelTotal), "", "\n" + total + getString(Strings.currency), 22.0f, true);
                }
            }
            else
            {
                billSummary.setVisibility(View.GONE);
                findViewById(ViewIds.layoutBill).setVisibility(View.GONE);
            }
        }
    }

    private void collectItems(Order order, ArrayList courses, ArrayList drinks)
    {
        // Only unpaid items are copied into the given lists, so displays built from them leave
        // paid ones out.
        for(CourseDelivery course : (ArrayList<CourseDelivery>) order.getCourseDeliveries())
        {
            if(!course.isPaid())
            {
                courses.add(course);
            }
        }

        for(DrinkDelivery drink : (ArrayList<DrinkDelivery>) order.getDrinkDeliveries())
        {
            if(!drink.isPaid())
            {
                drinks.add(drink);
            }
        }
    }

    public void showBill(Bill bill, boolean skipSave, boolean openBill)
    {
        // skipSave true only draws the loaded bill. false turns the on-screen items into a new or
        // modified bill and starts a save task; a null bill in draw mode does nothing.
        if(skipSave)
        {
            TextView coversCount = (TextView) findViewById(ViewIds.txtCovers);

            if(coversCount != null && bill != null)
            {
                // Outside a restore, the cover count comes from the bill; for example, three Cover
                // objects give "3". On a restore, the kept covers text is shown as it is.
                if(!openBill)
                {
                    covers = String.valueOf(bill.getCovers().size());
                }

                coversCount.setText(covers);

                LinearLayout billSummary = (LinearLayout) findViewById(ViewIds.layoutBillSummary);
                billSummary.removeAllViewsInLayout();
                findViewById(ViewIds.layoutBill).setVisibility(View.VISIBLE);
                findViewById(ViewIds.layoutBillActions).setVisibility(View.VISIBLE);
                billSummary.setVisibility(View.VISIBLE);

                // Each order becomes a numbered section: the order label followed by 1, 2 and so
                // on, in the sorted order. The running total covers only unpaid items.
                int orderNumber = 1;
                double total = 0;

                ArrayList orders = bill.getOrders();
                Collections.sort(orders, new CategoryComparator(CourseFilter.ALL));

                for (Order order : (ArrayList<Order>) orders)
                {
                    LinearLayout orderedLayout = FormViews.addSection(this, billSummary);

                    FormViews.addTextView(this, orderedLayout, (getString(Strings.labelOrder) + orderNumber), 22.0f, true);

                    ArrayList dishes = new ArrayList<>();
                    ArrayList drinks = new ArrayList<>();

                    collectItems(order, dishes, drinks);
                    total = FormViews.addItemsSection(orderedLayout, order.getWaiter(), scaleIngredientCost, dishes, drinks, this, total);

                    orderNumber++;
                }

                LinearLayout totalsSummary = FormViews.addSection(this, billSummary);
                boolean showPartial = false;

                // Only unpaid covers are counted for the cover charge.
                int coversUnpaidCount = 0;
                for(Cover c : (ArrayList<Cover>) bill.getCovers())
                {
                    if(!c.isPaid())
                    {
                        coversUnpaidCount++;
                    }
                }

                if(serviceEnabled != null && serviceEnabled && servicePercent != null && servicePercent > 0)
                {
                    // Service is a percentage of the item total, rounded to cents. For example, 10
                    // percent of 45.67 is round(456.7)/100 = 4.57.
                    double percentage = Math.round(servicePercent * total) / 100.0;
                    total += percentage;

                    FormViews.addTextRow(this, totalsSummary, getString(Strings.labelService), "", percentage + getString(Strings.currency), 14.0f, true);
                    showPartial = true;
                }

                // The cover charge is added after service, so no service is charged on covers. For
                // example, 2 unpaid covers at 1.5 add 3.0.
                if(coverEnabled != null && coverEnabled && coversUnpaidCount > 0 && coverPrice != null)
                {
                    double price = coverPrice * coversUnpaidCount;
                    total += price;

                    FormViews.addTextRow(this, totalsSummary, getString(Strings.labelCoverCharge), "x" + coversUnpaidCount, price + getString(Strings.currency), 18.0f, true);
                    showPartial = true;
                }

                // The discount comes last. It is clamped at zero and rounded to cents in the same
                // way as in the takeaway view.
                if(bill.getDiscount() != null)
                {
                    FormViews.addTextRow(this, totalsSummary, getString(Strings.labelDiscount), "", "-" + bill.getDiscount() + getString(Strings.currency), 18.0f, true);

                    total = (total - bill.getDiscount()) > 0 ? (total - bill.getDiscount()) : 0;
                    total = Math.round((total * 100)) / 100.0;
                    showPartial = true;
                }

                // The divider separates the partial rows from the total only when at least one
                // partial row was added.
                if(showPartial)
                {
                    FormViews.addDivider(this, totalsSummary);
                }

                FormViews.addTextRow(this, totalsSummary, getString(Strings.labelTotal), "", "\n" + total + getString(Strings.currency), 22.0f, true);
            }
        }
        else
        {
            // Before saving, an unset covers value is taken from the cover label, so the label's
            // default count is used.
            if(covers == null || covers.isEmpty())
            {
                TextView coversCount = (TextView) findViewById(ViewIds.txtCovers);
                if (coversCount != null)
                {
                    covers = coversCount.getText().toString();
                }
            }

            // With no bill yet, a new one is created for the table matching tableNumber. It gets
            // one new cover per counted cover and one order built from the on-screen items, and is
            // then handed to AddBillTask. Nothing happens when no table has that number.
            if(bill == null)
            {
                if (tableNumber != null && !tableNumber.isEmpty())
                {
                    // tableNumber is parsed as an int, so only numbered tables reach this path.
                    // The lookup uses the tables list from onTablesLoaded.
                    final Table table = findTable(tables, Integer.parseInt(tableNumber));

                    if (table != null)
                    {
                        Bill newBill = new Bill();
                        newBill.setId(UuidUtils.randomUuid());
                        newBill.setTableId(table.getId());
                        newBill.setUserId(userId);
                        newBill.setLastModified(new Date());

                        // For example, covers "2" gives two covers, each with a fresh id and tied
                        // to the new bill.
                        if(covers != null && !covers.isEmpty())
                        {
                            int coverCount = Integer.parseInt(covers);
                            for (int i = 0; i < coverCount; i++) {
                                Cover newCover = new Cover();
                                newCover.setId(UuidUtils.randomUuid());
                                newCover.setBillId(newBill.getId());
                                newCover.setUserId(userId);
                                newCover.setLastModified(new Date());
                                newBill.getCovers().add(newCover);
                            }
                        }

                        newBill.getOrders().add(buildOrder(newBill));

                        AddBillTask savedOrderLoader = new AddBillTask(this, newBill);
                        TaskRunner savedOrderRunner = new TaskRunner(savedOrderLoader);
                        savedOrderRunner.execute();
                    }
                }
            }
            else
            {
                // For an existing bill, nothing is saved while covers is empty. The wanted count
                // is compared with the bill's covers: 5 wanted and 3 present adds two new covers,
                // while 2 wanted and 4 present takes two unpaid covers off the bill.
                if (covers != null && !covers.isEmpty())
                {
                    // This local list shadows the covers field, and this.covers still holds the
                    // text count. The list collects either new covers or removed ones, and
                    // cancelCovers records which case applies when both go to ModifyBillTask.
                    ArrayList covers = new ArrayList();
                    boolean cancelCovers = false;
                    int coverDifference = Integer.parseInt(this.covers) - bill.getCovers().size();
                    if (coverDifference != 0)
                    {
                        if (coverDifference > 0)
                        {
                            for (int i = 0; i < coverDifference; i++)
                            {
                                Cover newCover = new Cover();
                                newCover.setId(UuidUtils.randomUuid());
                                newCover.setBillId(bill.getId());
                                newCover.setUserId(userId);
                                newCover.setLastModified(new Date());
                                covers.add(newCover);
                            }
                        }
                        else
                        {
                            cancelCovers = true;
                            for (int i = coverDifference; i < 0; i++)
                            {
                                // Each pass takes the first unpaid cover still on the bill. When
                                // none is left the pass adds nothing, so fewer covers than the
                                // difference may be removed.
                                Cover unpaidCover = null;
                                for (Cover c : (ArrayList<Cover>)bill.getCovers())
                                {
                                    if (!c.isPaid())
                                    {
                                        unpaidCover = c;
                                        break;
                                    }
                                }
                                if (unpaidCover != null)
                                {
                                    covers.add(unpaidCover);
                                    bill.getCovers().remove(unpaidCover);
                                }
                            }
                        }
                    }

                    // The bill's previous orders are dropped from the object and replaced by a
                    // single order built from the on-screen items. Its timestamp is refreshed
                    // before ModifyBillTask receives it.
                    bill.getOrders().clear();
                    bill.getOrders().add(buildOrder(bill));
                    bill.setLastModified(new Date());

                    ModifyBillTask savedOrderPrinter = new ModifyBillTask(this, bill, covers, cancelCovers);
                    TaskRunner savedOrderRunner = new TaskRunner(savedOrderPrinter);
                    savedOrderRunner.execute();
                }
            }
        }
    }

    /**
     * Builds one order from the items on screen and ties it to the given bill. As a side effect,
     * every ingredient loses its photo. Each item keeps its menu object, so an order that is not
     * sent can still be drawn by setCourseText, setDrinkText and the detail dialogs.
     */
    private Order buildOrder(Bill bill)
    {
        Order order = new Order();
        order.setId(UuidUtils.randomUuid());
        order.setAccountId(bill.getId());
        order.setUserId(userId);
        order.setLastModified(new Date());
        order.setDate(new Date());
        order.setWaiter(waiter);

        CheckBox coursesDeliveredBox = (CheckBox) findViewById(ViewIds.chkCoursesDelivered);
        CheckBox drinksDeliveredBox = (CheckBox) findViewById(ViewIds.chkDrinksDelivered);

        // A missing box counts as unchecked, so no item is marked delivered.
        boolean coursesDelivered = coursesDeliveredBox != null && coursesDeliveredBox.isChecked();
        boolean drinksDelivered = drinksDeliveredBox != null && drinksDeliveredBox.isChecked();

        if(courses != null)
        {
            for (CourseDelivery course : (ArrayList<CourseDelivery>) courses)
            {
                // The photos are cleared on the ingredient objects themselves, so the item's own
                // lists lose them too.
                for (Ingredient in : (ArrayList<Ingredient>) course.getIngredients())
                {
                    in.setPhoto(null);
                }
                for (Ingredient in : (ArrayList<Ingredient>) course.getRemovedIngredients())
                {
                    in.setPhoto(null);
                }

                // A single item is added itself and gets the order id. A quantity of n becomes n
                // new deliveries of quantity 1, each with a fresh id; for example, quantity 3
                // gives three entries. The copies share the original's ingredient lists, note and
                // exit number.
                if(course.getQuantity() == 1)
                {
                    course.setOrderId(order.getId());
                    if(coursesDelivered)
                    {
                        course.setDeliveryDate(new Date());
                    }
                    order.getCourseDeliveries().add(course);
                }
                else
                {
                    for(int counterC = 0; counterC < course.getQuantity(); counterC++)
                    {
                        CourseDelivery delivery = new CourseDelivery();
                        delivery.setOrderId(order.getId());
                        delivery.setId(UuidUtils.randomUuid());
                        delivery.setCourseId(course.getCourseId());
                        delivery.setUserId(course.getUserId());
                        delivery.setIngredients(course.getIngredients());
                        delivery.setRemovedIngredients(course.getRemovedIngredients());
                        delivery.setPaid(false);
                        delivery.setLastModified(course.getLastModified());
                        delivery.setNote(course.getNote());
                        delivery.setExitNumber(course.getExitNumber());
                        delivery.setQuantity(1);
                        if (coursesDelivered)
                        {
                            delivery.setDeliveryDate(new Date());
                        }
                        order.getCourseDeliveries().add(delivery);
                    }
                }
            }
        }

        if(drinks != null)
        {
            // Drinks follow the same single-or-expand rule, without ingredient lists or exit
            // numbers.
            for(DrinkDelivery drink : (ArrayList<DrinkDelivery>)drinks)
            {
                if(drink.getQuantity() == 1)
                {
                    drink.setOrderId(order.getId());
                    if(drinksDelivered)
                    {
                        drink.setDeliveryDate(new Date());
                    }
                    order.getDrinkDeliveries().add(drink);
                }
                else
                {
                    for (int counterD = 0; counterD < drink.getQuantity(); counterD++)
                    {
                        DrinkDelivery delivery = new DrinkDelivery();
                        delivery.setOrderId(order.getId());
                        delivery.setId(UuidUtils.randomUuid());
                        delivery.setDrinkId(drink.getDrinkId());
                        delivery.setUserId(drink.getUserId());
                        delivery.setPaid(false);
                        delivery.setLastModified(drink.getLastModified());
                        delivery.setNote(drink.getNote());
                        delivery.setQuantity(1);
                        if(drinksDelivered)
                        {
                            delivery.setDeliveryDate(new Date());
                        }
                        order.getDrinkDeliveries().add(delivery);
                    }
                }
            }
        }

        CheckBox printCoursesBox = (CheckBox) findViewById(ViewIds.chkPrintCourses);
        CheckBox printDrinksBox = (CheckBox) findViewById(ViewIds.chkPrintDrinks);

        // The printed flags are the inverse of the print boxes: a checked or missing box leaves
        // the flag false. For example, unchecking print drinks marks the drinks as already
        // printed.
        order.setCoursesPrinted(printCoursesBox == null || printCoursesBox.isChecked() ? false : true);
        order.setDrinksPrinted(printDrinksBox == null || printDrinksBox.isChecked() ? false : true);

        return order;
    }

    public void setCustomerName(String name)
    {
        // A null or empty name is ignored, so the previous name is kept.
        if(name != null && !name.isEmpty())
        {
            this.customerName = name;
        }
    }

    public void setPickupTime(String hour, String minute)
    {
        // Builds "H:MM"; for example, ("9","5") gives "9:05" and ("12","") gives "12". Without an
        // hour the time is empty even when minutes are given.
        String time = "";

        if(hour != null && !hour.isEmpty())
        {
            StringBuilder str = new StringBuilder();
            str.append(hour);

            if(minute != null && !minute.isEmpty())
            {
                str.append(":");
                if(minute.length() == 1)
                {
                    minute = "0" + minute;
                }
                str.append(minute);
            }

            time = str.toString();
        }
        this.pickupTime = time;
    }

    public void setPickupPhone(String pickupPhone)
    {
        // Unlike setCustomerName, null or empty values are stored as given.
        this.pickupPhone = pickupPhone;
    }

    public void setPickupAddress(String pickupAddress)
    {
        this.pickupAddress = pickupAddress;
    }

    public void setCovers(String covers)
    {
        // A null or empty count is ignored, and the previous value is kept.
        if(covers != null && !covers.isEmpty())
        {
            this.covers = covers;
        }
    }

    public void setCourseNote(String deliveryId, String note, View courseView)
    {
        // Finds the item by id in courses and relabels the given row. The loop stops at the first
        // match and does nothing when no id matches.
        for (CourseDelivery c : (ArrayList<CourseDelivery>)courses)
        {
            if(c.getId().equals(deliveryId))
            {
                c.setNote(note);
                TextView courseLabel = (TextView) courseView.findViewById(ViewIds.txtCourse);
                setCourseText(courseLabel, c);
                break;
            }
        }
    }

    public void setDrinkNote(String deliveryId, String note, View drinkView)
    {
        // Same lookup over drinks. The row passed in must contain the drink label, which
        // noteDrink's anchor row does.
        for (DrinkDelivery d : (ArrayList<DrinkDelivery>)drinks)
        {
            if(d.getId().equals(deliveryId))
            {
                d.setNote(note);
                TextView drinkLabel = (TextView) drinkView.findViewById(ViewIds.txtDrink);
                setDrinkText(drinkLabel, d);
                break;
            }
        }
    }

    public void setCourseIngredients(String deliveryId, ArrayList ingredients, int viewId)
    {
        // The row is looked up by the id set when it was created. When it is no longer in the
        // layout, only the item changes.
        for (CourseDelivery c : (ArrayList<CourseDelivery>)courses)
        {
            if(c.getId().equals(deliveryId))
            {
                c.setIngredients(ingredients);
                View courseView = findViewById(viewId);
                if(courseView != null)
                {
                    TextView courseLabel = (TextView) courseView.findViewById(ViewIds.txtCourse);
                    setCourseText(courseLabel, c);
                }
                break;
            }
        }
    }

    public void setCourseRemovedIngredients(String deliveryId, ArrayList ingredients, int viewId)
    {
        // Same as setCourseIngredients, but it replaces the removed-ingredients list.
        for (CourseDelivery c : (ArrayList<CourseDelivery>)courses)
        {
            if(c.getId().equals(deliveryId))
            {
                c.setRemovedIngredients(ingredients);
                View courseView = findViewById(viewId);
                if(courseView != null)
                {
                    TextView courseLabel = (TextView) courseView.findViewById(ViewIds.txtCourse);
                    setCourseText(courseLabel, c);
                }
                break;
            }
        }
    }

    public void saveSetting(String key, String value)
    {
        // Hands the key and value to SaveSettingTask; nothing in this class reads back a result.
        SaveSettingTask settingSaver = new SaveSettingTask(this, key, value);
        TaskRunner settingSaverRunner = new TaskRunner(settingSaver);
        settingSaverRunner.execute();
    }

    public void btnAggiungiCopertoClick(View view)
    {
        // An empty covers value counts as 0, so the first tap gives "1". The label and the field
        // hold the same value afterwards.
        final TextView coverTotal = (TextView) findViewById(ViewIds.txtCovers);
        int total = 0;

        if(covers != null && !covers.isEmpty())
        {
            total = Integer.parseInt(covers);
        }

        total++;
        covers = String.valueOf(total);
        coverTotal.setText(covers);
    }

    public void btnAnnullaComandaClick(View view)
    {
        // Clears only the local order. Unlike onOrderCancelled, it does not reload the tables
        // directly.
        resetOrder();
    }

    /**
     * It checks that a table is selected and, for takeaways, that a customer name is given.
     * @return Whether the order can be sent.
     */
    private boolean validateOrder()
    {
        String message = "";
        boolean valid;

        // Checks in order: no table gives the no-table message, a numbered table passes, and
        // takeaway passes only with a customer name.
        if(!Validator.isNotEmpty(tableNumber))
        {
            message = getString(Strings.noTableSelected) + "\n";
            valid = false;
        }
        else if(!tableNumber.equals(getString(Strings.takeaway)) || Validator.isNotEmpty(customerName))
        {
            valid = true;
        }
        else
        {
            message = getString(Strings.missingCustomerName) + "\n";
            valid = false;
        }

        if(!message.isEmpty())
        {
            // The newline added after the message is trimmed off before the message is shown.
            message = message.substring(0, message.length() - 1);
        }

        if(!valid)
        {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

        return valid;
    }

    public void btnInviaComandaClick(View view)
    {
        if (validateOrder())
        {
            // The send button is disabled here, and onOrderSent turns it back on.
            view.setEnabled(false);

            if (tableNumber.equals(getString(Strings.takeaway)))
            {
                // A takeaway is built whole here: a new bill with one order from the on-screen
                // items, inside a TakeawayOrder that carries the pickup fields.
                // SendTakeawayOrderTask then receives it.
                TakeawayOrder takeawayOrder = new TakeawayOrder();
                takeawayOrder.setId(UuidUtils.randomUuid());
                takeawayOrder.setRecipientName(customerName);
                takeawayOrder.setTime(pickupTime);
                takeawayOrder.setPhone(pickupPhone);
                takeawayOrder.setAddress(pickupAddress);

                Bill bill = new Bill();
                bill.setId(UuidUtils.randomUuid());
                bill.setUserId(userId);
                bill.setLastModified(new Date());
                takeawayOrder.setAccountId(bill.getId());

                takeawayOrder.setAccount(bill);
                takeawayOrder.setUserId(userId);
                takeawayOrder.setLastModified(new Date());

                Order order = buildOrder(bill);
                takeawayOrder.getAccount().getOrders().add(order);

                SendTakeawayOrderTask takeawaySender = new SendTakeawayOrderTask(this, takeawayOrder);
                TaskRunner takeawayRunner = new TaskRunner(takeawaySender);
                takeawayRunner.execute();
            }
            else
            {
                // For a table no order is built here; LoadOrderTask is started for the parsed
                // table number.
                LoadOrderTask savedOrderLoader = new LoadOrderTask(this, userId, Integer.parseInt(tableNumber), false, false);
                TaskRunner savedOrderRunner = new TaskRunner(savedOrderLoader);
                savedOrderRunner.execute();
            }
        }
    }

    public void btnPagaClick(View view)
    {
        // Takeaways choose which order to settle from the loaded list. Tables ask for confirmation
        // first and then compute the total.
        if(tableNumber != null && !tableNumber.isEmpty())
        {
            if (tableNumber.equals(getString(Strings.takeaway)))
            {
                final SelectItemDialog takeawayFragment = new SelectItemDialog();
                takeawayFragment.setup(this, takeaways, PrintOrSettleAction.SALDA);
                takeawayFragment.show(getSupportFragmentManager(), "SelezionaAsportoDialogFragment");
            }
            else
            {
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onPayConfirmed(dialog, which);
                new AlertDialog.Builder(this).setMessage(getString(Strings.confirmPay)).setPositiveButton(getString(Strings.yes), dialogClickListener).setNegativeButton(getString(Strings.no), dialogClickListener).show();
            }
        }
    }

    private void onPayConfirmed(DialogInterface dialog, int which)
    {
        // Only the positive button starts the total computation.
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
            {
                // Yes button clicked
                runComputeTotal();
                break;
            }

            case DialogInterface.BUTTON_NEGATIVE:
            {
                // No button clicked
                break;
            }
        }
    }

    /**
     * It computes the total fee on any billing related information bound to the parameters.
     */
    private void runComputeTotal()
    {
        // Does nothing until the cover and service settings are known. tableNumber is parsed as an
        // int, so only numbered tables reach this path.
        if (tableNumber != null && !tableNumber.isEmpty() && coverEnabled != null && coverPrice != null && serviceEnabled != null && servicePercent != null)
        {
            int tableNum = Integer.parseInt(this.tableNumber);
            ComputeOrderTotalTask orderLoader = new ComputeOrderTotalTask(this, userId, tableNum, coverEnabled, coverPrice, serviceEnabled, servicePercent, scaleIngredientCost);
            TaskRunner orderRunner = new TaskRunner(orderLoader);
            orderRunner.execute();
        }
    }

    public void btnRimuoviCopertoClick(View view)
    {
        final TextView coverTotal = (TextView) findViewById(ViewIds.txtCovers);
        // Reads the count from the label, so it also works while covers is empty and the label
        // shows the default. The count stops at 0.
        int total = Integer.parseInt(coverTotal.getText().toString());
        if(total > 0)
        {
            total--;
            covers = String.valueOf(total);
            coverTotal.setText(covers);
        }
    }

    public void btnSpostaContoClick(View view)
    {
        final ItemPickerDialog reassignFragment = new ItemPickerDialog();
        // The current table is excluded from the choices for the move.
        reassignFragment.excludedId = tableNumber;
        reassignFragment.show(getSupportFragmentManager(), "SpostaContoDialogFragment");
    }

    /**
     * It moves the open bill of a table to another table, then reloads the tables.
     */
    public void moveToTable(String fromTable, String toTable)
    {
        // Both tables are passed as text to MoveBillTask.
        MoveBillTask billMover = new MoveBillTask(this, userId, fromTable, toTable);
        TaskRunner billMoverRunner = new TaskRunner(billMover);
        billMoverRunner.execute();
    }

    public void btnStampaComandaClick(View view)
    {
        if(tableNumber != null && !tableNumber.isEmpty())
        {
            // Takeaways pick the order to print from the loaded list. Tables start
            // PrintCommandTask with the parsed number.
            if (tableNumber.equals(getString(Strings.takeaway)))
            {
                final SelectItemDialog takeawayFragment = new SelectItemDialog();
                takeawayFragment.setup(this, takeaways, PrintOrSettleAction.STAMPACOMANDA);
                takeawayFragment.show(getSupportFragmentManager(), "SelezionaAsportoDialogFragment");
            }
            else
            {
                PrintCommandTask commandPrinter = new PrintCommandTask(this, userId, Integer.parseInt(tableNumber));
                TaskRunner commandRunner = new TaskRunner(commandPrinter);
                commandRunner.execute();
            }
        }
    }

    public void btnStampaContoClick(View view)
    {
        // Printing needs every billing setting and the font size. Takeaways pick from the loaded
        // list; tables print through PrintBillTask.
        if(tableNumber != null && !tableNumber.isEmpty() && coverEnabled != null && coverPrice != null && serviceEnabled != null && servicePercent != null && fontSize != null)
        {
            if (tableNumber.equals(getString(Strings.takeaway)))
            {
                final SelectItemDialog takeawayFragment = new SelectItemDialog();
                takeawayFragment.setup(this, takeaways, PrintOrSettleAction.STAMPACONTO);
                takeawayFragment.show(getSupportFragmentManager(), "SelezionaAsportoDialogFragment");
            }
            else
            {
                // A number that fails to parse leaves number null, and then nothing is printed.
                Integer number = null;
                try
                {
                    number = Integer.valueOf(tableNumber);
                }
                catch(Exception e)
                {
                }

                if(number != null)
                {
                    PrintBillTask billPrinter = new PrintBillTask(this, userId, number,  fontSize, businessName, businessAddress, businessPhone, coverEnabled, coverPrice, serviceEnabled, servicePercent, showTableNames, scaleIngredientCost);
                    TaskRunner billRunner = new TaskRunner(billPrinter);
                    billRunner.execute();
                }
            }
        }
    }

    public void chkEvasaBevandeClick(View view)
    {
        // Marking drinks delivered unchecks and disables printing them. Clearing it enables
        // printing again without checking it.
        CheckBox drinksDeliveredBox = (CheckBox) view;
        CheckBox printDrinksBox = (CheckBox) findViewById(ViewIds.chkPrintDrinks);

        boolean printEnabled = false;
        if(drinksDeliveredBox.isChecked())
        {
            if(printDrinksBox == null)
            {
                return;
            }
            printDrinksBox.setChecked(false);
        }
        else
        {
            printEnabled = true;
        }
        printDrinksBox.setEnabled(printEnabled);
    }

    public void chkEvasaPortateClick(View view)
    {
        // Same coupling as chkEvasaBevandeClick, between the delivered and print boxes for
        // courses.
        CheckBox coursesDeliveredBox = (CheckBox) view;
        CheckBox printCoursesBox = (CheckBox) findViewById(ViewIds.chkPrintCourses);

        boolean printEnabled = false;
        if(coursesDeliveredBox.isChecked())
        {
            if(printCoursesBox == null)
            {
                return;
            }
            printCoursesBox.setChecked(false);
        }
        else
        {
            printEnabled = true;
        }
        printCoursesBox.setEnabled(printEnabled);
    }

    @Override
    protected void onCreate(Bundle instance)
    {
        super.onCreate(instance);

        // Keeps the screen on while this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without a network nothing is set up. A toast is shown, and finishAffinity finishes this
        // activity and the ones below it in its task.
        if(hasNetwork())
        {
            loadSettings();
        }
        else
        {
            Toast.makeText(this, getString(Strings.noNetwork), Toast.LENGTH_LONG).show();
            finishAffinity();
        }

        // onRestoreInstanceState runs after onCreate, so the view model is in place when it reads
        // the saved lists.
        viewModel = new ViewModelProvider(this).get(OrdersViewModel.class);
    }

    /**
     * It reads the user from the intent, builds the layout and reads the waiter and menu preferences.
     */
    private void loadSettings()
    {
        // The user id key comes from a string resource. When the preference keys are absent, the
        // waiter defaults to empty and menu expansion to true.
        userId = getIntent().getStringExtra(getString(Strings.extraUserId));
        initLayout();
        SharedPreferences preferences = AppPreferences.getPreferences(this);
        waiter = preferences.getString("cameriere", "");
        expandMenu = preferences.getBoolean("espandiMenu", true);
    }

    private void initLayout()
    {
        // setupPager needs the content view in place to find the pager and tab strip.
        setContentView(LayoutIds.activityOrders);
        setupPager();
    }

    private boolean hasNetwork()
    {
        // Only an active network that reports Wi-Fi, cellular, Ethernet or Bluetooth transport
        // counts. No active network, or no capabilities, gives false.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        Network n = manager.getActiveNetwork();

        if (n == null)
        {
            return false;
        }

        NetworkCapabilities nc = manager.getNetworkCapabilities(n);

        return (nc != null) && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Bundle.getString returns null for a missing key, so these fields may become null here.
        tableNumber = savedInstanceState.getString("numeroTavolo");

        customerName = savedInstanceState.getString("nominativoCliente");
        pickupTime = savedInstanceState.getString("oraAsporto");
        pickupPhone = savedInstanceState.getString("telefonoAsporto");
        pickupAddress = savedInstanceState.getString("indirizzoAsporto");

        covers = savedInstanceState.getString("numeroCoperti");

        // Each setting is restored only when present, since it was saved only when non-null.
        // Otherwise the current value stays.
        if(savedInstanceState.containsKey("copertoAttivo"))
        {
            coverEnabled = savedInstanceState.getBoolean("copertoAttivo");
        }
        if(savedInstanceState.containsKey("costoCoperto"))
        {
            coverPrice = savedInstanceState.getDouble("costoCoperto");
        }
        if(savedInstanceState.containsKey("servizioAttivo"))
        {
            serviceEnabled = savedInstanceState.getBoolean("servizioAttivo");
        }
        if(savedInstanceState.containsKey("percentualeServizio"))
        {
            servicePercent = savedInstanceState.getInt("percentualeServizio");
        }
        if(savedInstanceState.containsKey("dimensioneCaratteri"))
        {
            fontSize = savedInstanceState.getInt("dimensioneCaratteri");
        }
        if(savedInstanceState.containsKey("nomeAttivita"))
        {
            businessName = savedInstanceState.getString("nomeAttivita");
        }
        if(savedInstanceState.containsKey("indirizzoAttivita"))
        {
            businessAddress = savedInstanceState.getString("indirizzoAttivita");
        }
        if(savedInstanceState.containsKey("telefonoAttivita"))
        {
            businessPhone = savedInstanceState.getString("telefonoAttivita");
        }
        if(savedInstanceState.containsKey("visualizzaNomiTavoli"))
        {
            showTableNames = savedInstanceState.getBoolean("visualizzaNomiTavoli");
        }
        if(savedInstanceState.containsKey("scalaCostoIngrediente"))
        {
            scaleIngredientCost = savedInstanceState.getBoolean("scalaCostoIngrediente");
        }

        // The lists come back from the view model, not the bundle. The selected tile is found by
        // the id saved in onSaveInstanceState, and -1 (View.NO_ID) finds nothing.
        if(viewModel != null)
        {
            tables = viewModel.getTables();
            tableSummaries = viewModel.getTableSummaries();

            courses = viewModel.getCourses();
            drinks = viewModel.getDrinks();

            selectedTable = findViewById(viewModel.getSelectedTableId());
        }

        // The layout is set in onCreate, so the pager normally exists. setupPager is retried only
        // when it was not found.
        if(pager == null)
        {
            setupPager();
        }

        if(pager != null)
        {
            // Redraws the page that was showing. The tables page passes true, so the selected
            // table's bill is reopened with the restored covers.
            switch (pager.getCurrentItem())
            {
                case 0:
                {
                    loadTables(true);
                    break;
                }
                case 1:
                {
                    loadCourses();
                    KeyboardUtils.hideKeyboard(this, getCurrentFocus());
                    break;
                }
                case 2:
                {
                    loadDrinks();
                    KeyboardUtils.hideKeyboard(this, getCurrentFocus());
                    break;
                }
                case 3:
                {
                    showSummary();
                    KeyboardUtils.hideKeyboard(this, getCurrentFocus());
                    break;
                }
            }
        }
    }

    /**
     * It sets up the pager.
     */
    private void setupPager()
    {
        OrdersPagerAdapter stateAdapter = new OrdersPagerAdapter(this);
        pager = (this).findViewById(ViewIds.pager);
        if(pager != null)
        {
            // With three offscreen pages all four pages stay alive, so their views can be found
            // with findViewById from any tab.
            pager.setOffscreenPageLimit(3);
            pager.setAdapter(stateAdapter);

            tabLayout = (TabLayout)this.findViewById(ViewIds.tabLayout);
            if(tabLayout != null)
            {
                // Page and tab listeners are registered only when the tab strip exists.
                pager.registerOnPageChangeCallback(new OrdersPageChangeListener(this));
                new TabLayoutMediator(tabLayout, pager, (tab, position) -> setTabTitle(tab, position)).attach();

                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab)
                    {
                        // Leaving the first tab copies the customer and pickup fields into the
                        // activity fields, using the same "H:MM" rule as setPickupTime. Empty
                        // fields give empty strings, so onTablesLoaded can refill the form later.
                        if(tab.getPosition() == 0)
                        {
                            EditText editCustomerName = (EditText) findViewById(ViewIds.editCustomerName);
                            if(editCustomerName != null)
                            {
                                customerName = editCustomerName.getText().toString();
                            }

                            EditText editPickupHour = (EditText) findViewById(ViewIds.editPickupHour);
                            if(editPickupHour != null && !editPickupHour.getText().toString().isEmpty())
                            {
                                StringBuilder str = new StringBuilder();
                                str.append(editPickupHour.getText().toString());

                                EditText editPickupMinute = (EditText) findViewById(ViewIds.editPickupMinute);
                                if(editPickupMinute != null && !editPickupMinute.getText().toString().isEmpty())
                                {
                                    str.append(":");

                                    String minute = editPickupMinute.getText().toString();
                                    if(minute.length() == 1)
                                    {
                                        minute = "0" + minute;
                                    }

                                    str.append(minute);
                                }

                                pickupTime = str.toString();
                            }
                            else
                            {
                                pickupTime = "";
                            }

                            EditText editPickupPhone = (EditText) findViewById(ViewIds.editPickupPhone);
                            if(editPickupPhone != null && !editPickupPhone.getText().toString().isEmpty())
                            {
                                pickupPhone = editPickupPhone.getText().toString();
                            }
                            else
                            {
                                pickupPhone = "";
                            }

                            EditText editPickupAddress = (EditText) findViewById(ViewIds.editPickupAddress);
                            if(editPickupAddress != null && !editPickupAddress.getText().toString().isEmpty())
                            {
                                pickupAddress = editPickupAddress.getText().toString();
                            }
                            else
                            {
                                pickupAddress = "";
                            }
                        }
                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab)
                    {
                        // Each selected tab reloads its content: tables without reopening a bill,
                        // courses or drinks with their filters, or the summary.
                        switch (tab.getPosition())
                        {
                            case 0:
                            {
                                loadTables(false);
                                break;
                            }
                            case 1:
                            {
                                loadCourses();
                                KeyboardUtils.hideKeyboard(OrdersActivity.this, OrdersActivity.this.getCurrentFocus());
                                break;
                            }
                            case 2:
                            {
                                loadDrinks();
                                KeyboardUtils.hideKeyboard(OrdersActivity.this, OrdersActivity.this.getCurrentFocus());
                                break;
                            }
                            case 3:
                            {
                                showSummary();
                                KeyboardUtils.hideKeyboard(OrdersActivity.this, OrdersActivity.this.getCurrentFocus());
                                break;
                            }
                        }
                    }

                    // Reselecting the tab that is already shown does not reload it.
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) { }
                });
            }
        }
    }

    /**
     * Shows order summary and related information.
     */
    private void showSummary()
    {
        LinearLayout billSummary = (LinearLayout)findViewById(ViewIds.layoutOrderSummary);

        // Draws the local, unsent order: a header for the takeaway customer or the table with its
        // covers, then the items and their total.
        if(!tableNumber.isEmpty())
        {
            if(billSummary != null)
            {
                billSummary.removeAllViewsInLayout();

                String header = "";

                if(tableNumber.equals(getString(Strings.takeaway)))
                {
                    header = getString(Strings.takeawayHeader, customerName);
                    if(pickupTime != null && !pickupTime.isEmpty())
                    {
                        header += " - " + getString(Strings.labelTime) + pickupTime;
                    }

                    if(pickupPhone != null && !pickupPhone.isEmpty())
                    {
                        header += "\n" + getString(Strings.labelPhone) + " " + pickupPhone;
                    }

                    if(pickupAddress != null && !pickupAddress.isEmpty())
                    {
                        header += "\n" + getString(Strings.labelAddress) + " " + pickupAddress;
                    }
                }
                else
                {
                    // The table name is looked up through TableDao, not in the cached tables list.
                    Table table = TableDao.findByNumber(this, Integer.parseInt(tableNumber));
                    if(showTableNames && table != null && !table.getName().isEmpty())
                    {
                        header = getString(Strings.tableHeader, tableNumber) + " - " + table.getName() + " -" + getString(Strings.labelCovers) + covers;
                    }
                    else
                    {
                        header = getString(Strings.tableHeader, tableNumber) + getString(Strings.labelCovers) + covers;
                    }
                }

                FormViews.addTextView(OrdersActivity.this, billSummary, header, 18.0f, true);
                // The total starts at 0.0 and covers every on-screen item, since the lists are not
                // filtered for paid items.
                double totalAmount = FormViews.addItemsSection(billSummary, waiter, scaleIngredientCost, courses, drinks, OrdersActivity.this, 0.0);
                FormViews.addTextRow(this, billSummary, getString(Strings.labelTotal), "", "\n" + totalAmount + getString(Strings.currency), 18.0f, true);
            }
        }
        else if(billSummary != null)
        {
            billSummary.removeAllViewsInLayout();
            FormViews.addTextView(this, billSummary, getString(Strings.noTableSelected), 18.0f, true);
        }
    }

    /**
     * It saves the order state and hands the loaded lists to the view model.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The form fields are read back into the activity fields before saving, so text typed
        // since the first tab was left is kept.
        outState.putString("numeroTavolo", tableNumber);

        EditText editCustomerName = (EditText) findViewById(ViewIds.editCustomerName);
        if(editCustomerName != null)
        {
            customerName = editCustomerName.getText().toString();
        }
        outState.putString("nominativoCliente", customerName);

        EditText editPickupHour = (EditText) findViewById(ViewIds.editPickupHour);
        // An empty hour keeps the previous pickupTime rather than clearing it, unlike the tab
        // listener.
        if(editPickupHour != null && !editPickupHour.getText().toString().isEmpty())
        {
            StringBuilder str = new StringBuilder();
            str.append(editPickupHour.getText().toString());

            EditText editPickupMinute = (EditText) findViewById(ViewIds.editPickupMinute);
            if(editPickupMinute != null && !editPickupMinute.getText().toString().isEmpty())
            {
                str.append(":");

                String minute = editPickupMinute.getText().toString();
                if(minute.length() == 1)
                {
                    minute = "0" + minute;
                }

                str.append(minute);
            }

            pickupTime = str.toString();
        }
        outState.putString("oraAsporto", pickupTime);

        EditText editPickupPhone = (EditText) findViewById(ViewIds.editPickupPhone);
        if(editPickupPhone != null)
        {
            pickupPhone = editPickupPhone.getText().toString();
        }
        outState.putString("telefonoAsporto", pickupPhone);

        EditText editPickupAddress = (EditText) findViewById(ViewIds.editPickupAddress);
        if(editPickupAddress != null)
        {
            pickupAddress = editPickupAddress.getText().toString();
        }

        outState.putString("indirizzoAsporto", pickupAddress);

        outState.putString("numeroCoperti", covers);

        // Each nullable setting is written only when set, matching the containsKey checks on
        // restore.
        if(coverEnabled != null)
        {
            outState.putBoolean("copertoAttivo", coverEnabled);
        }
        if(coverPrice != null)
        {
            outState.putDouble("costoCoperto", coverPrice);
        }
        if(serviceEnabled != null)
        {
            outState.putBoolean("servizioAttivo", serviceEnabled);
        }
        if(servicePercent != null)
        {
            outState.putInt("percentualeServizio", servicePercent);
        }
        if(fontSize != null)
        {
            outState.putInt("dimensioneCaratteri", fontSize);
        }
        if(businessName != null)
        {
            outState.putString("nomeAttivita", businessName);
        }
        if(businessAddress != null)
        {
            outState.putString("indirizzoAttivita", businessAddress);
        }
        if(businessPhone != null)
        {
            outState.putString("telefonoAttivita", businessPhone);
        }
        if(showTableNames != null)
        {
            outState.putBoolean("visualizzaNomiTavoli", showTableNames);
        }
        if(scaleIngredientCost != null)
        {
            outState.putBoolean("scalaCostoIngrediente", scaleIngredientCost);
        }

        if(viewModel != null)
        {
            // A tile with no id gets a generated one so it can be found again. -1 is saved when no
            // tile is selected.
            int id = -1;
            if(selectedTable != null)
            {
                if (selectedTable.getId() == View.NO_ID)
                {
                    selectedTable.setId(View.generateViewId());
                }
                id = selectedTable.getId();
            }

            viewModel.setData(tables, tableSummaries, courses, drinks, id);
        }
    }

    private void setTabTitle(TabLayout.Tab tab, int position)
    {
        // Positions 0 to 3 map to the tables, courses, drinks and summary titles. Any other
        // position leaves the tab's text unchanged.
        int resourceId = -1;
        switch (position)
        {
            case 0:
            {
                resourceId = Strings.tabTables;
                break;
            }
            case 1:
            {
                resourceId = Strings.tabCourses;
                break;
            }
            case 2:
            {
                resourceId = Strings.tabDrinks;
                break;
            }
            case 3:
            {
                resourceId = Strings.tabSummary;
                break;
            }
        }

        if(resourceId != -1)
        {
            tab.setText(getString(resourceId));
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
