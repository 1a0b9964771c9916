/*
 * Checks a username and email through UserApi off the main thread.
 */
package app.tasks;

import com.zallerex.ordersmanagement.MainActivity;

import app.api.UserApi;
import app.async.BackgroundTask;

/**
 * Sends the username and email to the server and passes the boolean outcome to
 * submitRegistration.
 */
public class CheckUsernameTask implements BackgroundTask {
    private final MainActivity activity;
    private final String username;
    private final String email;
    /**
     * Defaults to false, and holds the result of checkUsername once doInBackground has run.
     */
    private boolean succeeded;

    public CheckUsernameTask(MainActivity activity, String username, String email) {
        this.activity = activity;
        this.username = username;
        this.email = email;
    }

    @Override
    public void onPostExecute() {
        // Called on the main thread with whatever doInBackground stored.
        activity.submitRegistration(succeeded);
    }

    @Override
    public void doInBackground() {
        succeeded = UserApi.checkUsername(username, email);
    }
}
