/*
 * Passes a caller-built intent through unchanged, and wraps the returned code and data in an
 * ActivityResult without reading them, so every result code, including a cancel, reaches the
 * caller.
 */
package app.activityresult;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StartActivityForResultContract extends ActivityResultContract<Intent, ActivityResult> {
    public static final Companion Companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, Intent input) {
        return passThroughIntent(context, input);
    }

    public Intent passThroughIntent(Context context, Intent input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");

        return input;
    }

    /**
     * The base getSynchronousResult is not overridden, so it returns null for every input.
     */
    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

}
