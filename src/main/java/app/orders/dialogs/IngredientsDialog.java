/*
 * Lets the user tick ingredients for one course and sends the ticked ones to OrdersActivity.
 * onCreateDialog restores saved fields, builds the dialog and starts IngredientsRequest with the
 * ids in selectedIngredients. The list is later handed over through setIngredients, which stores
 * it and fills the list view. The search box re-filters the list on each change, and confirm sends
 * the included ingredient objects either as the course's ingredients or as its removed
 * ingredients, as ingredientsRemoved decides. onSaveInstanceState keeps the ids of the included
 * lines so a recreated dialog can request them again.
 */
package app.orders.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.activityresult.IngredientsRequest;
import app.adapter.CheckableItemAdapter;
import app.data.IngredientLine;
import res.LayoutIds;
import res.Strings;
import res.ViewIds;
import app.async.TaskRunner;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.ArrayList;
import java.util.Objects;

public class IngredientsDialog extends DialogFragment {

    /**
     * Holds IngredientLine items; stays null until setIngredients receives a non-null list.
     */
    private ArrayList ingredients;

    public String deliveryId;

    public int courseViewId;

    /**
     * Picks the receiver on confirm: false calls setCourseIngredients, true calls
     * setCourseRemovedIngredients.
     */
    public boolean ingredientsRemoved;

    /**
     * Ingredient ids handed to the request; refilled from saved state in onCreateDialog.
     */
    public ArrayList selectedIngredients;

    /**
     * The fragment itself goes to the request together with the selected ids. The call returns at
     * once, so ingredients is still null right after it.
     */
    private void fetchIngredients() {
        final IngredientsRequest ingredientsRequest =
                new IngredientsRequest(this,
                        selectedIngredients);

        new TaskRunner(ingredientsRequest).execute();
    }

    @SuppressWarnings("unchecked")
    private void refreshList(){
        // Builds a new adapter on every call from the current search text, so the list always
        // matches what is typed. If either view is missing, the dialog is cancelled.
        final ListView listView = getDialog().findViewById(ViewIds.ingredientList);
        final EditText editText = getDialog().findViewById(ViewIds.searchText);

        ListAdapter adapter;

        if (Objects.nonNull(editText) && Objects.nonNull(listView)) {
            adapter = new CheckableItemAdapter(getActivity(), LayoutIds.ingredientRow,
                    filterIngredients(editText.getText().toString()));
            listView.setAdapter(adapter);
        }
        else
            getDialog().cancel();
    }

    @SuppressWarnings("unchecked")
    private ArrayList filterIngredients(String searched){
        // The search is a case-insensitive substring match on the description. An empty search
        // string matches every line, because any string contains "". For example, "sal" keeps
        // "Salt" and "Insalata" but drops "Pepper".
        final ArrayList results = new ArrayList();

        if(Objects.nonNull(ingredients)) {

            for (IngredientLine ingredientLine : (ArrayList<IngredientLine>) ingredients)
                if (ingredientLine.getIngredient().getDescription().toLowerCase().contains(searched.toLowerCase()))
                    results.add(ingredientLine);
        } else
            getDialog().cancel();

        return results;
    }

    @SuppressWarnings("unchecked")
    private void confirmIngredients(final Activity activity, DialogInterface dialog, int id) {

        // Only lines marked included are sent, as ingredient objects rather than lines. Before the
        // list has arrived nothing could be changed, and the course keeps its ingredients.
        if (Objects.isNull(ingredients))
            return;

        final ArrayList listToSend = new ArrayList();

        for(IngredientLine ingredient : (ArrayList<IngredientLine>) ingredients)
            if(ingredient.isIncluded())
                listToSend.add(ingredient.getIngredient());

        // The same list goes to one of two OrdersActivity methods, with the delivery and course
        // view ids passed through unchanged.
        if (!ingredientsRemoved)
            ((OrdersActivity) activity).setCourseIngredients(deliveryId, listToSend, courseViewId);
        else
            ((OrdersActivity) activity).setCourseRemovedIngredients(deliveryId, listToSend, courseViewId);
    }

    private void dismissDialog(DialogInterface dialog, int id) {
        getDialog().cancel();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreateDialog.
        outState.putString("IdConsegnaPortata", deliveryId);
        outState.putInt("idUcPortata", courseViewId);
        outState.putBoolean("IngredientiRimossi", ingredientsRemoved);

        // Ids are stored, not objects, and are read back as strings in onCreateDialog, so the keys here must
        // match the ones read there. Before the list has arrived, the ids handed to the request are kept.
        if (Objects.isNull(ingredients)) {
            // selectedIngredients may itself be null here. In that case a null list is stored and
            // restored.
            outState.putStringArrayList("IngredientiSelezionati", this.selectedIngredients);
            return;
        }

        final ArrayList selectedIngredients = new ArrayList();

        for(IngredientLine ingredient : (ArrayList<IngredientLine>) ingredients)
            if(ingredient.isIncluded())
                selectedIngredients.add(ingredient.getIngredient().getId());

        outState.putStringArrayList("IngredientiSelezionati", selectedIngredients);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);

        // Saved values replace only what the caller set on a recreated dialog. On first creation,
        // the public fields keep the values assigned before showing.
        if (Objects.nonNull(savedStateInstance)) {
            deliveryId = savedStateInstance.getString("IdConsegnaPortata");
            courseViewId = savedStateInstance.getInt("idUcPortata");
            ingredientsRemoved = savedStateInstance.getBoolean("IngredientiRimossi");
            selectedIngredients = savedStateInstance.getStringArrayList("IngredientiSelezionati");
        }

        final Activity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (Objects.nonNull(activity)) {
            final View view = View.inflate(activity, LayoutIds.dialogIngredients, null);

            builder.setView(view)
                    .setPositiveButton(Strings.confirm,
                            (dialog, id) -> confirmIngredients(activity, dialog, id))
                    .setNegativeButton(Strings.cancel,
                            (dialog, id) -> dismissDialog(dialog, id));

            // This runs before the search listener is attached. Until setIngredients is called,
            // the list view stays empty.
            fetchIngredients();

            final EditText editText = view.findViewById(ViewIds.searchText);
            if (Objects.nonNull(editText)) {
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* ignore */ }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Typing before any list has been supplied reaches the null branch in
                        // filterIngredients, which cancels the dialog.
                        refreshList();
                    }

                    @Override
                    public void afterTextChanged(Editable s) { /* ignore */ }
                });
                editText.requestFocus();
            }
        }

        return builder.create();
    }

    /**
     * A null list cancels the dialog rather than showing an empty one. A dialog already gone (closed,
     * or destroyed by a rotation while the list was loading) takes no list.
     */
    public void setIngredients(ArrayList ingredients){
        if (Objects.isNull(getDialog()))
            return;

        if (Objects.nonNull(ingredients)){
            this.ingredients = ingredients;
            // The current search text is applied at once, so text typed while loading already
            // filters the new list.
            refreshList();
        }
        else
            getDialog().cancel();
    }
}
