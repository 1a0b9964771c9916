/*
 * Loads the takeaway orders for the orders screen together with the print and charge settings they
 * need. The constructor takes whatever settings the caller already has, possibly null.
 * doInBackground either fetches everything along with the settings and fills the fields still
 * missing, or only refreshes the open-bill list. onPostExecute then passes the list and all ten
 * values to showTakeawayOrders on the main thread. The fields are the only state shared between
 * the two calls.
 */
package app.tasks;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.ArrayList;

import app.api.TakeawayApi;
import app.data.ChargeSettings;
import app.data.Setting;
import app.data.SyncData;
import app.async.BackgroundTask;

public class LoadTakeawaysTask implements BackgroundTask {
    private final OrdersActivity activity;
    /**
     * Passed unchanged to every TakeawayApi call.
     */
    private final String key;
    /**
     * The ten settings are boxed so that null can mean not yet known; a null can still reach
     * showTakeawayOrders when the fetch does not supply that value.
     */
    private Boolean coverEnabled;
    private Double coverPrice;
    private Boolean serviceEnabled;
    private Integer servicePercent;
    private Integer fontSize;
    private String businessName;
    private String businessAddress;
    private String businessPhone;
    private Boolean showTableNames;
    private Boolean scaleIngredientCost;

    /**
     * Null until doInBackground sets it, and stays null when the settings fetch returns nothing.
     */
    private ArrayList takeaways;

    public LoadTakeawaysTask(OrdersActivity activity,
                               String key,
                               Boolean coverEnabled,
                               Double coverPrice,
                               Boolean serviceEnabled,
                               Integer servicePercent,
                               Integer fontSize,
                               String businessName,
                               String businessAddress,
                               String businessPhone,
                               Boolean showTableNames,
                               Boolean scaleIngredientCost) {

        this.activity = activity;
        this.key = key;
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
    }

    @Override
    public void onPostExecute() {
        // The values follow the constructor's order, led by takeaways; any of them may be null
        // except the ones the fetch filled.
        activity.showTakeawayOrders(
                takeaways,
                coverEnabled,
                coverPrice,
                serviceEnabled,
                servicePercent,
                fontSize,
                businessName,
                businessAddress,
                businessPhone,
                showTableNames,
                scaleIngredientCost
        );
    }

    @Override
    public void doInBackground() {
        // Any missing value triggers a full settings fetch. When all ten were supplied, only the
        // open-bill items are reloaded.
        if (coverEnabled == null ||
                coverPrice == null ||
                serviceEnabled == null ||
                servicePercent == null ||
                fontSize == null ||
                businessName == null ||
                businessAddress == null ||
                businessPhone == null ||
                showTableNames == null ||
                scaleIngredientCost == null) {

            // The full fetch also returns the takeaway list, so one request serves both.
            SyncData data = TakeawayApi.getTakeawaySettings(key, activity);

            // With no data, takeaways stays null and every field keeps its passed value, nulls
            // included.
            if (data != null) {
                takeaways = data.getAsporti();

                // Without settings, takeaways is still updated but no field is filled.
                if (data.getImpostazioni() != null) {
                    // findByName looks the name up in the downloaded settings list; a null result
                    // leaves the four cover values as they were passed in, which may be null.
                    Setting coverSetting = Setting.findByName(data.getImpostazioni(), "CopertoServizio");

                    // The cover values are replaced together from the stored setting, even when
                    // non-null values were passed in.
                    if (coverSetting != null) {
                        // ChargeSettings parses the one stored value into four: isEnabled sets
                        // coverEnabled, isPrinted sets serviceEnabled, getRate sets coverPrice and
                        // getQuantity sets servicePercent.
                        ChargeSettings charge = new ChargeSettings(coverSetting.getValue());
                        coverEnabled = charge.isEnabled();
                        serviceEnabled = charge.isPrinted();
                        coverPrice = charge.getRate();
                        servicePercent = charge.getQuantity();
                    }

                    // From here on, only missing values are filled, and values passed in are kept.
                    if (fontSize == null) {
                        // Example: a stored "12" gives 12, while "" or a missing setting leaves
                        // fontSize null, and it reaches showTakeawayOrders that way.
                        Setting setting = Setting.findByName(data.getImpostazioni(), "DimensioniCaratteriStampa");
                        // An absent or empty value leaves fontSize null. A non-numeric value
                        // throws NumberFormatException.
                        fontSize = setting != null && setting.getValue() != null && !setting.getValue().isEmpty() ? Integer.valueOf(setting.getValue()) : null;
                    }

                    if (businessName == null) {
                        // Each business text is copied as stored, empty strings included; only an
                        // absent setting or value keeps it null.
                        Setting setting = Setting.findByName(data.getImpostazioni(), "NomeAttivita");
                        // If the setting is absent, businessName stays null.
                        businessName = setting != null && setting.getValue() != null ? setting.getValue() : null;
                    }

                    if (businessAddress == null) {
                        Setting setting = Setting.findByName(data.getImpostazioni(), "IndirizzoAttivita");
                        businessAddress = setting != null && setting.getValue() != null ? setting.getValue() : null;
                    }

                    if (businessPhone == null) {
                        Setting setting = Setting.findByName(data.getImpostazioni(), "TelefonoAttivita");
                        businessPhone = setting != null && setting.getValue() != null ? setting.getValue() : null;
                    }

                    if (showTableNames == null) {
                        // Unlike the text fields, the two flags never stay null once this block
                        // runs, because an absent setting makes them false.
                        Setting setting = Setting.findByName(data.getImpostazioni(), "VisualizzaNomiTavoli");
                        // An absent setting defaults to false. parseBoolean yields true only for
                        // "true", in any case.
                        showTableNames = setting != null && setting.getValue() != null ? Boolean.parseBoolean(setting.getValue()) : false;
                    }

                    if (scaleIngredientCost == null) {
                        Setting setting = Setting.findByName(data.getImpostazioni(), "ScalaCostoIngrediente");
                        scaleIngredientCost = setting != null && setting.getValue() != null ? Boolean.parseBoolean(setting.getValue()) : false;
                    }
                }
            }
        }
        else {
            // Only the takeaways are refreshed, and the supplied settings go back unchanged.
            takeaways = TakeawayApi.getTakeawayOpenBill(key, activity);
        }
    }
}
