package app.providers;

import kotlin.jvm.functions.Function0;

/**
 * Value source that is also a no-argument function returning its value.
 */
public interface ValueProvider extends ValueSource, Function0 {
    /**
     * Single accessor for the value, typed Object, so callers must cast.
     */
    Object get();
}
