/*
 * Shows or hides the soft keyboard through the activity's InputMethodManager, and does nothing
 * when there is no view or no manager.
 */
package app.print;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class KeyboardUtils {

    public static void hideKeyboard(final Activity activity, final View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Acts on the currently focused view, so if nothing has focus no keyboard is shown.
     */
    public static void showKeyboard(final Activity activity) {
        final View view = activity.getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }
}
