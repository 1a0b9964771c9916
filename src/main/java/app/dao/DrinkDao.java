package app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import app.data.Drink;
import app.orders.db.OrdersDbOps;
import app.model.Record;

/**
 * Bevanda data access object.
 *
 * Classe di accesso al database della tabella delle bevande.
 */
public abstract class DrinkDao extends OrdersDbOps
{
    /**
     * Load drinks by id.
     *
     * @param ctx app context
     * @param ids collection of ids
     * @param types drinks types map details<id,detail>
     * @return details<id, drink> hmap
     */
    public static HashMap findByIds(Context ctx, Set ids, HashMap types)
    {
        // 返回值
        HashMap map = new HashMap();
        // 要查找的IDS的字符串, quoted and escaped
        StringBuilder idsStr = new StringBuilder("(");
        // Builds a list like ('a','b'), quoting each id and doubling any ', so it's becomes
        // 'it''s'. An empty set gives the literal ().
        for (Object id : ids)
        {
            // Before the first id only the opening paren is present, so no leading comma is
            // written.
            if (idsStr.length() > 1)
            {
                idsStr.append(',');
            }
            idsStr.append('\'').append(String.valueOf(id).replace("'", "''")).append('\'');
        }
        idsStr.append(')');

        // The IN list is concatenated into the selection. Unlike the other lookups here, this
        // query is not distinct.
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query("bevanda",Drink.columns,"Id IN "+idsStr, null, null, null, null);
        while(rs.moveToNext())
        {
            Record drink = Drink.fromCursor(rs, types, null);
            // The map is keyed by record id, so a repeated id keeps the last row read.
            map.put(drink.getId(), drink);
        }
        // 并且不要忘记关闭资源
        rs.close();
        // The cursor is closed before the helper that opened its database.
        op.close();
        // ---------- return collection
        return map;
    }

    /**
     * Load drink by id.
     *
     * @param ctx app context
     * @param id drink id
     * @return drink
     */
    public static Drink findById(Context ctx, String id)
    {
        // A null id is turned into the text 'null' by String.valueOf. The method returns null when
        // no row matches.
        Drink ret = null;
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"bevanda",Drink.columns,"Id='"+String.valueOf(id).replace("'","''")+"'", null, null, null, null, null);
        // 遍历
        while(rs.moveToNext())
        {
            // Only the first row is used. There is no order clause, so which row comes first is up
            // to SQLite.
            ret = Drink.fromCursor(rs, null, ctx);
            break;
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }

    /**
     * Search drinks by name.
     *
     * @param ctx app context
     * @param search string
     * @param types drinks types map details<id,detail>
     * @return list
     */
    public static ArrayList searchByName(Context ctx, String search, HashMap types)
    {
        // 返回值
        ArrayList ret = new ArrayList();
        // Matches Nome containing search anywhere. % and _ inside search keep their LIKE meaning,
        // and a null search throws before any query runs.
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"bevanda",Drink.columns,"Nome like '%"+search.replace("'","''")+"%'", null, null, null, null, null);
        while(rs.moveToNext())
        {
            ret.add(Drink.fromCursor(rs, types, ctx));
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }

    /**
     * Search active drinks by name.
     *
     * @param ctx app context
     * @param search string
     * @param types drinks types map details<id,detail>
     * @return list
     */
    public static ArrayList searchActiveByName(Context ctx, String search, HashMap types)
    {
        // 返回值
        ArrayList ret = new ArrayList();
        // Uses the same substring match as searchByName, restricted to rows with Attivo=1.
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"bevanda",Drink.columns,"Nome like '%"+search.replace("'","''")+"%' AND Attivo=1", null, null, null, null, null);
        while(rs.moveToNext())
        {
            ret.add(Drink.fromCursor(rs, types, ctx));
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }

    /**
     * Loads all drinks
     *
     * @param ctx app context
     * @param types drinks types map details<id,detail>
     * @return details<id, drink> hmap
     */
    public static HashMap findAll(Context ctx, HashMap types)
    {
        // 返回值
        HashMap map = new HashMap();
        // Runs a distinct query over the whole table and keys the results by id, as findByIds
        // does. A repeated id keeps the last row.
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"bevanda",Drink.columns,null, null, null, null, null, null);
        while(rs.moveToNext())
        {
            Record drink = Drink.fromCursor(rs, types, ctx);
            map.put(drink.getId(), drink);
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        // ---------- return collection
        return map;
    }

    /**
     * Load all drinks which will be checked in stock.
     *
     * @param ctx app context
     * @param types drinks types map details<id,detail>
     * @return list
     */
    public static ArrayList findInStock(Context ctx, HashMap types)
    {
        // 返回值
        ArrayList ret = new ArrayList();
        // Returns only rows flagged GestisciInMagazzino=1, in no fixed order.
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"bevanda",Drink.columns,"GestisciInMagazzino=1", null, null, null, null, null);
        while(rs.moveToNext())
        {
            ret.add(Drink.fromCursor(rs, types, ctx));
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }

    /**
     * Load drink by exact name.
     *
     * @param ctx app context
     * @param name string
     * @param types drinks types map details<id,detail>
     * @return drink
     */
    public static Drink findByExactName(Context ctx, String name, HashMap types)
    {
        // Whole-string match on Nome with ' doubled. If several drinks share the name, only the
        // first row returned is kept. A null name throws.
        Drink ret = null;
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"bevanda",Drink.columns,"Nome='"+name.replace("'","''")+"'", null, null, null, null, null);
        // 遍历
        while(rs.moveToNext())
        {
            ret = Drink.fromCursor(rs, types, ctx);
            break;
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }
}
