/*
 * Returns the Random held by the ImplStorage that each provider object creates for itself.
 */
package app.util.random;

import java.util.Random;

public final class StorageBackedRandom extends RandomProvider {
  private final ImplStorage implStorage = new ImplStorage();

  @Override
  public Random getRandom() {
    return implStorage.get();
  }
}
