/*
 * Fetches the full settings list for activity.userId, changes the entry named by key in memory and
 * sends back a one-element list, so the other settings are not sent.
 */
package tasks;

import com.zallerex.ordersmanagement.Activities.Orders.OrdersActivity;

import java.util.ArrayList;
import java.util.Date;

import app.api.SettingsApi;
import app.async.BackgroundTask;
import app.data.Setting;

/**
 * Saves a new value of one of the account's settings, found by name, on the backend.
 */
public class SaveSettingTask implements BackgroundTask {

    private final OrdersActivity activity;
    private final String key;
    private final String value;

    public SaveSettingTask(OrdersActivity activity, String key, String value) {
        this.activity = activity;
        this.key = key;
        this.value = value;
    }

    /**
     * Empty: nothing reaches the screen, whether or not the save worked.
     */
    @Override
    public void onPostExecute() {
    }

    @Override
    public void doInBackground() {
        // The whole list is fetched only to find one setting; a null result saves nothing.
        ArrayList<Setting> settings = SettingsApi.getSettings(activity.userId);

        // A setting the account does not have is left alone, as SettingsSaver does.
        if (settings != null) {
            Setting setting = Setting.findByName(settings, key);
            if (setting != null) {
                setting.setValue(value);
                // The change time is the device clock at the moment of saving.
                setting.setLastModified(new Date());

                ArrayList<Setting> changed = new ArrayList<>();
                changed.add(setting);
                SettingsApi.saveSettings(changed);
            }
        }
    }
}
