package app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.data.Table;
import app.orders.db.OrdersDbOps;

/**
 * Tavolo data access object.
 *
 * Classe di accesso al database della tabella dei tavoli.
 */
public abstract class TableDao extends OrdersDbOps
{
    /**
     * Load table by id.
     *
     * @param ctx app context
     * @param id table id
     * @return table
     */
    public static Table findById(Context ctx, String id)
    {
        // A null id becomes the text 'null'. The method returns null when no table matches.
        Table ret = null;
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"tavolo",Table.columns,"Id='"+String.valueOf(id).replace("'","''")+"'", null, null, null, null, null);
        // 遍历
        while(rs.moveToNext())
        {
            ret = Table.fromCursor(rs);
            break;
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }

    /**
     * Loads all tables.
     *
     * @param ctx app context
     * @return list
     */
    public static ArrayList findAll(Context ctx)
    {
        ArrayList ret = new ArrayList();
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // In this class, only findAll checks for a null database or cursor. The helper is closed
        // on both branches.
        if(db != null)
        {
            Cursor rs = db.query(true, "tavolo", Table.columns, null, null, null, null, null, null);
            if(rs != null)
            {
                while(rs.moveToNext())
                {
                    ret.add(Table.fromCursor(rs));
                }
                // The cursor is closed only when one was returned.
                rs.close();
            }
        }
        op.close();
        return ret;
    }

    /**
     * Loads all active tables.
     *
     * @param ctx app context
     * @return list
     */
    public static ArrayList findActive(Context ctx)
    {
        // Returns distinct rows with Attivo=1 only, in no fixed order.
        ArrayList ret = new ArrayList();
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"tavolo", Table.columns,"Attivo=1", null, null, null, null, null);
        // 遍历
        while(rs.moveToNext())
        {
            ret.add(Table.fromCursor(rs));
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        // ---------- return collection
        return ret;
    }

    /**
     * Loads table by table number.
     *
     * @param ctx app context
     * @param number int
     * @return table
     */
    public static Table findByNumber(Context ctx, int number)
    {
        Table ret = null;
        // number is an int, so it goes in unquoted with nothing to escape. For example, 7 gives
        // NumeroTavolo=7.
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"tavolo", Table.columns,"NumeroTavolo="+number, null, null, null, null, null);
        // 遍历
        while(rs.moveToNext())
        {
            // If several rows share a number, only the first returned is kept.
            ret = Table.fromCursor(rs);
            break;
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }
}
