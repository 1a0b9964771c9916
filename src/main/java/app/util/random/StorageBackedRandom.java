package app.util.random;

import java.util.Random;

public final class StorageBackedRandom extends RandomProvider {
  private final ImplStorage implStorage = new ImplStorage();

  @Override
  public Random getRandom() {
    // Anything stored that is not a Random throws ClassCastException here.
    return (Random) implStorage.get();
  }
}
