package app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import app.data.BeverageType;
import app.orders.db.OrdersDbOps;
import app.model.Record;

/**
 * Tipo bevanda data access object.
 *
 * Classe di accesso al database della tabella tipo di bevanda.
 */
public abstract class DrinkTypeDao extends OrdersDbOps
{
    /**
     * Carica il tipo bevanda con l'id specificato.
     *
     * @param ctx app context
     * @param id drink type id
     * @return beverage type
     */
    public static BeverageType findById(Context ctx, String id)
    {
        // 数据库帮助类
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        // A null id becomes the text 'null'.
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true, "tipobevanda", BeverageType.columns, "Id='" + String.valueOf(id).replace("'", "''") + "'", null, null, null, null, null);
        // 遍历
        while (rs.moveToNext())
        {
            // On the first row the cursor and helper are closed before returning, so this early
            // exit leaves nothing open.
            BeverageType bt = BeverageType.fromCursor(rs);
            // 并且不要忘记关闭资源
            rs.close();
            op.close();
            return bt;
        }
        // Reached only when no row matched. The method then returns null after the same cleanup.
        rs.close();
        op.close();
        return null;
    }

    /**
     * Loads all drink types.
     *
     * @param ctx app context
     * @return list
     */
    public static ArrayList findAll(Context ctx)
    {
        // 返回值
        ArrayList ret = new ArrayList();
        // Distinct query over the whole table, in no fixed order.
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"tipobevanda",BeverageType.columns,null, null, null, null, null,null);
        while(rs.moveToNext())
        {
            ret.add(BeverageType.fromCursor(rs));
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }

    /**
     * 加载所有的饮料类型
     * @param ctx app context
     * @return details<id,detail> hmap
     */
    public static HashMap findAllAsMap(Context ctx)
    {
        // 返回值
        HashMap map = new HashMap();
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"tipobevanda",BeverageType.columns,null, null, null, null, null,null);
        while(rs.moveToNext())
        {
            Record type = BeverageType.fromCursor(rs);
            // The map is keyed by id, so a repeated id keeps the last row read.
            map.put(type.getId(), type);
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return map;
    }

    /**
     * 根据给定的名字加载饮料类型
     * @param ctx app context
     * @param description string
     * @return beverage type
     */
    public static BeverageType findByDescription(Context ctx, String description)
    {
        // 数据库帮助类
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        // Exact match on Descrizione with ' doubled. A null description throws, and the method
        // returns null when nothing matches.
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"tipobevanda",BeverageType.columns,"Descrizione='"+description.replace("'","''")+"'", null, null, null, null, null);
        while(rs.moveToNext())
        {
            // Only the first matching row is returned. The cleanup on this exit mirrors the one
            // after the loop.
            BeverageType bt = BeverageType.fromCursor(rs);
            // 并且不要忘记关闭资源
            rs.close();
            op.close();
            return bt;
        }
        rs.close();
        op.close();
        return null;
    }
}
