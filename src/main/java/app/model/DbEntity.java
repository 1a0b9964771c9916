/*
 * Gives a storage layer the table name and the column values to write.
 */
package app.model;

import android.content.ContentValues;

/** A record kept in a local table: the table's name and the row's column values. */
public interface DbEntity {
    String getTableName();

    ContentValues toContentValues();
}
