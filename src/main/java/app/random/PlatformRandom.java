package app.random;

import app.util.random.RandomProvider;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Random source backed by the calling thread's {@link ThreadLocalRandom}.
 */
public final class PlatformRandom extends RandomProvider {

    @Override
    public Random getRandom() {
        // Fetched on each call, so every thread gets its own generator.
        return ThreadLocalRandom.current();
    }

}
