package app.providers;

import app.functions.NoArgFunction;

/**
 * Value source that is also a no-argument function returning its value.
 */
public interface ValueProvider extends ValueSource, NoArgFunction {
    /**
     * Single accessor for the value, typed Object, so callers must cast.
     */
    Object get();
}
