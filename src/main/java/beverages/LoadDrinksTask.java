/*
 * Searches active drinks by name through DrinkDao, sorts them by product name, and buckets them
 * under their type's description in drinksByGroup. The group list comes from drinkTypes itself,
 * not from the matches, and is sorted with LabelComparator. doInBackground builds both results,
 * and onPostExecute passes them with the filter to showDrinkGroups.
 */
package beverages;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.async.BackgroundTask;
import app.dao.DrinkDao;
import app.data.BeverageType;
import app.data.Drink;
import app.sorting.LabelComparator;
import app.sorting.ProductNameComparator;

/**
 * Loads the active drinks whose name contains the filter from the local database, grouped under
 * the description of their drink type, and hands them to the orders screen. Every drink type
 * is a group, sorted by description; a type without matching drinks has no entry in the map.
 */
public class LoadDrinksTask implements BackgroundTask {

    private final OrdersActivity activity;
    private final String filter;
    /**
     * Used twice: passed to the DAO for the search, and read again for the group list.
     */
    private final HashMap drinkTypes;

    private ArrayList drinkGroups;
    private HashMap drinksByGroup;

    public LoadDrinksTask(OrdersActivity activity, String filter, HashMap drinkTypes) {
        this.activity = activity;
        this.filter = filter;
        this.drinkTypes = drinkTypes;
    }

    @Override
    public void onPostExecute() {
        activity.showDrinkGroups(drinkGroups, drinksByGroup, filter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void doInBackground() {
        ArrayList drinks = DrinkDao.searchActiveByName(activity, filter, drinkTypes);
        // Sorting before grouping keeps each group's list in name order, because drinks are
        // appended in this order.
        Collections.sort(drinks, new ProductNameComparator());

        drinksByGroup = new HashMap();
        for (Drink drink : (ArrayList<Drink>) drinks) {
            // A drink with no type matches the search but ends up in no group.
            if (drink.getType() != null) {
                String description = drink.getType().getDescription();
                // Lists are keyed by description, so two types with the same description share one
                // list. For example, Ale (beer), Cola (soft) and Lager (beer) give beer → [Ale,
                // Lager] and soft → [Cola].
                if (!drinksByGroup.containsKey(description)) {
                    drinksByGroup.put(description, new ArrayList());
                }
                ((ArrayList) drinksByGroup.get(description)).add(drink);
            }
        }

        drinkGroups = new ArrayList<BeverageType>(drinkTypes.values());
        Collections.sort(drinkGroups, new LabelComparator());
    }
}
