/*
 * Gathers what the till needs for a receipt: settled orders, tables and takeaways, plus cover,
 * service, print and business settings. The constructor takes the caller's settings, any of which
 * may be null. doInBackground either keeps them as given or fetches the stored settings along with
 * the orders to fill the gaps. onPostExecute then hands every field to populateView, whether
 * filled or still null, so it must come after doInBackground.
 */
package app.tasks;

import com.zallerex.ordersmanagement.Activities.Till.TillActivity;

import java.util.ArrayList;

import app.async.BackgroundTask;
import app.data.ChargeSettings;
import app.data.Setting;
import app.data.SettledOrders;
import app.data.ClosingData;
import app.api.BillApi;

/*******************************************************************************
 * Carica i dati e le impostazioni da inserire nello scontrino
 *
 */
public class LoadReceiptTask implements BackgroundTask {

    private final TillActivity activity;
    private final String userId;

    /**
     * These fields start as the caller's values, and doInBackground may replace them from stored
     * settings before onPostExecute reads them.
     */
    private Boolean coverFlag;
    private Double coverPrice;
    private Boolean serviceEnabled;
    private Integer servicePercent;
    private Integer printFontSize;
    private String businessName;
    private String businessAddress;
    private String businessPhone;
    private Boolean showTableNames;
    private Boolean scaleIngredientCost;

    /**
     * The three lists are raw ArrayLists copied from the server response, and they stay null when
     * the fetch returns null.
     */
    private ArrayList takeaways;

    private ArrayList tables;

    private ArrayList settled;

    public LoadReceiptTask(TillActivity Activity, String pId, Boolean coverFlag,
                           Double coverPrice, Boolean serviceEnabled, Integer servicePercent,
                           Integer printFontSize, String businessName, String businessAddress,
                           String businessPhone, Boolean showTableNames, Boolean scaleIngredientCost) {
        activity = Activity;
        userId = pId;
        this.coverFlag = coverFlag;
        this.coverPrice = coverPrice;
        this.serviceEnabled = serviceEnabled;
        this.servicePercent = servicePercent;
        this.printFontSize = printFontSize;
        this.businessName = businessName;
        this.businessAddress = businessAddress;
        this.businessPhone = businessPhone;
        this.showTableNames = showTableNames;
        this.scaleIngredientCost = scaleIngredientCost;
    }

    @Override
    public void onPostExecute() {
        activity.populateView(settled, tables, takeaways, coverFlag,
            coverPrice, serviceEnabled, servicePercent, printFontSize, businessName, businessAddress,
            businessPhone, showTableNames, scaleIngredientCost);
    }

    @Override
    public void doInBackground() {
        // The stored receipt settings are used only when the caller supplied all ten of them.
        if (coverFlag != null && coverPrice != null && serviceEnabled !=
            null && servicePercent != null && printFontSize != null && businessName != null
            && businessAddress != null && businessPhone != null && showTableNames != null
            && scaleIngredientCost != null) {
            // Every setting was supplied, so only the orders are fetched and the settings pass
            // through untouched.
            SettledOrders orders = BillApi.getTakeawayTablesSettled(userId,
                activity);

            // When the call returns null, tables, takeaways and settled stay null and onPostExecute still
            // passes them on.
            if (orders != null) {
                tables = orders.getTablesAndTakeaway().getTables();
                takeaways = orders.getTablesAndTakeaway().getTakeaways();
                settled = orders.getSettled();
            }
        } else {
            // At least one setting is missing, so this single call returns both the orders and the
            // stored settings.
            ClosingData closing = BillApi.getTakeawayTablesSettledSettings
                (userId, activity);

            if (closing != null) {
                tables = closing.getSettledTablesAndTakeaway().getTablesAndTakeaway().getTables();
                takeaways = closing.getSettledTablesAndTakeaway().getTablesAndTakeaway().getTakeaways();
                settled = closing.getSettledTablesAndTakeaway().getSettled();

                // With no settings list in the response, every field the caller left null stays
                // null.
                if (closing.getSettings() != null) {
                    Setting coverSetting = Setting.findByName(closing.getSettings(),
                        "CopertoServizio");
                    // When this setting exists it overwrites all four charge fields, even ones the
                    // caller supplied: the printed flag goes to serviceEnabled and the quantity to
                    // servicePercent.
                    if (coverSetting != null) {
                        ChargeSettings chargeSettings = new ChargeSettings(coverSetting.getValue());
                        coverFlag = chargeSettings.isEnabled();
                        serviceEnabled = chargeSettings.isPrinted();
                        coverPrice = chargeSettings.getRate();
                        servicePercent = chargeSettings.getQuantity();
                    }

                    // The remaining settings only fill fields the caller left null.
                    if (printFontSize == null) {
                        Setting fontSize = Setting.findByName(closing.getSettings(),
                            "DimensioniCaratteriStampa");
                        // A missing or empty value gives null. Otherwise Integer.valueOf parses
                        // it, so "12" gives 12, and non-numeric text throws NumberFormatException
                        // out of doInBackground.
                        printFontSize = fontSize != null && fontSize.getValue() != null
                            && !fontSize.getValue().isEmpty()
                            ? Integer.valueOf(fontSize.getValue()) : null;
                    }

                    if (businessName == null) {
                        Setting name = Setting.findByName(closing.getSettings(),
                            "NomeAttivita");
                        // The stored text is used as it is, empty string included, and a missing
                        // setting leaves null.
                        businessName = name != null && name.getValue() != null
                            ? name.getValue() : null;
                    }

                    if (businessAddress == null) {
                        Setting address = Setting.findByName(closing.getSettings(),
                            "IndirizzoAttivita");
                        businessAddress = address != null && address.getValue() != null
                            ? address.getValue() : null;
                    }

                    if (businessPhone == null) {
                        Setting phone = Setting.findByName(closing.getSettings(),
                            "TelefonoAttivita");
                        businessPhone = phone != null && phone.getValue() != null
                            ? phone.getValue() : null;
                    }

                    if (showTableNames == null) {
                        Setting namesVisibility = Setting.findByName(closing.getSettings(),
                            "VisualizzaNomiTavoli");
                        // Unlike the text fields, a missing setting gives false rather than null.
                        // parseBoolean is true only for "true" in any letter case, so "yes" gives
                        // false.
                        showTableNames = namesVisibility != null && namesVisibility.getValue() !=
                            null && Boolean.parseBoolean(namesVisibility.getValue());
                    }

                    if (scaleIngredientCost == null) {
                        Setting scales = Setting.findByName(closing.getSettings(),
                            "ScalaCostoIngrediente");
                        // Same rule as the table names: an absent value or any value other than
                        // "true" gives false.
                        scaleIngredientCost = scales != null && scales.getValue() != null
                            && Boolean.parseBoolean(scales.getValue());
                    }
                }
            }
        }
    }
}
