package barcode;

/**
 * Exception without stack trace; a shared instance is used outside of test environments.
 */
public final class NotFoundException extends ReaderException {

  /**
   * This one instance is rethrown on every call outside tests, so it must never carry per-call
   * state.
   */
  private static final NotFoundException INSTANCE = new NotFoundException();

  static {
    INSTANCE.setStackTrace(EMPTY_STACK_TRACE);
  }

  private NotFoundException() {
    // do nothing
  }

  public static NotFoundException getNotFoundInstance() {
    // Under tests each call gets a fresh instance.
    return isTestEnvironment ? new NotFoundException() : INSTANCE;
  }

}
