/*
 * Each thread calling get() receives its own Random, so none is shared between threads.
 */
package app.util.random;

import java.util.Random;

/**
 * Holds one java.util.Random per thread, made on the thread's first use.
 */
final class ImplStorage extends ThreadLocal<Random> {
  @Override
  protected Random initialValue() {
    return new Random();
  }
}
