/*
 * Writes the values from the settings form back to the server and the local preferences, then
 * reports one success flag to the activity. doInBackground fetches the current settings list,
 * updates each matching entry in a fixed order and sends the changed entries in one save call.
 * After that it writes the menu and waiter preferences. The succeeded field links the steps: once
 * any step fails it stays false and every later step is skipped. onPostExecute passes its final
 * value to onSaveResult, so doInBackground must run first.
 */
package app.settings;

import android.content.SharedPreferences;

import com.zallerex.ordersmanagement.Activities.Settings.SettingsActivity;

import java.util.ArrayList;
import java.util.Date;

import app.api.SettingsApi;
import app.data.ChargeSettings;
import app.data.OrderTicket;
import app.data.Setting;
import preferences.AppPreferences;
import app.async.BackgroundTask;

/**
 * Asynchronous Task to save the application settings
 */
public class SettingsSaver implements BackgroundTask {

    private final SettingsActivity activity;
    /**
     * Set to true at the start of each doInBackground run and only ever cleared after that.
     */
    private boolean succeeded;
    private final String userId;

    /**
     * Every value field must be non-null for a full save; a null one counts as a failure, not as a
     * value to leave unchanged.
     */
    private final ChargeSettings coverCharge;
    private final Integer printFontSize;
    private final String businessName;
    private final String businessAddress;
    private final String businessPhone;
    private final String waiterName;
    private final Boolean warehouseAlert;
    private final String warehouseAlertEmail;
    private final Boolean foodSoundAlert;
    private final Boolean drinkSoundAlert;
    private final Boolean expandMenu;
    private final Boolean showTableNames;
    private final Boolean scaleIngredientCost;
    private final OrderTicket deliveryService;

    public SettingsSaver(
            SettingsActivity activity,
            String userId,
            ChargeSettings coverCharge,
            Integer printFontSize,
            String businessName,
            String businessAddress,
            String businessPhone,
            String waiterName,
            Boolean warehouseAlert,
            String warehouseAlertEmail,
            Boolean foodSoundAlert,
            Boolean drinkSoundAlert,
            Boolean expandMenu,
            Boolean showTableNames,
            Boolean scaleIngredientCost,
            OrderTicket deliveryService
    ) {
        this.activity = activity;
        this.userId = userId;
        this.coverCharge = coverCharge;
        this.printFontSize = printFontSize;
        this.businessName = businessName;
        this.businessAddress = businessAddress;
        this.businessPhone = businessPhone;
        this.waiterName = waiterName;
        this.warehouseAlert = warehouseAlert;
        this.warehouseAlertEmail = warehouseAlertEmail;
        this.foodSoundAlert = foodSoundAlert;
        this.drinkSoundAlert = drinkSoundAlert;
        this.expandMenu = expandMenu;
        this.showTableNames = showTableNames;
        this.scaleIngredientCost = scaleIngredientCost;
        this.deliveryService = deliveryService;
    }

    /**
     * Reports the flag left by doInBackground; if this runs before it, the flag is still at its
     * default false.
     */
    @Override
    public void onPostExecute() {
        // Async task completed
        activity.onSaveResult(succeeded);
    }

    @Override
    public void doInBackground() {
        // Begin async task
        succeeded = true;

        // Collects only the entries that were updated, so the save call sends the changed
        // settings, not the whole fetched list.
        ArrayList<Setting> newSettings = new ArrayList<>();
        ArrayList<Setting> settings = SettingsApi.getSettings(userId);
        if (settings != null) {
            // Set cover charge
            if (coverCharge != null) {
                // A setting missing on the server counts as a failure; settings are only updated
                // in place here, never created.
                Setting coverChargeSetting = Setting.findByName(settings, "CopertoServizio");
                if (coverChargeSetting != null) {
                    // The entry is changed in place in the fetched list and stamped with the
                    // current time before it is queued.
                    coverChargeSetting.setValue(coverCharge.toString());
                    coverChargeSetting.setLastModified(new Date());
                    newSettings.add(coverChargeSetting);
                } else succeeded = false;
            } else succeeded = false;

            // Set print font size
            if (printFontSize != null && succeeded) {
                // The succeeded check lets each later block run only while every earlier one
                // passed; for example, a null businessName skips the address, the phone and all
                // later settings, and each skipped block clears succeeded again.
                Setting printFontSizeSetting = Setting.findByName(settings, "DimensioniCaratteriStampa");
                if (printFontSizeSetting != null) {
                    // The size is stored as its decimal text, so 12 becomes "12", the form
                    // SettingsLoader reads back with Integer.valueOf.
                    printFontSizeSetting.setValue(String.valueOf(printFontSize));
                    printFontSizeSetting.setLastModified(new Date());
                    newSettings.add(printFontSizeSetting);
                } else succeeded = false;
            } else succeeded = false;

            // Set business name
            if (businessName != null && succeeded) {
                Setting businessNameSetting = Setting.findByName(settings, "NomeAttivita");
                if (businessNameSetting != null) {
                    businessNameSetting.setValue(businessName);
                    businessNameSetting.setLastModified(new Date());
                    newSettings.add(businessNameSetting);
                } else succeeded = false;
            } else succeeded = false;

            // Set business address
            if (businessAddress != null && succeeded) {
                Setting businessAddressSetting = Setting.findByName(settings, "IndirizzoAttivita");
                if (businessAddressSetting != null) {
                    businessAddressSetting.setValue(businessAddress);
                    businessAddressSetting.setLastModified(new Date());
                    newSettings.add(businessAddressSetting);
                } else succeeded = false;
            } else succeeded = false;

            // Set business phone number
            if (businessPhone != null && succeeded) {
                Setting businessPhoneSetting = Setting.findByName(settings, "TelefonoAttivita");
                if (businessPhoneSetting != null) {
                    businessPhoneSetting.setValue(businessPhone);
                    businessPhoneSetting.setLastModified(new Date());
                    newSettings.add(businessPhoneSetting);
                } else succeeded = false;
            } else succeeded = false;

            // Set warehouse alert
            if (warehouseAlert != null && succeeded) {
                Setting warehouseAlertSetting = Setting.findByName(settings, "AlertEmailMagazzino");
                if (warehouseAlertSetting != null) {
                    // Booleans are stored as "true" or "false", which Boolean.valueOf reads back
                    // to the same value.
                    warehouseAlertSetting.setValue(warehouseAlert.toString());
                    warehouseAlertSetting.setLastModified(new Date());
                    newSettings.add(warehouseAlertSetting);
                } else succeeded = false;
            } else succeeded = false;

            // Set warehouse alert email
            if (warehouseAlertEmail != null && succeeded) {
                Setting warehouseAlertEmailSetting = Setting.findByName(settings, "EmailAlertMagazzino");
                if (warehouseAlertEmailSetting != null) {
                    // An empty email is still sent as the empty string; only null counts as a
                    // failure.
                    warehouseAlertEmailSetting.setValue(warehouseAlertEmail);
                    warehouseAlertEmailSetting.setLastModified(new Date());
                    newSettings.add(warehouseAlertEmailSetting);
                } else succeeded = false;
            } else succeeded = false;

            // Set food sound alerts
            if (foodSoundAlert != null && succeeded) {
                Setting foodSoundAlertSetting = Setting.findByName(settings, "AbilitaSuoniComandePortate");
                if (foodSoundAlertSetting != null) {
                    foodSoundAlertSetting.setValue(foodSoundAlert.toString());
                    foodSoundAlertSetting.setLastModified(new Date());
                    newSettings.add(foodSoundAlertSetting);
                } else succeeded = false;
            } else succeeded = false;

            // Set drink sound alerts
            if (drinkSoundAlert != null && succeeded) {
                Setting drinkSoundAlertSetting = Setting.findByName(settings, "AbilitaSuoniComandeBevande");
                if (drinkSoundAlertSetting != null) {
                    drinkSoundAlertSetting.setValue(drinkSoundAlert.toString());
                    drinkSoundAlertSetting.setLastModified(new Date());
                    newSettings.add(drinkSoundAlertSetting);
                } else succeeded = false;
            } else succeeded = false;

            // Set show table names
            if (showTableNames != null && succeeded) {
                Setting showTableNamesSetting = Setting.findByName(settings, "VisualizzaNomiTavoli");
                if (showTableNamesSetting != null) {
                    showTableNamesSetting.setValue(String.valueOf(showTableNames));
                    showTableNamesSetting.setLastModified(new Date());
                    newSettings.add(showTableNamesSetting);
                } else succeeded = false;
            } else succeeded = false;

            // Set scale ingredient cost
            if (scaleIngredientCost != null && succeeded) {
                Setting scaleIngredientCostSetting = Setting.findByName(settings, "ScalaCostoIngrediente");
                if (scaleIngredientCostSetting != null) {
                    scaleIngredientCostSetting.setValue(String.valueOf(scaleIngredientCost));
                    scaleIngredientCostSetting.setLastModified(new Date());
                    newSettings.add(scaleIngredientCostSetting);
                } else succeeded = false;
            } else succeeded = false;

            // Set delivery service
            if (deliveryService != null && succeeded) {
                Setting deliveryServiceSetting = Setting.findByName(settings, "ServizioConsegne");
                if (deliveryServiceSetting != null) {
                    // The delivery service and the cover charge are stored as their toString text;
                    // SettingsLoader rebuilds them by passing the stored string to their
                    // constructors.
                    deliveryServiceSetting.setValue(deliveryService.toString());
                    deliveryServiceSetting.setLastModified(new Date());
                    newSettings.add(deliveryServiceSetting);
                } else succeeded = false;
            } else succeeded = false;

            // Save settings
            if (newSettings.size() > 0) {
                // Entries queued before a failure are still saved: if the phone setting is
                // missing, the cover charge through the address go to the server even though
                // succeeded is already false.
                try {
                    SettingsApi.saveSettings(newSettings);
                } catch (Exception e) {
                    // Any exception from the save call becomes a failed result instead of leaving
                    // the task.
                    succeeded = false;
                }
            }
        } else {
            // A null list fails the whole run, and because succeeded is false the local
            // preferences below are not written either.
            succeeded = false;
        }

        // Set settings stored locally
        SharedPreferences sharedPref = AppPreferences.getPreferences(activity);
        // One editor is shared by both preference writes, and each write is applied on its own.
        SharedPreferences.Editor editor = sharedPref.edit();

        // Set expand menu
        if (expandMenu != null && succeeded) {
            // Reached only when every server step succeeded, so a server failure also leaves the
            // local menu preference unchanged.
            editor.putBoolean("espandiMenu", this.expandMenu);
            editor.apply();
        } else succeeded = false;

        // Set waiter name
        if (waiterName != null && succeeded) {
            // A null waiterName marks the run as failed even though the menu preference may
            // already have been applied.
            editor.putString("cameriere", this.waiterName);
            editor.apply();
        } else succeeded = false;
    }
}
