/*
 * Maps one beverage type between a local SQLite row, a JSON object from the remote service and the
 * in-memory object. fromCursor and toContentValues use the same four column names, and fromJson
 * and toJson use the same keys for the remote side. Both factories create a fresh instance and
 * fill it through setters, and only fromJson can return null. The table name and the API path are
 * fixed strings that satisfy the DbEntity and RemoteEntity contracts.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.DbEntity;
import app.model.Record;
import app.model.RemoteEntity;
import app.print.DateUtils;

public class BeverageType extends Record implements DbEntity, RemoteEntity
{
    /**
     * Lists the exact column names that fromCursor reads and toContentValues writes, so renaming a
     * column means changing it in all three places.
     */
    public static final String[] columns = { "Id",
                                             "IdUtente",
                                             "DataUltimaModifica",
                                             "Descrizione" };

    private String userId;
    private String description;

    public BeverageType ()
    {
        super();
    }

    public static BeverageType fromCursor (Cursor cursor)
    {
        BeverageType type = new BeverageType();
        // Reads the cursor's current row, so the caller must first move the cursor onto a row;
        // getColumnIndex gives -1 for a column missing from the query, and reading index -1
        // throws.
        type.setId(cursor.getString(cursor.getColumnIndex("Id")));
        type.setUserId(cursor.getString(cursor.getColumnIndex("IdUtente")));
        type.setLastModified(DateUtils.parseDateTime(cursor.getString(cursor.getColumnIndex("DataUltimaModifica"))));
        type.setDescription(cursor.getString(cursor.getColumnIndex("Descrizione")));
        return type;
    }

    public static BeverageType fromJson (JSONObject json)
    {
        BeverageType type = new BeverageType();
        try {
            // An Id equal to this fixed constant makes the method return null instead of an
            // entity. A JSONException, such as a missing Descrizione, ends the block early, and
            // the partly filled object is still returned.
            if (!json.getString("Id").equals("00000000-0000-0000-0000-000000000000")) {
                type.setId(json.getString("Id"));
                // toJson leaves out a null date or user id, so both are read as optional.
                type.setLastModified(DateUtils.parseDateTime(json.optString("DataUltimaModifica", null)));
                type.setUserId(json.optString("IdUtente", null));
                type.setDescription(json.getString("Descrizione"));
            } else {
                type = null;
            }
        } catch (JSONException e) {}
        return type;
    }

    private String getUserId ()
    {
        return userId;
    }

    //region RemoteEntity Implementation
    @Override
    public JSONObject toJson ()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", getId());
            if (getLastModified() != null) {
                // Every space in the formatted date becomes T, and the key is left out entirely
                // when no date is set.
                json.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified()).replace(" ", "T"));
            }
            json.put("IdUtente", getUserId());
            json.put("Descrizione", getDescription());
        } catch (JSONException e) {}
        return json;
    }
    //endregion

    //region DbEntity Implementation
    @Override
    public ContentValues toContentValues ()
    {
        ContentValues values = new ContentValues();
        values.put("Id", getId());
        values.put("IdUtente", getUserId());
        values.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified()));
        values.put("Descrizione", getDescription());
        return values;
    }

    @Override
    public String getTableName ()
    {
        return "tipobevanda";
    }
    //endregion

    @Override
    public String getApiPath ()
    {
        return "tipobevanda/";
    }

    public String getDescription ()
    {
        return description;
    }

    public void setDescription (String description)
    {
        this.description = description;
    }

    public void setUserId (String userId)
    {
        this.userId = userId;
    }

    @Override
    public String toString ()
    {
        // The description is what appears wherever the object is turned into text, and it is null
        // until set.
        return getDescription();
    }
}
