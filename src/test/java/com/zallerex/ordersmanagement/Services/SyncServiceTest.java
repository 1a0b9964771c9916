/*
 * Checks menu synchronisation against the in-process backend that BackendTest provides. Each test
 * seeds remote records with remote(), seeds the local database with OrdersDbOps.insertAll, runs
 * either MenuSyncTask.syncMenu directly or SyncService under Robolectric, and then compares the
 * sorted local Ids per kind. Timestamps are the only thing that separates an older record from a
 * newer one, so OLD and NEW must stay in this order.
 */
package com.zallerex.ordersmanagement.Services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zallerex.ordersmanagement.BackendTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.dao.DrinkTypeDao;
import app.dao.TableDao;
import app.data.BeverageType;
import app.data.Entity;
import app.data.Table;
import app.orders.db.OrdersDbOps;
import app.sync.MenuSyncTask;
import preferences.AppPreferences;
import res.Strings;

public class SyncServiceTest extends BackendTest {
    /**
     * OLD is one day before NEW; the tests use only these two times, so a record is either older
     * than its counterpart or exactly as new.
     */
    private static final String OLD = "2026-01-01T10:00:00";
    private static final String NEW = "2026-01-02T10:00:00";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A record of any of the six kinds, with every field their fromJson reads. */
    private static JSONObject record(String id, String time, String name) throws Exception {
        return item(id, name, 2.5).put("DataUltimaModifica", time).put("Descrizione", name).put("NumeroTavolo", 1)
                .put("IdTipoPortata", "tp1").put("IdTipoBevanda", "tb1");
    }

    private void remote(String kind, String id, String time, String name) throws Exception {
        backend.kind(kind).put(id, record(id, time, name));
    }

    private List<String> local(String table) {
        List<String> ids = new ArrayList<>();
        for (Object record : OrdersDbOps.loadRecords(app, table)) {
            ids.add(((Entity) record).getId());
        }
        // Sorting in natural order makes every assertion independent of the order in which rows
        // come back from the database.
        ids.sort(null);
        return ids;
    }

    @Test
    public void syncBringsNewRecordsReplacesOlderOnesAndRemovesGoneOnes() throws Exception {
        // t9 exists only locally, so sync must remove it; tb1 is stored with the same NEW time the
        // remote copy gets, so it is a case where the remote version must not win.
        OrdersDbOps.insertAll(app, new ArrayList<>(Arrays.asList(Table.fromJson(record("t1", OLD, "Old name")),
                Table.fromJson(record("t9", OLD, "Gone")), BeverageType.fromJson(record("tb1", NEW, "Local")))));
        remote("tavolo", "t1", NEW, "Terrace");
        remote("tipoportata", "tp1", NEW, "Starters");
        remote("tipobevanda", "tb1", NEW, "Remote");
        remote("portata", "p1", NEW, "Soup");
        remote("bevanda", "b1", NEW, "Water");
        remote("ingrediente", "i1", NEW, "Salt");
        // t-other is stored on the backend but tagged with another account below, and the
        // assertion on "tavolo" expects it never to reach the local table.
        remote("tavolo", "t-other", NEW, "Another account's");
        backend.kind("tavolo").get("t-other").put("IdUtente", "someone-else");

        // After this call: t1 (OLD locally, NEW remotely) holds the remote name, t9 is gone, and
        // tb1 keeps "Local" because an equal time does not replace the stored row.
        MenuSyncTask.syncMenu(app, TOKEN);
        assertEquals(List.of("t1"), local("tavolo"));
        assertEquals(List.of("tp1"), local("tipoportata"));
        assertEquals(List.of("tb1"), local("tipobevanda"));
        assertEquals(List.of("p1"), local("portata"));
        assertEquals(List.of("b1"), local("bevanda"));
        assertEquals(List.of("i1"), local("ingrediente"));
        assertEquals("Terrace", TableDao.findById(app, "t1").getName());
        assertEquals("Local", DrinkTypeDao.findById(app, "tb1").getDescription());
    }

    @Test
    public void aBatchHoldingAnIdAlreadyStoredKeepsItsOtherRows() throws Exception {
        OrdersDbOps.insertAll(app, new ArrayList<>(List.of(Table.fromJson(record("t1", OLD, "Terrace")))));
        // t1 is already stored, so this batch holds a duplicate Id; the assertions expect t2 to be
        // inserted anyway and the stored t1 (name "Terrace") to be kept rather than overwritten.
        OrdersDbOps.insertAll(app, new ArrayList<>(List.of(Table.fromJson(record("t1", NEW, "Again")),
                Table.fromJson(record("t2", NEW, "Garden")))));
        assertEquals(List.of("t1", "t2"), local("tavolo"));
        assertEquals("Terrace", TableDao.findById(app, "t1").getName());
    }

    @Test
    public void syncWithoutAnAnswerLeavesTheLocalTables() throws Exception {
        OrdersDbOps.insertAll(app, new ArrayList<>(Arrays.asList(Table.fromJson(record("t1", OLD, "Terrace")))));
        // With the server stopped, syncMenu gets no answer, and the stored t1 must survive instead
        // of being treated as deleted remotely.
        backend.stop();
        MenuSyncTask.syncMenu(app, TOKEN);
        assertEquals(List.of("t1"), local("tavolo"));
    }

    @Test
    public void serviceSyncsWithTheStoredTokenAndRepeatsOnItsTimer() throws Exception {
        localHour(10);
        // SyncService is expected to read this stored token itself, since it is never handed TOKEN
        // directly.
        AppPreferences.getPreferences(app).edit().putString(app.getString(Strings.preference_account_token), TOKEN).commit();
        remote("tavolo", "t1", NEW, "Terrace");
        // Opens the local database first, so that the service's sync does not race this thread
        // creating it.
        assertEquals(List.of(), local("tavolo"));
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        waitUntil(() -> local("tavolo").equals(List.of("t1")));

        // t2 is added only after the first sync, so it can reach the local table only through a
        // repeated run.
        remote("tavolo", "t2", NEW, "Garden");
        // Advancing the paused main looper's clock by two minutes runs the tasks that fall due in
        // that time; the test relies on the service's next sync being scheduled within that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitUntil(() -> local("tavolo").equals(List.of("t1", "t2")));
        service.destroy();
        // After destroy, the main looper is expected to report a zero next-task time, so the
        // service's repeating timer must not be left scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
