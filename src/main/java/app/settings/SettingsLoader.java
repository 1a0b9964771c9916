/*
 * Fills the settings form in two phases. doInBackground reads the user's server-side settings list
 * and the local preferences into fields, and onPostExecute hands all fourteen fields to the
 * activity's populateForm. The fields are the only state shared between the two calls, so
 * doInBackground must finish before onPostExecute runs; a field it never assigns is passed as
 * null. Server values arrive as strings and each is converted with its own fallback, so a missing
 * setting can become null, an empty string or false depending on the field.
 */
package app.settings;

import android.content.SharedPreferences;

import com.zallerex.ordersmanagement.Activities.Settings.SettingsActivity;

import java.util.ArrayList;

import app.api.SettingsApi;
import app.data.ChargeSettings;
import app.data.OrderTicket;
import app.data.Setting;
import preferences.AppPreferences;
import app.async.BackgroundTask;

/**
 * Asynchronous Task to load the application settings
 */
public class SettingsLoader implements BackgroundTask {

    private final SettingsActivity activity;
    private final String userId;

    private ChargeSettings coverCharge;
    private Integer printFontSize;
    private String businessName;
    private String businessAddress;
    private String businessPhone;
    private String waiterName;
    private Boolean warehouseAlert;
    private String warehouseAlertEmail;
    private Boolean foodSoundAlert;
    private Boolean drinkSoundAlert;
    private Boolean expandMenu;
    private Boolean showTableNames;
    private Boolean scaleIngredientCost;
    private OrderTicket deliveryService;

    public SettingsLoader(SettingsActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onPostExecute() {
        // Async task has completed
        activity.populateForm(
                coverCharge,
                printFontSize,
                businessName,
                businessAddress,
                businessPhone,
                waiterName,
                warehouseAlert,
                warehouseAlertEmail,
                foodSoundAlert,
                drinkSoundAlert,
                expandMenu,
                showTableNames,
                scaleIngredientCost,
                deliveryService
        );
    }

    @Override
    public void doInBackground() {
        // Begin async task
        ArrayList<Setting> settings = SettingsApi.getSettings(userId);
        // A null list leaves every server-backed field null, including the strings that otherwise
        // default to empty; the local preferences are still read after this block.
        if (settings != null) {
            Setting coverChargeSetting = Setting.findByName(settings, "CopertoServizio");
            // coverCharge is only assigned when the setting exists, so a missing one reaches the
            // form as null.
            if (coverChargeSetting != null)
                // Retrieve cover charge
                coverCharge = new ChargeSettings(coverChargeSetting.getValue());

            // An empty or missing value gives null, and a value such as "12" gives 12; text that
            // is not a whole number makes Integer.valueOf throw NumberFormatException out of this
            // method.
            Setting printFontSizeSetting = Setting.findByName(settings, "DimensioniCaratteriStampa");
            // Retrieve print font size
            printFontSize = printFontSizeSetting != null && printFontSizeSetting.getValue() != null && !printFontSizeSetting.getValue().isEmpty() ?
                    Integer.valueOf(printFontSizeSetting.getValue()) : null;

            // Business name, address and phone fall back to an empty string, so the form gets text
            // for them whenever the list was fetched.
            Setting businessNameSetting = Setting.findByName(settings, "NomeAttivita");
            // Retrieve business name
            businessName = businessNameSetting != null && businessNameSetting.getValue() != null ? businessNameSetting.getValue() : "";

            Setting businessAddressSetting = Setting.findByName(settings, "IndirizzoAttivita");
            // Retrieve business address
            businessAddress = businessAddressSetting != null && businessAddressSetting.getValue() != null ? businessAddressSetting.getValue() : "";

            Setting businessPhoneSetting = Setting.findByName(settings, "TelefonoAttivita");
            // Retrieve business phone number
            businessPhone = businessPhoneSetting != null && businessPhoneSetting.getValue() != null ? businessPhoneSetting.getValue() : "";

            // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" gives
            // false, while an empty or missing value gives null; the two sound alerts below follow
            // the same rule.
            Setting warehouseAlertSetting = Setting.findByName(settings, "AlertEmailMagazzino");
            // Retrieve warehouse alert
            warehouseAlert = warehouseAlertSetting != null && warehouseAlertSetting.getValue() != null && !warehouseAlertSetting.getValue().isEmpty() ?
                    Boolean.valueOf(warehouseAlertSetting.getValue()) : null;

            // Unlike the business strings, a missing or empty email becomes null rather than an
            // empty string.
            Setting warehouseAlertEmailSetting = Setting.findByName(settings, "EmailAlertMagazzino");
            // Retrieve warehouse alert email
            warehouseAlertEmail = warehouseAlertEmailSetting != null && warehouseAlertEmailSetting.getValue() != null && !warehouseAlertEmailSetting.getValue().isEmpty() ?
                    warehouseAlertEmailSetting.getValue() : null;

            Setting foodSoundAlertSetting = Setting.findByName(settings, "AbilitaSuoniComandePortate");
            // Retrieve food sound alerts
            foodSoundAlert = foodSoundAlertSetting != null && foodSoundAlertSetting.getValue() != null && !foodSoundAlertSetting.getValue().isEmpty() ?
                    Boolean.valueOf(foodSoundAlertSetting.getValue()) : null;

            Setting drinkSoundAlertSetting = Setting.findByName(settings, "AbilitaSuoniComandeBevande");
            // Retrieve drink sound alerts
            drinkSoundAlert = drinkSoundAlertSetting != null && drinkSoundAlertSetting.getValue() != null && !drinkSoundAlertSetting.getValue().isEmpty() ?
                    Boolean.valueOf(drinkSoundAlertSetting.getValue()) : null;

            // Here a missing setting gives false instead of null, and parseBoolean turns an empty
            // string into false as well; scaleIngredientCost below works the same way.
            Setting showTableNamesSetting = Setting.findByName(settings, "VisualizzaNomiTavoli");
            // Retrieve show table names
            showTableNames = showTableNamesSetting != null && showTableNamesSetting.getValue() != null ?
                    Boolean.parseBoolean(showTableNamesSetting.getValue()) : false;

            Setting scaleIngredientCostSetting = Setting.findByName(settings, "ScalaCostoIngrediente");
            // Retrieve scale ingredient cost
            scaleIngredientCost = scaleIngredientCostSetting != null && scaleIngredientCostSetting.getValue() != null ?
                    Boolean.parseBoolean(scaleIngredientCostSetting.getValue()) : false;

            // deliveryService stays null unless the setting exists with a non-null value.
            Setting deliveryServiceSetting = Setting.findByName(settings, "ServizioConsegne");
            // Retrieve delivery service
            if (deliveryServiceSetting != null && deliveryServiceSetting.getValue() != null)
                deliveryService = new OrderTicket(deliveryServiceSetting.getValue());
        }

        // Get shared preferences
        SharedPreferences sharedPref = AppPreferences.getPreferences(activity);

        // Retrieve menu auto expand (true by default)
        expandMenu = sharedPref.getBoolean("espandiMenu", true);

        // Retrieve waiter name
        waiterName = sharedPref.getString("cameriere", "");
    }

}
