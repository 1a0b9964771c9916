package listeners;

import app.model.Record;

/** An adapter whose rows {@link tasks.DeleteCallback} deletes. */
public interface RefreshListener {
    /** Deletes the record with this Id on the backend and in the local table; true on success. */
    boolean deleteRemote(String id);

    /** Back on the main thread: updates the list after the delete. */
    void onResult(boolean deleted, Record record);
}
