/*
 * Reconciles six local menu tables with the server in a background task. syncMenu fetches the
 * remote lists through SyncApi, then runs mergeEntities once per entity kind. Each run compares
 * remote entries against local rows by id and modification time, fetches full records for new or
 * newer ids through parseEntities, and deletes local rows the server no longer lists. Records to
 * insert and update are gathered into two lists shared by all six runs. They are written only
 * after every merge, and so after every deletion.
 */
package app.sync;

import android.content.Context;

import java.util.ArrayList;

import app.data.BeverageType;
import app.data.CategoryLists;
import app.data.CourseType;
import app.data.Dish;
import app.data.Drink;
import app.data.Entity;
import app.data.Ingredient;
import app.data.Table;

import app.api.SyncApi;

import app.orders.db.OrdersDbOps;

import app.model.DbEntity;
import app.model.Record;

import app.net.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;

import app.async.BackgroundTask;

/**
 * Pulls the menu from the server and reconciles six local tables with it. onPostExecute does nothing.
 */
public class MenuSyncTask implements BackgroundTask {
  /**
   * Each constant selects both the endpoint path and the fromJson parser used in parseEntities.
   */
  public enum EntityType {
    TAVOLO,
    TIPOPORTATA,
    TIPOBEVANDA,
    PORTATA,
    BEVANDA,
    INGREDIENTE
  }

  private final Context context;
  private final String serverKey;

  public MenuSyncTask(Context context, String serverKey) {
    this.context = context;
    this.serverKey = serverKey;
  }

  /**
   * Requests only the given ids from the kind's endpoint and builds one record per returned JSON
   * object. A null response yields an empty list. A JSONException discards any partial list and
   * yields null, which mergeEntities treats as nothing to insert or update.
   */
  private static ArrayList parseEntities(ArrayList keys, EntityType type) {
    ArrayList recordList = new ArrayList();

    try {
      JSONArray ja = null;
      switch (type) {
        case TAVOLO:
          ja = ApiClient.getJsonArray(keys, "tavolo/");
          if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
              recordList.add(Table.fromJson(ja.getJSONObject(i)));
            }
          }
          return recordList;

        case TIPOPORTATA:
          ja = ApiClient.getJsonArray(keys, "tipoportata/");
          if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
              recordList.add(CourseType.fromJson(ja.getJSONObject(i)));
            }
          }
          return recordList;

        case TIPOBEVANDA:
          ja = ApiClient.getJsonArray(keys, "tipobevanda/");
          if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
              recordList.add(BeverageType.fromJson(ja.getJSONObject(i)));
            }
          }
          return recordList;

        case PORTATA:
          ja = ApiClient.getJsonArray(keys, "portata/");
          if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
              recordList.add(Dish.fromJson(ja.getJSONObject(i)));
            }
          }
          return recordList;

        case BEVANDA:
          ja = ApiClient.getJsonArray(keys, "bevanda/");
          if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
              recordList.add(Drink.fromJson(ja.getJSONObject(i)));
            }
          }
          return recordList;

        case INGREDIENTE:
          ja = ApiClient.getJsonArray(keys, "ingrediente/");
          if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
              recordList.add(Ingredient.fromJson(ja.getJSONObject(i)));
            }
          }
          return recordList;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Example: local rows {1, 3} and remote entries {1 newer, 2}. This gives keysToAdd [2],
   * keysToUpdate [1] and deletion of 3. The deletion happens here at once, while the insert and
   * the update are only queued in the caller's lists. A null remoteList skips everything, so no
   * local rows are deleted.
   */
  private static void mergeEntities(Context context, ArrayList remoteList, String entityName, EntityType entityType, ArrayList record2insert, ArrayList record2update) {
    ArrayList localList = OrdersDbOps.loadRecords(context, entityName);

    ArrayList keysToAdd = new ArrayList();
    ArrayList keysToUpdate = new ArrayList();
    ArrayList keysToGet = new ArrayList();

    if (remoteList != null) {
      for (int i = 0; i < remoteList.size(); i++) {
        Record localRecord = Entity.findById(localList, (Entity) remoteList.get(i));
        if (localRecord == null) {
          keysToAdd.add(((Entity) remoteList.get(i)).getId());
        } else if (localRecord.getLastModified().compareTo(((Entity) remoteList.get(i)).getLastModified()) < 0) {
          keysToUpdate.add(((Entity) remoteList.get(i)).getId());
        } else {
          continue;
        }

        keysToGet.add(((Entity) remoteList.get(i)).getId());
      }

      if (keysToGet.size() > 0) {
        // Fetched records are routed by id. One whose id appears in neither key list is dropped.
        ArrayList<Record> remoteEntities = parseEntities(keysToGet, entityType);
        if (remoteEntities != null) {
          for (int i = 0; i < remoteEntities.size(); i++) {
            if (keysToAdd.contains(((Record) remoteEntities.get(i)).getId())) {
              record2insert.add((DbEntity) remoteEntities.get(i));
            } else if (keysToUpdate.contains(((Record) remoteEntities.get(i)).getId())) {
              record2update.add((DbEntity) remoteEntities.get(i));
            }
          }
        }
      }

      ArrayList keysToDelete = new ArrayList();

      // Any local row whose id is missing remotely is deleted. A non-null but empty remote list
      // therefore clears the whole table.
      for (int i = 0; i < localList.size(); i++) {
        Record remoteRecord = Entity.findById(remoteList, (Entity) localList.get(i));
        if (remoteRecord == null) {
          keysToDelete.add(((Entity) localList.get(i)).getId());
        }
      }

      if (keysToDelete.size() > 0) {
        OrdersDbOps.deleteAllByIds(context, keysToDelete, entityName);
      }
    }
  }

  /**
   * If getSyncData returns null, the local database is left untouched.
   */
  public static void syncMenu(Context context, String serverKey) {
    CategoryLists lists = SyncApi.getSyncData(serverKey);

    if (lists != null) {
      ArrayList record2insert = new ArrayList();
      ArrayList record2update = new ArrayList();

      mergeEntities(context, lists.getTables(), "tavolo", EntityType.TAVOLO, record2insert, record2update);
      mergeEntities(context, lists.getCourseTypes(), "tipoportata", EntityType.TIPOPORTATA, record2insert, record2update);
      mergeEntities(context, lists.getDrinkTypes(), "tipobevanda", EntityType.TIPOBEVANDA, record2insert, record2update);
      mergeEntities(context, lists.getCourses(), "portata", EntityType.PORTATA, record2insert, record2update);
      mergeEntities(context, lists.getDrinks(), "bevanda", EntityType.BEVANDA, record2insert, record2update);
      mergeEntities(context, lists.getIngredients(), "ingrediente", EntityType.INGREDIENTE, record2insert, record2update);

      // Inserts run before updates, and both run once for all six tables together.
      OrdersDbOps.insertAll(context, record2insert);
      OrdersDbOps.updateAll(context, record2update);
    }
  }

  @Override
  public void onPostExecute() {

  }

  @Override
  public void doInBackground() {
    syncMenu(context, serverKey);
  }
}
