package app.coroutines;

/**
 * Marks a main dispatcher that the app's dispatch package builds on a Handler. It declares no
 * members of its own.
 */
public interface DispatcherCapability {
}
