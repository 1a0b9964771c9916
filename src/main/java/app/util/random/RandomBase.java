/*
 * Declares a bounded and an unbounded int source. DEFAULT forwards both calls to a single
 * implementation that PlatformSupport creates during class initialization.
 */
package app.util.random;

import platform.PlatformSupport;

import java.io.Serializable;

public abstract class RandomBase {
  public abstract int nextIntBounded(int bound);

  public abstract int nextInt();

  // Delegates every call to the platform's default implementation
  public static final class Default extends RandomBase implements Serializable {
    /**
     * The private constructor makes DEFAULT the only instance.
     */
    private Default() {
    }

    @Override
    public int nextInt() {
      return RandomBase.getImpl().nextInt();
    }

    @Override
    public int nextIntBounded(int bound) {
      return RandomBase.getImpl().nextIntBounded(bound);
    }
  }

  /**
   * DEFAULT is built before defaultImpl is assigned. It reads getImpl only when called, so the
   * order is harmless.
   */
  public static final Default DEFAULT = new Default();

  private static final RandomBase defaultImpl;

  static {
    defaultImpl = PlatformSupport.implementation.createStorageBackedRandom();
  }

  public static final RandomBase getImpl() {
    return defaultImpl;
  }
}
