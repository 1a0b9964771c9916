package app.print2;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.ArrayList;

import app.api.TakeawayApi;
import app.data.ChargeSettings;
import app.data.Setting;
import app.data.SyncData;
import app.async.BackgroundTask;

public class PrintSettingsLoader implements BackgroundTask {
    private final OrdersActivity activity;
    private final String key;
    private Boolean coverEnabled;
    private Double coverPrice;
    private Boolean coverTaxable;
    private Integer coverCount;
    private Integer fontSize;
    private String businessName;
    private String businessAddress;
    private String businessPhone;
    private Boolean showTableNames;
    private Boolean scaleIngredientCost;

    private ArrayList items;

    public PrintSettingsLoader(OrdersActivity activity,
                               String key,
                               Boolean coverEnabled,
                               Double coverPrice,
                               Boolean coverTaxable,
                               Integer coverCount,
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
        this.coverTaxable = coverTaxable;
        this.coverCount = coverCount;
        this.fontSize = fontSize;
        this.businessName = businessName;
        this.businessAddress = businessAddress;
        this.businessPhone = businessPhone;
        this.showTableNames = showTableNames;
        this.scaleIngredientCost = scaleIngredientCost;
    }

    @Override
    public void onPostExecute() {
        activity.showTakeawayOrders(
                items,
                coverEnabled,
                coverPrice,
                coverTaxable,
                coverCount,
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
                coverTaxable == null ||
                coverCount == null ||
                fontSize == null ||
                businessName == null ||
                businessAddress == null ||
                businessPhone == null ||
                showTableNames == null ||
                scaleIngredientCost == null) {

            SyncData data = TakeawayApi.getTakeawaySettings(key, activity);

            // With no data, items stays null and every field keeps its passed value, nulls
            // included.
            if (data != null) {
                items = data.getAsporti();

                // Without settings, items is still updated but no field is filled.
                if (data.getImpostazioni() != null) {
                    Setting coverSetting = Setting.findByName(data.getImpostazioni(), "CopertoServizio");

                    // The cover values are replaced together from the stored setting, even when
                    // non-null values were passed in.
                    if (coverSetting != null) {
                        ChargeSettings charge = new ChargeSettings(coverSetting.getValue());
                        coverEnabled = charge.isEnabled();
                        coverTaxable = charge.isPrinted();
                        coverPrice = charge.getRate();
                        coverCount = charge.getQuantity();
                    }

                    // From here on, only missing values are filled, and values passed in are kept.
                    if (fontSize == null) {
                        Setting setting = Setting.findByName(data.getImpostazioni(), "DimensioniCaratteriStampa");
                        // An absent or empty value leaves fontSize null. A non-numeric value
                        // throws NumberFormatException.
                        fontSize = setting != null && setting.getValue() != null && !setting.getValue().isEmpty() ? Integer.valueOf(setting.getValue()) : null;
                    }

                    if (businessName == null) {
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
            // Only the items are refreshed, and the supplied settings go back unchanged.
            items = TakeawayApi.getTakeawayOpenBill(key, activity);
        }
    }
}
