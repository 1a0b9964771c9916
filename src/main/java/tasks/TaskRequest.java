/*
 * The mode, fixed at construction, picks the same branch in both phases, so an insert's outcome
 * always reaches onInsertResult and an update's reaches onUpdateResult.
 */
package tasks;

import app.async.BackgroundTask;
import app.model.Record;

import callbacks.SaveListener;

/**
 * Saves one record for a form: on the worker thread the listener's insert (ADD) or update (EDIT),
 * then on the main thread the matching result callback with the outcome.
 */
public class TaskRequest implements BackgroundTask {
    private final SaveListener listener;
    private final TaskMode mode;
    private final Record record;
    /**
     * Carries the listener's answer from the worker phase to the main phase; false if
     * doInBackground never ran.
     */
    private boolean result;

    public TaskRequest(SaveListener listener, TaskMode mode, Record record) {
        this.listener = listener;
        this.mode = mode;
        this.record = record;
    }

    @Override
    public void doInBackground() {
        result = (mode == TaskMode.ADD) ? listener.insertRemote(record) : listener.updateRemote(record);
    }

    @Override
    public void onPostExecute() {
        if (mode == TaskMode.ADD) {
            listener.onInsertResult(result);
        } else {
            listener.onUpdateResult(result);
        }
    }
}
