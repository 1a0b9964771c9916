/*
 * Runs a login as two calls that must come in this order. doInBackground stores what
 * UserApi.loginUser returns in result, and does the local clean-up and menu sync only when that
 * value is non-null. onPostExecute then forwards result, null included, to onSessionReceived.
 */
package app.tasks;

import com.zallerex.ordersmanagement.MainActivity;

import app.api.UserApi;
import app.async.BackgroundTask;
import app.data.User;
import app.orders.db.OrdersDbOps;
import app.sync.MenuSyncTask;

/**
 * Logs in with the credentials. On success it clears all local order tables before syncing the
 * menu for the returned server key.
 */
public class LoginTask implements BackgroundTask {
    private final MainActivity activity;
    private final String username;
    private final String password;
    /**
     * Written only by doInBackground, so it is still null if onPostExecute runs first or the login
     * returns nothing.
     */
    private User result;

    public LoginTask(MainActivity activity, String username, String password) {
        this.activity = activity;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onPostExecute() {
        activity.onSessionReceived(result);
    }

    @Override
    public void doInBackground() {
        result = UserApi.loginUser(username, password);
        // A null result means the tables and menu are left alone and null goes to
        // onSessionReceived.
        if (result != null) {
            OrdersDbOps.clearAllTables(activity);
            MenuSyncTask.syncMenu(activity, result.getId());
        }
    }
}
