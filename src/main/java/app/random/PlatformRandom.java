package app.random;

import app.util.random.a_2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Random source backed by the calling thread's {@link ThreadLocalRandom}.
 */
public final class PlatformRandom extends a_2 {

    @Override
    public Random d() {
        // Fetched on each call, so every thread gets its own generator.
        return ThreadLocalRandom.current();
    }

}
