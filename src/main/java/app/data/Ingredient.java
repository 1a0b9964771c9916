/*
 * Describes an ingredient with description, photo, cost and visibility flags, converted between a
 * local database row (fromCursor, toContentValues, table ingrediente) and remote JSON (fromJson,
 * toJson). JSON building goes through buildJson, whose flag lets callers leave out the Base64
 * photo, while toJson always includes it. Two ingredients are equal when their ids are equal,
 * whatever their other fields hold.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import app.model.DbEntity;
import app.model.RemoteEntity;
import app.model.Record;
import app.print.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Ingredient extends Record implements DbEntity, RemoteEntity {

    private String userId;
    private String description;
    private byte[] photo;
    private double cost;
    private boolean active;
    private boolean visibleToCustomer;

    /**
     * Column names read by fromCursor and written by toContentValues.
     */
    public static final String[] COLUMNS = { "Id", "IdUtente", "DataUltimaModifica", "Descrizione", "Foto", "Costo", "VisibileACliente", "Attivo" };

    private String getUserId() {
        return userId;
    }

    /**
     * Reads each column by name, so column order in the query does not matter. Attivo and
     * VisibileACliente are integers where any value above 0 means true, and the photo is read as a
     * raw blob.
     */
    public static Ingredient fromCursor(Cursor cursor) {
        Ingredient ingrediente = new Ingredient();
        ingrediente.setId(cursor.getString(cursor.getColumnIndex("Id")));
        ingrediente.setUserId(cursor.getString(cursor.getColumnIndex("IdUtente")));
        ingrediente.setLastModified(DateUtils.parseDateTime(cursor.getString(cursor.getColumnIndex("DataUltimaModifica"))));
        ingrediente.setDescription(cursor.getString(cursor.getColumnIndex("Descrizione")));
        ingrediente.setPhoto(cursor.getBlob(cursor.getColumnIndex("Foto")));
        ingrediente.setCost(cursor.getDouble(cursor.getColumnIndex("Costo")));
        ingrediente.setActive(cursor.getInt(cursor.getColumnIndex("Attivo")) > 0);
        ingrediente.setVisibleToCustomer(cursor.getInt(cursor.getColumnIndex("VisibileACliente")) > 0);
        return ingrediente;
    }

    /**
     * Returns null for the fixed Id constant checked below. A missing required key throws
     * JSONException, which is swallowed, so the ingredient returned keeps only the fields set
     * before that key.
     */
    public static Ingredient fromJson(JSONObject json) {

        Ingredient ingrediente = new Ingredient();

        try {

            String id = json.getString("Id");
            if (id.equals("00000000-0000-0000-0000-000000000000")) {
                return null;
            }

            ingrediente.setId(json.getString("Id"));
            ingrediente.setLastModified(DateUtils.parseDateTime(json.getString("DataUltimaModifica")));
            ingrediente.setUserId(json.getString("IdUtente"));
            ingrediente.setDescription(json.getString("Descrizione"));
            // Foto is optional, as toJson leaves it out when there is no photo. Malformed Base64
            // throws IllegalArgumentException, which this catch does not handle.
            if (!json.isNull("Foto")) {
                ingrediente.setPhoto(Base64.decode(json.getString("Foto"), Base64.DEFAULT));
            }
            ingrediente.setCost(json.getDouble("Costo"));
            ingrediente.setActive(json.getBoolean("Attivo"));
            ingrediente.setVisibleToCustomer(json.getBoolean("VisibileACliente"));

        } catch (JSONException e) {

        }

        return ingrediente;

    }

    @Override
    public JSONObject toJson() {
        return buildJson(true);
    }

    /**
     * The date is stored as formatDateTime text without the 'T' that buildJson adds, which is the
     * form fromCursor passes to parseDateTime. The photo goes in as raw bytes, not Base64.
     */
    @Override
    public ContentValues toContentValues() {

        ContentValues contentValues = new ContentValues();

        contentValues.put("Id", getId());
        contentValues.put("IdUtente", getUserId());
        contentValues.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified()));
        contentValues.put("Descrizione", getDescription());
        contentValues.put("Foto", getPhoto());
        contentValues.put("Costo", getCost());
        contentValues.put("Attivo", isActive());
        contentValues.put("VisibileACliente", isVisibleToCustomer());

        return contentValues;

    }

    @Override
    public String getTableName() {
        return "ingrediente";
    }

    @Override
    public String getApiPath() {
        return "ingrediente/";
    }

    /**
     * With includePhoto false, Foto is omitted as for an ingredient with no photo, and fromJson
     * then leaves the photo null. A null user id or description also drops out, since put with
     * null removes the key.
     */
    public JSONObject buildJson(boolean includePhoto) {

        JSONObject json = new JSONObject();

        try {

            json.put("Id", getId());

            if (getLastModified() != null)
                json.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified()).replace(" ", "T"));
            json.put("IdUtente", getUserId());
            json.put("Descrizione", getDescription());
            if (includePhoto && getPhoto() != null)
                json.put("Foto", Base64.encodeToString(getPhoto(), Base64.DEFAULT));
            json.put("Costo", getCost());
            json.put("Attivo", isActive());
            json.put("VisibileACliente", isVisibleToCustomer());

        } catch (JSONException e) {
        }

        return json;

    }

    /**
     * Compares ids only, so two instances with different descriptions or costs but the same id are
     * equal, which is what List.contains and remove will match on. This object's Id must be
     * non-null, since getId().equals is called on it.
     */
    @Override
    public boolean equals(final Object obj) {

        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Ingredient)) {
            return false;
        } else {
            Ingredient other = (Ingredient)obj;
            return getId().equals(other.getId());
        }

    }

    public double getCost() {
        return cost;
    }

    public String getDescription() {
        return description;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVisibleToCustomer() {
        return visibleToCustomer;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVisibleToCustomer(boolean visibleToCustomer) {
        this.visibleToCustomer = visibleToCustomer;
    }
}
