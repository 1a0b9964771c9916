/*
 * Holds one shared SuppressedExceptionHandler in a static field.
 */
package platform;

import app.compat.SuppressionCompat;
import app.errors.SuppressedExceptionHandler;

/**
 * The platform helpers the app uses, chosen once: SuppressionCompat, which uses
 * Throwable.addSuppressed where the platform has it.
 */
public final class PlatformSupport {
  /**
   * Built once when the class is first loaded; every caller gets the same object.
   */
  public static final SuppressedExceptionHandler implementation = new SuppressionCompat() {};

  private PlatformSupport() {
  }
}
