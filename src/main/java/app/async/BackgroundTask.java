/*
 * Both methods take and return nothing, so results pass through the implementing object's own
 * fields.
 */
package app.async;

/** Work run by {@link TaskRunner}: first on a worker thread, then on the main thread. */
public interface BackgroundTask {
    void doInBackground();

    void onPostExecute();
}
