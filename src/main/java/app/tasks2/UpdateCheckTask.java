package app.tasks2;

import com.zallerex.ordersmanagement.MainActivity;

import app.api.UserApi;
import app.async.BackgroundTask;

/**
 * Sends the username and password to the server and passes the boolean outcome to
 * submitRegistration.
 */
public class UpdateCheckTask implements BackgroundTask {
    private final MainActivity activity;
    private final String username;
    private final String password;
    private boolean succeeded;

    public UpdateCheckTask(MainActivity activity, String username, String password) {
        this.activity = activity;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onPostExecute() {
        activity.submitRegistration(succeeded);
    }

    @Override
    public void doInBackground() {
        succeeded = UserApi.checkUsername(username, password);
    }
}
