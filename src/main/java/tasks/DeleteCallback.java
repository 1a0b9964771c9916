/*
 * doInBackground asks the listener to delete by the record's id and keeps the boolean;
 * onPostExecute hands it and the same record to onResult.
 */
package tasks;

import app.async.BackgroundTask;
import app.model.Record;

import listeners.RefreshListener;

/** Deletes one record of a list through its adapter, then reports back to the adapter. */
public class DeleteCallback implements BackgroundTask {
    private final RefreshListener listener;
    private final Record record;
    /**
     * False until doInBackground runs, which reads as a failed delete.
     */
    private boolean deleted;

    public DeleteCallback(RefreshListener listener, Record record) {
        this.listener = listener;
        this.record = record;
    }

    @Override
    public void doInBackground() {
        deleted = listener.deleteRemote(record.getId());
    }

    @Override
    public void onPostExecute() {
        listener.onResult(deleted, record);
    }
}
