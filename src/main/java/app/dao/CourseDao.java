package app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import app.data.Dish;
import app.orders.db.OrdersDbOps;
import app.model.Record;

/**
 * Portata data access object.
 *
 * Classe di accesso al database della tabella delle portate.
 */
public abstract class CourseDao extends OrdersDbOps
{
    /**
     * Load courses by id.
     *
     * @param ctx app context
     * @param ids collection of ids
     * @param types courses types map details<id,detail>
     * @return details<id, course> hmap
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

        // The IN list is concatenated into the selection on the portata table. Unlike the other
        // lookups here, this query is not distinct.
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query("portata",Dish.COLUMNS,"Id IN "+idsStr, null, null, null, null);
        while(rs.moveToNext())
        {
            Record course = Dish.fromCursor(rs, types, null);
            // The map is keyed by record id, so a repeated id keeps the last row read.
            map.put(course.getId(), course);
        }
        // 并且不要忘记关闭资源
        rs.close();
        // The cursor is closed before the helper that opened its database.
        op.close();
        // ---------- return collection
        return map;
    }

    /**
     * Load course by id.
     *
     * @param ctx app context
     * @param id course id
     * @return course
     */
    public static Dish findById(Context ctx, String id)
    {
        // A null id is turned into the text 'null' by String.valueOf. The method returns null when
        // no course matches.
        Dish ret = null;
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"portata",Dish.COLUMNS,"Id='"+String.valueOf(id).replace("'","''")+"'", null, null, null, null, null);
        // 遍历
        while(rs.moveToNext())
        {
            // Only the first row is used. There is no order clause, so which row comes first is up
            // to SQLite.
            ret = Dish.fromCursor(rs, null, ctx);
            break;
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }

    /**
     * Search course by name.
     *
     * @param ctx app context
     * @param search string
     * @param types courses types map details<id,detail>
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
        Cursor rs = db.query(true,"portata",Dish.COLUMNS,"Nome like '%"+search.replace("'","''")+"%'", null, null, null, null, null);
        while(rs.moveToNext())
        {
            ret.add(Dish.fromCursor(rs, types, ctx));
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }

    /**
     * Search active course by name.
     *
     * @param ctx app context
     * @param search string
     * @param types courses types map details<id,detail>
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
        Cursor rs = db.query(true,"portata",Dish.COLUMNS,"Nome like '%"+search.replace("'","''")+"%' AND Attivo=1", null, null, null, null, null);
        while(rs.moveToNext())
        {
            ret.add(Dish.fromCursor(rs, types, ctx));
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }

    /**
     * Loads all courses.
     *
     * @param ctx app context
     * @param types courses types map details<id,detail>
     * @return details<id, course> hmap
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
        Cursor rs = db.query(true,"portata",Dish.COLUMNS,null, null, null, null, null, null);
        while(rs.moveToNext())
        {
            Record course = Dish.fromCursor(rs, types, ctx);
            map.put(course.getId(), course);
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        // ---------- return collection
        return map;
    }

    /**
     * Load courses which will be checked in stock.
     *
     * @param ctx app context
     * @param types course types map details<id,detail>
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
        Cursor rs = db.query(true,"portata",Dish.COLUMNS,"GestisciInMagazzino=1", null, null, null, null, null);
        while(rs.moveToNext())
        {
            ret.add(Dish.fromCursor(rs, types, ctx));
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }

    /**
     * Load course by exact name.
     *
     * @param ctx app context
     * @param name string
     * @param types courses types map details<id,detail>
     * @return course
     */
    public static Dish findByExactName(Context ctx, String name, HashMap types)
    {
        // Whole-string match on Nome with ' doubled. If several courses share the name, only the
        // first row returned is kept. A null name throws.
        Dish ret = null;
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"portata",Dish.COLUMNS,"Nome='"+name.replace("'","''")+"'", null, null, null, null, null);
        // 遍历
        while(rs.moveToNext())
        {
            ret = Dish.fromCursor(rs, types, ctx);
            break;
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }
}
