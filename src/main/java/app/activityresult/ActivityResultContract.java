package app.activityresult;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

/**
 * Contract that defines the activity intent and parsing the result.
 *
 * @param <I> the input type required to create the intent
 * @param <O> the parsed output type from the result of the activity
 */
public abstract class ActivityResultContract<I, O> {
    /**
     * Creates the intent for the given input.
     *
     * @param context A Context of the application package implementing this class.
     * @param input   The input used to build the intent.
     * @return Intent with the required input of the given type.
     */
    public abstract Intent createIntent(Context context, I input);

    /**
     * Converts a result code and result data to the output type.
     *
     * @param resultCode The integer result code returned by the child activity.
     * @param intent     The result data, may be null.
     * @return The parsed output of Activity result.
     */
    public abstract O parseResult(int resultCode, Intent intent);

    /**
     * Returns a result that is available without launching the activity.
     *
     * @param context A Context of the application package implementing this class.
     * @param input   The input used to determine if a result already exists.
     * @return The result, or {@code null} when the activity has to be launched.
     */
    public SyncResult<O> getSynchronousResult(Context context, I input) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The base class never has a ready result, so the activity is always launched unless a
        // subclass overrides this.
        return null;
    }

    /**
     * Holder for a result that is available synchronously.
     *
     * @param <O> the parsed output type from the result of the activity
     */
    public static final class SyncResult<O> {
        /**
         * Holds whatever value was passed in, including null.
         */
        private final O value;

        public SyncResult(O value) {this.value = value;}

        /**
         * @return The result
         */
        public O getValue() {
            return value;
        }
    }
}
