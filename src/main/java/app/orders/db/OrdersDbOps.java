/*
 * Static helpers for writing, deleting and reading rows in the orders database. Every public
 * method opens a fresh OrdersDbHelper through getHelper, does its work on one connection and
 * closes the helper before returning, so calls share no connection. Entities supply their own
 * table name and column values. Inserts ignore duplicate Ids, updates and deletes match on the Id
 * column, and loadRecords returns only the Id and modification time of each row.
 */
package app.orders.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import app.data.Entity;

import app.print.DateUtils;

import app.model.DbEntity;

import app.model.Record;

public abstract class OrdersDbOps {
   public static void insertAll(Context context, ArrayList entities) {
      OrdersDbHelper helper = getHelper(context);
      SQLiteDatabase database = helper.getWritableDatabase();
      // The batch commits as a whole at endTransaction, because setTransactionSuccessful marks it
      // to be kept.
      database.beginTransaction();
      Iterator iterator = entities.iterator();

      while(iterator.hasNext()) {
         DbEntity entity = (DbEntity)iterator.next();
         // A row with a duplicate Id is not written, and
         // the other rows in the transaction are kept.
         database.insertWithOnConflict(entity.getTableName(), null, entity.toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
      }

      database.setTransactionSuccessful();
      database.endTransaction();
      helper.close();
   }

   public static void insert(Context context, DbEntity entity) {
      OrdersDbHelper helper = getHelper(context);
      // On a duplicate Id the existing row stays unchanged.
      helper.getWritableDatabase().insertWithOnConflict(entity.getTableName(), null, entity.toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
      helper.close();
   }

   public static void clearAllTables(Context context) {
      // Each table is cleared through its own helper and connection, with no shared transaction;
      // portata and bevanda are emptied before their type tables.
      clearTable(context, "portata");
      clearTable(context, "tipoportata");
      clearTable(context, "bevanda");
      clearTable(context, "tipobevanda");
      clearTable(context, "ingrediente");
      clearTable(context, "tavolo");
   }

   public static void deleteById(Context context, String id, String table) {
      OrdersDbHelper helper = getHelper(context);
      helper.getWritableDatabase().delete(table, "Id=?", new String[]{String.valueOf(id)});
      helper.close();
   }

   public static void deleteAllByIds(Context context, ArrayList ids, String table) {
      OrdersDbHelper helper = getHelper(context);
      SQLiteDatabase database = helper.getWritableDatabase();
      Iterator iterator = ids.iterator();

      while(iterator.hasNext()) {
         // Each Id is deleted by its own statement outside any transaction, and every element must
         // be a String or the cast fails.
         database.delete(table, "Id=?", new String[]{String.valueOf((String)iterator.next())});
      }

      helper.close();
   }

   private static void clearTable(Context context, String table) {
      OrdersDbHelper helper = getHelper(context);
      // A null where clause deletes every row in the table.
      helper.getWritableDatabase().delete(table, null, null);
      helper.close();
   }

   public static void updateAll(Context context, ArrayList entities) {
      OrdersDbHelper helper = getHelper(context);
      SQLiteDatabase database = helper.getWritableDatabase();
      Iterator iterator = entities.iterator();

      while(iterator.hasNext()) {
         DbEntity entity = (DbEntity)iterator.next();
         // Each entity must also be a Record and is matched by its own Id; an Id with no row
         // updates nothing and inserts nothing.
         database.update(entity.getTableName(), entity.toContentValues(), "Id=?", new String[]{String.valueOf(((Record)entity).getId())});
      }

      helper.close();
   }

   public static void updateById(Context context, DbEntity entity, String id) {
      OrdersDbHelper helper = getHelper(context);
      SQLiteDatabase database = helper.getWritableDatabase();
      String table = entity.getTableName();
      // Unlike updateAll, the row is chosen by the id argument rather than by the entity's own Id.
      database.update(table, entity.toContentValues(), "Id=?", new String[]{String.valueOf(id)});
      helper.close();
   }

   public static ArrayList loadRecords(Context context, String table) {
      ArrayList records = new ArrayList();
      OrdersDbHelper helper = getHelper(context);
      SQLiteDatabase database = helper.getReadableDatabase();
      String[] columns = new String[]{"Id", "DataUltimaModifica"};
      // The distinct query reads only Id and DataUltimaModifica, so each returned Entity holds
      // just those two values, with the time parsed by DateUtils.parseDateTime.
      Cursor cursor = database.query(true, table, columns, null, null, null, null, null, null);

      while(cursor.moveToNext()) {
         Record record = new Entity();
         record.setId(cursor.getString(cursor.getColumnIndex("Id")));
         record.setLastModified(DateUtils.parseDateTime(cursor.getString(cursor.getColumnIndex("DataUltimaModifica"))));
         records.add(record);
      }

      cursor.close();
      helper.close();
      return records;
   }

   protected static OrdersDbHelper getHelper(Context context) {
      return new OrdersDbHelper(context);
   }
}
