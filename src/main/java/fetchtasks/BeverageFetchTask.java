/*
 * Runs as a BackgroundTask. The constructor takes the bar screen's current settings, any of which
 * may be null. doInBackground fetches only the orders when the settings the bar needs are known,
 * and otherwise fetches the orders together with the settings. Fetched values fill only the fields
 * that are still null, and onPostExecute passes the orders and all five values to
 * BeveragesActivity.onOrdersUpdated.
 */
package fetchtasks;

import com.zallerex.ordersmanagement.Activities.Beverages.BeveragesActivity;

import java.util.ArrayList;

import app.api.OrderApi;
import app.async.BackgroundTask;
import app.data.Order;
import app.data.OrderBillSettings;

/**
 * Loads the open orders with drinks that the bar screen does not show yet (a null id list means
 * none are shown). While a setting the bar uses is still unknown, the settings are loaded with
 * them and fill the missing values.
 */
public class BeverageFetchTask implements BackgroundTask {

    private final BeveragesActivity activity;
    private final String sessionId;
    private final ArrayList<String> presentIds;

    /**
     * Null means unknown; filled from the settings response when one is fetched.
     */
    private Integer fontSize;
    private Boolean kitchenSound;
    private Boolean barSound;
    private Boolean showTableNames;
    private Boolean scaleIngredientCost;

    /**
     * Set only in doInBackground, so it stays null when the call fails or returns nothing.
     */
    private ArrayList<Order> orders;

    public BeverageFetchTask(BeveragesActivity activity, String sessionId, ArrayList<String> presentIds,
                             Integer fontSize, Boolean kitchenSound, Boolean barSound,
                             Boolean showTableNames, Boolean scaleIngredientCost) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.presentIds = presentIds;
        this.fontSize = fontSize;
        this.kitchenSound = kitchenSound;
        this.barSound = barSound;
        this.showTableNames = showTableNames;
        this.scaleIngredientCost = scaleIngredientCost;
    }

    @Override
    public void onPostExecute() {
        // orders stays null when the call fails; the screen then keeps its cards.
        activity.onOrdersUpdated(orders, fontSize, kitchenSound, barSound, showTableNames, scaleIngredientCost);
    }

    @Override
    public void doInBackground() {
        // The bar screen does not keep scaleIngredientCost, so it is not needed to skip the settings.
        if (fontSize != null && kitchenSound != null && barSound != null && showTableNames != null) {
            orders = OrderApi.getOpenDrinkBill(sessionId, presentIds, activity);
        } else {
            OrderBillSettings result = OrderApi.getOpenDrinkBillSettings(sessionId, presentIds, activity);

            // A null response leaves orders null and every missing setting still null.
            if (result != null) {
                orders = result.getOrders();

                // Only the values the caller left null are read from the settings.
                ArrayList settings = result.getSettings();
                // Reuses the package-private helpers of KitchenFetchTask, so both screens read the
                // same setting names in the same way.
                if (fontSize == null)
                    fontSize = KitchenFetchTask.intSetting(settings, "DimensioniCaratteriStampa");
                if (kitchenSound == null)
                    kitchenSound = KitchenFetchTask.flagSetting(settings, "AbilitaSuoniComandePortate");
                if (barSound == null)
                    barSound = KitchenFetchTask.flagSetting(settings, "AbilitaSuoniComandeBevande");
                if (showTableNames == null)
                    showTableNames = KitchenFetchTask.flagSetting(settings, "VisualizzaNomiTavoli");
                if (scaleIngredientCost == null)
                    scaleIngredientCost = KitchenFetchTask.flagSetting(settings, "ScalaCostoIngrediente");
            }
        }
    }
}
