package app.tasks2;

import com.zallerex.ordersmanagement.MainActivity;

import app.api.UserApi;
import app.async.BackgroundTask;
import app.data.User;
import app.sync.MenuSyncTask;

/**
 * Checks a user against the server in the background, then passes the result and server key to
 * onLoginResult.
 */
public class OrderCheckTask implements BackgroundTask {
    private final MainActivity activity;
    private final User order;
    private final String token;
    private boolean valid;

    public OrderCheckTask(MainActivity activity, User order, String token) {
        this.activity = activity;
        this.order = order;
        this.token = token;
    }

    @Override
    public void onPostExecute() {
        activity.onLoginResult(valid, order.getId());
    }

    @Override
    public void doInBackground() {
        valid = UserApi.updateUser(order, token);
        // The menu is synced only after a successful update, inside doInBackground.
        if (valid) {
            MenuSyncTask.syncMenu(activity, order.getId());
        }
    }
}
