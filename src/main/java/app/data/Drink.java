/*
 * Represents a drink with its price, stock settings, visibility flags, optional photo and link to
 * a beverage type, and converts it between a local database row, a remote JSON object and the
 * in-memory object. fromCursor takes the linked BeverageType from a map supplied by the caller or
 * from a database lookup, while fromJson takes it from a nested JSON object. toJson writes both
 * the flat type id and, when one is loaded, the nested type. The photo is kept as raw bytes
 * locally and sent as Base64 text remotely.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.dao.DrinkTypeDao;
import app.model.DbEntity;
import app.model.Record;
import app.model.RemoteEntity;
import app.print.DateUtils;

public class Drink extends Record implements DbEntity, RemoteEntity
{
    /**
     * fromCursor reads each of these names and toContentValues writes each of them; the stock
     * columns and the three flags are stored as numbers.
     */
    public static final String[] columns = { "Id",
                                             "IdUtente",
                                             "DataUltimaModifica",
                                             "IdTipoBevanda",
                                             "Nome",
                                             "Descrizione",
                                             "Foto",
                                             "Costo",
                                             "GestisciInMagazzino",
                                             "GiacenzaMagazzino",
                                             "SogliaAlertMagazzino",
                                             "VisibileACliente",
                                             "Attivo" };

    private String userId;
    private String typeId;
    private String name;
    private String description;
    private byte[] photo;
    private double cost;
    private boolean active;
    private boolean visibleToCustomer;
    private boolean manageInStock;
    private int stockQuantity;
    private int alertThreshold;
    /**
     * The loaded BeverageType object, kept beside typeId; the two are set independently, so either
     * one may be null while the other is not.
     */
    private BeverageType type;

    public Drink ()
    {
        super();
    }

    private void setType (BeverageType type)
    {
        this.type = type;
    }

    /**
     * types is a raw map expected to hold BeverageType values keyed by type id, which lets a
     * caller loading many drinks skip the DrinkTypeDao lookup for each row. With a null map,
     * context is used for that lookup instead.
     */
    public static Drink fromCursor (Cursor cursor, HashMap types, Context context)
    {
        // The type id is read up front for the map lookup or the DAO call at the end.
        String typeId = cursor.getString(cursor.getColumnIndex("IdTipoBevanda"));

        Drink drink = new Drink();
        drink.setId(cursor.getString(cursor.getColumnIndex("Id")));
        drink.setUserId(cursor.getString(cursor.getColumnIndex("IdUtente")));
        drink.setLastModified(DateUtils.parseDateTime(cursor.getString(cursor.getColumnIndex("DataUltimaModifica"))));
        drink.setTypeId(cursor.getString(cursor.getColumnIndex("IdTipoBevanda")));
        drink.setName(cursor.getString(cursor.getColumnIndex("Nome")));
        drink.setDescription(cursor.getString(cursor.getColumnIndex("Descrizione")));
        drink.setPhoto(cursor.getBlob(cursor.getColumnIndex("Foto")));
        drink.setCost(cursor.getDouble(cursor.getColumnIndex("Costo")));
        // Boolean columns are read as integers, and any value above zero counts as true.
        drink.setManageInStock(cursor.getInt(cursor.getColumnIndex("GestisciInMagazzino")) > 0);
        drink.setStockQuantity(cursor.getInt(cursor.getColumnIndex("GiacenzaMagazzino")));
        drink.setAlertThreshold(cursor.getInt(cursor.getColumnIndex("SogliaAlertMagazzino")));
        drink.setActive(cursor.getInt(cursor.getColumnIndex("Attivo")) > 0);
        drink.setVisibleToCustomer(cursor.getInt(cursor.getColumnIndex("VisibileACliente")) > 0);
        if (types != null) {
            // A map without that key, or a null typeId, leaves type null; a value of any other
            // class makes the cast throw ClassCastException.
            drink.setType((BeverageType) types.get(typeId));
        } else {
            drink.setType(DrinkTypeDao.findById(context, typeId));
        }

        return drink;
    }

    public static Drink fromJson (JSONObject json)
    {
        Drink drink = new Drink();
        try {
            // The fixed Id constant makes the result null. Keys are read in order, so a missing
            // one, such as Costo, throws and leaves every later field at its default, and the
            // partly filled drink is still returned.
            if (!json.getString("Id").equals("00000000-0000-0000-0000-000000000000")) {
                drink.setId(json.getString("Id"));
                drink.setLastModified(DateUtils.parseDateTime(json.getString("DataUltimaModifica")));
                drink.setUserId(json.getString("IdUtente"));
                drink.setName(json.getString("Nome"));
                drink.setDescription(json.getString("Descrizione"));
                // Foto is optional, as toJson leaves it out for a drink without a photo. Android's
                // Base64.decode throws IllegalArgumentException on bad input, which the
                // JSONException handler does not catch.
                if (!json.isNull("Foto")) {
                    drink.setPhoto(Base64.decode(json.getString("Foto"), Base64.DEFAULT));
                }
                drink.setCost(json.getDouble("Costo"));
                drink.setActive(json.getBoolean("Attivo"));
                drink.setVisibleToCustomer(json.getBoolean("VisibileACliente"));
                drink.setManageInStock(json.getBoolean("GestisciInMagazzino"));
                drink.setStockQuantity(json.getInt("GiacenzaMagazzino"));
                drink.setAlertThreshold(json.getInt("SogliaAlertMagazzino"));
                // typeId comes from the flat key and does not depend on the nested TipoBevanda
                // object being present. toJson leaves the key out for a null type id.
                if (!json.isNull("IdTipoBevanda")) {
                    drink.setTypeId(json.getString("IdTipoBevanda"));
                }
                if (!json.isNull("TipoBevanda")) {
                    // BeverageType.fromJson returns null for a nested object carrying the fixed
                    // Id, so type can end up null even when TipoBevanda is present.
                    drink.setType(BeverageType.fromJson(json.getJSONObject("TipoBevanda")));
                }
            } else {
                drink = null;
            }
        } catch (JSONException e) {}
        return drink;
    }

    private String getUserId ()
    {
        return userId;
    }

    public void setManageInStock (boolean manageInStock)
    {
        this.manageInStock = manageInStock;
    }

    public void setStockQuantity (int stockQuantity)
    {
        this.stockQuantity = stockQuantity;
    }

    public void setTypeId (String typeId)
    {
        this.typeId = typeId;
    }

    public void setUserId (String userId)
    {
        this.userId = userId;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public void setAlertThreshold (int alertThreshold)
    {
        this.alertThreshold = alertThreshold;
    }

    public void setVisibleToCustomer (boolean visibleToCustomer)
    {
        this.visibleToCustomer = visibleToCustomer;
    }

    //region RemoteEntity Implementation
    @Override
    public JSONObject toJson ()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", getId());
            if (getLastModified() != null) {
                // Spaces in the date become T, and the key is omitted when there is no date.
                json.put("DataUltimaModifica", DateUtils.formatDateTime(getLastModified()).replace(" ", "T"));
            }
            json.put("IdUtente", getUserId());
            json.put("Nome", getName());
            json.put("Descrizione", getDescription());
            if (getPhoto() != null) {
                // Base64.DEFAULT breaks long output into lines, and the matching decode in
                // fromJson reads that form back.
                json.put("Foto", Base64.encodeToString(getPhoto(), Base64.DEFAULT));
            }
            // JSONObject.put rejects a NaN or infinite double with a JSONException, which would
            // end the try here and leave every later key out of the result.
            json.put("Costo", getCost());
            json.put("Attivo", isActive());
            json.put("VisibileACliente", isVisibleToCustomer());
            json.put("GestisciInMagazzino", isManageInStock());
            json.put("GiacenzaMagazzino", getStockQuantity());
            json.put("SogliaAlertMagazzino", getAlertThreshold());
            // A null type id removes the key instead of writing a JSON null, which is why fromJson
            // checks it with isNull.
            json.put("IdTipoBevanda", getTypeId());
            if (getType() != null) {
                // The nested type is serialized whole, including its own user id and date, so each
                // drink carries a full copy of its type.
                json.put("TipoBevanda", type.toJson());
            }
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
        values.put("IdTipoBevanda", getTypeId());
        values.put("Nome", getName());
        values.put("Descrizione", getDescription());
        // The photo goes in as raw bytes, unlike the Base64 text that toJson sends.
        values.put("Foto", getPhoto());
        values.put("Costo", getCost());
        // The flags are written as Boolean values, which SQLite keeps as 1 or 0, and fromCursor
        // turns them back into booleans with its greater-than-zero test.
        values.put("GestisciInMagazzino", isManageInStock());
        values.put("GiacenzaMagazzino", getStockQuantity());
        values.put("SogliaAlertMagazzino", getAlertThreshold());
        values.put("Attivo", isActive());
        values.put("VisibileACliente", isVisibleToCustomer());
        return values;
    }

    @Override
    public String getTableName ()
    {
        return "bevanda";
    }
    //endregion

    @Override
    public String getApiPath ()
    {
        return "bevanda/";
    }

    public double getCost ()
    {
        return cost;
    }

    public String getDescription ()
    {
        return description;
    }

    /**
     * Returns the stored array itself, and setPhoto stores the array it is given, so changes made
     * through either reference affect this drink.
     */
    public byte[] getPhoto ()
    {
        return photo;
    }

    public int getStockQuantity ()
    {
        return stockQuantity;
    }

    public String getTypeId ()
    {
        return typeId;
    }

    public String getName ()
    {
        return name;
    }

    public int getAlertThreshold ()
    {
        return alertThreshold;
    }

    public BeverageType getType ()
    {
        return type;
    }

    public boolean isActive ()
    {
        return active;
    }

    public boolean isManageInStock ()
    {
        return manageInStock;
    }

    public boolean isVisibleToCustomer ()
    {
        return visibleToCustomer;
    }

    public void setActive (boolean active)
    {
        this.active = active;
    }

    public void setCost (double cost)
    {
        this.cost = cost;
    }

    public void setDescription (String description)
    {
        this.description = description;
    }

    public void setPhoto (byte[] photo)
    {
        this.photo = photo;
    }

}
