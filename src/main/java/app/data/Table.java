/*
 * Represents a dining table with a name, a number and an active flag, and converts it between a
 * local database row, a remote JSON object and the in-memory object. fromCursor and
 * toContentValues share the column names in columns, and fromJson and toJson share the same keys.
 * fromJson turns a JSON null name into an empty string, and toString shows the table number rather
 * than the name.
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

public class Table extends Record implements DbEntity, RemoteEntity
{
    /**
     * The six names that fromCursor reads and toContentValues writes.
     */
    public static final String[] columns = { "Id",
                                             "IdUtente",
                                             "DataUltimaModifica",
                                             "Nome",
                                             "NumeroTavolo",
                                             "Attivo" };

    private String userId;
    private String name;
    private int tableNumber;
    private boolean active;

    public Table ()
    {
        super();
    }

    public static Table fromCursor (Cursor cursor)
    {
        Table table = new Table();
        table.setId(cursor.getString(cursor.getColumnIndex("Id")));
        table.setUserId(cursor.getString(cursor.getColumnIndex("IdUtente")));
        table.setLastModified(DateUtils.parseDateTime(cursor.getString(cursor.getColumnIndex("DataUltimaModifica"))));
        table.setName(cursor.getString(cursor.getColumnIndex("Nome")));
        table.setTableNumber(cursor.getInt(cursor.getColumnIndex("NumeroTavolo")));
        // Attivo is stored as a number, and any value above zero counts as active.
        table.setActive(cursor.getInt(cursor.getColumnIndex("Attivo")) > 0);
        return table;
    }

    public static Table fromJson (JSONObject json)
    {
        Table table = new Table();
        try {
            // The fixed Id constant yields null. A missing key throws and leaves the later fields
            // unset, and the partly filled table is returned.
            if (!json.getString("Id").equals("00000000-0000-0000-0000-000000000000")) {
                table.setId(json.getString("Id"));
                table.setLastModified(DateUtils.parseDateTime(json.getString("DataUltimaModifica")));
                table.setUserId(json.getString("IdUtente"));
                // On Android, getString on a JSON null gives the text "null", so such a name
                // becomes an empty string; a name that is literally the word null is emptied the
                // same way.
                table.setName(json.getString("Nome").equals("null") ? "" : json.getString("Nome"));
                table.setTableNumber(json.getInt("NumeroTavolo"));
                table.setActive(json.getBoolean("Attivo"));
            } else {
                table = null;
            }
        } catch (JSONException e) {}
        return table;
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
                json.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified()).replace(" ", "T"));
            }
            json.put("IdUtente", getUserId());
            // A null name removes the Nome key instead of writing a JSON null.
            json.put("Nome", getName());
            json.put("NumeroTavolo", getTableNumber());
            json.put("Attivo", isActive());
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
        values.put("NumeroTavolo", getTableNumber());
        values.put("Nome", getName());
        // Attivo is written as a Boolean, which fromCursor reads back through its
        // greater-than-zero test.
        values.put("Attivo", isActive());
        return values;
    }

    @Override
    public String getTableName ()
    {
        return "tavolo";
    }
    //endregion

    @Override
    public String getApiPath ()
    {
        return "tavolo/";
    }

    public String getName ()
    {
        return name;
    }

    public int getTableNumber ()
    {
        return tableNumber;
    }

    public boolean isActive ()
    {
        return active;
    }

    public void setActive (boolean active)
    {
        this.active = active;
    }

    public void setUserId (String userId)
    {
        this.userId = userId;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public void setTableNumber (int tableNumber)
    {
        this.tableNumber = tableNumber;
    }

    @Override
    public String toString ()
    {
        // Shows the number whatever the name; for example, a table numbered 7 prints as 7.
        return String.valueOf(getTableNumber());
    }
}
