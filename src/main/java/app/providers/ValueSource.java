package app.providers;

/**
 * Something that holds a value; ValueProvider declares the accessor.
 */
public interface ValueSource {
}
