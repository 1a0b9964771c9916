/*
 * Loads the three settings the takeaway ticket screen needs from the user's server-side list.
 * doInBackground stores them in fields, and onPostExecute hands them to the activity's fillFields,
 * so it must run after doInBackground.
 */
package app.settings;

import com.zallerex.ordersmanagement.Activities.Takeaway.TicketActivity;

import java.util.ArrayList;

import app.api.SettingsApi;
import app.data.OrderTicket;
import app.data.Setting;
import app.async.BackgroundTask;

/**
 * Asynchronous task to load takeaway settings
 */
public class TakeawaySettingsLoader implements BackgroundTask {

    private final TicketActivity activity;
    private final String userId;

    private String businessName;
    private String businessPhone;
    private OrderTicket deliveryService;

    public TakeawaySettingsLoader(TicketActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onPostExecute() {
        // Async task has completed
        activity.fillFields(
                businessName,
                businessPhone,
                deliveryService
        );
    }

    @Override
    public void doInBackground() {
        // Begin async task
        ArrayList<Setting> settings = SettingsApi.getSettings(userId);
        // A null list leaves all three fields null, so fillFields gets null instead of the
        // empty-string fallbacks below.
        if (settings != null) {
            // Name and phone use the same keys and empty-string fallback as SettingsLoader, so
            // both screens show the same values.
            Setting businessNameSetting = Setting.findByName(settings, "NomeAttivita");
            // Retrieve business name
            businessName = businessNameSetting != null && businessNameSetting.getValue() != null ?
                    businessNameSetting.getValue() : "";

            Setting businessPhoneSetting = Setting.findByName(settings, "TelefonoAttivita");
            // Retrieve business phone number
            businessPhone = businessPhoneSetting != null && businessPhoneSetting.getValue() != null ?
                    businessPhoneSetting.getValue() : "";

            // deliveryService is only built when the setting has a non-null value; otherwise it
            // stays null.
            Setting deliveryServiceSetting = Setting.findByName(settings, "ServizioConsegne");
            // Retrieve delivery service
            if (deliveryServiceSetting != null && deliveryServiceSetting.getValue() != null)
                deliveryService = new OrderTicket(deliveryServiceSetting.getValue());
        }
    }

}
