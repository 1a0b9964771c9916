/*
 * Builds printable form content out of plain Android views and moves form field values into and
 * out of a Bundle. Each add method creates its views with the given context and appends them
 * straight to the parent it is given, so callers must make their calls in the order the content
 * should read from top to bottom. addItemsSection combines these builders with the PrintHelper
 * summaries to lay out course and drink rows, and it adds their prices into a running total that
 * it returns. The save and restore helpers pair up by Bundle key, and the setters they rely on
 * ignore a null view.
 */
package app.print;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.data.CourseDelivery;
import app.data.Tariff;
import res.AppColors;
import res.Strings;

public abstract class FormViews {

    /**
     * Appends one line of black text to parentView. The size goes through
     * TextView.setTextSize(float), so it is read as scaled pixels. The bold flag keeps the view's
     * current typeface family and only adds the bold style.
     */
    public static void addTextView(Context context, ViewGroup parentView, String text, float textSize, boolean bold){

        TextView textView = new TextView(context);

        textView.setText(text);
        textView.setTextSize(textSize);

        if(bold){
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }

        textView.setTextColor(Color.BLACK);

        parentView.addView(textView);
    }

    /**
     * Appends a horizontal row of three text columns. In addItemsSection these are the
     * description, the "x" quantity and the amount with its currency symbol. All three columns
     * share the same bold flag, black color and text size.
     */
    public static void addTextRow(Context context, ViewGroup parentView, String one, String two, String three, float textSize, boolean bold){

        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView column1 = new TextView(context);
        TextView column2 = new TextView(context);
        TextView column3 = new TextView(context);

        if(bold){
            column1.setTypeface(column1.getTypeface(), Typeface.BOLD);
            column2.setTypeface(column2.getTypeface(), Typeface.BOLD);
            column3.setTypeface(column3.getTypeface(), Typeface.BOLD);
        }

        column1.setTextColor(Color.BLACK);
        column2.setTextColor(Color.BLACK);
        column3.setTextColor(Color.BLACK);

        column1.setText(one);
        column2.setText(two);
        column3.setText(three);

        column1.setTextSize(textSize);
        column2.setTextSize(textSize);
        column3.setTextSize(textSize);

        LinearLayout.LayoutParams paramsForTextView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the first column carries weight 1, so it takes all the width the other two leave
        // over, while those two wrap their text. This pushes the second and third columns to the
        // row's end edge.
        paramsForTextView.weight = 1.0f;

        column1.setLayoutParams(paramsForTextView);

        // Each column needs its own params object, because a view keeps a reference to the params
        // it was given. Changing the first object here would also give the first column this
        // margin and gravity.
        paramsForTextView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 40 pixel end margin keeps the quantity apart from the amount. CENTER_VERTICAL
        // centers the column in the row's height when a long first column wraps onto several
        // lines.
        paramsForTextView.setMarginEnd(40);
        paramsForTextView.gravity = Gravity.CENTER_VERTICAL;

        column2.setLayoutParams(paramsForTextView);

        paramsForTextView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        paramsForTextView.gravity = Gravity.CENTER_VERTICAL;

        column3.setLayoutParams(paramsForTextView);

        // Añada elementos a RowLayout.
        rowLayout.addView(column1);
        rowLayout.addView(column2);
        rowLayout.addView(column3);

        parentView.addView(rowLayout);
    }

    /**
     * Appends a black rule that spans the full width of the parent and is 3 pixels high.
     */
    public static void addDivider(Context context, ViewGroup parentView){

        View divider = new View(context);
        divider.setBackgroundColor(Color.BLACK);
        ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);

        divider.setLayoutParams(parms);

        parentView.addView(divider);
    }

    /**
     * Creates a vertical card with the section background, adds it to mainLayout and returns it.
     * Callers then put the section's content into the card instead of into mainLayout.
     */
    public static LinearLayout addSection(Context context, LinearLayout mainLayout){

        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundResource(AppColors.sectionBackground);
        mainLayout.addView(layout);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These params replace the default ones the layout got from addView above. The 10 pixel
        // top and bottom margins space consecutive sections apart, and the 20 pixel padding insets
        // their content.
        params.setMargins(0,10,0,10);

        layout.setPadding(20,20,20,20);

        layout.setLayoutParams(params);

        return layout;
    }

    /**
     * Adds an optional order name, the course rows and the drink rows to parentLayout, and returns
     * total plus the price of every row it added, so several sections can be chained through one
     * running sum. For example, an incoming total of 10.0 with one course row of 4.5 and one drink
     * row of 3.0 returns 17.5. Null or empty lists add no rows and leave total unchanged.
     */
    public static double addItemsSection(LinearLayout parentLayout, String orderName, boolean includeRemoved, ArrayList courseDeliveries, ArrayList drinkDeliveries, Context context, double total){

        // The name row appears only for a non-empty name, and it follows a bold text view holding
        // just "\n" that acts as a blank line.
        if(orderName != null && !orderName.isEmpty()) {

            FormViews.addTextView(context, parentLayout, "\n", 18, true);
            FormViews.addTextRow(context, parentLayout, context.getString(Strings.orderNameLabel) + ":", "", orderName, 18, true);
        }

        ArrayList summarizedItems;
        // Each price taken from a summary row is already the line total for the whole quantity, so
        // it is added to total once per row and not multiplied again.
        double price = 0;

        if(courseDeliveries != null && courseDeliveries.size() > 0){

            FormViews.addDivider(context, parentLayout);
            FormViews.addTextView(context, parentLayout, "\n" + context.getString(Strings.coursesTitle), 18, true);

            // The list is printed flat, without exit headings, only when every course has exit
            // number 1. The first course with any other exit number switches to the grouped
            // layout.
            boolean singleExit = true;

            for(CourseDelivery cd : (ArrayList<CourseDelivery>)courseDeliveries){

                if(cd.getExitNumber() != 1){
                    singleExit = false;
                    break;
                }
            }

            if(singleExit){

                // includeRemoved decides whether removed ingredients count in the price.
                summarizedItems = PrintHelper.summarizeCourses(context, courseDeliveries, includeRemoved);

                for(Tariff orderItem : (ArrayList<Tariff>)summarizedItems){

                    // Example: a row with quantity 2 and price 9.0 is shown as "x2" and "9.0"
                    // followed by the currency symbol, and it adds 9.0 to total.
                    price = orderItem.getPrice();

                    FormViews.addDivider(context, parentLayout);
                    FormViews.addTextRow(context, parentLayout, orderItem.getDescription(), "x" + orderItem.getQuantity(), orderItem.getPrice() + context.getString(Strings.currencySymbol), 16, true);
                    total += price;
                }

                FormViews.addDivider(context, parentLayout);
            } else {

                // Group the courses by exit number (1 to 3)
                ArrayList items = new ArrayList(3);

                items.add(new ArrayList());
                items.add(new ArrayList());
                items.add(new ArrayList());

                // A course with exit number e goes into list e-1, so exit 2 fills the second list.
                // Each group keeps the deliveries in their incoming order.
                for(CourseDelivery cd : (ArrayList<CourseDelivery>)courseDeliveries){
                    ((ArrayList)items.get(cd.getExitNumber() - 1)).add(cd);
                }

                // Groups are printed in exit order 1, 2, 3, and each heading is formatted from
                // exitTitleFormat with i. An empty group gets no heading and no dividers.
                for(int i=1; i<=3; i++){

                    int index = i-1;

                    if(((ArrayList)items.get(index)).size() > 0){

                        FormViews.addTextView(context, parentLayout, "\n-> " + context.getString(Strings.exitTitleFormat, i), 18, true);

                        summarizedItems = PrintHelper.summarizeCourses(context, (ArrayList)items.get(index), includeRemoved);

                        for(Tariff orderItem : (ArrayList<Tariff>)summarizedItems){

                            price = orderItem.getPrice();

                            FormViews.addDivider(context, parentLayout);
                            // The two leading tabs indent each row under its exit heading.
                            FormViews.addTextRow(context, parentLayout, "\t\t" + orderItem.getDescription(), "x" + orderItem.getQuantity(), orderItem.getPrice() + context.getString(Strings.currencySymbol), 16, true);

                            total += price;
                        }

                        FormViews.addDivider(context, parentLayout);
                    }
                }
            }
        }

        if(drinkDeliveries != null && drinkDeliveries.size() > 0){

            // When courses were printed, their closing divider already separates them from the
            // drinks, so the leading divider is added only when there were no courses.
            if(courseDeliveries == null || courseDeliveries.size() <= 0){
                FormViews.addDivider(context, parentLayout);
            }

            FormViews.addTextView(context, parentLayout, "\n" + context.getString(Strings.drinksTitle), 18, true);

            // Drinks are not split by exit. summarizeDrinks keeps drinks that carry a note on rows
            // of their own.
            summarizedItems = PrintHelper.summarizeDrinks(drinkDeliveries);

            for(Tariff orderItem : (ArrayList<Tariff>)summarizedItems){

                price = orderItem.getPrice();

                FormViews.addDivider(context, parentLayout);

                FormViews.addTextRow(context, parentLayout, orderItem.getDescription(), "x" + orderItem.getQuantity(), orderItem.getPrice() + context.getString(Strings.currencySymbol), 16, true);

                total += price;
            }

            FormViews.addDivider(context, parentLayout);
        }

        return total;
    }

    /**
     * Each restore method writes the stored value into the view only when the key is present. A
     * field whose save was skipped therefore keeps what it already shows. savedInstanceState must
     * not be null, because containsKey is called on it directly.
     */
    public static void restoreBoolean(Bundle savedInstanceState, String key, View valueView){

        if(savedInstanceState.containsKey(key)){

            boolean value = savedInstanceState.getBoolean(key);
            setCheckState(valueView, value);
        }
    }

    public static void restoreDouble(Bundle savedInstanceState, String key, View valueView){

        if(savedInstanceState.containsKey(key)){

            double value = savedInstanceState.getDouble(key);
            // The double is shown through String.valueOf, so a saved 5 comes back as "5.0".
            setEditText(valueView, String.valueOf(value));
        }
    }

    public static void restoreInt(Bundle savedInstanceState, String key, View valueView){

        if(savedInstanceState.containsKey(key)){

            int value = savedInstanceState.getInt(key);
            setEditText(valueView, String.valueOf(value));
        }
    }

    public static void restoreString(Bundle savedInstanceState, String key, View valueView){

        if(savedInstanceState.containsKey(key)){

            String value = savedInstanceState.getString(key);
            setEditText(valueView, value);
        }
    }

    public static void restoreLabel(Bundle savedInstanceState, String key, View valueView){

        if(savedInstanceState.containsKey(key)){

            String value = savedInstanceState.getString(key);
            setLabelText(valueView, value);
        }
    }

    /**
     * Stores the checked state under key. The view must be a CheckBox or the cast throws
     * ClassCastException. A null view stores nothing, so any value already under that key is left
     * in place.
     */
    public static void saveBoolean(Bundle outState, String key, View view){

        if(view != null){
            boolean value = ((CheckBox)view).isChecked();
            outState.putBoolean(key, value);
        }
    }

    public static void saveDouble(Bundle outState, String key, View view){

        if(view != null){

            EditText editText = ((EditText)view);

            // Empty text, or text that is not a number, is not saved, so a later restore leaves the
            // field untouched.
            if(Validator.isNumber(editText.getText().toString())){

                // The text has just passed Validator.isNumber, which runs the same parse, so
                // parseDouble here does not throw.
                double value = Double.parseDouble(((EditText)view).getText().toString());
                outState.putDouble(key, value);
            }
        }
    }

    public static void saveInt(Bundle outState, String key, View view){

        if(view != null){

            EditText editText = ((EditText)view);

            // Same rule as saveDouble: empty text, or text that is not an int, is skipped.
            if(Validator.isInteger(editText.getText().toString())){

                // Validator.isInteger has already accepted this text, so "12" is stored as 12,
                // while "12.5" or a value beyond the int range is never reached here.
                int value = Integer.parseInt(((EditText)view).getText().toString());
                outState.putInt(key, value);
            }
        }
    }

    /**
     * Stores the raw text, including empty text, so restoreString later puts an empty field back
     * as empty.
     */
    public static void saveEditText(Bundle outState, String key, View view){

        if(view != null){
            String value = ((EditText)view).getText().toString();
            outState.putString(key, value);
        }
    }

    /**
     * Pairs with restoreLabel and works for any TextView, including subclasses such as EditText.
     */
    public static void saveLabel(Bundle outState, String key, View view){

        if(view != null){
            String value = ((TextView)view).getText().toString();
            outState.putString(key, value);
        }
    }

    /**
     * Every setter does nothing when the view is null and otherwise casts it to the expected
     * widget type. A view of any other type throws ClassCastException.
     */
    public static void setCheckState(View view, boolean state){

        if(view != null)
            ((CheckBox)view).setChecked(state);
    }

    public static void setDoubleText(View view, double value){

        if(view != null)
            ((EditText)view).setText(String.valueOf(value));
    }

    public static void setIntText(View view, int value){

        if(view != null)
            ((EditText)view).setText(String.valueOf(value));
    }

    public static void setEditText(View view, String text){

        if(view != null)
            ((EditText)view).setText(text);
    }

    /**
     * Shows the count as plain decimal text, so 3 becomes "3".
     */
    public static void setLabelInt(View view, int count){

        if(view != null)
            ((TextView)view).setText(String.valueOf(count));
    }

    public static void setLabelText(View view, String text){

        if(view != null)
            ((TextView)view).setText(text);
    }
}
