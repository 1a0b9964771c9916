/*
 * Opens the package-named preferences file in private mode.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's default preferences file, shared by every screen, task and the sync service. */
public abstract class AppPreferences {
    public static SharedPreferences getPreferences(Context context) {
        // For package a.b this opens a.b_preferences, PreferenceManager's default file name.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
