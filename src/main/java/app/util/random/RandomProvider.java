/*
 * Both methods call getRandom() on every draw, so a subclass may return a different Random each
 * time. nextInt(bound) throws for a bound of zero or below.
 */
package app.util.random;

import java.util.Random;

/**
 * A RandomBase that draws its numbers from a java.util.Random chosen by the subclass.
 */
public abstract class RandomProvider extends RandomBase {
  public abstract Random getRandom();

  @Override
  public int nextInt() {
    return getRandom().nextInt();
  }

  @Override
  public int nextIntBounded(int bound) {
    return getRandom().nextInt(bound);
  }
}
