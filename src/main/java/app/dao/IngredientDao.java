package app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.data.Ingredient;
import app.orders.db.OrdersDbOps;

/**
 * Ingredient data access object.
 *
 * Classe di accesso al database della tabella degli ingredienti.
 */
public abstract class IngredientDao extends OrdersDbOps
{
    /**
     * Load ingredient by id.
     *
     * @param ctx app context
     * @param id ingredient id
     * @return ingredient
     */
    public static Ingredient findById(Context ctx, String id)
    {
        // A null id becomes the text 'null'. The method returns null when nothing matches.
        Ingredient ret = null;
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"ingrediente",Ingredient.COLUMNS,"Id='"+String.valueOf(id).replace("'", "''")+"'", null, null, null, null, null);
        while(rs.moveToNext())
        {
            // Only the first row is taken. With no order clause, which one that is depends on
            // SQLite.
            ret = Ingredient.fromCursor(rs);
            break;
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }

    /**
     * Search by description
     *
     * @param ctx app context
     * @param search string
     * @return list
     */
    public static ArrayList searchByDescription(Context ctx, String search)
    {
        // 返回值
        ArrayList ret = new ArrayList();
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // Substring match on Descrizione with ' doubled. search must be non-null, and % or _ in it
        // still act as wildcards.
        Cursor rs = db.query(true, "ingrediente", Ingredient.COLUMNS, "Descrizione like '%" + search.replace("'", "''") + "%'", null, null, null, null, null);
        while(rs.moveToNext())
        {
            ret.add(Ingredient.fromCursor(rs));
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }

    /**
     * Load all active ingredient.
     *
     * @param ctx app context
     * @return list
     */
    public static ArrayList findActive(Context ctx)
    {
        // 返回值
        ArrayList ret = new ArrayList();
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // Returns only distinct rows with Attivo=1, in no fixed order.
        Cursor rs = db.query(true, "ingrediente", Ingredient.COLUMNS, "Attivo=1", null, null, null, null, null);
        while(rs.moveToNext())
        {
            ret.add(Ingredient.fromCursor(rs));
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }

    /**
     * Load ingredient by exact description.
     *
     * @param ctx app context
     * @param description string
     * @return ingredient
     */
    public static Ingredient findByDescription(Context ctx, String description)
    {
        // Exact match on Descrizione. If several rows share a description, only the first returned
        // is kept.
        Ingredient ret = null;
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"ingrediente",Ingredient.COLUMNS,"Descrizione='"+description.replace("'", "''")+"'", null, null, null, null, null);
        while(rs.moveToNext())
        {
            ret = Ingredient.fromCursor(rs);
            break;
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }
}
