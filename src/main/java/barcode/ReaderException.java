package barcode;

/**
 * Base exception that never fills in a stack trace.
 */
public abstract class ReaderException extends Exception {

  /**
   * Read once when the class loads. It is true only while the surefire classpath property is set.
   */
  protected static boolean isTestEnvironment = System.getProperty("surefire.test.class.path") != null;

  protected static final StackTraceElement[] EMPTY_STACK_TRACE = { };

  /**
   * Final, so no subclass can capture a trace again.
   */
  @Override
  public final synchronized Throwable fillInStackTrace() {
    return null;
  }

  ReaderException() {
    // do nothing
  }
}
