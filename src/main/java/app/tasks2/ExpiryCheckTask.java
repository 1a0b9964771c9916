/*
 * Finds the number of days left before the user's account expires, reusing a value cached in
 * shared preferences when possible. doInBackground either reads the cache or calls UserApi and
 * stores the new value with today's date. onPostExecute then passes daysToExpiry to the activity,
 * so it depends on doInBackground having run first.
 */
package app.tasks2;

import android.content.SharedPreferences;

import com.zallerex.ordersmanagement.MainActivity;

import java.util.Date;

import app.api.UserApi;
import app.async.BackgroundTask;
import preferences.AppPreferences;
import app.print.DateUtils;

public class ExpiryCheckTask implements BackgroundTask {
    private final MainActivity activity;
    private final String username;
    private final String password;
    /**
     * Written by doInBackground and read by onPostExecute.
     */
    private int daysToExpiry;

    public ExpiryCheckTask(MainActivity activity, String username, String password) {
        this.activity = activity;
        this.username = username;
        this.password = password;
    }

    /**
     * Saves today's formatted date together with the day count. The date later decides whether the
     * cached count is still valid.
     */
    private void storeExpiry(SharedPreferences preferences, int days) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("dataUltimoAggiornamento", DateUtils.formatDate(new Date()));
        editor.putInt("giorniAllaScadenza", days);
        editor.apply();
    }

    @Override
    public void onPostExecute() {
        activity.onRemainingDaysChecked(daysToExpiry);
    }

    @Override
    public void doInBackground() {
        SharedPreferences preferences = AppPreferences.getPreferences(activity);
        // The cache is used only if both keys exist. If either key is missing, a fresh lookup is
        // made.
        boolean hasStoredExpiry = preferences.contains("dataUltimoAggiornamento")
            && preferences.contains("giorniAllaScadenza");
        if (hasStoredExpiry) {
            String lastUpdate = preferences.getString("dataUltimoAggiornamento", "");
            // The cache is stale when the stored date is empty or differs from today's formatted
            // date.
            boolean refreshNeeded = lastUpdate.isEmpty() || !lastUpdate.equals(DateUtils.formatDate(new Date()));
            if (!refreshNeeded) {
                daysToExpiry = preferences.getInt("giorniAllaScadenza", -1);
                // A fresh cached value of 8 or more is returned without a network call. For
                // example, a value of 10 cached today is reused, while a value of 5 cached today
                // is fetched again.
                if (daysToExpiry >= 8) {
                    return;
                }
            }
        }
        // Reached on a missing cache, a stale cache, or fewer than 8 cached days. The fetched
        // value is stored immediately, whatever it is.
        daysToExpiry = UserApi.getUserExpiry(username, password);
        storeExpiry(preferences, daysToExpiry);
    }
}
