/*
 * Checks a stored user and token through UserApi.updateUser, and on success syncs the menu for the
 * user's id. It then reports the flag and that id to MainActivity. Unlike LoginTask it clears no
 * local tables. onPostExecute reads user.getId() even when validation failed, so user must not be
 * null.
 */
package app.tasks;

import com.zallerex.ordersmanagement.MainActivity;

import app.api.UserApi;
import app.async.BackgroundTask;
import app.data.User;
import app.sync.MenuSyncTask;

/**
 * Checks a user against the server in the background, then passes the result and server key to
 * onLoginResult.
 */
public class UpdateUserTask implements BackgroundTask {
    private final MainActivity activity;
    private final User user;
    private final String token;
    private boolean valid;

    public UpdateUserTask(MainActivity activity, User user, String token) {
        this.activity = activity;
        this.user = user;
        this.token = token;
    }

    @Override
    public void onPostExecute() {
        activity.onLoginResult(valid, user.getId());
    }

    @Override
    public void doInBackground() {
        valid = UserApi.updateUser(user, token);
        // The menu is synced only after a successful update, inside doInBackground.
        if (valid) {
            MenuSyncTask.syncMenu(activity, user.getId());
        }
    }
}
