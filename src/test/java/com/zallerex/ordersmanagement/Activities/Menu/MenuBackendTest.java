/*
 * Helpers for Robolectric menu tests: one drains the main looper so queued UI work has run, and
 * the other reads back the text each list row shows.
 */
package com.zallerex.ordersmanagement.Activities.Menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.ordersmanagement.BackendTest;

import java.util.ArrayList;
import java.util.List;

/** Tests whose menu records are stored on the backend stand-in, as the app's sync reads them. */
public abstract class MenuBackendTest extends BackendTest {

    protected static void idle() {
        // Runs every task already queued on the main looper, so work posted to the UI thread is
        // finished before views are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the list's rows show in the given view. */
    protected static List<String> rows(Activity activity, int list, int text) {
        ListView view = activity.findViewById(list);
        List<String> shown = new ArrayList<>();
        ListAdapter adapter = view.getAdapter();
        // A list with no adapter yet yields an empty result; each row is built fresh with no
        // recycled view, and its text view is read.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            shown.add(((TextView) adapter.getView(i, null, view).findViewById(text)).getText().toString());
        }
        return shown;
    }
}
