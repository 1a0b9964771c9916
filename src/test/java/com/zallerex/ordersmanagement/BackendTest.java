package com.zallerex.ordersmanagement;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import res.Strings;

/** Runs each test against a fresh backend stand-in on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    /** The account the tests use: its token is the key of its records on the backend. */
    protected static final String TOKEN = "6f1c2a9e-0000-4000-8000-00000000000a";

    protected Backend backend;

    /** The section screens a test started, destroyed after it so that no timer runs on. */
    private static final List<ActivityController<?>> sections = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(0);
        System.setProperty("backend.url", backend.url());
    }

    @After
    public void stopBackend() {
        sections.forEach(ActivityController::close);
        sections.clear();
        backend.stop();
        System.clearProperty("backend.url");
    }

    /** Starts a section screen as the main menu does, with the account token as its extra. */
    protected static <T extends Activity> T startSection(Class<T> section) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), section)
                .putExtra(RuntimeEnvironment.getApplication().getString(Strings.preference_account_token), TOKEN);
        ActivityController<T> controller = Robolectric.buildActivity(section, intent).setup();
        sections.add(controller);
        return controller.get();
    }

    /** Runs the main looper until the condition holds: tasks post their results to it. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
