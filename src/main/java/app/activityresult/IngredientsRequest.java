/*
 * Builds the rows the ingredients dialog shows, as a BackgroundTask. doInBackground reads the
 * active ingredients through IngredientDao on a worker thread and wraps each one in an
 * IngredientLine. onPostExecute then hands the finished list to the dialog on the main thread. The
 * lines field carries the result between the two calls, so doInBackground must run first.
 */
package app.activityresult;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;

import app.async.BackgroundTask;
import app.dao.IngredientDao;
import app.data.Ingredient;
import app.data.IngredientLine;
import app.orders.dialogs.IngredientsDialog;
import app.sorting.WrappedNameComparator;

/**
 * Loads the active ingredients from the local database for the ingredients dialog, sorted by
 * description, each marked included when its id is among the selected ones.
 */
public class IngredientsRequest implements BackgroundTask {

    private final IngredientsDialog dialog;
    /**
     * Ids of the ingredients already chosen, matched by equals against each ingredient's id; null
     * marks none as included.
     */
    private final ArrayList selectedIngredients;

    private ArrayList lines;

    public IngredientsRequest(IngredientsDialog dialog, ArrayList selectedIngredients) {
        this.dialog = dialog;
        this.selectedIngredients = selectedIngredients;
    }

    @Override
    public void onPostExecute() {
        // Without an activity the list stays null, and the dialog cancels itself.
        dialog.setIngredients(lines);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void doInBackground() {
        Activity activity = dialog.getActivity();

        if (activity != null) {
            lines = new ArrayList();
            for (Ingredient ingredient : (ArrayList<Ingredient>) IngredientDao.findActive(activity)) {
                IngredientLine line = new IngredientLine();
                line.setIngredient(ingredient);
                line.setIncluded(selectedIngredients != null && selectedIngredients.contains(ingredient.getId()));
                lines.add(line);
            }
            Collections.sort(lines, new WrappedNameComparator());
        }
    }
}
