/*
 * Takes all print settings at construction and fetches the unsettled bill for key and table number
 * in doInBackground. onPostExecute then hands the bill and those settings to
 * PrintHelper.printOrder. bill is the only state the two steps share, and it stays null until the
 * fetch has run.
 */
package bills;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import app.api.BillApi;
import app.async.BackgroundTask;
import app.data.Bill;
import app.print.PrintHelper;

/**
 * Loads the open bill of a table with its orders and prints it for the customer, with the cover
 * charge, the service and the business details given.
 */
public class PrintBillTask implements BackgroundTask {

    private final OrdersActivity activity;
    private final String key;
    /**
     * Boxed; passed unchanged to getUnsettledBill together with key and the activity.
     */
    private final Integer tableNumber;
    private final Integer fontSize;
    private final String businessName;
    private final String businessAddress;
    private final String businessPhone;
    /**
     * These boxed settings are forwarded exactly as given, null included, so how a null is treated
     * depends on PrintHelper.
     */
    private final Boolean coverEnabled;
    private final Double coverPrice;
    private final Boolean serviceEnabled;
    private final Integer servicePercent;
    private final Boolean showTableNames;
    private final Boolean scaleIngredientCost;

    private Bill bill;

    /**
     * The thirteen arguments are positional and several share a type. coverEnabled,
     * serviceEnabled, showTableNames and scaleIngredientCost are all Boolean, and three strings
     * sit side by side, so a swapped pair still compiles.
     */
    public PrintBillTask(OrdersActivity activity,
                         String key,
                         Integer tableNumber,
                         Integer fontSize,
                         String businessName,
                         String businessAddress,
                         String businessPhone,
                         Boolean coverEnabled,
                         Double coverPrice,
                         Boolean serviceEnabled,
                         Integer servicePercent,
                         Boolean showTableNames,
                         Boolean scaleIngredientCost) {
        this.activity = activity;
        this.key = key;
        this.tableNumber = tableNumber;
        this.fontSize = fontSize;
        this.businessName = businessName;
        this.businessAddress = businessAddress;
        this.businessPhone = businessPhone;
        this.coverEnabled = coverEnabled;
        this.coverPrice = coverPrice;
        this.serviceEnabled = serviceEnabled;
        this.servicePercent = servicePercent;
        this.showTableNames = showTableNames;
        this.scaleIngredientCost = scaleIngredientCost;
    }

    @Override
    public void onPostExecute() {
        // A table without an open bill prints nothing.
        if (bill != null) {
            // The argument order differs from the constructor's. The cover and service settings
            // come before fontSize, and fontSize comes before the business details.
            PrintHelper.printOrder(activity, bill, coverEnabled, coverPrice, serviceEnabled, servicePercent, fontSize,
                    businessName, businessAddress, businessPhone, showTableNames, scaleIngredientCost);
        }
    }

    @Override
    public void doInBackground() {
        bill = BillApi.getUnsettledBill(key, tableNumber, activity);
    }
}
