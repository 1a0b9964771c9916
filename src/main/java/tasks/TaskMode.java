/*
 * TaskRequest takes ADD as insert and any other value as update.
 */
package tasks;

/** What a {@link TaskRequest} does with its record: add a new one or save an edited one. */
public enum TaskMode {
    ADD,
    EDIT
}
