/*
 * Follows the same flow as BeverageFetchTask for the kitchen screen, except that all five settings
 * must be known before the settings call can be skipped. doInBackground fills orders and any null
 * settings, and onPostExecute hands them to KitchenActivity.onOrdersUpdated. The static intSetting
 * and flagSetting turn a named entry of the raw settings list into a value and are shared with
 * BeverageFetchTask.
 */
package fetchtasks;

import com.zallerex.ordersmanagement.Activities.Kitchen.KitchenActivity;

import java.util.ArrayList;

import app.api.OrderApi;
import app.async.BackgroundTask;
import app.data.Order;
import app.data.OrderBillSettings;
import app.data.Setting;

/**
 * Loads the open orders with dishes that the kitchen screen does not show yet. While any screen
 * setting is still unknown, the settings are loaded with them and fill the missing values.
 */
public class KitchenFetchTask implements BackgroundTask {

    private final KitchenActivity activity;
    private final String sessionId;
    private final ArrayList<String> presentIds;

    private Integer fontSize;
    private Boolean kitchenSound;
    private Boolean barSound;
    private Boolean showTableNames;
    private Boolean scaleIngredientCost;

    /**
     * Set only in doInBackground, so it stays null when the call fails or returns nothing.
     */
    private ArrayList<Order> orders;

    public KitchenFetchTask(KitchenActivity activity, String sessionId, ArrayList<String> presentIds,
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
        // Unlike the bar task, scaleIngredientCost counts here too, so a null in that field alone
        // forces the settings call.
        if (fontSize != null && kitchenSound != null && barSound != null && showTableNames != null
            && scaleIngredientCost != null) {
            orders = OrderApi.getOpenDishBill(sessionId, presentIds, activity);
        } else {
            OrderBillSettings result = OrderApi.getOpenDishBillSettings(sessionId, presentIds, activity);

            // A null response leaves orders null and every missing setting still null.
            if (result != null) {
                orders = result.getOrders();

                // Only the values the caller left null are read from the settings.
                ArrayList settings = result.getSettings();
                if (fontSize == null)
                    fontSize = intSetting(settings, "DimensioniCaratteriStampa");
                if (kitchenSound == null)
                    kitchenSound = flagSetting(settings, "AbilitaSuoniComandePortate");
                if (barSound == null)
                    barSound = flagSetting(settings, "AbilitaSuoniComandeBevande");
                if (showTableNames == null)
                    showTableNames = flagSetting(settings, "VisualizzaNomiTavoli");
                if (scaleIngredientCost == null)
                    scaleIngredientCost = flagSetting(settings, "ScalaCostoIngrediente");
            }
        }
    }

    /**
     * The setting's number; null when the setting or its value is missing or empty.
     */
    static Integer intSetting(ArrayList settings, String name) {
        // Setting.findByName finds the named entry in the raw list; for example, a value of "14"
        // gives 14.
        Setting setting = Setting.findByName(settings, name);
        return setting != null && setting.getValue() != null && !setting.getValue().isEmpty()
            ? Integer.valueOf(setting.getValue()) : null;
    }

    /**
     * True only for a value that parseBoolean reads as true; false when the setting is missing.
     */
    static Boolean flagSetting(ArrayList settings, String name) {
        // For example, "true" in any letter case gives true, while "1", "yes" or a null value give
        // false, so the result is never null.
        Setting setting = Setting.findByName(settings, name);
        return setting != null && setting.getValue() != null && Boolean.parseBoolean(setting.getValue());
    }
}
