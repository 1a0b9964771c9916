/*
 * Describes a menu dish with price, stock tracking and course type, and moves it between a local
 * database row (fromCursor, toContentValues, table portata) and a remote JSON object (fromJson,
 * toJson). COLUMNS lists the columns fromCursor reads, so a query meant for fromCursor must
 * project at least these. The course type is kept as an id and, when known, as a resolved
 * CourseType object. JSON can carry the nested object, but the row stores only the id.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import java.util.HashMap;

import app.dao.CourseTypeDao;
import app.model.DbEntity;
import app.model.RemoteEntity;
import app.model.Record;
import app.print.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Dish extends Record implements DbEntity, RemoteEntity {

    private String userId;
    private String name;
    private String description;
    private byte[] photo;
    private double cost;
    private boolean active;
    private boolean visibleToCustomer;
    private boolean trackStock;
    private int stock;
    private int stockAlert;
    private String courseTypeId;
    private CourseType courseType;

    /**
     * These are the names that toContentValues writes and fromCursor reads, so adding a column
     * means updating all three.
     */
    public static final String[] COLUMNS = { "Id", "IdUtente", "DataUltimaModifica", "IdTipoPortata", "Nome", "Descrizione", "Foto", "Costo", "GestisciInMagazzino", "GiacenzaMagazzino", "SogliaAlertMagazzino", "VisibileACliente", "Attivo" };

    private String getUserId() {
        return userId;
    }

    private void setCourseType(CourseType courseType) {
        this.courseType = courseType;
    }

    /**
     * Boolean columns are read as integers, and any value above 0 counts as true. The course type
     * comes from listCourseTypes when a map is given, so a bulk load avoids one database lookup
     * per row. With a null map, the type is fetched by id through CourseTypeDao using the context.
     */
    public static Dish fromCursor(Cursor cursor, HashMap<String, CourseType> listCourseTypes, Context context) {

        String courseTypeId = cursor.getString(cursor.getColumnIndex("IdTipoPortata"));

        Dish portata = new Dish();

        portata.setId(cursor.getString(cursor.getColumnIndex("Id")));
        portata.setUserId(cursor.getString(cursor.getColumnIndex("IdUtente")));
        portata.setLastModified(DateUtils.parseDateTime(cursor.getString(cursor.getColumnIndex("DataUltimaModifica"))));
        portata.setCourseTypeId(cursor.getString(cursor.getColumnIndex("IdTipoPortata")));
        portata.setName(cursor.getString(cursor.getColumnIndex("Nome")));
        portata.setDescription(cursor.getString(cursor.getColumnIndex("Descrizione")));
        portata.setPhoto(cursor.getBlob(cursor.getColumnIndex("Foto")));
        portata.setCost(cursor.getDouble(cursor.getColumnIndex("Costo")));
        portata.setTrackStock(cursor.getInt(cursor.getColumnIndex("GestisciInMagazzino")) > 0);
        portata.setStock(cursor.getInt(cursor.getColumnIndex("GiacenzaMagazzino")));
        portata.setStockAlert(cursor.getInt(cursor.getColumnIndex("SogliaAlertMagazzino")));
        portata.setActive(cursor.getInt(cursor.getColumnIndex("Attivo")) > 0);
        portata.setVisibleToCustomer(cursor.getInt(cursor.getColumnIndex("VisibileACliente")) > 0);
        // A map without this id returns null, leaving courseType null while courseTypeId still
        // holds the id.
        portata.setCourseType(listCourseTypes != null ? listCourseTypes.get(courseTypeId) : CourseTypeDao.findById(context, courseTypeId));

        return portata;

    }

    /**
     * Returns null for the fixed Id constant checked below. TipoPortata is optional and parsed
     * into a CourseType when present, while IdTipoPortata is always read. A missing required key
     * stops parsing with a swallowed JSONException, so the returned dish has only the fields read
     * before it.
     */
    public static Dish fromJson(JSONObject json) {

        Dish portata = new Dish();

        try {

            String id = json.getString("Id");

            if (id.equals("00000000-0000-0000-0000-000000000000")) {
                return null;
            }

            portata.setId(json.getString("Id"));
            portata.setLastModified(DateUtils.parseDateTime(json.getString("DataUltimaModifica")));
            portata.setUserId(json.getString("IdUtente"));
            portata.setName(json.getString("Nome"));
            portata.setDescription(json.getString("Descrizione"));
            // Foto is optional, as toJson leaves it out for a dish without a photo. Malformed
            // Base64 throws IllegalArgumentException, which the catch does not handle.
            if (!json.isNull("Foto")) {
                portata.setPhoto(Base64.decode(json.getString("Foto"), Base64.DEFAULT));
            }
            portata.setCost(json.getDouble("Costo"));
            portata.setActive(json.getBoolean("Attivo"));
            portata.setVisibleToCustomer(json.getBoolean("VisibileACliente"));
            portata.setTrackStock(json.getBoolean("GestisciInMagazzino"));
            portata.setStock(json.getInt("GiacenzaMagazzino"));
            portata.setStockAlert(json.getInt("SogliaAlertMagazzino"));
            portata.setCourseTypeId(json.getString("IdTipoPortata"));
            if (!json.isNull("TipoPortata"))
            portata.setCourseType(CourseType.fromJson(json.getJSONObject("TipoPortata")));

        } catch (JSONException e) {

        }

        return portata;

    }

    public void setTrackStock(boolean trackStock) {
        this.trackStock = trackStock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setCourseTypeId(String courseTypeId) {
        this.courseTypeId = courseTypeId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStockAlert(int stockAlert) {
        this.stockAlert = stockAlert;
    }

    public void setVisibleToCustomer(boolean visibleToCustomer) {
        this.visibleToCustomer = visibleToCustomer;
    }

    /**
     * Mirrors fromJson. Foto is Base64-encoded with the DEFAULT flag that fromJson decodes with,
     * TipoPortata is nested only when a course type object is set, and each space in the date
     * becomes a 'T'.
     */
    @Override
    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {

            json.put("Id", getId());

            if (getLastModified() != null)
                json.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified()).replace(" ", "T"));
            json.put("IdUtente", getUserId());
            json.put("Nome", getName());
            json.put("Descrizione", getDescription());
            if (getPhoto() != null)
                json.put("Foto", Base64.encodeToString(getPhoto(), Base64.DEFAULT));
            json.put("Costo", getCost());
            json.put("Attivo", isActive());
            json.put("VisibileACliente", isVisibleToCustomer());
            json.put("GestisciInMagazzino", isTrackStock());
            json.put("GiacenzaMagazzino", getStock());
            json.put("SogliaAlertMagazzino", getStockAlert());
            json.put("IdTipoPortata", getCourseTypeId());
            if (courseType != null)
                json.put("TipoPortata", courseType.toJson());

        } catch (JSONException e) {
        }

        return json;

    }

    /**
     * Stores the photo as raw bytes, which fromCursor reads with getBlob. The date is stored as
     * formatDateTime text without the 'T' that toJson adds, which is the form fromCursor passes to
     * parseDateTime. Booleans go in as Boolean values and come back through getInt with a test for
     * a value above 0. Only the course type id is stored, not the object.
     */
    @Override
    public ContentValues toContentValues() {

        ContentValues contentValues = new ContentValues();

        contentValues.put("Id", getId());
        contentValues.put("IdUtente", getUserId());
        contentValues.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified()));
        contentValues.put("IdTipoPortata", getCourseTypeId());
        contentValues.put("Nome", getName());
        contentValues.put("Descrizione", getDescription());
        contentValues.put("Foto", getPhoto());
        contentValues.put("Costo", getCost());
        contentValues.put("GestisciInMagazzino", isTrackStock());
        contentValues.put("GiacenzaMagazzino", getStock());
        contentValues.put("SogliaAlertMagazzino", getStockAlert());
        contentValues.put("Attivo", isActive());
        contentValues.put("VisibileACliente", isVisibleToCustomer());

        return contentValues;

    }

    /**
     * Names the local table; the same word, with a slash added, is the API path below.
     */
    @Override
    public String getTableName() {
        return "portata";
    }

    @Override
    public String getApiPath() {
        return "portata/";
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

    public int getStock() {
        return stock;
    }

    public String getCourseTypeId() {
        return courseTypeId;
    }

    public String getName() {
        return name;
    }

    public int getStockAlert() {
        return stockAlert;
    }

    public CourseType getCourseType() {
        return courseType;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isTrackStock() {
        return trackStock;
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
}
