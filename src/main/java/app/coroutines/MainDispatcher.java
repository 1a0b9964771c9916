package app.coroutines;

import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * A dispatcher that runs coroutines on the main thread; what a MainDispatcherFactory creates.
 */
public abstract class MainDispatcher extends MainCoroutineDispatcher {
}
