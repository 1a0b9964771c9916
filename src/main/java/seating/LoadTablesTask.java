/*
 * As a BackgroundTask it reads the active tables, gets the table summaries in one of three ways,
 * fills in settings that arrived null and hands everything to OrdersActivity.onTablesLoaded. The
 * ten settings fields hold null for unknown and are updated in place, so onPostExecute passes the
 * fetched values back together with those the caller supplied. Values still null after a fetch
 * stay null and make the next load fetch again.
 */
package seating;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.ArrayList;

import app.api.BillApi;
import app.async.BackgroundTask;
import app.dao.TableDao;
import app.data.ChargeSettings;
import app.data.OpenTablesData;
import app.data.Setting;

/**
 * Loads the active tables from the local database and the summaries of the tables with an open
 * bill from the backend, with the bill settings when any of them is still unknown, and hands them
 * to the orders screen.
 */
public class LoadTablesTask implements BackgroundTask {
    private final OrdersActivity activity;
    private final String key;
    /**
     * Each of the ten settings below is null when unknown; any null sends doInBackground to the
     * combined fetch.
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
     * Passed through to onTablesLoaded unchanged.
     */
    private final boolean openBill;
    /**
     * Summaries already held by the caller; used only when all ten settings are known.
     */
    private final ArrayList pendingSummaries;

    /**
     * Both results are null until doInBackground runs; tableSummaries also stays null when the
     * combined fetch returns nothing.
     */
    private ArrayList tables;
    private ArrayList tableSummaries;

    public LoadTablesTask(OrdersActivity activity,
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
                          Boolean scaleIngredientCost,
                          boolean openBill,
                          ArrayList pendingSummaries) {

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
        this.openBill = openBill;
        this.pendingSummaries = pendingSummaries;
    }

    @Override
    public void onPostExecute() {
        // Runs after doInBackground; settings may still be null here if the backend lacked them.
        activity.onTablesLoaded(
                tables,
                tableSummaries,
                coverEnabled,
                coverPrice,
                serviceEnabled,
                servicePercent,
                fontSize,
                businessName,
                businessAddress,
                businessPhone,
                showTableNames,
                scaleIngredientCost,
                openBill
        );
    }

    @Override
    public void doInBackground() {
        // Read from the local database on every run, whichever branch follows.
        tables = TableDao.findActive(activity);

        // Any missing value triggers the fetch of the summaries together with the settings.
        // When all ten are known, the summaries handed over by the last send are used, or the
        // summaries alone are fetched.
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

            // In this branch pendingSummaries is ignored, and the fetched list replaces it.
            OpenTablesData data = BillApi.getTakeawayTablesOpenSettings(key);

            // With no data, the summaries stay null and the screen keeps its tiles.
            if (data != null) {
                tableSummaries = data.getTablesWithTab();

                // Unlike the settings below, the four cover and service fields are overwritten
                // whenever this setting exists, even if the caller passed values; without it they
                // keep what was passed, possibly null.
                Setting coverSetting = Setting.findByName(data.getSettings(), "CopertoServizio");
                if (coverSetting != null) {
                    ChargeSettings charge = new ChargeSettings(coverSetting.getValue());
                    // The mapping is coverEnabled from isEnabled, serviceEnabled from isPrinted,
                    // coverPrice from getRate and servicePercent from getQuantity.
                    coverEnabled = charge.isEnabled();
                    serviceEnabled = charge.isPrinted();
                    coverPrice = charge.getRate();
                    servicePercent = charge.getQuantity();
                }

                if (fontSize == null) {
                    Setting setting = Setting.findByName(data.getSettings(), "DimensioniCaratteriStampa");
                    // A missing or empty value leaves fontSize null; a non-numeric value such as
                    // "12pt" makes Integer.valueOf throw NumberFormatException out of
                    // doInBackground.
                    fontSize = setting != null && setting.getValue() != null && !setting.getValue().isEmpty() ? Integer.valueOf(setting.getValue()) : null;
                }

                if (businessName == null) {
                    Setting setting = Setting.findByName(data.getSettings(), "NomeAttivita");
                    // A missing setting keeps the name null, and the same holds for the address
                    // and phone below.
                    businessName = setting != null ? setting.getValue() : null;
                }

                if (businessAddress == null) {
                    Setting setting = Setting.findByName(data.getSettings(), "IndirizzoAttivita");
                    businessAddress = setting != null ? setting.getValue() : null;
                }

                if (businessPhone == null) {
                    Setting setting = Setting.findByName(data.getSettings(), "TelefonoAttivita");
                    businessPhone = setting != null ? setting.getValue() : null;
                }

                // The screen reads these two as plain booleans, so an absent setting gives false.
                if (showTableNames == null) {
                    Setting setting = Setting.findByName(data.getSettings(), "VisualizzaNomiTavoli");
                    // parseBoolean gives true only for "true" in any letter case, so "yes" or a
                    // null value gives false.
                    showTableNames = setting != null && Boolean.parseBoolean(setting.getValue());
                }

                if (scaleIngredientCost == null) {
                    Setting setting = Setting.findByName(data.getSettings(), "ScalaCostoIngrediente");
                    scaleIngredientCost = setting != null && Boolean.parseBoolean(setting.getValue());
                }
            }
        }
        else if (pendingSummaries != null) {
            tableSummaries = pendingSummaries;
        }
        else {
            // No summaries were handed over, so only the list of tables with bills is fetched.
            tableSummaries = BillApi.getTablesWithBill(key);
        }
    }
}
