/*
 * Declares the two save operations a form supplies and the two callbacks that receive their
 * outcomes.
 */
package callbacks;

import app.model.Record;

/**
 * A form that saves one record through {@link tasks.TaskRequest}: the insert or update runs on the
 * worker thread, its outcome comes back on the main thread.
 */
public interface SaveListener {
    /** Adds the record on the backend and then in the local table; true on success. */
    boolean insertRemote(Record record);

    /** Replaces the record on the backend and then in the local table; true on success. */
    boolean updateRemote(Record record);

    /**
     * Receives the insert outcome; AddBevanda closes the form on true and re-enables Save on
     * false.
     */
    void onInsertResult(boolean inserted);

    void onUpdateResult(boolean updated);
}
