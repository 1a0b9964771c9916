package app.coroutinecontext;

/**
 * The context a coroutine runs in, as passed to its exception handler.
 */
public interface ExecutionContext {
}
