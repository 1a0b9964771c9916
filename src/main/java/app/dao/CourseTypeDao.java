package app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import app.data.CourseType;
import app.orders.db.OrdersDbOps;
import app.model.Record;

/**
 * Tipo portata data access object.
 *
 * Classe di accesso al database della tabella tipo portata.
 */
public abstract class CourseTypeDao extends OrdersDbOps
{
    /**
     * 根据id加载菜品类型
     * @param ctx app context
     * @param id course type id
     * @return course type
     */
    public static CourseType findById(Context ctx, String id)
    {
        // 数据库帮助类
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        // A null id becomes the text 'null'.
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true, "tipoportata", CourseType.columns, "Id='" + String.valueOf(id).replace("'", "''") + "'", null, null, null, null, null);
        // 遍历
        while (rs.moveToNext())
        {
            // On the first row the cursor and helper are closed before returning, so this early
            // exit leaves nothing open.
            CourseType courseType = CourseType.fromCursor(rs);
            // 并且不要忘记关闭资源
            rs.close();
            op.close();
            return courseType;
        }
        // Reached only when no row matched. The method then returns null after the same cleanup.
        rs.close();
        op.close();
        return null;
    }

    /**
     * Loads all course types.
     *
     * @param ctx app context
     * @return list
     */
    public static ArrayList findAll(Context ctx)
    {
        // 返回值
        ArrayList ret = new ArrayList();
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        // Distinct query over the whole table, in no fixed order.
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"tipoportata", CourseType.columns,null, null, null, null, null,null);
        while(rs.moveToNext())
        {
            ret.add(CourseType.fromCursor(rs));
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return ret;
    }

    /**
     * 加载所有的菜品类型
     * @param ctx app context
     * @return details<id,detail> hmap
     */
    public static HashMap findAllAsMap(Context ctx)
    {
        // 返回值
        HashMap map = new HashMap();
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        // Unlike findAll, this query is not distinct. A repeated id keeps the last row in the map.
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query("tipoportata", CourseType.columns, null, null, null, null, null);
        while(rs.moveToNext())
        {
            Record type = CourseType.fromCursor(rs);
            map.put(type.getId(), type);
        }
        // 并且不要忘记关闭资源
        rs.close();
        op.close();
        return map;
    }

    /**
     * 根据给定的名字加载菜品类型
     * @param ctx app context
     * @param description string
     * @return course type
     */
    public static CourseType findByDescription(Context ctx, String description)
    {
        // 数据库帮助类
        SQLiteOpenHelper op = OrdersDbOps.getHelper(ctx);
        // Exact match on Descrizione with ' doubled. A null description throws, and the method
        // returns null when nothing matches.
        SQLiteDatabase db = op.getReadableDatabase();
        // create sql query
        Cursor rs = db.query(true,"tipoportata", CourseType.columns,"Descrizione='"+description.replace("'","''")+"'", null, null, null, null, null);
        while(rs.moveToNext())
        {
            // Only the first matching row is returned. The cleanup on this exit mirrors the one
            // after the loop.
            CourseType courseType = CourseType.fromCursor(rs);
            // 并且不要忘记关闭资源
            rs.close();
            op.close();
            return courseType;
        }
        rs.close();
        op.close();
        return null;
    }
}
