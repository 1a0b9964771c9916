/*
 * Base for the app's screen tests. Every test runs under Robolectric with a fresh Backend on a
 * free local port, and the app finds its address in the backend.url system property. JUnit runs
 * this class's @Before ahead of a subclass's, so the backend exists when subclasses seed it. The
 * @After closes the started screens before it stops the backend, clears the property and restores
 * the time zone. In between, tests start section screens with the account token, drive their views
 * through the click, type, text and shown helpers, and pump the main looper with waitUntil until
 * background work has posted its results.
 */
package com.zallerex.ordersmanagement;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.api.SettingsApi;
import res.Strings;

/** Runs each test against a fresh backend stand-in on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    /** The account the tests use: its token is the key of its records on the backend. */
    protected static final String TOKEN = "6f1c2a9e-0000-4000-8000-00000000000a";

    /**
     * Created anew for each test. Subclasses put records straight into its kinds and read them
     * back to check what the app sent.
     */
    protected Backend backend;
    /**
     * JUnit builds a new instance per test, so this holds the zone in force before the test, which
     * localHour may change.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** The section screens a test started, destroyed after it so that no timer runs on. */
    private static final List<ActivityController<?>> sections = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(0);
        // Set before any subclass setup or app request, so every call made during the test reaches
        // this backend.
        System.setProperty("backend.url", backend.url());
    }

    @After
    public void stopBackend() {
        // Screens close before the backend stops, so their timers and tasks end first. The static
        // list outlives each instance and must be emptied here.
        sections.forEach(ActivityController::close);
        sections.clear();
        backend.stop();
        // Clearing also drops any other address a test put in the property.
        System.clearProperty("backend.url");
        TimeZone.setDefault(zone);
    }

    /** Sets the default time zone so that the local hour is now the given one. */
    protected static void localHour(int hour) {
        // The offset is the wanted hour minus the current UTC hour, folded into -12 to 11. At 15
        // UTC, hour 21 gives 18 mod 24 minus 12, that is +6; at 22 UTC, hour 10 gives 0 minus 12,
        // that is -12. Either way the local hour comes out right, and %+03d prints a sign and two
        // digits, as in GMT+06:00.
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** Starts a section screen as the main menu does, with the account token as its extra. */
    protected static <T extends Activity> T startSection(Class<T> section) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), section)
                .putExtra(RuntimeEnvironment.getApplication().getString(Strings.preference_account_token), TOKEN);
        // setup() takes the screen through create, start and resume until visible. Keeping the
        // controller lets stopBackend close it and recreateSection recreate it.
        ActivityController<T> controller = Robolectric.buildActivity(section, intent).setup();
        sections.add(controller);
        return controller.get();
    }

    /** Recreates the section screen last started, as turning the device does; answers the new one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreateSection() {
        // Fails with an index error if no screen was started in this test.
        ActivityController<?> controller = sections.get(sections.size() - 1);
        controller.recreate();
        return (T) controller.get();
    }

    /** A stored record of the account, as the backend answers it. */
    public static JSONObject record(String id) throws Exception {
        // IdUtente ties the record to the test account, and every record gets the same fixed
        // last-modified stamp.
        return new JSONObject().put("Id", id).put("IdUtente", TOKEN).put("DataUltimaModifica", "2026-01-02T10:00:00");
    }

    /** A dish or drink record, active, shown to customers and not kept in store. */
    public static JSONObject item(String id, String name, double cost) throws Exception {
        // Callers replace any of these keys with a later put, since a JSONObject keeps one value
        // per key.
        return record(id).put("Nome", name).put("Descrizione", "").put("Foto", "").put("Costo", cost).put("Attivo", true)
                .put("VisibileACliente", true).put("GestisciInMagazzino", false).put("GiacenzaMagazzino", 0).put("SogliaAlertMagazzino", 0);
    }

    /** Clicks the view, which must handle the click. */
    protected static void click(View root, int id) {
        // performClick answers true only when a click listener ran, so a view without one fails
        // the test.
        assertTrue(root.findViewById(id).performClick());
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /** Types into the field as its user does: the field takes the focus first. */
    protected static void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Whether the view is there and visible. */
    protected static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        // The view is null when the id is not in the tree. INVISIBLE and GONE both count as not
        // shown, and the parents' visibility is not checked.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    protected static boolean shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    /** The stand-in's row of one of the account's settings (the first read creates the rows). */
    protected JSONObject setting(String name) {
        // The answer is dropped; the call is made only so that the rows exist on the backend. The
        // first setting with a matching Nome is returned.
        SettingsApi.getSettings(TOKEN);
        for (JSONObject setting : backend.kind("impostazione").values()) {
            if (name.equals(setting.optString("Nome"))) {
                return setting;
            }
        }
        throw new AssertionError("no setting " + name);
    }

    /** Runs the main looper until the condition holds: tasks post their results to it. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The wait lasts twenty seconds in all. The condition is tested before each pass, so one
        // that already holds returns without running the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep leaves time to background threads whose results the next idle
                // delivers. An interrupt is flagged again and the waiting goes on.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
